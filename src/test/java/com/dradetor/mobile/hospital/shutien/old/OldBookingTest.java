/*
 * Drives the older booking screens under Robolectric against the server that StandInTest provides.
 * A 內科 (internal medicine) session is picked from the clinic-hour list, then the id and the
 * server's last captcha are typed into the data input. The tests check the dialogs that follow,
 * the booking query and cancel, the second setup screen and the refusals. askToBook leaves the
 * confirmed question in the static asked, which the query test compares with the doctor listed.
 * typeInto is how every field here gets its text.
 */
package com.dradetor.mobile.hospital.shutien.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.StandInTest;
import com.dradetor.mobile.hospital.shutien.booking.OnLineBookingDataList;
import com.dradetor.mobile.hospital.shutien.booking.OnLineBookingReaderDataInput;
import com.dradetor.mobile.hospital.shutien.booking.OnLineBookingSetupDataInputV2;
import com.dradetor.mobile.hospital.shutien.booking.OnLineBookingSetupV2;
import com.dradetor.mobile.hospital.shutien.booking.OnLineClinicHourListV2;
import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.data.ClinichRegisterItem;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.HospitalServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class OldBookingTest extends StandInTest {
    /** The service runs, as the host runs it once a screen starts it, and has the clinic list. */
    @Before
    public void serviceRunning() throws Exception {
        oldServiceRunning();
        // Tests go on only once the preferences file deptlist-Booking holds a key of that same
        // name, the sign used here that the clinic list has been saved.
        waitFor(() -> app().getSharedPreferences("deptlist-Booking", 0).contains("deptlist-Booking"));
    }

    /** Tile 1006 → 內科 → the first bookable row of the first day → confirmed → the data input. */
    private static OnLineBookingSetupDataInputV2 chooseSession() throws Exception {
        // No server change is needed before confirming, so the hook is empty; next() then takes
        // the data-input screen that the confirmation opens from the hour list.
        OnLineClinicHourListV2 hours = askToBook(() -> { });
        return next(hours, OnLineBookingSetupDataInputV2.class);
    }

    /** The booking question confirmed last, which names the session's doctor. */
    private static String asked;

    /** Opens the sessions of 內科 and confirms the first bookable one of the first day. */
    private static OnLineClinicHourListV2 askToBook(Runnable beforeConfirming) throws Exception {
        // The department's position in the list from CommandPool.ShutienDeptList is what the
        // screen takes as its type extra; if no entry equals "100,內科", indexOf gives -1 and that
        // is passed on.
        int dept = Arrays.asList(CommandPool.ShutienDeptList(app())).indexOf("100,內科");
        OnLineClinicHourListV2 hours = Robolectric.buildActivity(OnLineClinicHourListV2.class,
                new Intent(app(), OnLineClinicHourListV2.class).putExtra("type", dept)).setup().get();
        ListView rows = hours.findViewById(R.id.base);
        // Rows are clicked only after the list has an adapter; until then there are no rows to
        // click.
        waitFor(() -> rows.getAdapter() != null);
        // The loop has no upper bound: it clicks rows 0, 1, 2 and so on, and returns only at the
        // first row that raises the booking question, skipping rows that give another dialog or
        // none.
        for (int r = 0; ; r++) {
            shadowOf(rows).performItemClick(r);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            // The latest alert dialog may be one an earlier row raised, so it counts only if it is
            // still showing and its message starts with 請問是否要預約 ("would you like to book").
            if (ask != null && ask.isShowing() && shadowOf(ask).getMessage().toString().startsWith("請問是否要預約")) {
                asked = shadowOf(ask).getMessage().toString();
                // Runs while the question is up and before it is confirmed, so a test can change
                // the server between the listing and the booking.
                beforeConfirming.run();
                ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                return hours;
            }
        }
    }

    /** Types the person's id and the server's captcha into the data input and confirms. */
    private static void bookAs(OnLineBookingSetupDataInputV2 input, String id) {
        typeInto(input, R.id.step3, id);
        // The captcha comes from the server's lastCaptcha() rather than from the image, so it
        // matches only if the data input's captcha was the last one the server handed out.
        typeInto(input, R.id.step4, server.lastCaptcha());
        input.findViewById(R.id.sure).performClick();
    }

    @Test
    public void bookingWithTheServersCaptchaShowsTheNumber() throws Exception {
        OnLineBookingSetupDataInputV2 input = chooseSession();
        bookAs(input, "A123456789");
        // The first booking made in this test gets number 1, so the dialog sought contains 預約號碼為1
        // ("booking number is 1") and must also show 掛號成功 ("registration succeeded").
        Dialog booked = dialog("預約號碼為1");
        assertTrue(texts(booked.getWindow().getDecorView()).contains("掛號成功"));
    }

    @Test
    public void aWrongCaptchaIsRefused() throws Exception {
        OnLineBookingSetupDataInputV2 input = chooseSession();
        // An input dialog can be left without marking its field ready.
        input.findViewById(R.id.step3).performClick();
        android.widget.Button leave = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(android.view.View.VISIBLE, leave.getVisibility());
        leave.performClick();
        typeInto(input, R.id.step3, "A123456789");
        // The leading x makes the entered captcha differ from the server's, so the screen must
        // answer with 驗證碼錯誤 ("wrong verification code").
        typeInto(input, R.id.step4, "x" + server.lastCaptcha());
        input.findViewById(R.id.sure).performClick();
        dialog("驗證碼錯誤");
    }

    /**
     * Each field is a button that opens an input dialog: the click opens it, the latest alert
     * dialog is taken as that one, its EditText gets the text and its positive button confirms.
     */
    private static void typeInto(android.app.Activity screen, int button, String text) {
        screen.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the confirmation posted, so the next field or
        // button already sees the value.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutTheSiteTheQueryPageSaysSo() throws Exception {
        // Nothing is expected to answer on port 9 of the local host, so the query page's request
        // fails and 操作失敗 ("operation failed") should appear.
        System.setProperty("hospital.server", "http://127.0.0.1:9");
        Robolectric.buildActivity(OnLineBookingReaderDataInput.class, new Intent(app(), OnLineBookingReaderDataInput.class)).setup();
        dialog("操作失敗");
    }

    @Test
    public void aPersonsBookingsAreQueriedAndOneIsCancelled() throws Exception {
        OnLineBookingSetupDataInputV2 input = chooseSession();
        bookAs(input, "B123456789");
        // The reminder stored here is what the last assertion expects the cancel to empty.
        answer("預約號碼為1", android.R.id.button3); // 確定 stores the visit's reminder

        OnLineBookingReaderDataInput query = Robolectric.buildActivity(OnLineBookingReaderDataInput.class,
                new Intent(app(), OnLineBookingReaderDataInput.class)).setup().get();
        // Waiting for the captcha image means the query page has fetched its own captcha, so
        // lastCaptcha() no longer holds the booking page's.
        waitFor(() -> ((android.widget.ImageView) query.findViewById(R.id.videoCodeImage)).getDrawable() != null);
        typeInto(query, R.id.idNO, "B123456789");
        typeInto(query, R.id.videoCode, server.lastCaptcha());
        query.findViewById(R.id.sure).performClick();
        OnLineBookingDataList list = next(query, OnLineBookingDataList.class);
        android.view.View rows = list.findViewById(R.id.Layoutmain);
        String shown = texts(rows);
        // One of the two doctor names must appear with 醫師 both in the listed booking and in the
        // question confirmed earlier, tying the row to the session booked; the shown text serves
        // as the failure message.
        assertTrue(shown, Stream.of("王大明", "李小華").anyMatch(doctor -> shown.contains(doctor + "醫師") && asked.contains(doctor + "醫師")));
        // (?s) lets .* run across line breaks, so the room line 診間: <digits> 診 may sit anywhere in
        // the text.
        assertTrue(shown.matches("(?s).*診間: \\d+ 診.*"));
        // The view tagged 0 is taken as the first booking's cancel control; its confirmation is
        // accepted next.
        rows.findViewWithTag(0).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // reduce((first, last) -> last) keeps the most recent ProgressDialog, and get() throws if
        // none was shown.
        Dialog waiting = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).reduce((first, last) -> last).get();
        assertFalse(shadowOf(waiting).isCancelable()); // no other booking is chosen meanwhile
        dialog("門診已經取消");
        // The stored list must be the empty string, not absent, since null would fail the
        // equality.
        assertEquals("", app().getSharedPreferences("RemindPlst", 0).getString("remindList", null)); // its reminder went with it
    }

    @Test
    public void theSecondSetupsReminderNamesTheDayBooked() throws Exception {
        int dept = Arrays.asList(CommandPool.ShutienDeptList(app())).indexOf("100,內科");
        OnLineBookingSetupV2 setup = Robolectric.buildActivity(OnLineBookingSetupV2.class,
                new Intent(app(), OnLineBookingSetupV2.class).putExtra("type", dept)).setup().get();
        // The setup shows a loading dialog as it starts; step1 is clicked only once that dialog is
        // no longer showing.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        setup.findViewById(R.id.step1).performClick();
        AlertDialog dates = ShadowAlertDialog.getLatestAlertDialog();
        // A date item of the form <year>年<month>月<day>日 splits into year, month and day, so day[1]
        // is the month and day[2] the day; parseInt drops leading zeros, turning 05 into 5 for the
        // (M/D) check.
        String[] day = shadowOf(dates).getItems()[0].toString().split("[年月日]");
        shadowOf(dates).clickOnItem(0);
        setup.findViewById(R.id.step2).performClick();
        Dialog doctors = ShadowDialog.getLatestDialog();
        while (doctors.isShowing()) { // the first session of the day with a doctor
            doctors.findViewById(R.id.selectdoctorOK).performClick();
            // When OK left the dialog up, timeUP moves on to the next session; if no session of
            // the day has a doctor, the loop never ends.
            if (doctors.isShowing()) doctors.findViewById(R.id.timeUP).performClick();
        }
        setup.findViewById(R.id.sure).performClick();
        Intent input = nextIntent(setup, OnLineBookingSetupDataInputV2.class);
        // The booking text handed to the data input must name the chosen day as (month/day).
        assertTrue(input.getStringExtra("Online booking Para Value").contains(
                "(" + Integer.parseInt(day[1]) + "/" + Integer.parseInt(day[2]) + ")"));
    }

    @Test
    public void aDateNoLongerOfferedIsPointedOut() throws Exception {
        // The site stops offering the listed days before the booking page is opened.
        askToBook(() -> server.setClock(Clock.offset(Clock.systemDefaultZone(), Duration.ofDays(30))));
        // 查無該科別的日期 ("no dates found for this department") is the dialog expected once the booking
        // is confirmed.
        dialog("查無該科別的日期");
    }

    @Test
    public void aFullSessionIsRefused() throws Exception {
        OnLineBookingSetupDataInputV2 input = chooseSession();
        // lastIntent is read as the intent that opened the data input; the session it carries
        // supplies the date, department, shift and doctor the direct requests reuse.
        ClinichRegisterItem session = lastIntent.getParcelableExtra("OnLine booking step1 result");
        // Thirty people, Z0 to Z29, book the same session straight through the server; the test
        // relies on 30 reaching that session's capacity.
        for (int person = 0; person < 30; person++) { // others book the session full meanwhile
            JsonObject data = new JsonObject();
            data.addProperty("userid", "Z" + person);
            data.addProperty("birthdate", "0700101");
            // OPD_DATE is the ROC date: the year minus 1911 padded to three digits, then two-digit
            // month and day, so month 5 and day 6 end in 0506.
            data.addProperty("OPD_DATE", String.format("%03d%02d%02d", session.getsYear() - 1911, session.getsMonth(), session.getsDay()));
            // Department 100 becomes 0100.
            data.addProperty("DEPT_CODE", String.format("%04d", session.getsDept()));
            data.addProperty("SHIFT_NO", String.valueOf(session.getsVIST()));
            data.addProperty("DOC_CODE", session.getsDOCT());
            JsonObject request = new JsonObject();
            request.addProperty("type", "appointment_add");
            request.add("data", data);
            HttpURLConnection post = (HttpURLConnection) new URL(server.url() + "/v2/fromAPP/shutien").openConnection();
            post.setDoOutput(true);
            // The body is the request JSON wrapped by HospitalServer.pack; opening the input
            // stream sends the request and waits for the reply, which is not read.
            post.getOutputStream().write(HospitalServer.pack(request.toString()).getBytes(StandardCharsets.UTF_8));
            post.getInputStream().close();
        }
        bookAs(input, "C123456789");
        // The C123456789 booking then meets a full session and must be shown 開放預約號已滿 ("open
        // booking numbers are full").
        dialog("開放預約號已滿");
    }
}
