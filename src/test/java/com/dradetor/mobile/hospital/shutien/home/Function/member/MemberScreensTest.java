/*
 * Tests the member screens under Robolectric: sign-up through Account, login through MemberHelper,
 * the news screen with password change, account edit and logout, and the Cares, Labs and Reports
 * health screens. await turns a MemberHelper callback into a blocking boolean by polling, and
 * login starts the app and verifies a member the way the login screen would, so each test begins
 * fresh or logged in. Form rows are reached by index, so the tests depend on the Account list
 * order: name in row 0, ID in 1, birthday in 2, phone in 3, password in 6 and confirmation in 7.
 * editsOf finds unnamed dialog fields by walking the view tree.
 */
package com.dradetor.mobile.hospital.shutien.home.Function.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.MemberHelper;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.hospital.shutien.StandInTest;
import com.dradetor.mobile.hospital.shutien.home.Function.HealthReport.Cares;
import com.dradetor.mobile.hospital.shutien.home.Function.HealthReport.Labs;
import com.dradetor.mobile.hospital.shutien.home.Function.HealthReport.Reports;

import com.google.gson.Gson;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest extends StandInTest {
    private static final int YES = android.R.id.button1, NO = android.R.id.button2;

    /** Waits for a MemberHelper call; returns whether it succeeded. */
    private static boolean await(java.util.function.Consumer<MemberHelper.MemberCallback> call) throws Exception {
        // A one-element array lets the lambda store the answer; null means the callback has not
        // run yet.
        Boolean[] result = new Boolean[1];
        call.accept((success, message) -> result[0] = success);
        // Polls until the callback has run; its message is dropped and only the success flag is
        // returned.
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** Starts the app and logs the member in through MemberHelper, as the login screen would. */
    private static boolean login(String id, String birthdate, String password) throws Exception {
        startApp();
        MemberHelper members = Databall.Share().memberHelper;
        // Running verification with no arguments first also shows that the test starts without a
        // stored member.
        assertFalse(await(members::verification)); // no member saved yet on this phone
        // birthdate uses the seven-digit ROC form: 0690115 is year 69 (1911 + 69 = 1980), month
        // 01, day 15.
        JSONObject data = new JSONObject().put("userid", id).put("birthdate", birthdate).put("password", password).put("type", 3);
        return await(callback -> members.verification(data, true, callback));
    }

    private static void type(ListView rows, int row, String text) {
        ((EditText) row(rows, row).findViewById(R.id.inputEditText)).setText(text);
    }

    private static String shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Rows 4 to 6 are left as the screen fills them; row 6 gets the password from the ID, as the
     * sign-up test shows.
     */
    private static void fillSignUp(ListView rows, String id, String confirm) {
        type(rows, 0, "林大同");
        type(rows, 1, id);
        // 1985-06-20 is ROC 0740620 (1985 − 1911 = 74), the birthdate the new member later logs in
        // with.
        pickDate(row(rows, 2).findViewById(R.id.inputButton), 1985, 6, 20);
        type(rows, 3, "0922333444");
        type(rows, 7, confirm);
    }

    @Test
    public void signUpSendsTheFormAndTheNewMemberCanLogIn() throws Exception {
        startApp();
        Account account = Robolectric.buildActivity(Account.class).setup().get();
        ListView rows = account.findViewById(R.id.base);
        fillSignUp(rows, "J223456789", "6789");
        // Row 6 was never typed into yet reads 6789, the last four digits of J223456789, so the
        // password defaults to the ID's tail and the confirmation must match it.
        assertEquals("6789", ((EditText) row(rows, 6).findViewById(R.id.inputEditText)).getText().toString());
        account.findViewById(R.id.createAccountButton).performClick();
        answer("註冊成功，請重新登入", YES);
        // A successful sign-up closes the screen.
        assertTrue(account.isFinishing());
        // Logs in with the new account; the JSONException from put is rethrown as AssertionError
        // because a Consumer cannot throw checked exceptions.
        assertTrue(await(callback -> {
            try {
                Databall.Share().memberHelper.verification(new JSONObject().put("userid", "J223456789")
                        .put("birthdate", "0740620").put("password", "6789"), true, callback);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        assertEquals("林大同", Databall.Share().memberHelper.getLoginUserItem().getName());
    }

    @Test
    public void signUpRefusesAnEmptyRequiredFieldAndAMismatchedPassword() throws Exception {
        startApp();
        Account account = Robolectric.buildActivity(Account.class).setup().get();
        ListView rows = account.findViewById(R.id.base);
        // The confirmation 1234 differs from the 6789 taken from the ID, so the form is refused.
        fillSignUp(rows, "K223456789", "1234");
        account.findViewById(R.id.createAccountButton).performClick();
        answer("密碼與驗證密碼不相同", YES);

        // Clearing empties every field, so the next submit fails on the missing name first.
        account.findViewById(R.id.clearButton).performClick();
        assertEquals("", ((EditText) row(rows, 0).findViewById(R.id.inputEditText)).getText().toString());
        account.findViewById(R.id.createAccountButton).performClick();
        answer("*姓名是必填項目", YES);
    }

    /**
     * Adds each EditText under view to found, depth first in layout order, and returns the same
     * list.
     */
    private static List<EditText> editsOf(View view, List<EditText> found) {
        if (view instanceof EditText) found.add((EditText) view);
        // The instanceof test in the loop condition stops at leaves, which have no children to
        // visit.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) editsOf(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    @Test
    public void memberNewsPasswordChangeAccountEditAndLogout() throws Exception {
        assertTrue(login("H123456789", "0690115", "6789"));
        // A phone without biometrics asks for the old password first.
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(android.hardware.biometrics.BiometricManager.class))).setCanAuthenticate(false);
        PushNewsList news = Robolectric.buildActivity(PushNewsList.class).setup().get();
        assertEquals("張小明", ((TextView) news.findViewById(R.id.memberNameTextView)).getText().toString());
        ListView rows = news.findViewById(R.id.base);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("提醒您明日上午內科門診。", shown(row(rows, 1), R.id.memoTextView));

        news.findViewById(R.id.changePwdButton).performClick();
        typeInDialog("請輸入原登入密碼", "0000");
        // A wrong old password is refused and closes the flow, so the button must be pressed
        // again.
        answer("原密碼輸入錯誤", YES);
        news.findViewById(R.id.changePwdButton).performClick();
        typeInDialog("請輸入原登入密碼", "6789");
        // The newest dialog asks for the new password twice; its two fields are found in layout
        // order by walking its view tree.
        Dialog twice = ShadowDialog.getLatestDialog();
        List<EditText> fields = editsOf(twice.getWindow().getDecorView(), new ArrayList<>());
        fields.get(0).setText("5566");
        fields.get(1).setText("5566");
        twice.findViewById(YES).performClick();
        answer("密碼已變更", YES);
        // The changed password is stored on the logged-in member at once.
        assertEquals("5566", Databall.Share().memberHelper.getLoginUserItem().getPwd());

        news.findViewById(R.id.updateAccountButton).performClick();
        // Update opens the same Account screen, here filled with the member's data.
        Account edit = next(news, Account.class);
        ListView form = edit.findViewById(R.id.base);
        assertEquals("張小明", ((EditText) row(form, 0).findViewById(R.id.inputEditText)).getText().toString());
        type(form, 0, "");
        edit.findViewById(R.id.clearButton).performClick(); // back to the saved data
        // populateItems lays the list out again so row 0 shows the restored text.
        shadowOf(form).populateItems();
        assertEquals("張小明", ((EditText) row(form, 0).findViewById(R.id.inputEditText)).getText().toString());
        type(form, 3, "0987654321");
        edit.findViewById(R.id.createAccountButton).performClick();
        answer("會員資料已更新", YES);
        assertEquals("0987654321", Databall.Share().memberHelper.getLoginUserItem().getPhone());
        // The edited member keeps its member number and remembered password.
        String saved = new Gson().toJson(Databall.Share().memberHelper.getLoginUserItem());
        // Checked through the member's Gson field names, so renaming rememberPwd or no would fail
        // this assertion.
        assertTrue(saved.contains("\"rememberPwd\":true") && saved.contains("\"no\":1,"));

        news.findViewById(R.id.logoutButton).performClick();
        // Logout closes the screen and clears the login both in MemberHelper and in setupItem.
        assertTrue(news.isFinishing());
        assertFalse(Databall.Share().memberHelper.isLogin());
        assertFalse(Databall.Share().setupItem.getLoginUser());
    }

    @Test
    public void caresUploadsThePhotoAndTheStatus() throws Exception {
        assertTrue(login("H123456789", "0690115", "6789"));
        // With CAMERA granted, the take-picture button starts the capture intent directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Cares cares = Robolectric.buildActivity(Cares.class).setup().get();
        cares.findViewById(R.id.takePictureButton).performClick();
        Intent camera = shadowOf(cares).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 200 by 100 bitmap is returned in the data extra, the thumbnail form
        // ACTION_IMAGE_CAPTURE gives when no output URI is set.
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        shadowOf(cares).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        cares.findViewById(R.id.clearDataButton).performClick(); // a cleared photo is none
        ((EditText) cares.findViewById(R.id.subjectiveEditText)).setText("傷口癒合良好");
        cares.findViewById(R.id.uploadButton).performClick();
        // With no photo the upload stops at the photo prompt, and nothing reaches the server.
        dialog("請啟動相機拍一張術後相片");
        assertTrue(server.photos().isEmpty());
        cares.findViewById(R.id.takePictureButton).performClick();
        shadowOf(cares).receiveResult(shadowOf(cares).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        cares.findViewById(R.id.uploadButton).performClick();
        // Answering no to uploading more closes the screen after the upload.
        answer("請問您還需要上載其他術後追蹤資訊嗎", NO);
        assertTrue(cares.isFinishing());
        assertEquals("傷口癒合良好", server.photos().get(0).get("subjective").getAsString());
        // The photo is sent as a non-empty encoded string next to the status text.
        assertFalse(server.photos().get(0).get("fileString").getAsString().isEmpty());
    }

    @Test
    public void caresWithoutAPhotoAsksForOneOnly() throws Exception {
        assertTrue(login("H123456789", "0690115", "6789"));
        Cares cares = Robolectric.buildActivity(Cares.class).setup().get();
        ((EditText) cares.findViewById(R.id.subjectiveEditText)).setText("傷口癒合良好");
        cares.findViewById(R.id.uploadButton).performClick();
        dialog("請啟動相機拍一張術後相片");
        // No dialog still showing may ask for the status text, which was filled, so the missing
        // photo is the only prompt.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing() && texts(shown.getWindow().getDecorView()).contains("請輸入術後狀態內容"));
        }
    }

    @Test
    public void labsAndReportsOpenAsExpandableLists() throws Exception {
        assertTrue(login("H123456789", "0690115", "6789"));
        // The lab records are fetched through MemberHelper before the screen opens.
        assertTrue(await(Databall.Share().memberHelper::healthrecords_labs));
        Labs labs = Robolectric.buildActivity(Labs.class).setup().get();
        assertEquals("報告僅供參考，詳情請洽主治醫師。", ((TextView) labs.findViewById(R.id.memoTextView)).getText().toString());
        ListView rows = labs.findViewById(R.id.base);
        // The lab list starts with one collapsed row; clicking it expands the list to six rows.
        assertEquals(1, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(0);
        assertEquals(6, rows.getAdapter().getCount());
        TextView abnormal = row(rows, 2).findViewById(R.id.answerTextview);
        assertEquals("偏高", abnormal.getText().toString());
        // The 偏高 value in row 2 is drawn in the red colour resource.
        assertEquals(labs.getColor(R.color.red), abnormal.getCurrentTextColor());

        assertTrue(await(Databall.Share().memberHelper::healthrecords_reports));
        Reports reports = Robolectric.buildActivity(Reports.class).setup().get();
        rows = reports.findViewById(R.id.base);
        // Clicking the first report expands it, and row 1 shows the report's detail text.
        shadowOf(rows).performItemClick(0);
        assertEquals("心肺無明顯異常。", shown(row(rows, 1), R.id.detailTextView));
    }
}
