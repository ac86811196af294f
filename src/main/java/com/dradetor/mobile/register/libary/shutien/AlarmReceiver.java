/*
 * Relays a broadcast into an activity launch, copying the reminder text extra onto a new intent
 * with a fixed action.
 */
package com.dradetor.mobile.register.libary.shutien;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import com.dradetor.mobile.register.libary.CommandPool;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
		Log.d("sam","Get it");
		String notification2do=intent.getExtras().getString(CommandPool.remindNotificationString);
		Intent i;
        i = new Intent("com.dradetor.mobile.shutien.getNotification");  
        i.putExtra(CommandPool.remindNotificationString,notification2do) ;
        
        // A receiver's context is not an activity, so startActivity needs the new-task flag here.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
		context.startActivity(i); 
    }
}
