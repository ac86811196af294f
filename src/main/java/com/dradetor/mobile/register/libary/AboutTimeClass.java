/*
 * Turns dates and the current clock into small integer codes: weekdays become 1 for Monday through
 * 7 for Sunday, and the time of day becomes a period number found by comparing against HHMM
 * thresholds. Republic-era years are converted by adding 1911. Each call takes a fresh
 * Calendar.getInstance(), so results follow the device's default time zone and clock, and the
 * date-setting methods keep today's time-of-day fields.
 */
package com.dradetor.mobile.register.libary;

import java.util.Calendar;

/**
 * 
 * 一些相關時間的計算
 *
 */
public class AboutTimeClass {

    /**
     * 取得目前為星期幾
     * @return 一(1)~日(7)   
     */
    public static int getNowWeekDay(){
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives Monday 1
        // to Saturday 6 and Sunday 0, which the next line maps to 7.
        int tmpWeek=calendar.get(Calendar.DAY_OF_WEEK)-1;
        return tmpWeek!=0?tmpWeek:7;
    }
    /**
     * 西元年,月,日 轉 星期
     * @param republicEraDate
     * @return 一(1)~日(7)
     */
    public static int getWeekOfDay(String republicEraDate){
        // Expects a Gregorian "year,month,day" string; a missing field throws
        // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
        String[] temp = republicEraDate.split(",");
        // Calendar is lenient by default, so an out-of-range day such as 31 in a 30-day month
        // rolls into the next month instead of failing.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(temp[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(temp[1])-1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(temp[2]));
        int tmpWeek = calendar.get(Calendar.DAY_OF_WEEK)-1;
        return tmpWeek != 0 ? tmpWeek : 7;
    }
    /**
     * 年/月/日 轉 日期與星期字串
     * @param republicEraDate
     * @return
     */
    public static String getDateAndWeekOfDay(String republicEraDate){
        String[] temp = republicEraDate.split("/");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(temp[0]));
        calendar.set(Calendar.MONTH, Integer.parseInt(temp[1])-1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(temp[2]));
        // Unlike the other methods, the raw 1 to 7 value indexes CommandPool.weekday, whose slot 0
        // is blank and slot 1 is Sunday; the date fields are echoed as typed, so leading zeros
        // stay.
        int tmpWeek = calendar.get(Calendar.DAY_OF_WEEK);
        return String.format("%s年%s月%s日 %s", temp[0],temp[1],temp[2],CommandPool.weekday[tmpWeek]);
    }
    /**
     * 民國年/月/日 轉 星期
     * @param republicEraDate
     * @return 一(1)~日(7)
     */
    public static int getRepublicEraWeekOfDay(String republicEraDate){
        String[] temp = republicEraDate.split("/");
        Calendar calendar = Calendar.getInstance();
        // A Republic-era year of 100 becomes 2011.
        calendar.set(Calendar.YEAR, Integer.parseInt(temp[0])+1911);
        calendar.set(Calendar.MONTH, Integer.parseInt(temp[1])-1);
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(temp[2]));
        int tmpWeek = calendar.get(Calendar.DAY_OF_WEEK)-1;
        return tmpWeek != 0 ? tmpWeek : 7;
    }
    
    /**
     * 取得現在的小時 
     * @return
     */
    public static int getNowHour(){
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
	/**
	 * 取得目前屬於 上 午 ： 1、下 午 ： 2、晚 上 ： 3
	 * @return
	 */
	public static int getNowHour(int type){
		Calendar calendar = Calendar.getInstance();
		int[] hhmm = {700,1400,1830};
		// Time becomes an HHMM integer, so 14:05 gives 1405 and the range checks are plain integer
		// comparisons.
		int now = calendar.get(Calendar.HOUR_OF_DAY)*100+calendar.get(Calendar.MINUTE);
		// 3 is the fallback for before 07:00 and from 18:30 on; 07:00 to 13:59 gives 1 and 14:00
		// to 18:29 gives 2.
		int retn = 3;
		retn = (now>=hhmm[0] && now<hhmm[1])?1:retn;
		retn = (now>=hhmm[1] && now<hhmm[2])?2:retn;
		return retn;
	}
	/**
	 * 民國年轉西元年 yyyy年xm月xd日 星期x
	 * @param republicEra
	 * @return
	 */
	public static String republicEraToDC(String republicEra){
		// Slot 0 is blank and Monday comes first, matching getWeekOfDay's 1 to 7 result rather
		// than the Sunday-first CommandPool.weekday.
		final String[] week={"","星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
		StringBuilder sb = new StringBuilder();
		String[] temp = republicEra.split("/");
		sb.append(Integer.parseInt(temp[0])+1911).append("年");
		sb.append(temp[1]).append("月");
		sb.append(temp[2]).append("日 ");
		StringBuilder sb2 = new StringBuilder();
		sb2.append(Integer.parseInt(temp[0])+1911).append(",");
		sb2.append(temp[1]).append(",").append(temp[2]);
		sb.append(week[getWeekOfDay(sb2.toString())]);
		return sb.toString();
	}
	/**
	 * 檢查是否在提醒通知時間內
	 * @param year
	 * @param month
	 * @param day
	 * @return 回傳通知時間(6:00~12:00：0)(12:00~17:00：1)(其他：2)(22:00後：3) -1就是不提醒
	 */
	public static int getRemindNowDayTime(int year, int month, int day){
		Calendar calendar = Calendar.getInstance();
		if (isToday(year,month,day)){
			int[] hhmm = {600,1200,1700,2200};
			int now = calendar.get(Calendar.HOUR_OF_DAY)*100+calendar.get(Calendar.MINUTE);
			// 06:00 to 11:59 gives 0 and 12:00 to 16:59 gives 1; the last check is a strict
			// greater-than, so 22:00 itself still gives 2 and 3 starts at 22:01, while anything
			// else, including before 06:00, is 2.
			int retn = (now>=hhmm[0] && now<hhmm[1])?0:2;
			retn = (now>=hhmm[1] && now<hhmm[2])?1:retn;
			retn = now>hhmm[3]?3:retn;
			return retn;
		}else
			return -1;
	}
	public static boolean isToday(int year, int month, int day){
		// Years below 1000 are taken as Republic-era and shifted by 1911; the month is 1-based as
		// in the other methods.
		year = (year<1000)?year+1911:year;
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.YEAR)==year && calendar.get(Calendar.MONTH)==(month-1) && calendar.get(Calendar.DATE)==day;
	}
}
