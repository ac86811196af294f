package com.dradetor.mobile.hospital.shutien;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dradetor.mobile.hospital.shutien.home.FunctionsSelecter;
import com.dradetor.mobile.hospital.shutien.home.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import standin.HospitalServer;

/**
 * Runs the stand-in server for the tests of a class and points the app at it; starts the app as a
 * user does and drives its screens.
 */
public abstract class StandInTest {
    protected static HospitalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = HospitalServer.start();
        System.setProperty("hospital.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("hospital.server");
        server.stop();
    }

    /** Polls the main looper until the condition holds, letting worker threads finish. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Launcher → home menu, its startup message dismissed. */
    protected static FunctionsSelecter startApp() throws InterruptedException {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        FunctionsSelecter home = Robolectric.buildActivity(FunctionsSelecter.class, next).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return home;
    }

    /** Taps the home menu entry with that tag. */
    protected static void tapMenu(FunctionsSelecter home, int tag) {
        ListView menu = home.findViewById(R.id.functionsSelectBase);
        shadowOf(menu).populateItems();
        menu.findViewWithTag(tag).performClick();
    }

    /** Waits for the screen that activity starts next, and builds it. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null && intent[0].getComponent() != null
                && intent[0].getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, intent[0]).setup().get();
    }

    protected static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }
}
