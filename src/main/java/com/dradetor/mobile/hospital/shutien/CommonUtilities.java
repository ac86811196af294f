package com.dradetor.mobile.hospital.shutien;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {
	/**
	 * Tag used on log messages.
	 */
	static final String TAG = "ExampleHospital";
	// Send ID
	static final String SENDER_ID = "YOUR_SENDER_ID";
	static final String SERVER_URL = "http://push01.example:11905/APNSupporter";

	/**
	 * Intent used to display a message in the screen.
	 */
	static final String DISPLAY_MESSAGE_ACTION = "com.dradetor.mobile.hospital.shutien.DISPLAY_MESSAGE";

	/**
	 * Intent's extra that contains the message to be displayed.
	 */
	static final String EXTRA_MESSAGE = "message";

	/**
	 * Notifies UI to display a message.
	 * 
	 * @param context
	 *            application's context.
	 * @param message
	 *            message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		// Any receiver registered for DISPLAY_MESSAGE_ACTION gets the text under the EXTRA_MESSAGE
		// key. Delivery is asynchronous, so this returns before any receiver runs.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

}
