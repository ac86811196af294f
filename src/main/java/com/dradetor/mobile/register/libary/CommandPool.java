/*
 * Gathers the app's shared constants: integer IDs for activities, commands, background tasks and
 * results, string keys for passing data, broadcast action names, fixed lists for the booking
 * screens, and one method that reads the department list from SharedPreferences. Most result codes
 * are formed by appending one digit to their command ID, so 1003 yields 10031 for yes, 10032 for
 * no and 10033 for finished, and isADReady 9901 yields 99011 to 99013. These values travel as
 * plain ints, for instance into ApplicationShare.getMessageFromSubClass, so only their distinct
 * values tell one message from another.
 */
package com.dradetor.mobile.register.libary;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 一些共用的定義數值
 * 
 * 
 */
public class CommandPool {
	// UI Activity id
	public final static int HospitalRegisterMainActivityID = 2001;
	/**
	 * The main register screens take IDs 2001 to 2004; the booking and service screens further
	 * down continue in the 2000 range from 2010 to 2031, with 2020 declared on its own above them.
	 */
	public final static int HospitalRegisterInfoActivityID = 2002;
	public final static int HospitalRegisterMainMenuActivityID = 2003;
	public final static int HospitalRegisterRegisterInfoActivityID = 2004;
	/**
	 * The register list screen and the web view use a separate 5000 range, outside the 2000 block
	 * of the other screens.
	 */
	public final static int HospitalRegisterListActivityID = 5001;
	public final static int WebView = 5002;

	// Command id
	public final static int stopService = 1001;
	public final static int keepAlive = 1002;
	/**
	 * stopService and keepAlive have no result set here, while each data request from 1003 on maps
	 * to one built from its own digits.
	 */
	public final static int isGetRegisterListData = 1003;
	public static final int isGetClinicHourListData = 1004;
	public static final int isGetNewsList = 1008;
	public static final int GetClassroomList = 1009;
	public static final int GetGetBabyPictureList = 1010;
	public static final int isGetGetRegisterClinicList = 1011;

	// Activity Return
	public static final int getRegisterListData = 4002;
	public static final int getClinicHourListData = 4001;
	public static final int getClinicHourRestListData = 4003;
	public static final int getRemindListData = 4004;
	public static final int getRegisterClinicList = 4005;
	
	// Result Activity ID
	public static final int HospitalRegisterServiceListActivityID = 2020; // 一般服務

	// Result
	public static final int isGetRegisterListData_Yes = 10031;
	public static final int isGetRegisterListData_No = 10032;
	public static final int isGetRegisterListData_Finsh = 10033;

	/**
	 * Clinic hour results follow the same yes, no and finished pattern with 10041 to 10043, built
	 * from isGetClinicHourListData 1004.
	 */
	public static final int isGetClinicHourListDataReturn_Yes = 10041;
	public static final int isGetClinicHourListDataReturn_No = 10042;
	public static final int isGetClinicHourListDataReturn_Finsh = 10043;

	/**
	 * The clinic rest list has only a finished code, 10073, and no matching request command in
	 * this class.
	 */
	public static final int isGetClinicHourRestListDataReturn_Finsh = 10073;

	public static final int isGetNewsList_Yes = 10081;
	public static final int isGetNewsList_No = 10082;
	public static final int isGetNewsList_Finish = 10083;

	public static final int isGetClassroomList_Yes = 10091;
	public static final int isGetClassroomList_No = 10092;
	public static final int isGetClassroomList_Finish = 10093;
	/**
	 * Classroom registration reuses the 1009 classroom prefix, adding digits 4 and 5 for its error
	 * and finished codes after the list's yes, no and finished codes.
	 */
	public static final int isGetClassroomListRegister_Error = 10094;
	public static final int isGetClassroomListRegister_Finish = 10095;
	
	public static final int isGetBabyPictureList_Yes = 10101;
	public static final int isGetBabyPictureList_No = 10102;
	public static final int isGetBabyPictureList_Finish = 10103;
	
	public static final int isGetRegisterClinicList_Yes = 10111;
	public static final int isGetRegisterClinicList_No = 10112;
	public static final int isGetRegisterClinicList_Finish = 10113;

	// Result key code
	public static final String intenType = "Intent.Flag";
	/**
	 * These two keys are not final, so any code can reassign them; a sender and its receiver only
	 * match while both read the same current value.
	 */
	public static String newRegisterList = "new Register List";
	public static String newRegisterDeptList = "all dept List of register";
	/**
	 * Data is looked up by exact text, so the sender and the receiver of a list must both use the
	 * same constant rather than a retyped copy of the string.
	 */
	public static final String newClinicHourList = "new Clinic Hour list";
	public static final String newClinicHourRestList = "new Clinic Hour Rest list";
	public static final String newNewsList = "new News list";
	public static final String classRoomList = "new classroom list";
	public static final String babyPictureList = "new baby picture list";
	public static final String newRegisterClinicHourList = "new Register Clinic Hour List";
	/**
	 * The day, month, year and maxDate keys extend the register clinic hour list key with one
	 * suffix each, giving separate keys for those values.
	 */
	public static final String newRegisterClinicHourList_Day = "new Register Clinic Hour List Day";
	public static final String newRegisterClinicHourList_Month = "new Register Clinic Hour List Month";
	public static final String newRegisterClinicHourList_Year = "new Register Clinic Hour List Year";
	public static final String newRegisterClinicHourList_maxDate = "new Register Clinic Hour List maxDate";

	// Activity id
	public final static int HospitalRegisterBookingSelectActivityID = 2010; // 線上預約選擇
	public final static int HospitalRegisterBookingClinicHourListActivityID = 2011; // 門診時間表
	public final static int HospitalRegisterBookingClinicHourRestListActivityID = 2012; // 門診停診表
	public final static int HospitalRegisterBookingClinicRegisterActivityID = 2013; // 線上掛號 & 取消功能
	public final static int HospitalRegisterBookingClinicRegisterReaderInputerActivityID = 2014;// 輸入取消時的個人資料
	public final static int HospitalRegisterBookingClinicRegisterReaderActivityID = 2015;// 顯示取消資料
	public final static int HospitalRegisterBookingClinicRegisterDataInputActivityID = 2016;// 輸入線上掛號時的個人資料
	public final static int HospitalRegisterRemindSetupActivityID = 2017;// 就醫提醒設定
	public final static int HospitalRegisterRemindListActivityID = 2018;// 提醒清單
	public final static int HospitalRegisterMapActivityID = 2021;// 醫院地圖
	public static final int HospitalRegisterTeamServiceActivityID = 2022; //醫療團隊
	public static final int HospitalRegisterNewsServiceActivityID = 2023; //醫療新知
	public static final int HospitalRegisterNewsServiceDetailActivityID = 2024; //醫療新知--詳細資料
	public static final int HospitalRegisterClassRoomServiceActivityID = 2025; // 教室服務
	public static final int HospitalRegisterClassRoomServiceRegisterActivityID = 2026; // 教室服務預定申請
	public final static int HospitalRegisterNursingHomeServiceActivityID = 2027; // 護理之家
	public final static int HospitalRegisterBabyPictureServiceActivityID = 2028; // 嬰兒生活照
	public final static int HospitalRegisterDrugsActivityID = 2029; //常用藥品
	public final static int HospitalRegisterDrugsListActivityID = 2030; //常用藥品清冊
	public final static int HospitalRegisterAboutActivityID = 2031; //關於我們

	// Activity ID code
	public final static int ADisReady = 99013;
	/**
	 * ChangeNextAD 9902 sits beside isADReady 9901, and ADisReady 99013 completes the isADReady
	 * result set whose yes and no codes 99011 and 99012 appear further down.
	 */
	public final static int ChangeNextAD = 9902;
	public final static int SetPageIndex = 2005;
	public final static int GetPageIndex = 2006;

	public final static int ShowAlertDialog_ServerError = 9001;
	public final static int ShowAlertDialog_NetworkError = 9002;

	/**
	 * Background task IDs occupy 3001 to 3009; the reader follow-up after data input extends 3006
	 * with a digit to 30061, the same suffix scheme as the result codes.
	 */
	public final static int AsyncTask_GetClinicHourTable = 3001;
	public final static int AsyncTask_GetClinicHourRestTable = 3002;
	public final static int AsyncTask_GetNewRegisterNO = 3003;
	public final static int AsyncTask_OnlineBooking_Step1 = 3004;
	public final static int AsyncTask_OnlineBooking_Step2 = 3005;
	public final static int AsyncTask_OnlineBookingReader = 3006;
	public final static int AsyncTask_OnlineBookingReaderCancal = 3007;
	public final static int AsyncTask_ClassrommRegister = 3008; // 教室登記
	public final static int AsyncTask_DurgsRegister = 3009; // 常用藥品
	
	public final static int AsyncTask_OnlineBookingReader_AfterGetDataInput = 30061;

	// Restart Other Service Result
	public final static int isADReady = 9901;
	public final static int isADReady_Yes = 99011;
	public final static int isADReady_No = 99012;

	// Online Booking
	public static final String[] timeList = { "上午", "下午", "晚上" };
	/**
	 * Room names run first to tenth, so index 0 is the first room; timeList above is in morning,
	 * afternoon, evening order, which is AboutTimeClass.getNowHour(int)'s 1, 2, 3 shifted down by
	 * one.
	 */
	public static final String[] roomList = { "一診", "二診", "三診", "四診", "五診",
			"六診", "七診", "八診", "九診", "十診" };
	// 預設的科別和代碼
	public static final String[] ShutienDeptList = { "0110,泌尿科", "0120,一般外科", "0130,大腸直腸外科",
			"0200,眼科", "0300,家庭醫學科", "0500,小兒科", "0350,腎臟科",
			"0600,胃腸肝膽科", "0700,身心與精神科", "0800,皮膚科", "0900,腦神經內科",
			"0910,復健科", "0810,整形美容科", "0310,心臟內科", "0330,新陳代謝科" };
	/**
	 * 取得已儲存的科別和代碼，未儲存時回傳預設清單
	 * 
	 */
	public static final String[] ShutienDeptList(Context context) {
		// The preference file and its key use the same name; absence is detected through the
		// literal default "null", so a stored value of exactly that text also falls back to the
		// built-in list.
		SharedPreferences sp = context.getSharedPreferences("deptlist-Booking",
				Context.MODE_PRIVATE);
		String t1 = sp.getString("deptlist-Booking", "null");
		if (t1.equals("null")) {
			// The shared static array itself is returned, not a copy, so any change a caller makes
			// to its elements shows up in every later call.
			return ShutienDeptList;
		} else {
			// The stored value holds one entry per line; String.split drops trailing empty
			// strings, so a final newline adds no blank entry, while an empty stored value still
			// yields one empty entry.
			return t1.split("\n");
		}
	}

	public static final String onLineBookingURL = "Online booking UrlString"; // 綱址

	public static final String onLineBookingReaderCancelID = "On line booking cancal id"; // 線上掛號取消的ID
	public static final String onLinebookingReaderParams = "On Line query paramemter"; // Step1:查詢的參數
	public static final String onLinebookingReaderResult = "On Line booking result"; // Step1:查詢的結果
	public static final String onLineBookingReaderCancelResult = "On line booking cancal result"; // 取消結果
	public static final String onLineBookingStep1Result = "OnLine booking step1 result"; // Step1的結果
	public static final String onLineBookingResult = "OnLine booking result"; // Step2的結果

	/**
	 * Booking cancellation 1015 has error, finish and internal error results, 10151 to 10153.
	 */
	public final static int isGetStartOnlineBookingCancal = 1015;
	public final static int isGetStartOnlineBookingCancal_Error = 10151; // 登入失敗
	public final static int isGetStartOnlineBookingCancal_Finish = 10152; // 登入成功
	public final static int isGetStartOnlineBookingCancal_InternalError = 10153; // 預約視做出現問題

	/**
	 * The booking reader 1014 has the widest result set, 10141 to 10147, separating login,
	 * initialisation, empty result and step 1 outcomes.
	 */
	public final static int isGetStartOnlineBookingReader = 1014;
	public final static int isGetStartOnlineBookingReader_Error = 10141; // 登入失敗
	public final static int isGetStartOnlineBookingReader_Finish = 10142; // 登入成功
	public final static int isGetStartOnlineBookingReader_init_Finish = 10143; // 初始化成功
	public final static int isGetStartOnlineBookingReader_init_Error = 10144; // 初始化失敗
	public final static int isGetStartOnLineBookingReader_NoRecorder = 10145; // 沒有資料
	public final static int isGetStartOnlineBookingReader_step1_Finish = 10146;
	public final static int isGetStartOnlineBookingReader_step1_Error = 10147; // 登入登出失敗等問題

	public final static int isGetStartOnlineBookingStep1 = 1012;
	public final static int isGetStartOnlineBookingStep1_Error = 10121; // 登入失敗
	public final static int isGetStartOnlineBookingStep1_Finish = 10122; // 登入成功
	public static final int isGetStartOnlineBookingStep1_Finish_WithPara = 10123; // 登入成功

	/**
	 * Wrong date 10124 continues the step 1 set after 10123, so a step 1 request can end in two
	 * success codes or two error codes.
	 */
	public static final int isGetStartOnlineBookingStep1_Error_WrongDate = 10124; // 不是掛號日期

	/**
	 * Step 2, 1013, has only an error and a finish result.
	 */
	public final static int isGetStartOnlineBookingStep2 = 1013;
	public final static int isGetStartOnlineBookingStep2_Error = 10131; // 登入失敗
	public final static int isGetStartOnlineBookingStep2_Finish = 10132; // 登入成功

	// 線上掛號輸入完資料後
	public final static int OnLineBookingUserInfoDataInputData = 1901;

	// Durgs
	public final static int isGetStartDurgsReader = 1016;
	/**
	 * Drug reader 1016 results 10161 to 10164 include a next-page code besides error, finish and
	 * no record.
	 */
	public static final int isGetStartDurgsReader_Error = 10161;
	public static final int isGetStartDurgsReader_Finish = 10162;
	public static final int isGetStartDurgsReader_GetNextPage = 10163;
	public static final int isGetStartDurgsReader_NoRecorder = 10164;

	public static final String drugsResult = "new drugs list";

	// Setup Alarm
	public static final String remindNotificationString = "notification content";

	// 停止和開啟定時廣告服務的 Service
	public static final int SericeStopAndRestart = 1902;

	// 呼叫 Shutien Activity 的 intentFilter String
	public static final String callShutienActivity = "com.dradetor.mobile.Shutien.send.to.userinterface";

	// 呼叫 Shutien Service 的 intentFilter String
	public static final String callShutienService = "com.dradetor.mobile.Shutien.sned.to.service";

	// FCM 伺服器端
	public static final String FCMSERVER_URL = "http://push-server.example:11905/APNSupporter/GetToken";

	// ShowAd
	public static final String firstShowIndex = "First show ad index";
	public static final String normalTime = "Normal AD show Time";
	public static final String percentArray = "show ad percent array list";
	public static final String newStringForDetail = "Target News String";
	public static final String allADItem = "all ad item";
	public static final String newsType = "Get News type";

	// 教室服務
	public static final String classRoomRegisterResult = "Classroom register result";
	
	// setup
	public static final String departSelectName = "name";
	public static final String departSelectType= "type";

	// For keepAlive Service
	public static final int keepAliveFirstCountdown = 3000;
	public static final int keepAliveSecondCountdown = 3;

	// OnLineBooking Para : Key
	public static final String onLineBookingParaValue = "Online booking Para Value";
	
	// 星期名稱，以 Calendar.DAY_OF_WEEK 為索引
	public static final String[] weekday = { "", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	
	// 醫院編號
	public static final int shutienHospitalID = 120;
}
