/*
 * Exercises the team, fan-page, phone, map and info entries of the home menu. The first test goes
 * from a department's doctor list into that doctor's schedule and books a session with helpers
 * shared from OnlineBookingTest. The phone tests grant or deny CALL_PHONE before tapping. The map
 * and info tests check that back only finishes a screen when the home menu lies beneath it in the
 * task, and that it starts MainMenu again when the screen is opened on its own.
 */
package com.dradetor.mobile.hospital.shutien.home.Function.Other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.MainMenu;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.StandInTest;
import com.dradetor.mobile.hospital.shutien.home.Function.booking.OnlineBooking;
import com.dradetor.mobile.hospital.shutien.home.Function.booking.OnlineBookingDataInput;
import com.dradetor.mobile.hospital.shutien.home.Function.booking.OnlineBookingListDataInput;
import com.dradetor.mobile.hospital.shutien.home.Function.booking.OnlineBookingTest;
import com.dradetor.mobile.hospital.shutien.home.FunctionsSelecter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TeamAndContactTest extends StandInTest {
    private static final int YES = android.R.id.button1;

    @Test
    public void aDoctorsScheduleOpensFromTheTeamAndIsBooked() throws Exception {
        FunctionsSelecter home = startApp();
        tapMenu(home, 1004); // leaves an empty booking helper behind
        // The input screen is closed straight away; only the helper it leaves in Databall matters
        // for the steps that follow.
        next(home, OnlineBookingListDataInput.class).finish();
        // The sub-list position is looked up in the memo's department list, so the test follows
        // the server's order instead of a fixed index.
        String[] depts = Databall.Share().getMemoList.getMemoItem().getTeamDeptList();
        tapSubList(home, 1006, Arrays.asList(depts).indexOf("內科"));
        Team team = next(home, Team.class);
        ListView cards = team.findViewById(R.id.base);
        // Both members of the department are listed, and row 1 is the doctor booked below;
        // expImageButton reveals that row's memo text.
        assertEquals(2, cards.getAdapter().getCount());
        assertEquals("李小華", ((TextView) row(cards, 1).findViewById(R.id.nameTextView)).getText().toString());
        row(cards, 1).findViewById(R.id.expImageButton).performClick();
        assertEquals("內科專科醫師", ((TextView) row(cards, 1).findViewById(R.id.memoTextView)).getText().toString());

        row(cards, 1).findViewById(R.id.bookingImageButton).performClick();
        OnlineBooking schedule = next(team, OnlineBooking.class);
        // The schedule loads asynchronously; once schedule_Date is set, every shift item of every
        // day in schedule must belong to the chosen doctor.
        waitFor(() -> Databall.Share().bookingHelper.schedule_Date != null);
        assertTrue(Databall.Share().bookingHelper.schedule.values().stream().allMatch(day -> day.getShifts().values().stream()
                .allMatch(items -> items.stream().allMatch(item -> item.getDOC_NAME().equals("李小華")))));
        // His leave notes are behind restNoteBtn.
        schedule.findViewById(R.id.restNoteBtn).performClick();
        assertEquals("出國進修，停診", ((TextView) row(schedule.findViewById(R.id.baseRestNote), 0).findViewById(R.id.memoTextView)).getText().toString());

        // chosen is a static field of OnlineBookingTest, read right after chooseSession picks a
        // session on this schedule.
        OnlineBookingDataInput input = OnlineBookingTest.chooseSession(schedule);
        assertEquals("李小華", OnlineBookingTest.chosen.getDOC_NAME());
        OnlineBookingTest.fill(input, "G123456789");
        input.findViewById(R.id.sureButton).performClick();
        // dialog() fails through waitFor's AssertionError if the success text never appears.
        dialog("掛號成功");
    }

    @Test
    public void fanPageOpensInTheBrowser() throws Exception {
        FunctionsSelecter home = startApp();
        tapMenu(home, 1010);
        // Tag 1010 starts an ACTION_VIEW intent directly, with no dialog, carrying the fan-page
        // address from the memo.
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.facebook.com/example", browser.getDataString());
    }

    @Test
    public void phoneAsksThenCallsTheMemosNumber() throws Exception {
        FunctionsSelecter home = startApp();
        // The permission is granted before the tap, so confirming the dialog leads straight to an
        // ACTION_CALL intent with the memo's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tapMenu(home, 1011);
        answer("是否要撥打電話到總機", YES);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0212345678", call.getDataString());
    }

    @Test
    public void phoneWithoutThePermissionExplainsHowToGrantIt() throws Exception {
        FunctionsSelecter home = startApp();
        // With CALL_PHONE denied, the tap shows a dialog explaining how to enable it instead of
        // placing a call.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        tapMenu(home, 1011);
        dialog("開啟電話權限");
    }

    /**
     * Drains the intents the screen has started and returns true at the first one aimed at
     * MainMenu; intents with no component are skipped.
     */
    private static boolean startsMainMenu(android.app.Activity screen) {
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(MainMenu.class.getName())) return true;
        }
        return false;
    }

    @Test
    public void mapAndInfoOpenFromTheMenuAndBackReturnsToIt() throws Exception {
        FunctionsSelecter home = startApp();
        tapMenu(home, 1012);
        Map map = next(home, Map.class);
        shadowOf(map).setIsTaskRoot(false); // the home menu stays behind it, as in the device's task
        map.findViewById(R.id.ret).performClick();
        assertTrue(map.isFinishing());
        // Back from a screen that is not the task root only finishes it, and no MainMenu is
        // started.
        assertFalse(startsMainMenu(map));

        tapMenu(home, 1014);
        Info info = next(home, Info.class);
        shadowOf(info).setIsTaskRoot(false);
        info.findViewById(R.id.main).performClick();
        assertTrue(info.isFinishing());
        assertFalse(startsMainMenu(info));

        // Opened by the older MainMenu, which finishes itself, back starts that menu again.
        info = Robolectric.buildActivity(Info.class).setup().get();
        info.findViewById(R.id.main).performClick();
        assertTrue(startsMainMenu(info));
    }
}
