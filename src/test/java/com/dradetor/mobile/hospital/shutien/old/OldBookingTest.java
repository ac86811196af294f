package com.dradetor.mobile.hospital.shutien.old;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.StandInTest;
import com.dradetor.mobile.hospital.shutien.booking.OnLineBookingSetupDataInputV2;
import com.dradetor.mobile.hospital.shutien.booking.OnLineClinicHourListV2;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.data.ClinichRegisterItem;
import com.dradetor.mobile.register.libary.shutien.ShutienHospitalServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OldBookingTest extends StandInTest {
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The service runs, as the host runs it once a screen starts it, and has the clinic list. */
    @Before
    public void serviceRunning() throws Exception {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app(), ShutienHospitalServices.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        Robolectric.setupService(ShutienHospitalServices.class);
        waitFor(() -> app().getSharedPreferences("deptlist-Booking", 0).contains("deptlist-Booking"));
    }

    /** Tile 1006 → 內科 → the first bookable row of the first day → confirmed → the data input. */
    private static OnLineBookingSetupDataInputV2 chooseSession() throws Exception {
        int dept = Arrays.asList(CommandPool.ShutienDeptList(app())).indexOf("100,內科");
        OnLineClinicHourListV2 hours = Robolectric.buildActivity(OnLineClinicHourListV2.class,
                new Intent(app(), OnLineClinicHourListV2.class).putExtra("type", dept)).setup().get();
        ListView rows = hours.findViewById(R.id.base);
        waitFor(() -> rows.getAdapter() != null);
        for (int r = 0; ; r++) {
            shadowOf(rows).performItemClick(r);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            if (ask != null && ask.isShowing() && shadowOf(ask).getMessage().toString().startsWith("請問是否要預約")) {
                ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                break;
            }
        }
        return next(hours, OnLineBookingSetupDataInputV2.class);
    }

    private static void type(OnLineBookingSetupDataInputV2 input, int step, String text) throws Exception {
        input.findViewById(step).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bookingWithTheServersCaptchaShowsTheNumber() throws Exception {
        OnLineBookingSetupDataInputV2 input = chooseSession();
        type(input, R.id.step3, "A123456789");
        type(input, R.id.step4, server.lastCaptcha());
        input.findViewById(R.id.sure).performClick();
        Dialog booked = dialog("預約號碼為1");
        assertTrue(texts(booked.getWindow().getDecorView()).contains("掛號成功"));
    }

    @Test
    public void aWrongCaptchaIsRefused() throws Exception {
        OnLineBookingSetupDataInputV2 input = chooseSession();
        type(input, R.id.step3, "A123456789");
        type(input, R.id.step4, "x" + server.lastCaptcha());
        input.findViewById(R.id.sure).performClick();
        dialog("驗證碼錯誤");
    }
}
