/*
 * Tests the reminder list: a reminder added in four dialog steps is listed, kept across a restart
 * and cancelled both locally and on the server; a booking's reminder is listed, kept on the visit
 * day and kept when a cancel cannot reach the server. The list shows one row more than there are
 * reminders, and that row alone opens the add screen while the reminders take the rows before it.
 * serverKeeps looks up the server's reminders by bookingNo, and shown reads a row's memo. A last
 * test checks DateHelper's weekday names under a Monday-first locale.
 */
package com.dradetor.mobile.hospital.shutien.home.Function.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.shutien.Library.Common.DateHelper;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.BookingHelper;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.StandInTest;
import com.dradetor.mobile.hospital.shutien.home.Function.booking.OnlineBookingTest;
import com.dradetor.mobile.hospital.shutien.home.FunctionsSelecter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RemindListTest extends StandInTest {
    private static String shown(ListView rows, int row) {
        return ((TextView) row(rows, row).findViewById(R.id.memoTextView)).getText().toString();
    }

    private static boolean serverKeeps(int bookingNo) {
        // Reminders with no bookingNo field are skipped instead of making get fail.
        return server.reminders().stream().anyMatch(r -> r.has("bookingNo") && r.get("bookingNo").getAsInt() == bookingNo);
    }

    @Test
    public void reminderAddedInFourStepsIsListedKeptAndCancelled() throws Exception {
        FunctionsSelecter home = startApp();
        tapMenu(home, 1003);
        RemindList list = next(home, RemindList.class);
        ListView rows = list.findViewById(R.id.base);
        // With no reminders the list has a single row, and clicking it opens the add screen.
        assertEquals(1, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(0);
        RemindAddNewDataInput add = next(list, RemindAddNewDataInput.class);
        // The date and room steps read the schedule, so the test waits until bookingHelper has
        // loaded it.
        waitFor(() -> Databall.Share().bookingHelper.scheduleData != null);
        BookingHelper helper = Databall.Share().bookingHelper;

        ListView steps = add.findViewById(R.id.base);
        row(steps, 0).findViewById(R.id.stepImageButton).performClick();
        choose("請選擇提醒科別", Arrays.asList(helper.toDeptNameList()).indexOf("內科"));
        row(steps, 1).findViewById(R.id.stepImageButton).performClick();
        // The date step uses the same rule as booking: the first schedule day after today.
        choose("請選擇提醒日期", OnlineBookingTest.firstDayAfterToday(helper));
        row(steps, 2).findViewById(R.id.stepImageButton).performClick();
        choose("請選擇提醒診間資訊", 0);
        ((EditText) row(steps, 3).findViewById(R.id.appoNoEditText)).setText("99999999999"); // too large: ignored
        ((EditText) row(steps, 3).findViewById(R.id.appoNoEditText)).setText("12");
        ((EditText) row(steps, 3).findViewById(R.id.remindNoEditText)).setText("7");
        add.findViewById(R.id.addRemindButton).performClick();
        waitFor(add::isFinishing);
        // Robolectric does not return the add screen's result to the list, so the test delivers
        // it.
        shadowOf(list).receiveResult(lastIntent, shadowOf(add).getResultCode(), null);

        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(shown(rows, 0).contains("看診號碼：12"));
        assertTrue(serverKeeps(12));

        // After a restart the added reminder must still be listed, so it was stored and not only
        // held in memory.
        home = startApp();
        tapMenu(home, 1003);
        list = next(home, RemindList.class);
        rows = list.findViewById(R.id.base);
        assertTrue(shown(rows, 0).contains("看診號碼：12"));
        shadowOf(rows).performItemClick(0);
        answer("看診提醒", android.R.id.button1);
        // A final copy of rows that the lambda below can capture.
        ListView after = rows;
        waitFor(() -> after.getAdapter().getCount() == 1);
        assertTrue(Databall.Share().remindInfo.isEmpty());
        assertFalse(serverKeeps(12));
    }

    @Test
    public void aBookingsReminderIsListed() throws Exception {
        FunctionsSelecter home = startApp();
        OnlineBookingTest.book(home, "F123456789", false);
        tapMenu(home, 1003);
        ListView rows = next(home, RemindList.class).findViewById(R.id.base);
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(shown(rows, 0).contains("掛號科別：內科"));

        // On the day of the visit the reminder is still kept.
        Databall.Share().remindInfo.values().iterator().next().setSchedult_Date(DateHelper.getROC_Today());
        // saveRemind writes the changed date, so the restart below reads the reminder dated today.
        Databall.Share().saveRemind();
        home = startApp();
        // A reminder whose visit is today is still kept when the app starts.
        assertEquals(1, Databall.Share().remindInfo.size());

        // A cancel that does not reach the server keeps the reminder.
        tapMenu(home, 1003);
        rows = next(home, RemindList.class).findViewById(R.id.base);
        System.setProperty("hospital.server", "http://127.0.0.1:9");
        shadowOf(rows).performItemClick(0);
        answer("我要取消提醒", android.R.id.button1);
        dialog("取消提醒失敗");
        assertEquals(1, Databall.Share().remindInfo.size());
    }

    @Test
    public void weekdaysAreNamedAlikeWhereTheWeekStartsOnMonday() {
        Locale locale = Locale.getDefault();
        // Germany's week starts on Monday, and the names below must stay the same under it.
        Locale.setDefault(Locale.GERMANY);
        try {
            // ROC 1151218 is 2026-12-18 (115 + 1911), a Friday, and the Gregorian 20261218 must
            // give the same weekday; the short form ends in 週五.
            assertEquals("星期五", DateHelper.fromROCDateToString("1151218")[1]);
            assertEquals("星期五", DateHelper.toROCShowString("20261218")[1]);
            assertTrue(DateHelper.toROCShowString("1151218", 0).endsWith("週五"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
