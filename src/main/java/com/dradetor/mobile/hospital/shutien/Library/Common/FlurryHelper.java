package com.dradetor.mobile.hospital.shutien.Library.Common;

import android.content.Context;

import com.flurry.android.FlurryAgent;

/**
 * Starts and ends the analytics session of a screen or of the app.
 */
public class FlurryHelper {

    public static void startLoging(Context context, String apiKey) {
        FlurryAgent.onStartSession(context, apiKey);
    }

    public static void stopLoging(Context context) {
        FlurryAgent.onEndSession(context);
    }
}
