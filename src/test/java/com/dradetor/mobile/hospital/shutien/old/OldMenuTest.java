/*
 * Checks the older entry screens and the background service under Robolectric. The splash leads to
 * a twelve-tile menu and its startup popup, and a tile opens the server's departments or a
 * no-network dialog. ShutienHospitalServices answers a broadcast and then stops itself. The
 * service is started directly, and tests go on only after the preferences file deptlist-Booking
 * holds its key; the main looper is moved on with idleFor so the timed steps run.
 */
package com.dradetor.mobile.hospital.shutien.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dradetor.mobile.hospital.shutien.MainActivity;
import com.dradetor.mobile.hospital.shutien.MainMenu;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.StandInTest;
import com.dradetor.mobile.register.libary.shutien.ShutienHospitalServices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OldMenuTest extends StandInTest {

    /** The service the screens start, as the host runs it. */
    private static ShutienHospitalServices startService() throws InterruptedException {
        // setupService creates and starts the service; the wait that follows holds the test until
        // the department list is saved under deptlist-Booking.
        ShutienHospitalServices service = Robolectric.setupService(ShutienHospitalServices.class);
        waitFor(() -> app().getSharedPreferences("deptlist-Booking", 0).contains("deptlist-Booking"));
        return service;
    }

    /**
     * Walks the views depth-first in child order, adding each Button's text to found, and returns
     * that same list.
     */
    private static List<String> buttons(View view, List<String> found) {
        if (view instanceof Button) found.add(((Button) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) buttons(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    @Test
    public void oldSplashOpensTheMenuWithTwelveTilesAndItsStartupPopupOnce() throws Exception {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup().get();
        // Three seconds on the main looper let the splash's countdown run out so that it starts
        // the menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        MainMenu menu = next(splash, MainMenu.class);
        assertEquals(12, ((LinearLayout) menu.findViewById(R.id.mainFunction)).getChildCount());
        dialog("本院門診時間調整");

        // Left before its countdown ends, the splash opens no menu.
        Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)).setup().pause().stop().destroy();
        // Starts recorded so far are cleared, so only a start made after this splash was destroyed
        // would be seen.
        shadowOf(app()).clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aTileWithASubPanelListsTheServersDepartments() throws Exception {
        startService();
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ((LinearLayout) menu.findViewById(R.id.mainFunction)).findViewWithTag(1002).performClick();
        // The sub-panel's button texts are compared, in order, with the three departments the
        // server lists.
        assertEquals(List.of("內科", "外科", "小兒科"), buttons(menu.findViewById(R.id.subFunctionBase), new ArrayList<>()));

        // A wifi-only tablet with its wifi off is told it has no network.
        ConnectivityManager network = app().getSystemService(ConnectivityManager.class);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        ((LinearLayout) menu.findViewById(R.id.mainFunction)).findViewWithTag(1002).performClick();
        // With no mobile network info and wifi disconnected, the same tile must give 請檢查網路連線
        // ("please check the network connection") instead of the panel.
        dialog("請檢查網路連線");
    }

    @Test
    public void theServiceAnswersTheBoardsStateAndStopsAfterTheScreensLeave() throws Exception {
        ShutienHospitalServices service = startService();
        List<Integer> answers = new ArrayList<>();
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Collects every Intent.Flag value sent back on the reply action, with 0 when the
                // extra is missing.
                answers.add(intent.getIntExtra("Intent.Flag", 0));
            }
        }, new IntentFilter("com.dradetor.mobile.Shutien.send.to.userinterface"));
        // The service listens on this action, spelled exactly as here; the same string is looked
        // for among the registered receivers at the end.
        Intent ask = new Intent("com.dradetor.mobile.Shutien.sned.to.service").setPackage(app().getPackageName());
        // The looper moves a second and the thread sleeps half a second before the first
        // broadcast, giving the service time to finish starting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        // Flag 1003 must be answered with 10031; the later putExtra on the same intent replaces
        // the flag with 1001.
        app().sendBroadcast(ask.putExtra("Intent.Flag", 1003));
        waitFor(() -> answers.contains(10031));
        app().sendBroadcast(ask.putExtra("Intent.Flag", 1001));
        // Five seconds after flag 1001, the service must have stopped itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Stopped by its caller before its countdown ends, it keeps no receiver.
        Robolectric.buildService(ShutienHospitalServices.class).create().destroy();
        // Once the second service is destroyed, no registered receiver may be left for the
        // service's action.
        assertTrue(shadowOf(app()).getRegisteredReceivers().stream().noneMatch(r -> r.intentFilter.hasAction("com.dradetor.mobile.Shutien.sned.to.service")));
    }
}
