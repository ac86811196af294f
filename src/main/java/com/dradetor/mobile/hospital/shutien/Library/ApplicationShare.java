/*
 * Application subclass that prepares shared state at startup. It binds Databall to the application
 * context, which loads preferences and reminders. It registers AppLifecycleCallback so Databall
 * always knows the current activity, keeps a static application context, and starts logging
 * through FlurryHelper. It also offers a phone-call helper that checks the CALL_PHONE permission.
 * With the permission it asks the user to confirm the call; without it, it explains how to grant
 * the permission.
 */
package com.dradetor.mobile.hospital.shutien.Library;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.dradetor.mobile.hospital.shutien.Library.Common.FlurryHelper;
import com.dradetor.mobile.hospital.shutien.R;

import java.util.Locale;

public class ApplicationShare extends com.dradetor.mobile.register.libary.ApplicationShare {


    @Override
    public void onCreate() {
        super.onCreate();
        NSLog(this.getClass().getSimpleName()+" onCreate");

        // Must run before any code reads Databall.settings or reminders. setContext opens the
        // preferences and calls reset, which loads the stored unit index and that unit's
        // reminders.
        Databall.Share().setContext(getApplicationContext());

        //使用Application API 來register Activity Life Cycle

        registerActivityLifecycleCallbacks(new AppLifecycleCallback());

        //這裡我透過getApplicationContext()取得一個Application的Context物件
        context = getApplicationContext();
        FlurryHelper.startLoging(this, "FLURRY_API_KEY");

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        NSLog(this.getClass().getSimpleName()+" onTerminate");
    }



    public  interface  Callback {
        void loadPictureFinish(boolean bDone);
    }

    public void NSLog(String logString){
        Log.d("aa",logString);
    }

    /**
     * Set in onCreate, so getAppContext returns null if called before the application has been
     * created.
     */
    private static Context context;
    public static Context getAppContext() {
        return ApplicationShare.context;
    }

    /**
     * The context shows AlertDialogs, so it has to be an activity context. Application contexts
     * cannot show dialogs. The method only checks the permission; it never requests it.
     */
    public void callThePhone(final Context context, final String telphone, String title) {
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            //已經授權：具備電話存取權限
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
            alertDialog.setMessage("是否要撥打電話到"+title+"?");
            // Not cancelable, so the dialog closes only through the confirm or cancel button.
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("是的", new DialogInterface.OnClickListener(){

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent call = new Intent(Intent.ACTION_CALL);
                    // The number is appended to "tel:" as given, so any formatting in the string
                    // is passed on to the dialer.
                    call.setData(Uri.parse("tel:" + telphone));
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
                    context.startActivity(call );
                }
            });
            alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            alertDialog.create().show();
        } else {
            //尚未授權：顯示說明如何開啟權限
            String msg=String.format(Locale.TAIWAN, "很抱歉，您尚未賦予本App撥打電話的權限。\n如需設定權限，請到手機內設定->應用程式->尋找\"%s\"->權限，開啟電話權限即可使用本功能",getString(R.string.app_name));
            // The explanation names the app using the app_name resource, so the user knows which
            // entry to find in the system settings.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
            alertDialog.setMessage(msg);
            // A null listener means the button simply closes the dialog.
            alertDialog.setPositiveButton("好的，我瞭解了", null);
            alertDialog.show();
        }
    }
}
