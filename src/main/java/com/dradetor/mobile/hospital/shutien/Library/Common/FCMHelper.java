/*
 * Receives Firebase Cloud Messaging pushes and registers this device's token with the push server.
 * The app creates it with a Context, which initialises Firebase, requests the current token and
 * keeps the application as ApplicationShare. As a messaging service it is also created through the
 * no-argument constructor. Tokens from getToken or onNewToken go to register, which posts them on
 * a short-lived background thread. Incoming data messages become a notification that opens
 * MainActivity, and titled ones are also saved in Databall under "notification".
 */
package com.dradetor.mobile.hospital.shutien.Library.Common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dradetor.mobile.hospital.shutien.Library.ApplicationShare;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.register.libary.network.NetworkHelper;
import com.dradetor.mobile.register.libary.network.TaskParams;
import com.dradetor.mobile.register.libary.network.TaskReturn;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.home.MainActivity;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FCMHelper extends FirebaseMessagingService {
    private static final String TAG = "FCMHelper";
    /**
     * Null until a token arrives through the getToken success listener or onNewToken. Both arrive
     * asynchronously.
     */
    private String deviceToken;
    /**
     * Set only by the Context constructor. The cast requires that context to be the
     * ApplicationShare application object.
     */
    private ApplicationShare share;

    public FCMHelper( Context context ){
        // Firebase is initialised before logToken so FirebaseMessaging.getInstance has a default
        // app to use.
        FirebaseApp.initializeApp(context);
        logToken(context);
        share = (ApplicationShare)context;

    }

    /**
     * Used when the service is instantiated as a FirebaseMessagingService. In that case share
     * stays null and no token is requested here.
     */
    public FCMHelper(){
    }

    public void logToken(Context context){
        // Only a success listener is attached. A failed request therefore leaves deviceToken
        // unchanged and registers nothing.
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String token) {
                        deviceToken = token;
                        if(deviceToken!=null) {
                            // The null check gates only the local save in Databall. The token is
                            // sent to the server either way.
                            if(context!=null){
                                Databall.Share().setSet("token", token);
                                Databall.Share().setTokenString(token);
                            }
                            register(deviceToken);
                            Log.d("token",token);
                        }
                    }
                });

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token: " + token);
        deviceToken = token;
        // Unlike logToken, a refreshed token is only sent to the server and is not written to
        // Databall.
        register(deviceToken);
    }
    @Override
    public void onMessageReceived( RemoteMessage remoteMessage ) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            // hh is the 12-hour clock and the pattern has no am/pm marker.
            String change_date = new SimpleDateFormat("yyyy/MM/dd hh:mm", Locale.TAIWAN).format(new Date());
            String content = remoteMessage.getData().get("message");
            String title   = remoteMessage.getData().get("title");

            if(title != null) {
                // The stored value joins date, content and title with '#', in that order. A
                // missing message field is written as the text null.
                Databall.Share().setSet("notification",change_date+"#"+content+"#"+title);
                sendNotification(title);
            }
            else{
                // Without a title, the message field itself becomes the notification text.
                sendNotification(content);
            }
        }
    }
    private void sendNotification(String messageBody) {

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // Android 12 and later require an explicit mutability flag on a PendingIntent. Older
        // versions use a one-shot intent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The vibration array alternates wait and vibrate durations in milliseconds. Auto-cancel
        // removes the notification once it is tapped.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder( this, channelId )
                        .setSmallIcon(R.mipmap.ic_stat_name)
                        .setContentTitle("提醒您")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{100,200,300,400,500,400,300,200,400}) // <也可以這樣設定震動>
                        .setSound(defaultSoundUri)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Since android Oreo(8.0) notification need channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Creating a channel with an id that already exists is allowed, so this runs on every
            // notification on Android 8 and later.
            NotificationChannel channel = new NotificationChannel(channelId, "提醒訊息", NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            channel.enableVibration(true);
            channel.enableLights(true);
            notificationManager.createNotificationChannel(channel);
        }
        // A fixed id means each new notification replaces the one still shown, so only the latest
        // is visible.
        int notificationId = 0;
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    /**
     * Sends the token with the fixed name and type fields as form parameters. The outcome is only
     * logged.
     */
    public void register(String apnToken){
        nslog("Sent token to Server");
        HashMap<String, String> para = new HashMap<>();
        para.put("token",apnToken);
        para.put("name","shutien");
        para.put("type","3");
        PostTokenToServer(para);
    }
    public void PostTokenToServer(HashMap<String, String> params) {
        // A new executor is made for each call. shutdown right after execute still lets the queued
        // post finish and then ends the thread.
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        Runnable runnable = () -> {
            String tokenUrl = "http://push.example:11905/APNSupporter/GetToken";
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(tokenUrl);
            taskParams.setTag(101);
            taskParams.setParams(params);
            try {
                TaskReturn return1 = NetworkHelper.post(taskParams);
                // Any non-200 status or exception is only logged, and nothing is retried.
                if( return1.getResponseCode() == 200) {
                    nslog(return1.getResponseMessage());
                }
                else{
                    nslog("token register false");
                }
            } catch (Exception e) {
                nslog("token register false "+  e.getLocalizedMessage());
            }

        };
        singleThreadExecutor.execute(runnable);
        singleThreadExecutor.shutdown();
    }


    public void nslog(String message) { // 這是用來查看用的

        if (message != null)
            Log.d(this.getClass().getSimpleName(), message);
    }
}
