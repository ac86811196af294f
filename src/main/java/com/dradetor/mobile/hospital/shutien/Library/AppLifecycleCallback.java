/*
 * Keeps the app-wide Databall singleton pointed at the activity in use. It sets the activity on
 * create, start and resume, and clears it to null on pause. Between a pause and the next resume,
 * Databall.getActivity() returns null. It also counts activities that have started but not yet
 * stopped.
 */
package com.dradetor.mobile.hospital.shutien.Library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class AppLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    /**
     * Goes up in onActivityStarted and down in onActivityStopped. When one activity opens another,
     * the new one starts before the old one stops, so the count briefly reaches 2.
     */
    private int appCount = 0;

    /*Application Life Cycle*/
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Log.d(getClass().getSimpleName(),"onActivityCreated" +activity.getClass().getSimpleName());
        Databall.Share().setActivity(activity);

    }
    @Override
    public void onActivityStarted(Activity activity)  {
        appCount++;
        Log.d(getClass().getSimpleName(),"onActivityStarted" +activity.getClass().getSimpleName());
        Databall.Share().setActivity(activity);
    }
    @Override
    public void onActivityResumed(Activity activity)  {
        Log.d(getClass().getSimpleName(),"onActivityResumed" +activity.getClass().getSimpleName());
        Databall.Share().setActivity(activity);
    }
    @Override
    public void onActivityPaused(Activity activity)  {
        Log.d(getClass().getSimpleName(),"onActivityPaused" +activity.getClass().getSimpleName());
        // Clearing here means any caller of Databall.getActivity() must handle null while the app
        // is paused or moving between activities.
        Databall.Share().setActivity(null);
    }
    @Override
    public void onActivityStopped(Activity activity) {
        appCount--;
        Log.d(getClass().getSimpleName(),"onActivityStopped" +activity.getClass().getSimpleName());
    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Log.d(getClass().getSimpleName(),"onActivitySaveInstanceState" +activity.getClass().getSimpleName());
    }
    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(getClass().getSimpleName(),"onActivityDestroyed" +activity.getClass().getSimpleName());
    }
}
