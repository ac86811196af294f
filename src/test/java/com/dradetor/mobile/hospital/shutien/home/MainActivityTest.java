/*
 * Checks the launch path: MainActivity starts FunctionsSelecter, which loads the memo, shows its
 * startup message and builds a menu of function buttons in two columns. waitForStartupMessage
 * polls the main looper until a dialog with text appears, and the test checks the memo's phone and
 * department list and the fourteen button tags. It then presses the message's button on the thread
 * that owns the dialog, waits for the home screen to request a permission, and checks that a pause
 * and resume leaves the message closed without showing a new one.
 */
package com.dradetor.mobile.hospital.shutien.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StandInTest {
    @Test
    public void launcherOpensTheHomeMenuWithTheMemoAndItsStartupMessageOnce() throws Exception {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash screen starts the home screen, and that intent is reused to build
        // FunctionsSelecter.
        assertEquals(FunctionsSelecter.class.getName(), next.getComponent().getClassName());

        ActivityController<FunctionsSelecter> controller = Robolectric.buildActivity(FunctionsSelecter.class, next).setup();
        FunctionsSelecter home = controller.get();
        AlertDialog message = waitForStartupMessage();
        assertEquals("本院門診時間調整，請留意看診時段。", shadowOf(message).getMessage().toString());
        assertEquals("0212345678", Databall.Share().getMemoList.getMemoItem().getPhone());
        assertEquals(3, Databall.Share().getMemoList.getMemoItem().getTeamDeptList().length);

        ListView menu = home.findViewById(R.id.functionsSelectBase);
        // populateItems lays out the menu rows so getChildAt can reach them.
        shadowOf(menu).populateItems();
        List<Integer> tags = new ArrayList<>();
        for (int row = 0; row < menu.getChildCount(); row++) {
            // Each row has a left and a right cell tagged with a function number, so seven rows
            // give fourteen tags, from 1001 to 1014.
            for (int cell : new int[]{R.id.functionL, R.id.functionR}) {
                View button = menu.getChildAt(row).findViewById(cell);
                tags.add(Integer.parseInt(button.getTag().toString()));
            }
        }
        assertEquals(14, tags.size());
        assertEquals(1001, (int) tags.get(0));
        assertEquals(1014, (int) tags.get(13));

        tapOnItsThread(message.getButton(AlertDialog.BUTTON_POSITIVE));
        // Polls up to 50 times, 100 ms apart, about five seconds, idling the main looper, until
        // the home screen asks for a permission.
        for (int i = 0; i < 50 && shadowOf(home).getLastRequestedPermission() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(shadowOf(home).getLastRequestedPermission());
        // A pause and resume must not bring the message back; the check below finds it still the
        // latest dialog.
        controller.pause().resume();
        // The message was shown on the memo's worker thread, whose looper runs the dismissal.
        waitFor(() -> !message.isShowing());
        assertEquals(message, ShadowAlertDialog.getLatestAlertDialog());
        // The answer ends that thread's loop, so the memo callback returns.
        waitFor(() -> ShadowLog.getLogsForTag("aa").stream().anyMatch(log -> log.msg.equals("getMemoDidFinish()")));
    }

    /**
     * Up to 100 polls, 100 ms apart, about ten seconds; a dialog with no message or an empty one
     * is skipped, so only one with text counts.
     */
    private static AlertDialog waitForStartupMessage() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && shadowOf(dialog).getMessage() != null && shadowOf(dialog).getMessage().length() > 0) return dialog;
            Thread.sleep(100);
        }
        throw new AssertionError("no startup message");
    }
}
