/*
 * Tests two screens fed by a running background service: the register board by department and the
 * doctors-on-leave page. The board test fixes the server clock to 09:00 on the next Monday, starts
 * the service, and keeps sending request 1003 over a broadcast until the answer 10031 arrives, so
 * DepartmentRegisterReader opens after the board is there. The leave test opens
 * OnLineBookingDoctorRest for 內科 and waits until a doctor's name appears.
 */
package com.dradetor.mobile.hospital.shutien.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.Register.DepartmentRegisterReader;
import com.dradetor.mobile.hospital.shutien.StandInTest;
import com.dradetor.mobile.hospital.shutien.booking.OnLineBookingDoctorRest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OldBoardTest extends StandInTest {
    @Test
    public void theBoardIsShownByDepartment() throws Exception {
        // TemporalAdjusters.next returns the Monday strictly after today, so a run on a Monday
        // uses the following week.
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));
        server.setClock(Clock.fixed(monday.atTime(9, 0).atZone(ZoneId.systemDefault()).toInstant(), ZoneId.systemDefault()));
        oldServiceRunning();
        Intent allDepartments = new Intent(app(), DepartmentRegisterReader.class).putExtra("type", 0);
        // The service fetches the board when it starts; it answers 1003 with 10031 once it has it.
        List<Integer> answers = new java.util.ArrayList<>();
        // Records the Intent.Flag of each broadcast the service sends to the user-interface
        // action.
        app().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent.getIntExtra("Intent.Flag", 0));
            }
        }, new android.content.IntentFilter("com.dradetor.mobile.Shutien.send.to.userinterface"));
        // setPackage keeps the request inside this app.
        Intent ask = new Intent("com.dradetor.mobile.Shutien.sned.to.service").setPackage(app().getPackageName());
        waitFor(() -> {
            // Resent on every poll, because the service may not be listening or done fetching when
            // the first request goes out.
            app().sendBroadcast(ask.putExtra("Intent.Flag", 1003));
            return answers.contains(10031);
        });
        DepartmentRegisterReader board = Robolectric.buildActivity(DepartmentRegisterReader.class, allDepartments).setup().get();
        ListView rows = board.findViewById(R.id.base);
        waitFor(() -> rows.getAdapter() != null);
        // The board has four rows, and the doctor may be in any of the first three, so the test
        // does not fix the order.
        assertEquals(4, rows.getAdapter().getCount());
        assertTrue(holds(row(rows, 0), "王大明") || holds(row(rows, 1), "王大明") || holds(row(rows, 2), "王大明"));
    }

    @Test
    public void theDoctorsOnLeaveOfADepartmentAreListed() throws Exception {
        oldServiceRunning();
        // The name extra chooses the department whose doctors on leave are shown.
        OnLineBookingDoctorRest rest = Robolectric.buildActivity(OnLineBookingDoctorRest.class,
                new Intent(app(), OnLineBookingDoctorRest.class).putExtra("name", "內科")).setup().get();
        waitFor(() -> holds(rest.findViewById(R.id.Layoutmain), "李小華 醫師"));
    }
}
