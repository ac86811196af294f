/*
 * Checks the Register board against a server whose clock the test fixes. setTime pins the server
 * to a given hour on the next Monday in the system zone, so which clinics are in session depends
 * only on that hour. The board is read row by row. Moving the clock and advancing the main looper
 * by a minute must make the board refresh and list the other session's clinics with their current
 * numbers.
 */
package com.dradetor.mobile.hospital.shutien.home.Function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.StandInTest;
import com.dradetor.mobile.hospital.shutien.home.FunctionsSelecter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends StandInTest {
    /**
     * TemporalAdjusters.next moves strictly forward, so even on a Monday this picks the following
     * week's Monday, and the weekday stays fixed whatever day the test runs.
     */
    private static void setTime(int hour, int minute) {
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));
        server.setClock(Clock.fixed(monday.atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault()));
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) row(list, row).findViewById(id)).getText().toString();
    }

    @Test
    public void boardShowsTheClinicsInSessionAndFollowsTheirNumberOnRefresh() throws Exception {
        setTime(19, 0);
        FunctionsSelecter home = startApp();
        tapMenu(home, 1001);
        Register board = next(home, Register.class);
        ListView list = board.findViewById(R.id.base);
        // At this hour there are two rows: one clinic in session and a trailing memo row.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("王大明", text(list, 0, R.id.doctorTextView));
        assertEquals("1樓內科一診", text(list, 0, R.id.floorRoomTextView));
        assertEquals("11", text(list, 0, R.id.noTextView));
        assertEquals("門診進度每分鐘更新", text(list, 1, R.id.memoTextview));

        setTime(9, 0);
        // Advancing the looper by sixty seconds fires the board's timed refresh, which now reads
        // the new clock from the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> row(list, 3) != null); // shown once the board is told of the new rows
        assertEquals("外科", text(list, 2, R.id.deptTextView));
        assertEquals("6", text(list, 2, R.id.noTextView));
        assertEquals("門診進度每分鐘更新", text(list, 3, R.id.memoTextview));
    }
}
