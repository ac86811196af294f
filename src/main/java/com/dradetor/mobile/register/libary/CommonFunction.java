/*
 * Connects an activity to the background ShutienHospitalServices through broadcasts kept inside
 * the app's package, and adds network, dialog, image and text helpers. The two full constructors
 * make sure the service is running, register a non-exported receiver on the callActivity action
 * and take a snapshot of wifi and mobile network info. Commands go out as broadcasts on the
 * callService action, carrying an int or a bundle. Replies arrive at GetMessageFromService, which
 * switches on the int stored under intenType and passes the payload to a parentFunction callback,
 * often only when parentID names the matching screen. stopIntent unregisters that receiver. The
 * static helpers convert HTML decimal entities and unpack Base64 gzip text, and the image methods
 * fetch over HTTP and set an ImageView.
 */
package com.dradetor.mobile.register.libary;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.dradetor.mobile.hospital.shutien.Library.Common.FlurryHelper;
import com.dradetor.mobile.register.libary.network.NetworkHelper;
import com.dradetor.mobile.register.libary.data.ClinichHourList;
import com.dradetor.mobile.register.libary.data.ClinichRegisterItem;
import com.dradetor.mobile.register.libary.data.ClinichRestHourList;
import com.dradetor.mobile.register.libary.shutien.ShutienHospitalServices;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class CommonFunction {
    
    private Context context;
    /**
     * Used as the Log tag by nslog.
     */
    private String tagName;
    /**
     * Screen identifier checked in GetMessageFromService to decide whether certain replies are
     * passed on to parentFunction.
     */
    private int parentID;
    private int projectType;
    private boolean goToNextPage;
    //兩種Mode送訊息到background
    //Main UI -> background
    private String callService;
    //background -> Main UI
    private String callActivity;
    
    /**
     * Snapshots taken by the full constructors and refreshed by isNetworkON.
     */
    private NetworkInfo wifiInfo;
    private NetworkInfo mobileInfo;
    /**
     * Set only by the five-argument constructor, by casting the context. While it is null, the
     * receiver returns before dispatching and checkService skips the restart callback.
     */
    CommonFunctionCallBack parentFunction;
    private GetMessageFromService getMessageFromService;
    /**
     * Gate for checkService, which returns false and does nothing while this is false.
     */
    boolean doSomething;
    private int screenType;
    
    
    /**
     * Lightweight form: it registers no receiver, starts no service and leaves callService null.
     * Only logging, dialogs, image loading and the static helpers are meant for it.
     */
    public CommonFunction(String tagName, Context context) {
        this.context = context;
        this.tagName = tagName;
       
    }
    
    public CommonFunction(String tagName, Context context, boolean goNextPage, int parentID, int projectType) {
        this.context = context;
        this.tagName = tagName;
        this.setGoToNextPage(goNextPage);
        this.setParentID(parentID);
        this.projectType = projectType;
        // The cast throws ClassCastException unless the context implements CommonFunctionCallBack,
        // for example a subclass of CommonFunctionCallBackMapActivity.
        parentFunction = (CommonFunctionCallBack) context;
        
        this.setCallService(CommandPool.callShutienService);
        this.setCallActivity(CommandPool.callShutienActivity);
       
        if (doSomething = true) {
            // Starts the service if it is not running and sends keepAlive, all before the receiver
            // below is registered.
            this.checkService();
            nslog(callActivity);
            IntentFilter activityFilter = new IntentFilter(callActivity);
            
            getMessageFromService = new GetMessageFromService();
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. Together with
            // setPackage in sendMessageToService, this keeps both directions inside the package.
            ContextCompat.registerReceiver(this.context, getMessageFromService, activityFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
            
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            this.setWifiInfo(connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
            this.setMobileInfo(connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
        }
        
    }
    
    /**
     * Same setup as the five-argument constructor, except that parentFunction is never assigned.
     * The receiver therefore logs incoming codes but forwards none, and the debug parameter is not
     * read.
     */
    public CommonFunction(String tagName, Context context, boolean goNextPage, int parentID, int projectType, boolean debug) {
        this.context = context;
        this.tagName = tagName;
        this.setGoToNextPage(goNextPage);
        this.setParentID(parentID);
        this.projectType = projectType;
        
        this.setCallService(CommandPool.callShutienService);
        this.setCallActivity(CommandPool.callShutienActivity);
        if (doSomething = true) {
            this.checkService();
            nslog(callActivity);
            IntentFilter activityFilter = new IntentFilter(callActivity);
            
            getMessageFromService = new GetMessageFromService();
            ContextCompat.registerReceiver(this.context, getMessageFromService, activityFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
            
            ConnectivityManager connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            this.setWifiInfo(connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
            this.setMobileInfo(connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
        }
        
    }
    
    
    public void nslog(String data) {
        if (data != null)
            Log.d(tagName, data);
    }
    
    /**
     * An errorID that matches neither case still shows a dialog, with no title or message and only
     * the button.
     */
    public void ShowAlertDialog(int errorID) {
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        switch (errorID) {
            case CommandPool.ShowAlertDialog_ServerError:
                ad.setTitle("網路延誤");
                ad.setMessage("目前尚未取得門診相關資訊，請稍候再試!!");
                break;
            case CommandPool.ShowAlertDialog_NetworkError:
                ad.setTitle("網路問題");
                ad.setMessage("請檢查網路連線是否可以使用並離開程式重新再試!!");
                break;
        }
        // The listener is empty, so the neutral button only dismisses the dialog.
        ad.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int sumthin) {
                    }
                });
        ad.show();
    }
    
    public void startLog(String info) {
        FlurryHelper.startLoging(context, info);
    }
    
    public void stopLog() {
        FlurryHelper.stopLoging(context);
    }
    
    public void setParentID(int parentID) {
        this.parentID = parentID;
    }
    
    public int getParentID() {
        return this.parentID;
    }
    
    public void setProjectType(int type) {
        this.projectType = type;
    }
    
    public int getProjectType() {
        return this.projectType;
    }
    
    public void setGoToNextPage(boolean goToNextPage) {
        this.goToNextPage = goToNextPage;
    }
    
    public void setCallService(String calledService) {
        this.callService = calledService;
    }
    
    public String getCallService() {
        return this.callService;
    }
    
    public void setCallActivity(String calledActivity) {
        this.callActivity = calledActivity;
    }
    
    public String getCallActivity() {
        return this.callActivity;
    }
    
    public void setWifiInfo(NetworkInfo newInfo) {
        wifiInfo = newInfo;
    }
    
    public NetworkInfo getWifiInfo() {
        return wifiInfo;
    }
    
    public void setMobileInfo(NetworkInfo newInfo) {
        mobileInfo = newInfo;
    }
    
    public NetworkInfo getMobileInfo() {
        return this.mobileInfo;
    }
    
    public boolean isGoToNextPage() {
        return goToNextPage;
    }
    
    /**
     * Returns false without acting while doSomething is false. Otherwise it starts the service and
     * notifies the parent when the service is not found, then always sends keepAlive and returns
     * true.
     */
    public boolean checkService() {
        // Only a hint to the VM to run garbage collection.
        System.gc();
        if (doSomething) {
            if (isMyServiceRunning((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)) == false) { //Service 停止服務中
                //1.啟動Service
                Intent startServiceIntent = new Intent(context, ShutienHospitalServices.class);
                this.context.startService(startServiceIntent);
                
                if (parentFunction != null)
                    this.parentFunction.callBackFunctionRestart();
            }
            sendMessageToService(CommandPool.keepAlive);
            
            return true;
        }
        return false;
    }
    
    /**
     * Scans every running service and matches on the fully qualified class name written as a
     * string. If ShutienHospitalServices is renamed or moved, this returns false and checkService
     * starts the service again on every call.
     */
    public boolean isMyServiceRunning(ActivityManager manager
    ) {
        Boolean check = false;
        
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.dradetor.mobile.register.libary.shutien.ShutienHospitalServices".equals(service.service.getClassName())) {
                check = true;
            }
        }
        return check;
    }
    
    
    /**
     * Replaces the first decimal entity and then recurses on the rest, so every entity in the
     * string gets converted. For example, "A&#20013;B" gives 20013 = 0x4e2d, bytes 00 00 4E 2D,
     * and the result is "A中B". The entity body must be decimal digits.
     */
    public static String htmlUnicodeToJavaUnicode(String in) {
        StringBuffer out = new StringBuffer();
        int begin = in.indexOf("&#");
        int end = in.indexOf(";", begin + 2);
        // With no "&#", begin is -1 and the ";" search starts at index 1. Either marker missing
        // returns the input unchanged, which also ends the recursion.
        if ((begin < 0) || (end < 0)) {
            out.append(in);
            return out.toString();
        }
        
        String begStr = in.substring(0, begin);
        String endStr = in.substring(end + 1);
        String midStr = in.substring(begin + 2, end);
        
        // The entity body is parsed as decimal and written as eight hex digits, so 20013 becomes
        // "00004e2d". A non-numeric body throws NumberFormatException here, outside the try.
        String hexStr = String.format("%08x", Integer.parseInt(midStr));
        
        // The code point as four big-endian bytes, read as UTF-32
        byte[] htmlUnicode = {0, 0, 0, 0};
        for (int i = 0, j = 0; j < hexStr.length(); i++, j += 2)
            htmlUnicode[i] = (byte) Integer.parseInt(hexStr.substring(j, j + 2), 16);
        
        try {
            // Each recursive call handles one more entity in the remaining text.
            out = out.append(begStr).append(new java.lang.String(htmlUnicode, java.nio.charset.Charset.forName("UTF-32")))
                    .append(htmlUnicodeToJavaUnicode(endStr));
        } catch (Exception e) {
        }
        
        return out.toString();
    }
    

    public void stopIntent() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException. Call
        // this once, and only on instances built with a full constructor.
        context.unregisterReceiver(getMessageFromService);
    }

    public Boolean isNetworkON() {
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        setWifiInfo(connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        setMobileInfo(connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
        // Re-reads both network types on every call instead of reusing the values cached by the
        // constructor.
        // A phone without one of the two (a wifi-only tablet) has no info for it.
        return (wifiInfo != null && wifiInfo.isAvailable()) || (mobileInfo != null && mobileInfo.isAvailable());
    }

    /**
     * The int is logged, then sent on the callService action under intenType. setPackage confines
     * delivery to this app's package.
     */
    public void sendMessageToService(int msg) {
        
        this.nslog(String.valueOf(msg));
        Intent dradetorPageIntent = new Intent(callService);
        dradetorPageIntent.setPackage(this.context.getPackageName());
        dradetorPageIntent.putExtra(CommandPool.intenType, msg);
        this.context.sendBroadcast(dradetorPageIntent);
    }

    /**
     * Unlike the int variant, nothing is added under intenType; the bundle is sent as given.
     */
    public void sendMessageToService(Bundle bundle) {
        Intent dradetorPageIntent = new Intent(callService);
        dradetorPageIntent.setPackage(this.context.getPackageName());
        dradetorPageIntent.putExtras(bundle);
        this.context.sendBroadcast(dradetorPageIntent);
    }

    /**
     * Registered on the callActivity action by the full constructors. Because no handler is
     * passed, onReceive runs on the main thread.
     */
    public class GetMessageFromService extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // The sender's command code, or 0 if the key is absent, since getInt defaults to 0.
            int isGetInternet = bundle.getInt(CommandPool.intenType);
            nslog("Active get " + isGetInternet);
            if (parentFunction == null) return;
            // Many branches forward only when parentID names the matching screen. A result
            // broadcast to every live instance therefore reaches just the intended activity.
            switch (isGetInternet) {
                case CommandPool.SericeStopAndRestart:
                    if (parentFunction != null)
                        parentFunction.callBackFunctionRestart();
                    break;
                case CommandPool.GetPageIndex:
                    parentFunction.callBackFunction(bundle);
                    // falls through to the log below
                default:
                    nslog("Get from server " + isGetInternet);
                    break;
                case CommandPool.getClinicHourListData:
                    // Read under newClinicHourList and passed as it is; a missing key gives null.
                    ArrayList<ClinichHourList> list = bundle.getParcelableArrayList(CommandPool.newClinicHourList);
                    parentFunction.callBackFunction(list);
                    break;
                case CommandPool.getRegisterListData:
                    if (parentID == CommandPool.HospitalRegisterListActivityID || parentID == CommandPool.HospitalRegisterMainActivityID)
                        parentFunction.callBackFunction(bundle);
                    break;
                case CommandPool.getClinicHourRestListData:
                    ArrayList<ClinichRestHourList> restList = bundle.getParcelableArrayList(CommandPool.newClinicHourRestList);
                    parentFunction.callBackFunctionClinicRestList(restList);
                    break;
                case CommandPool.isGetRegisterListData_Yes:
                case CommandPool.isGetRegisterListData_No:
                case CommandPool.isGetNewsList_No:
                case CommandPool.isGetClinicHourListDataReturn_Yes:
                case CommandPool.isGetClinicHourListDataReturn_No:
                    parentFunction.callBackFunction(isGetInternet);
                    break;
                case CommandPool.isGetNewsList_Yes:
                    if (getParentID() == CommandPool.HospitalRegisterNewsServiceActivityID || getParentID() == CommandPool.HospitalRegisterNewsServiceDetailActivityID)
                        parentFunction.callBackFunctionNewsList(bundle.getString(CommandPool.newNewsList));
                    break;
                case CommandPool.isGetClassroomList_Yes:
                    if (getParentID() == CommandPool.HospitalRegisterClassRoomServiceActivityID)
                        parentFunction.callBackFunctionArrayListString(bundle.getStringArrayList(CommandPool.classRoomList));
                    break;
                case CommandPool.isGetClassroomListRegister_Error:
                case CommandPool.isGetClassroomListRegister_Finish:
                    if (getParentID() == CommandPool.HospitalRegisterClassRoomServiceRegisterActivityID)
                        parentFunction.callBackFunction(bundle.getString(CommandPool.classRoomRegisterResult));
                    break;
                case CommandPool.isGetBabyPictureList_Yes:
                    if (getParentID() == CommandPool.HospitalRegisterBabyPictureServiceActivityID)
                        parentFunction.callBackFunctionArrayListString(bundle.getStringArrayList(CommandPool.babyPictureList));
                    break;
                case CommandPool.isGetRegisterClinicList_Yes:
                    ArrayList<ClinichRegisterItem> list2 = bundle.getParcelableArrayList(CommandPool.newRegisterClinicHourList);
                    // Along with the list, passes max date, year, month and day, each 0 if
                    // missing.
                    parentFunction.callBackfunctionRegisterClinicList(list2,
                            bundle.getInt(CommandPool.newRegisterClinicHourList_maxDate),
                            bundle.getInt(CommandPool.newRegisterClinicHourList_Year),
                            bundle.getInt(CommandPool.newRegisterClinicHourList_Month),
                            bundle.getInt(CommandPool.newRegisterClinicHourList_Day));
                    break;
                case CommandPool.isGetStartOnlineBookingStep1_Error:
                case CommandPool.isGetStartOnlineBookingStep1_Finish:
                case CommandPool.isGetStartOnlineBookingStep1_Error_WrongDate:
                    parentFunction.callBackFunction(isGetInternet);
                    break;
                case CommandPool.isGetStartOnlineBookingStep1_Finish_WithPara:
                    // This string result travels through the news-list callback.
                    parentFunction.callBackFunctionNewsList(bundle.getString(CommandPool.onLineBookingStep1Result));
                    break;
                case CommandPool.isGetStartOnlineBookingStep2_Error:
                case CommandPool.isGetStartOnlineBookingStep2_Finish:
                    parentFunction.callBackFunctionArrayListString(
                            bundle.getStringArrayList(CommandPool.onLineBookingResult));
                    break;
                case CommandPool.isGetStartOnlineBookingReader_Error:
                case CommandPool.isGetStartOnlineBookingReader_Finish:
                    parentFunction.callBackFunctionArrayListString(
                            bundle.getStringArrayList(CommandPool.onLinebookingReaderResult));
                    break;
                case CommandPool.isGetStartOnlineBookingReader_init_Finish:
                case CommandPool.isGetStartOnlineBookingReader_init_Error:
                case CommandPool.isGetStartOnlineBookingReader_step1_Finish:
                case CommandPool.isGetStartOnlineBookingReader_step1_Error:
                    if (parentID == CommandPool.HospitalRegisterBookingClinicRegisterReaderInputerActivityID)
                        parentFunction.callBackFunction(isGetInternet);
                    break;
                case CommandPool.isGetStartOnlineBookingCancal_Error:
                case CommandPool.isGetStartOnlineBookingCancal_Finish:
                    parentFunction.callBackFunctionArrayListString(
                            bundle.getStringArrayList(CommandPool.onLineBookingReaderCancelResult));
                    break;
                case CommandPool.isGetStartOnlineBookingCancal_InternalError:
                    parentFunction.callBackFunction(isGetInternet);
                    break;
                case CommandPool.isGetStartDurgsReader_Error:
                case CommandPool.isGetStartDurgsReader_NoRecorder:
                    if (parentID == CommandPool.HospitalRegisterDrugsActivityID || parentID == CommandPool.HospitalRegisterDrugsListActivityID)
                        parentFunction.callBackFunction(isGetInternet);
                    break;
                case CommandPool.isGetStartDurgsReader_Finish:
                    if (parentID == CommandPool.HospitalRegisterDrugsActivityID || parentID == CommandPool.HospitalRegisterDrugsListActivityID)
                        parentFunction.callBackFunctionArrayListString(
                                bundle.getStringArrayList(CommandPool.drugsResult));
                    break;
            }
        }
    }

    public void setScreenType(int newType) {
        screenType = newType;
    }

    public int getScreenType() {
        return this.screenType;
    }
    
    //更新圖片
    public void LoadImageFromWeb(final String url, ImageView iv, int newWidth) {
        try {
            String[] attrs = url.split("/");
            StringBuilder urlTry = new StringBuilder();
            for (int i = 0; i < attrs.length; i++) {
                // A segment whose default-charset byte count equals its char count (plain ASCII
                // under UTF-8) is kept. Any other segment is URL-encoded as UTF-8, which also
                // turns its spaces into "+".
                if (attrs[i].getBytes().length == attrs[i].length())
                    urlTry.append(attrs[i]);
                else
                    urlTry.append(URLEncoder.encode(attrs[i], "UTF-8"));
                // Rejoins with "/" after every segment except the last. Empty segments from "//"
                // are kept, so the original layout is restored.
                if (i < attrs.length - 1)
                    urlTry.append("/");
            }
            
            URL u = new URL(NetworkHelper.route(urlTry.toString()));
            URLConnection urlConnection = u.openConnection();
            urlConnection.setConnectTimeout(3000);
            
            HttpURLConnection conn = (HttpURLConnection) urlConnection;
            conn.setRequestMethod("GET");
            conn.connect();
            int response = conn.getResponseCode();
            // Any other status leaves the ImageView unchanged and logs nothing.
            if (response == HttpURLConnection.HTTP_OK) {
                
                nslog(urlTry.toString());
                InputStream content = conn.getInputStream();
                byte[] imageByte = getBytes(content);
                
                BitmapFactory.Options options = new BitmapFactory.Options();
                
                options.inPurgeable = true;
                
                try {
                    // The field is looked up by reflection. Where it does not exist,
                    // NoSuchFieldException is printed and loading continues.
                    BitmapFactory.Options.class.getField("inNativeAlloc")
                            .setBoolean(options, true);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
                
                content.close();
                if (bitmap != null) {
                    // Scales to newWidth and keeps the aspect ratio.
                    Bitmap newBitmap = getResizedBitmap(bitmap, newWidth);
                    iv.setImageBitmap(newBitmap);
                } else {
                    nslog("Decode error");
                }
            }
            
        } catch (MalformedURLException e) {
            System.out.println(e.toString());
            e.printStackTrace();
        } catch (IOException io) {
            System.out.println(io.toString());
            io.printStackTrace();
        }
    }
    
    
    /**
     * Copies the stream in 1024-byte chunks until read returns -1. It does not close the stream;
     * LoadImageFromWeb closes it.
     */
    private byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int buffersize = 1024;
        byte[] buffer = new byte[buffersize];
        int len = 0;
        while ((len = inputStream.read(buffer, 0, buffersize)) != -1) {
            byteBuffer.write(buffer, 0, len);
            byteBuffer.flush();
        }
        
        return byteBuffer.toByteArray();
    }
    
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
        
        int width = bm.getWidth();
        int height = bm.getHeight();
        // One factor is used for both axes. For example, 400x300 with newWidth 200 gives 0.5, so
        // the result is 200x150.
        float scaleWidth = ((float) newWidth) / width;
        
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleWidth);
        
        // "RECREATE" THE NEW BITMAP
        System.gc();
        // Builds a new bitmap through the matrix; the source bitmap is not recycled.
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        
        return resizedBitmap;
        
    }
    
    
    /**
     * Decodes Base64, gunzips the bytes and reads them as UTF-8 lines. The lines are joined with
     * no separator, so "a\nb" comes back as "ab".
     */
    public static String decompress(String str) throws IOException {
        byte[] data = Base64.decode(str, Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        GZIPInputStream gis = new GZIPInputStream(bais);
        BufferedReader br = new BufferedReader(new InputStreamReader(gis, StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        String line;
        
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        br.close();
        gis.close();
        bais.close();
        
        return sb.toString();
    }
    
    /**
     * Decodes whatever the response body holds. For undecodable data decodeStream returns null,
     * and setImageBitmap(null) clears the view.
     */
    public void downloadFile(String fileURL, ImageView destView) {
        URL url = null;
        try {
            url = new URL(NetworkHelper.route(fileURL));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }
        
        try {
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
            conexion.setDoInput(true);
            conexion.connect();
            Bitmap bitmap = BitmapFactory.decodeStream(conexion.getInputStream());
            destView.setImageBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same as the other overload, and also returns the last set-cookie value found. Returns "" if
     * there is none or if the URL is malformed.
     */
    public String downloadFile(String fileURL, ImageView destView, String aKey) {
        URL url = null;
        String sRet = "";
        try {
            url = new URL(NetworkHelper.route(fileURL));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return sRet;
        }
        
        try {
            HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
            conexion.setDoInput(true);
            conexion.connect();
            InputStream is = conexion.getInputStream();
            
            // Index 0 is the status line with a null key, which is skipped below.
            for (int i = 0; i < conexion.getHeaderFields().size(); i++) {
                String key = conexion.getHeaderFieldKey(i);
                String value = conexion.getHeaderField(i);
                if (key == null)
                    continue;
                // The key is compared case-sensitively against the lowercase name; when several
                // headers match, the last value wins.
                if (key.equals("set-cookie"))
                    sRet = value;
            }
            
            Bitmap b = BitmapFactory.decodeStream(is);
            destView.setImageBitmap(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sRet;
    }
}
