/*
 * Walks the information screens reached from the home menu, each test starting the app through
 * StandInTest.startApp and following the intents each screen starts. Listed articles open their
 * server pages in the app's WebView activity, the about entry loads HTML and cancels on an expired
 * certificate, and the booking-notes button downloads a PDF handed to PDFViewer. The
 * AnswerResponder questionnaire either uploads its answers or points out a missing item. Its
 * ListView has 18 rows, with the score in row 16 and the submit button in row 17, and the helpers
 * below rely on those positions.
 */
package com.dradetor.mobile.hospital.shutien.home.Function.Other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.StandInTest;
import com.dradetor.mobile.hospital.shutien.home.Function.booking.OnlineBooking;
import com.dradetor.mobile.hospital.shutien.home.FunctionsSelecter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DatasTest extends StandInTest {
    private static final int YES = android.R.id.button1;

    /**
     * Returns the data last passed to loadDataWithBaseURL on the inner android.webkit.WebView; the
     * parameter's WebView is this package's activity of that name.
     */
    private static String html(WebView page) {
        return shadowOf((android.webkit.WebView) page.findViewById(R.id.base)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void newsArticlesAreListedNewestFirstAndShown() throws Exception {
        FunctionsSelecter home = startApp();
        tapSubList(home, 1005, 0);
        NewInfoList list = next(home, NewInfoList.class);
        ListView rows = list.findViewById(R.id.base);
        // Row 0 must be the newest article, so this checks the list's order as well as its first
        // title.
        assertEquals("年終停車場施工", ((TextView) row(rows, 0).findViewById(R.id.memoTextView)).getText().toString());
        row(rows, 0).findViewById(R.id.detailImageButton).performClick();
        // next waits for the activity the list starts and builds it; the loaded URL is then
        // fetched directly to show the server really serves that page.
        String page = shadowOf((android.webkit.WebView) next(list, WebView.class).findViewById(R.id.base)).getLastLoadedUrl();
        assertEquals(server.url() + "/news/parking.html", page);
        assertTrue(new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("請改由後門進出"));
        // A health-education article opens its page the same way, once the news list is closed.
        home.findViewById(R.id.hideSubView).performClick();
        tapSubList(home, 1007, 0);
        NewInfoList articles = next(home, NewInfoList.class);
        row(articles.findViewById(R.id.base), 0).findViewById(R.id.detailImageButton).performClick();
        page = shadowOf((android.webkit.WebView) next(articles, WebView.class).findViewById(R.id.base)).getLastLoadedUrl();
        assertEquals(server.url() + "/healtheducation/blood-pressure.html", page);
        assertTrue(new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("早晚各量一次"));
    }

    @Test
    public void aboutIsShownAsHtml() throws Exception {
        FunctionsSelecter home = startApp();
        tapMenu(home, 1008);
        WebView page = next(home, WebView.class);
        assertTrue(html(page).contains("關於本院"));

        // A page whose certificate has expired is not loaded.
        boolean[] proceeded = new boolean[2];
        // Each callback records which one ran: index 0 for proceed and index 1 for cancel.
        android.webkit.SslErrorHandler handler = new android.webkit.SslErrorHandler() {
            @Override public void proceed() { proceeded[0] = true; }
            @Override public void cancel() { proceeded[1] = true; }
        };
        android.net.http.SslCertificate certificate = new android.net.http.SslCertificate("www.clinic.example", "CA", "2020-01-01", "2021-01-01");
        // The error goes straight to the page's WebViewClient with a null view; the app asks about
        // it, and even confirming the dialog that names SSL_EXPIRED must end in cancel, never
        // proceed.
        shadowOf((android.webkit.WebView) page.findViewById(R.id.base)).getWebViewClient().onReceivedSslError(null, handler, new android.net.http.SslError(android.net.http.SslError.SSL_EXPIRED, certificate));
        answer("SSL_EXPIRED", YES);
        assertTrue(proceeded[1] && !proceeded[0]);
        // Two pages asked for at once each reach their own caller.
        CountDownLatch notes = new CountDownLatch(1), about = new CountDownLatch(1);
        // Both requests go out before either is awaited, and each latch counts down only in its
        // own callback, so each caller must get a reply even when the requests overlap.
        Databall.Share().getDatas.reloadData(home, "regnote_shutien", (code, body) -> notes.countDown());
        Databall.Share().getDatas.reloadData(home, "about_shutien", (code, body) -> about.countDown());
        assertTrue(about.await(10, TimeUnit.SECONDS) && notes.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void bookingNotesPdfIsDownloadedAndShown() throws Exception {
        FunctionsSelecter home = startApp();
        tapSubList(home, 1002, 0);
        OnlineBooking booking = next(home, OnlineBooking.class);
        booking.findViewById(R.id.bookingMemoBtn).performClick();
        Intent shown = nextIntent(booking, PDFViewer.class);
        String file = shown.getStringExtra(PDFViewer.FILE_PATH);
        // ISO-8859-1 maps each byte to one char, so the raw PDF can be searched for its text
        // operator without decoding errors.
        assertTrue(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.ISO_8859_1).contains("(Booking notes) Tj"));
        // PdfRenderer draws through a native library that Robolectric lacks, so the viewer is
        // created (its page fragment added with the file) but not started.
        PDFViewer viewer = Robolectric.buildActivity(PDFViewer.class, shown).create().get();
        Fragment page = viewer.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(file, page.requireArguments().getString("filePath"));
    }

    /**
     * Starts the app and returns the screen opened by the first item of the sub-list under tag
     * 1009.
     */
    private static AnswerResponder openQuestionnaire() throws Exception {
        FunctionsSelecter home = startApp();
        tapSubList(home, 1009, 0);
        return next(home, AnswerResponder.class);
    }

    /**
     * row() populates the list before the lookup, so the row's selectMe view exists even if it
     * would be off screen.
     */
    private static void select(ListView rows, int row) {
        row(rows, row).findViewById(R.id.selectMe).performClick();
    }

    /**
     * Row 16 shows the evaluation text; reading it again after each tap shows the total recomputed
     * from the choices so far.
     */
    private static String score(ListView rows) {
        return ((TextView) row(rows, 16).findViewById(R.id.contentTV)).getText().toString();
    }

    @Test
    public void questionnaireAnswersAreUploadedAndKept() throws Exception {
        AnswerResponder responder = openQuestionnaire();
        ListView rows = responder.findViewById(R.id.base);
        // 18 rows as served for this questionnaire; every row index used in these tests assumes
        // this layout.
        assertEquals(18, rows.getAdapter().getCount());
        select(rows, 5);
        select(rows, 7);
        ((EditText) row(rows, 11).findViewById(R.id.inputTextView)).setText("無");
        // pickDate takes a one-based month and subtracts one for the picker.
        pickDate(row(rows, 13).findViewById(R.id.inputDateButton), 2026, 12, 1);
        ((EditText) row(rows, 15).findViewById(R.id.inputNumberView)).setText("60");
        row(rows, 17).findViewById(R.id.sureButton).performClick();
        answer("上載完成", YES);
        assertTrue(responder.isFinishing());

        // The last stored answer is the one this submission produced; memo names the
        // questionnaire, and message holds the items as a JSON string that is parsed again.
        JsonObject kept = server.answers().get(server.answers().size() - 1);
        assertEquals("questionaire_shutien_1", kept.get("memo").getAsString());
        JsonArray items = JsonParser.parseString(kept.get("message").getAsString()).getAsJsonArray();
        // Item indexes count questions, not list rows, so they differ from the row numbers above;
        // item 7 holds the total both as a number and as the text of the range it falls in.
        assertEquals(3, items.get(2).getAsJsonObject().get("value").getAsInt());
        assertEquals("[1]", items.get(3).getAsJsonObject().get("values").toString());
        // The picked date is uploaded as text in year/month/day order with zero-padded parts.
        assertEquals("2026/12/01", items.get(5).getAsJsonObject().get("value_Text").getAsString());
        assertEquals(3, items.get(7).getAsJsonObject().get("value").getAsInt());
        assertEquals("建議回診諮詢", items.get(7).getAsJsonObject().get("value_Text").getAsString());
    }

    @Test
    public void anUnansweredItemIsPointedOutAndTheScoreFollowsItsRanges() throws Exception {
        ListView rows = openQuestionnaire().findViewById(R.id.base);
        select(rows, 3);
        // With only row 3 chosen, submitting is refused with a dialog, and the score row still
        // shows its no-result text.
        row(rows, 17).findViewById(R.id.sureButton).performClick();
        answer("尚未填寫完成", YES);
        assertEquals("暫無評估結果", score(rows));
        // Each further choice moves the total into another range, and the score row switches to
        // that range's text.
        select(rows, 8);
        assertEquals("狀況良好", score(rows));
        select(rows, 5);
        assertEquals("建議回診諮詢", score(rows));
    }
}
