/*
 * An activity that turns the reminder text from its start intent, found under
 * CommandPool.remindNotificationString, into a status-bar notification and then closes without
 * showing any UI. The notification shows the text in a custom RemoteViews layout, uses the default
 * sound and vibration, and opens MainMenu when tapped. On Android 8 and later it is rebuilt on a
 * channel before it is posted.
 */
package com.dradetor.mobile.hospital.shutien.remind;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.hospital.shutien.MainMenu;
import com.dradetor.mobile.hospital.shutien.R;

public class RemindNotification extends Activity {
	 protected void onCreate(Bundle savedInstanceState)
	    {
	        String notificationstring=this.getIntent().getExtras().getString(CommandPool.remindNotificationString);
	        
	        // prepare intent waiting to be launched when the notification widget is pressed
	        Intent mainMenuIntent = new Intent(RemindNotification.this, MainMenu.class);
	        mainMenuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        // Request code 0 with FLAG_IMMUTABLE gives every reminder the same tap action, which
	        // only starts MainMenu in a new task.
	        PendingIntent pendingMainMenuIntent = PendingIntent.getActivity(RemindNotification.this, 0, mainMenuIntent, PendingIntent.FLAG_IMMUTABLE);
	        
	        // build notification
	        Notification notification = new Notification(R.mipmap.ic_launcher, notificationstring, System.currentTimeMillis());
	        notification.defaults |= Notification.DEFAULT_SOUND;
	        notification.defaults |= Notification.DEFAULT_VIBRATE;

	        
	        // get notification view
	        RemoteViews view = new RemoteViews(getPackageName(), R.layout.ustom_notification);
	        
	        view.setTextViewText(R.id.text, notificationstring);
	        notification.contentView=view;
	        notification.contentIntent=pendingMainMenuIntent;
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Since Android 8 a notification is only posted on a channel, as FCMHelper's is.
				String channelId = getString(R.string.default_notification_channel_id);
				notificationManager.createNotificationChannel(new NotificationChannel(channelId, "提醒訊息", NotificationManager.IMPORTANCE_DEFAULT));
				notification = Notification.Builder.recoverBuilder(this, notification).setChannelId(channelId).build();
			}
			// The fixed id 10 makes a newer reminder replace one still shown instead of stacking
			// beside it.
			notificationManager.notify(10, notification);
	        // finish inside onCreate ends the activity right after the notification is posted.
	        finish();
	        
	        super.onCreate(savedInstanceState);
	    }
}
