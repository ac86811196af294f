package com.dradetor.mobile.hospital.shutien;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.home.FunctionsSelecter;
import com.dradetor.mobile.hospital.shutien.home.MainActivity;
import com.dradetor.mobile.register.libary.shutien.ShutienHospitalServices;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.HospitalServer;

/**
 * Runs a fresh stand-in server for each test and points the app at it; starts the app as a
 * user does and drives its screens.
 */
public abstract class StandInTest {
    protected static HospitalServer server;
    /** The intent of the screen that next() built last. */
    protected static Intent lastIntent;

    @Before
    public void startServer() throws Exception {
        server = HospitalServer.start();
        System.setProperty("hospital.server", server.url());
    }

    @After
    public void stopServer() {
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
        throw new AssertionError("timed out; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "; dialog: " + texts(ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    /** Launcher → home menu, its startup message dismissed. */
    protected static FunctionsSelecter startApp() throws InterruptedException {
        // A new process: Databall starts again from what the phone keeps.
        Databall.Share().setupItem = null;
        Databall.Share().setContext(app());
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        AlertDialog earlier = ShadowAlertDialog.getLatestAlertDialog();
        FunctionsSelecter home = Robolectric.buildActivity(FunctionsSelecter.class, next).setup().get();
        // This start's own message, not one an earlier start showed.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != earlier && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).length() > 4);
        long answered = memoCallbacksDone();
        tapOnItsThread(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // The answer (its permission request included) has run once the memo callback returns.
        waitFor(() -> memoCallbacksDone() > answered);
        return home;
    }

    private static long memoCallbacksDone() {
        return org.robolectric.shadows.ShadowLog.getLogsForTag("aa").stream().filter(log -> log.msg.equals("getMemoDidFinish()")).count();
    }

    /** Taps a dialog's button on the thread that shows the dialog, as the phone delivers taps. */
    protected static void tapOnItsThread(View button) throws InterruptedException {
        waitFor(() -> button.getHandler() != null); // once the dialog's window is attached
        button.getHandler().post(button::performClick);
    }

    /** Taps the home menu entry with that tag. */
    protected static void tapMenu(FunctionsSelecter home, int tag) {
        ListView menu = home.findViewById(R.id.functionsSelectBase);
        shadowOf(menu).populateItems();
        menu.findViewWithTag(tag).performClick();
    }

    /** Waits for the screen that activity starts next, and builds it. */
    protected static <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
        return Robolectric.buildActivity(screen, nextIntent(from, screen)).setup().get();
    }

    /** Waits for the intent by which that activity starts the screen. */
    protected static Intent nextIntent(Activity from, Class<? extends Activity> screen) throws InterruptedException {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null && intent[0].getComponent() != null
                && intent[0].getComponent().getClassName().equals(screen.getName()));
        return lastIntent = intent[0];
    }

    protected static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** Waits for a shown dialog with a text that holds the words (either AlertDialog kind). */
    protected static Dialog dialog(String words) throws InterruptedException {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && holds(d.getWindow().getDecorView(), words)) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The texts a view shows, joined by |. */
    protected static String texts(View view) {
        String t = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) t += texts(((ViewGroup) view).getChildAt(i));
        return t;
    }

    /** Whether a text the view shows holds the words. */
    protected static boolean holds(View view, String words) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(words)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), words)) return true;
        }
        return false;
    }

    /** Answers the shown dialog holding the words with a button: android.R.id.button1 is yes, button2 no. */
    protected static void answer(String words, int button) throws InterruptedException {
        dialog(words).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view and picks a date in the date picker it opens. */
    protected static void pickDate(View button, int year, int month, int day) {
        button.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText findEdit(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText edit = findEdit(((ViewGroup) view).getChildAt(i));
            if (edit != null) return edit;
        }
        return null;
    }

    /** Types into the shown text input dialog and confirms. */
    protected static void typeInDialog(String title, String text) throws InterruptedException {
        Dialog input = dialog(title);
        findEdit(input.getWindow().getDecorView()).setText(text);
        input.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an entry of the shown item list dialog with that title. */
    protected static void choose(String title, int which) throws InterruptedException {
        ListView items = ((androidx.appcompat.app.AlertDialog) dialog(title)).getListView();
        shadowOf(items).performItemClick(which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a home menu entry that lists its choices in the sub-list, and picks one. */
    protected static void tapSubList(FunctionsSelecter home, int menu, int position) throws InterruptedException {
        tapMenu(home, menu);
        waitFor(() -> home.findViewById(R.id.subfunctionsSelectView).getVisibility() == View.VISIBLE);
        shadowOf((ListView) home.findViewById(R.id.subfunctionsSelectBase)).performItemClick(position);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The older version's service runs, as the host shows it once a screen has started it. */
    protected static void oldServiceRunning() {
        Context app = app();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ShutienHospitalServices.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        Robolectric.setupService(ShutienHospitalServices.class);
    }
}
