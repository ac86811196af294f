/*
 * Drives the push-message service and the screens it opens. One test feeds a data message to
 * FCMHelper.onMessageReceived and checks the notification it posts and that notification's content
 * intent. It then follows that intent through MainActivity into FunctionsSelecter, checks the
 * dialog shown there, and confirms a later start does not show the message again. The other test
 * hands the service a new token and polls the server that StandInTest starts before each test.
 */
package com.dradetor.mobile.hospital.shutien.Library.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.StandInTest;
import com.dradetor.mobile.hospital.shutien.home.FunctionsSelecter;
import com.dradetor.mobile.hospital.shutien.home.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FCMHelperTest extends StandInTest {
    @Test
    public void aMessageIsNotifiedAndShownOnceByTheHomeMenu() throws Exception {
        FCMHelper service = Robolectric.setupService(FCMHelper.class);
        service.onMessageReceived(new RemoteMessage.Builder("123@fcm.googleapis.com")
                .addData("title", "門診異動").addData("message", "明日小兒科停診").build());

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) takes the first notification the manager holds, which is the one this message
        // posted because each test starts with a fresh environment; its content text is expected
        // to be the message's title field.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("門診異動", shadowOf(notification).getContentText().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());

        // The splash is built from the notification's intent, and the home menu from whatever the
        // splash starts next, which is the path a tap on the notification takes; the dialog with
        // the message body is expected on that path.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class, opens).setup().get();
        Robolectric.buildActivity(FunctionsSelecter.class, shadowOf(splash).getNextStartedActivity()).setup();
        Dialog shown = dialog("明日小兒科停診");
        assertEquals("門診異動", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) shown.findViewById(R.id.date)).getText().toString().startsWith("發佈日期:"));
        shown.findViewById(R.id.dissmiss).performClick();

        startApp(); // the startup message again, not the push message
        // After dismissal, a new start must show the startup text and not the pushed body, so the
        // pushed message is shown only once.
        Dialog answered = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(holdsText(answered, "本院門診時間調整"));
        assertFalse(holdsText(answered, "明日小兒科停診"));
    }

    /**
     * Searches the '|'-joined texts of the dialog's view tree, so a match must lie within one
     * view's text.
     */
    private static boolean holdsText(Dialog dialog, String words) {
        return texts(dialog.getWindow().getDecorView()).contains(words);
    }

    @Test
    public void aNewTokenIsRegisteredWithThePushServer() throws Exception {
        Robolectric.setupService(FCMHelper.class).onNewToken("device-token-1");
        // The token reaches the server off the main thread, so waitFor polls up to 100 rounds of
        // 50 ms instead of checking once; tokens are looked up under the key shutien.
        waitFor(() -> server.tokens("shutien").contains("device-token-1"));
    }
}
