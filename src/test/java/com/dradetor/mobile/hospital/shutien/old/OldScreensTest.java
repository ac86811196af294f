/*
 * Opens the older information and reminder screens under Robolectric with the service running and
 * checks what they show: About's pictures, a classroom article and its banner ad, a news entry, a
 * department's doctors, the booking info page, and the reminder setup, list, alarm and
 * notification. open builds a screen from an intent, find looks up a text among its views, and
 * html reads what a WebView was given. addReminder drives the setup screen in its set order (date,
 * session, numbers, confirm) and hands the screen back for next() to follow.
 */
package com.dradetor.mobile.hospital.shutien.old;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.StandInTest;
import com.dradetor.mobile.hospital.shutien.other.About;
import com.dradetor.mobile.hospital.shutien.other.Classroom;
import com.dradetor.mobile.hospital.shutien.other.ClassroomDetail;
import com.dradetor.mobile.hospital.shutien.other.News;
import com.dradetor.mobile.hospital.shutien.other.NewsDetail;
import com.dradetor.mobile.hospital.shutien.other.TeamMember;
import com.dradetor.mobile.hospital.shutien.other.WebViewer;
import com.dradetor.mobile.hospital.shutien.remind.AlarmReceiver;
import com.dradetor.mobile.hospital.shutien.remind.RemindDataList;
import com.dradetor.mobile.hospital.shutien.remind.RemindDataSetup;
import com.dradetor.mobile.hospital.shutien.remind.RemindNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class OldScreensTest extends StandInTest {
    private static final int OK = android.R.id.button3; // the older screens' dialogs answer with their neutral button

    @Before
    public void serviceRunning() {
        // Unlike the booking tests, no wait for the department list follows.
        oldServiceRunning();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass points the caller's intent, which may carry only extras, at the screen, and
        // setup() brings the screen up to resumed.
        return Robolectric.buildActivity(screen, intent.setClass(app(), screen)).setup().get();
    }

    /**
     * Searches depth-first for the first TextView whose whole text equals text; buttons count too,
     * being TextViews, and null comes back when nothing matches.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static String html(Activity screen, int webView) {
        // Returns the data last passed to loadDataWithBaseURL; for a WebView never loaded that way
        // there is no record to read data from, and the call fails.
        return shadowOf((WebView) screen.findViewById(webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aboutsSecondTabShowsItsPictures() {
        About about = open(About.class, new Intent());
        about.findViewById(R.id.about02).performClick();
        ViewGroup pictures = about.findViewById(R.id.Layoutmain);
        // The second tab must fill Layoutmain with five pictures, the first built from about0401.
        assertEquals(5, pictures.getChildCount());
        assertEquals(R.mipmap.about0401, shadowOf(((ImageView) pictures.getChildAt(0)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aClassroomArticleIsShown() throws Exception {
        Classroom list = open(Classroom.class, new Intent().putExtra("Get News type", 0));
        // find gives null if the title is missing, and the click then fails the test.
        find(list.findViewById(R.id.Layoutmain), "感冒的預防").performClick();
        assertTrue(html(next(list, ClassroomDetail.class), R.id.Layoutmain).contains("<h1>感冒的預防</h1>"));

        // Once the banner has changed its ad, a tap opens what the ad shown names.
        ViewGroup banner = (ViewGroup) ((ViewGroup) list.findViewById(R.id.adlayout)).getChildAt(0);
        // The ad is taken as the last child of the banner's first child.
        ImageView ad = (ImageView) banner.getChildAt(banner.getChildCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the service asks for its ads a second after it starts
        waitFor(() -> ad.getDrawable() != null);
        // Flag 9902, sent on the service's action, is what makes the banner change its ad here;
        // idling lets the change land before the tap.
        app().sendBroadcast(new Intent("com.dradetor.mobile.Shutien.sned.to.service").setPackage(app().getPackageName()).putExtra("Intent.Flag", 9902));
        shadowOf(Looper.getMainLooper()).idle();
        ad.performClick();
        // The tap must start an activity whose data is the address the new ad names.
        assertEquals("http://none", shadowOf(list).getNextStartedActivity().getDataString());
    }

    @Test
    public void aNewsEntryIsShown() throws Exception {
        News list = open(News.class, new Intent().putExtra("Get News type", 0));
        // Entries arrive after the screen opens, so the test waits for the title before clicking
        // it.
        waitFor(() -> find(list.findViewById(R.id.Layoutmain), "年終停車場施工") != null);
        find(list.findViewById(R.id.Layoutmain), "年終停車場施工").performClick();
        NewsDetail detail = next(list, NewsDetail.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // it shows the entry a second later
        assertTrue(html(detail, R.id.Layoutmain).contains("請改由後門進出"));

        // Closed within its first second, it leaves no dialog up.
        java.util.List<Dialog> earlier = new java.util.ArrayList<>(ShadowDialog.getShownDialogs());
        // lastIntent is reused to open a second detail screen, which is destroyed before any
        // looper time passes.
        Robolectric.buildActivity(NewsDetail.class, lastIntent).setup().pause().stop().destroy();
        // Only dialogs first shown after the snapshot are checked, and none of them may still be
        // showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().filter(d -> !earlier.contains(d)).noneMatch(Dialog::isShowing));
    }

    @Test
    public void aDepartmentsDoctorsAreListed() {
        TeamMember team = open(TeamMember.class, new Intent().putExtra("type", 1));
        View doctors = team.findViewById(R.id.Layoutmain);
        // The first doctor may be listed by name alone or with the title 主任 (director), while the
        // other named doctor must not appear in either form.
        assertTrue(find(doctors, "王大明") != null || find(doctors, "主任 王大明") != null);
        assertTrue(find(doctors, "陳志明") == null && find(doctors, "主任 陳志明") == null);
    }

    @Test
    public void theBookingInfoPageLoadsThroughTheSetting() {
        WebViewer page = open(WebViewer.class, new Intent().putExtra("type", 1004));
        // The loaded URL must be the booking page under server.url().
        assertEquals(server.url() + "/team/booking/booking.html", shadowOf((WebView) page.findViewById(R.id.base)).getLastLoadedUrl());
    }

    /** Remind setup: a date, the first session of that day, register and remind numbers, confirm. */
    private RemindDataSetup addReminder(LocalDate day, int registerUps) throws Exception {
        RemindDataSetup setup = open(RemindDataSetup.class, new Intent());
        // The setup's loading dialog must close before a date is picked.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        pickDate(setup.findViewById(R.id.step1), day.getYear(), day.getMonthValue(), day.getDayOfMonth());
        setup.findViewById(R.id.step2).performClick();
        android.app.AlertDialog sessions = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The first session listed for that day is taken.
        shadowOf(sessions.getListView()).performItemClick(0);
        setup.findViewById(R.id.step3).performClick();
        android.app.Dialog numbers = ShadowDialog.getLatestDialog();
        // The register number starts at 1, as the later check of 看診號碼: 10 after nine presses
        // shows.
        for (int i = 0; i < registerUps; i++) numbers.findViewById(R.id.registNoUP).performClick();
        numbers.findViewById(R.id.selectdoctorOK).performClick();
        setup.findViewById(R.id.sure).performClick();
        return setup;
    }

    private static LocalDate firstBookableDay() {
        // Starts tomorrow and moves a Sunday (getValue 7) on to the Monday; any other day stays as
        // it is.
        LocalDate day = LocalDate.now().plusDays(1);
        while (day.getDayOfWeek().getValue() == 7) day = day.plusDays(1);
        return day;
    }

    @Test
    public void aReminderIsAddedItsAlarmSetAndItsNotificationPostedThenDeleted() throws Exception {
        // The device token is set so that the reminder the server keeps can be looked up under
        // device-7.
        Databall.Share().setSet("token", "device-7");
        RemindDataSetup setup = addReminder(firstBookableDay(), 9);
        RemindDataList list = next(setup, RemindDataList.class);
        ListView rows = list.findViewById(R.id.base);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("看診號碼: 10", ((TextView) row(rows, 0).findViewById(R.id.registerNo)).getText().toString());
        // The server must end up holding exactly one reminder for the token.
        waitFor(() -> server.oldReminders("device-7").size() == 1);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) setup.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm's PendingIntent keeps the intent it would fire; handing that intent to
        // AlarmReceiver runs the alarm without waiting for its time.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new AlarmReceiver().onReceive(app(), fired);
        Intent shown;
        // Started activities are taken in order until the RemindNotification one; if there is
        // none, getNextStartedActivity gives null and the loop fails on it.
        do shown = shadowOf(app()).getNextStartedActivity();
        while (!shown.getComponent().getClassName().equals(RemindNotification.class.getName()));
        Robolectric.buildActivity(RemindNotification.class, shown).create();
        // The notification posted under id 10 must carry 就診號為10 ("visit number 10") in its ticker.
        Notification posted = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10);
        assertTrue(posted.tickerText.toString().contains("就診號為10"));

        shadowOf(rows).performItemClick(0);
        // The first row's tap asks 取消提醒 ("cancel reminder"), answered with the neutral button; the
        // list then drops to one row and the server's reminders for the token are removed.
        answer("取消提醒", OK);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        waitFor(() -> server.oldReminders("device-7").isEmpty());
    }

    @Test
    public void aDateOutsideTheRangeIsRefusedAndTheRemindNumberStaysAtMostTheRegisterNumber() throws Exception {
        RemindDataSetup setup = open(RemindDataSetup.class, new Intent());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Seventy days ahead must be refused with 選擇提示時間過久 (too far ahead), and two days back with
        // 選擇時間已過 (already past).
        LocalDate far = LocalDate.now().plusDays(70);
        pickDate(setup.findViewById(R.id.step1), far.getYear(), far.getMonthValue(), far.getDayOfMonth());
        dialog("選擇提示時間過久");
        LocalDate past = LocalDate.now().minusDays(2);
        pickDate(setup.findViewById(R.id.step1), past.getYear(), past.getMonthValue(), past.getDayOfMonth());
        dialog("選擇時間已過");

        // After both dates were refused, two presses of remindNoUP leave both numbers at 3, so
        // raising the remind number carried the register number with it.
        setup.findViewById(R.id.step3).performClick();
        android.app.Dialog numbers = ShadowDialog.getLatestDialog();
        numbers.findViewById(R.id.remindNoUP).performClick();
        numbers.findViewById(R.id.remindNoUP).performClick();
        assertEquals("3", ((TextView) numbers.findViewById(R.id.selectRegistNO)).getText().toString());
        assertEquals("3", ((TextView) numbers.findViewById(R.id.selectRemindNO)).getText().toString());
    }
}
