/*
 * Turns a fired alarm broadcast into the RemindNotification screen, copying the reminder text
 * extra from the incoming intent into a new activity intent.
 */
package com.dradetor.mobile.hospital.shutien.remind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.dradetor.mobile.register.libary.CommandPool;

public class AlarmReceiver extends BroadcastReceiver {
	
	public void onReceive(Context context, Intent intent) {
		System.out.println("This is a book");
		Intent i = new Intent(context, RemindNotification.class);
		i.putExtra(CommandPool.remindNotificationString, intent.getExtras().getString(CommandPool.remindNotificationString));
		// A receiver's context has no task of its own, so starting an activity from it needs this
		// flag.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
