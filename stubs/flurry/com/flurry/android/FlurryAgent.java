package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK, which no registry serves: it keeps the sessions the app
 * opens and closes in the log only, and sends nothing.
 */
public class FlurryAgent {
    private static int openSessions;

    public static synchronized void onStartSession(Context context, String apiKey) {
        openSessions++;
        Log.d("FlurryAgent", "session started by " + context.getClass().getSimpleName() + ", open: " + openSessions);
    }

    public static synchronized void onEndSession(Context context) {
        if (openSessions > 0) openSessions--;
        Log.d("FlurryAgent", "session ended by " + context.getClass().getSimpleName() + ", open: " + openSessions);
    }
}
