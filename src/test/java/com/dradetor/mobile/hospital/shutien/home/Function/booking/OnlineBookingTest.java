/*
 * Drives the online booking screens end to end under Robolectric and asserts what each step leaves
 * behind. openBooking opens the department list and clicks the given department, chooseSession
 * picks the first session after today whose REG_STATE is Y, and fill enters an ID and a fixed
 * birthday, so book and every test build on that chain. The static field chosen carries the
 * clicked schedule item from chooseSession to later assertions, so it must be read after
 * openBooking has run. The tests check the booking number and kept reminder, query and cancel,
 * refusal of unknown persons and of a session made same-day by the server clock, and the saved
 * default user behind a password.
 */
package com.dradetor.mobile.hospital.shutien.home.Function.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradetor.mobile.hospital.shutien.Library.Common.DateHelper;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.Library.data.Schedule_Item;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.BookingHelper;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.StandInTest;
import com.dradetor.mobile.hospital.shutien.home.Function.Setup.Setup;
import com.dradetor.mobile.hospital.shutien.home.Function.Setup.SetupAddNewDataInput;
import com.dradetor.mobile.hospital.shutien.home.FunctionsSelecter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OnlineBookingTest extends StandInTest {
    /**
     * Ids of an AlertDialog's positive and negative buttons, passed to answer to press yes or no.
     */
    private static final int YES = android.R.id.button1, NO = android.R.id.button2;
    /**
     * Holds the schedule item that chooseSession clicked; public and static because RemindListTest
     * books through this class and both classes compare the booked doctor against it.
     */
    public static Schedule_Item chosen;

    /** 1002 → a department → the first session after today that takes bookings → the input screen. */
    public static OnlineBookingDataInput openBooking(FunctionsSelecter home, String dept) throws Exception {
        tapMenu(home, 1002);
        ListView depts = home.findViewById(R.id.subfunctionsSelectBase);
        // Waits for the department container to become visible before clicking, so the click lands
        // on a list that is on screen.
        waitFor(() -> home.findViewById(R.id.subfunctionsSelectView).getVisibility() == View.VISIBLE);
        // The clicked position is the department's index in the helper's name list, so the rows
        // must follow that order; an absent name gives indexOf -1.
        shadowOf(depts).performItemClick(Arrays.asList(Databall.Share().bookingHelper.toDeptNameList()).indexOf(dept));
        return chooseSession(next(home, OnlineBooking.class));
    }

    /** The index of the first schedule day after today (today's sessions are booked at the desk). */
    public static int firstDayAfterToday(BookingHelper helper) {
        // Steps forward while a day compares at or before today's ROC date, so today is skipped:
        // with days 1151216, 1151217, 1151218 and today 1151217 it returns 2, and with no later
        // day get throws.
        int day = 0;
        while (helper.schedule_Date.get(day).compareTo(DateHelper.getROC_Today()) <= 0) day++;
        return day;
    }

    public static OnlineBookingDataInput chooseSession(OnlineBooking booking) throws Exception {
        BookingHelper helper = Databall.Share().bookingHelper;
        int day = firstDayAfterToday(helper);
        RecyclerView dates = booking.findViewById(R.id.dateRecycleView);
        // Scrolling, then idling the main looper, lets the RecyclerView lay out the chosen day;
        // without it findViewHolderForAdapterPosition can return null for a day off screen.
        dates.scrollToPosition(day);
        shadowOf(Looper.getMainLooper()).idle();
        dates.findViewHolderForAdapterPosition(day).itemView.findViewById(R.id.dateButton).performClick();
        ListView rows = booking.findViewById(R.id.base);
        // The loop has no bound and ends only at the first row that qualifies, so a day without a
        // bookable session is not handled.
        for (int r = 0; ; r++) {
            int[] row = (int[]) rows.getAdapter().getItem(r);
            // A row whose second entry is negative is skipped before getScheduleItem is asked for
            // it; only a session with REG_STATE Y is taken.
            if (row[1] >= 0 && helper.getScheduleItem(day, row).getREG_STATE().equals("Y")) {
                // Stored before the click, so the assertions after booking can compare against the
                // session actually picked.
                chosen = helper.getScheduleItem(day, row);
                shadowOf(rows).performItemClick(r);
                break;
            }
        }
        answer("是否預約", YES);
        return next(booking, OnlineBookingDataInput.class);
    }

    /**
     * Works on any screen that has idEditText and birthdayButton: the booking input, the query
     * input and the setup add screen all use it, always with the birthday 1980, 1, 15.
     */
    public static void fill(android.app.Activity screen, String id) {
        ((EditText) screen.findViewById(R.id.idEditText)).setText(id);
        pickDate(screen.findViewById(R.id.birthdayButton), 1980, 1, 15);
    }

    /** Books as a new person and answers the offer to save the user. */
    public static void book(FunctionsSelecter home, String id, boolean save) throws Exception {
        // Always books in 內科; the save flag only changes the answer to the 請問是否儲存 offer.
        OnlineBookingDataInput input = openBooking(home, "內科");
        fill(input, id);
        input.findViewById(R.id.sureButton).performClick();
        answer("掛號完成", YES);
        answer("請問是否儲存", save ? YES : NO);
    }

    @Test
    public void bookingShowsTheNumberKeepsTheReminderAndOffersToSaveTheUser() throws Exception {
        FunctionsSelecter home = startApp();
        OnlineBookingDataInput input = openBooking(home, "內科");
        fill(input, "A123456789");
        input.findViewById(R.id.sureButton).performClick();
        // The dialog's text is read before it is answered, because answering closes it.
        String shown = texts(dialog("掛號完成").getWindow().getDecorView());
        answer("掛號完成", YES);
        // remindInfo is a map, and after this one booking its first value is the reminder the
        // booking kept.
        Schedule_Item kept = Databall.Share().remindInfo.values().iterator().next();
        // The number in the dialog must equal the reminder's appointment number, so both come from
        // the same booking reply.
        assertTrue(shown.contains("您的看診號碼為 " + kept.getAppointment_no() + " 號"));
        assertEquals(chosen.getDOC_NAME(), kept.getDOC_NAME());
        answer("請問是否儲存", YES);
        assertEquals("A123456789", Databall.Share().setupItem.getUserItems().get(0).getIdNumber());
        // The server's reminder list must hold one for the chosen doctor, showing the reminder was
        // sent there as well as kept locally.
        assertTrue(server.reminders().stream().anyMatch(r -> r.get("doctorName").getAsString().equals(chosen.getDOC_NAME())));
    }

    @Test
    public void queryListsThePersonsBookingsAndCancelDropsItAndItsReminder() throws Exception {
        FunctionsSelecter home = startApp();
        // Booked without saving the user, so the later query works from the ID and birthday alone.
        book(home, "B223456789", false);
        OnlineBookingList list = next(query(home, "B223456789"), OnlineBookingList.class);
        ListView rows = list.findViewById(R.id.base);
        // One booking yields two list rows, and the booking's memo is in row 0.
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(((TextView) row(rows, 0).findViewById(R.id.memoTextView)).getText().toString().contains(chosen.getDOC_NAME()));
        row(rows, 0).findViewById(R.id.cancelImageBtn).performClick();
        answer("請問是否取消", YES);
        answer("取消掛號完成", YES);
        // Cancelling the booking also drops its local reminder.
        assertTrue(Databall.Share().remindInfo.isEmpty());

        // Asked again, the person is known but has no booking left.
        query(home, "B223456789");
        dialog("查不到相關的掛號資訊");
    }

    /**
     * Menu 1004 opens the query input; fill gives the same fixed birthday that book used, so the
     * server can match the person.
     */
    private static OnlineBookingListDataInput query(FunctionsSelecter home, String id) throws Exception {
        tapMenu(home, 1004);
        OnlineBookingListDataInput query = next(home, OnlineBookingListDataInput.class);
        fill(query, id);
        query.findViewById(R.id.sureButton).performClick();
        return query;
    }

    @Test
    public void anUnknownPersonIsRefusedOnQuery() throws Exception {
        // No test books this ID, so the query must be refused.
        query(startApp(), "C123000000");
        dialog("查無此病患資料");
    }

    @Test
    public void aSessionClosedSinceTheListLoadedIsRefused() throws Exception {
        FunctionsSelecter home = startApp();
        OnlineBookingDataInput input = openBooking(home, "內科");
        fill(input, "D123456789");
        // OPD_DATE is a three-digit ROC year followed by month and day, so 1911 is added to the
        // year: 1151218 gives 2026-12-18.
        LocalDate day = LocalDate.of(1911 + Integer.parseInt(chosen.getOPD_DATE().substring(0, 3)),
                Integer.parseInt(chosen.getOPD_DATE().substring(3, 5)), Integer.parseInt(chosen.getOPD_DATE().substring(5)));
        // Sets the server clock to 08:00 on the session's own day after the list was loaded, so
        // the booking becomes a same-day one that the test expects the server to refuse.
        server.setClock(Clock.fixed(day.atTime(8, 0).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault()));
        try {
            input.findViewById(R.id.sureButton).performClick();
            dialog("掛號失敗");
            dialog("不開放網路掛號");
        } finally {
            // Restored in finally, so the fixed clock stays with this test even when a dialog
            // check fails.
            server.setClock(Clock.systemDefaultZone());
        }
    }

    @Test
    public void savedUserIsFilledInBehindThePasswordAndCanBeDeleted() throws Exception {
        FunctionsSelecter home = startApp();
        tapMenu(home, 1013);
        Setup setup = next(home, Setup.class);
        ListView rows = setup.findViewById(R.id.base);
        // A password typed and erased again is not saved; nor is a user whose ID was erased.
        EditText password = row(rows, 1).findViewById(R.id.pwdEditText);
        password.setText("a");
        password.setText("");
        row(rows, 0).findViewById(R.id.addButton).performClick();
        SetupAddNewDataInput add = next(setup, SetupAddNewDataInput.class);
        fill(add, "E123456789");
        ((EditText) add.findViewById(R.id.idEditText)).setText("");
        add.findViewById(R.id.addNewUserButton).performClick();
        assertTrue(Databall.Share().setupItem.getUserItems().isEmpty());
        setup.findViewById(R.id.sureButton).performClick();
        assertNull(Databall.Share().setupItem.getUserPwd());

        tapMenu(home, 1013);
        setup = next(home, Setup.class);
        rows = setup.findViewById(R.id.base);
        row(rows, 0).findViewById(R.id.addButton).performClick();
        add = next(setup, SetupAddNewDataInput.class);
        fill(add, "E123456789");
        add.findViewById(R.id.addNewUserButton).performClick();
        // Robolectric does not route an activity's result back to its caller, so the test hands
        // the add screen's result code to setup itself.
        shadowOf(setup).receiveResult(lastIntent, shadowOf(add).getResultCode(), null);
        // With one saved user the setup list grows from two to three rows, which moves the
        // password row from index 1 to index 2.
        assertEquals(3, rows.getAdapter().getCount());
        ((EditText) row(rows, 2).findViewById(R.id.pwdEditText)).setText("abc123");
        setup.findViewById(R.id.sureButton).performClick();

        // With a saved user and password, opening the input screen first offers 以預設使用者身份掛號 and
        // then asks for the password.
        OnlineBookingDataInput input = openBooking(home, "外科");
        EditText id = input.findViewById(R.id.idEditText);
        answer("以預設使用者身份掛號", YES);
        // abc12 is wrong, so the ID field stays empty.
        typeInDialog("請輸入預設密碼", "abc12");
        assertEquals("", id.getText().toString());
        // This input screen is closed before a second one is opened for the next attempt.
        input.finish();

        input = openBooking(home, "外科");
        id = input.findViewById(R.id.idEditText);
        answer("以預設使用者身份掛號", YES);
        // ABC123 is accepted although abc123 was saved, so the test expects the password check to
        // ignore case.
        typeInDialog("請輸入預設密碼", "ABC123");
        assertEquals("E123456789", id.getText().toString());
        id.setText("E223456789"); // the saved user stays as saved
        assertEquals("E123456789", Databall.Share().setupItem.getUserItems().get(0).getIdNumber());
        id.setText("E123456789");
        input.findViewById(R.id.sureButton).performClick();
        answer("掛號完成", YES);

        tapMenu(home, 1013);
        setup = next(home, Setup.class);
        rows = setup.findViewById(R.id.base);
        // With one saved user, that user's delete button sits in row 1.
        row(rows, 1).findViewById(R.id.delButton).performClick();
        answer("刪除預設使用者", YES);
        assertEquals(0, Databall.Share().setupItem.getUserItems().size());
        // The setup list falls back to its two rows once the user is deleted.
        assertEquals(2, rows.getAdapter().getCount());
    }
}
