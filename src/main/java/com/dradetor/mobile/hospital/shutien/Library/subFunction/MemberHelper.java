/*
 * Keeps the patient member session: it logs members in, registers them, edits them and re-verifies
 * them, handles the password, phone and SMS token steps, and fetches lab lists, report lists and
 * news messages. Each request builds a JSON envelope with a type, a key of Unix seconds and a data
 * object. It gzips and posts that envelope, takes the last line of the reply, gunzips it into an
 * FHCReturnItem, and counts code 0 with isValid 0 as success. Requests run one at a time on a
 * private single-thread executor and report through MemberCallback on that worker thread. The
 * logged-in UserItem, the news list, the unread count and the fetched records sit in fields that
 * later calls read, and accounts are persisted through the shared Databall setupItem.
 */
package com.dradetor.mobile.hospital.shutien.Library.subFunction;

import android.content.Context;

import androidx.biometric.BiometricManager;

import com.dradetor.mobile.hospital.shutien.Library.Common.DateHelper;
import com.dradetor.mobile.register.libary.network.NetworkHelper;
import com.dradetor.mobile.hospital.shutien.Library.Common.ZipUtils;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.Library.data.FHCReturnItem;
import com.dradetor.mobile.hospital.shutien.Library.data.HealthRecord.Lab_Group_Item;
import com.dradetor.mobile.hospital.shutien.Library.data.HealthRecord.Report_Result_Item;
import com.dradetor.mobile.hospital.shutien.Library.data.SetupItem;
import com.dradetor.mobile.hospital.shutien.Library.data.UserItem;
import com.dradetor.mobile.hospital.shutien.Library.data.UserItemNews;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The no-argument verification reaches this helper through Databall.Share().memberHelper, so the
 * shared instance's fields are the member state that other code reads through the getters.
 */
public class MemberHelper {

    public final static int MemberLoginSuccess = 10001;
    public final static int MemberLoginOutSuccess = 10002;

    /**
     * Every queued request runs here in submission order and none overlap. Callbacks therefore run
     * on this worker thread, not the Android main thread, and a slow request delays every later
     * one.
     */
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Set from the outcome of each verification and cleared by logout. Registration, edits and the
     * other requests leave it unchanged.
     */
    private boolean isLogin = false;
    /**
     * The member that most requests act on. It is filled by login or registration, lazily from the
     * saved users by getLoginUserItem, or re-read from the saved list after an edit, and it is
     * null after logout. The requests below that read it directly then throw inside their try
     * block and report failure.
     */
    private UserItem loginUserItem;

    /**
     * Rebuilt by checkUserExit after each successful verification. pushNewsCount holds the number
     * of messages above the member's pushnews_no, capped at 10.
     */
    private ArrayList<UserItemNews> news = new ArrayList<>();
    private int pushNewsCount;

    /**
     * Replaced whole by the health-record fetches or by the setters, never merged.
     */
    private ArrayList<Lab_Group_Item> labs = new ArrayList<>();
    private ArrayList<Report_Result_Item> reports = new ArrayList<>();

    /**
     * Requests report through this with the server's desc text, a fixed message, an exception
     * message, or null.
     */
    public interface MemberCallback {
        void DidFinish(boolean success, String message);
    }

    public interface LoginCallback {
        void loginDidFinish(boolean success);
    }

    /**
     * Re-checks the remembered login using the stored id, birthdate and password. If no saved user
     * is marked as logged in, it reports failure with a null message at once on the caller's
     * thread and sends nothing. Otherwise the check is queued, and the Databall token and type 3
     * are added to the data. The stored display birthday is passed back through
     * fromROCShowStringToRocString before it is sent.
     */
    public void verification(MemberCallback ms) {
        if (Databall.Share().setupItem == null) {
            Databall.Share().setupItem = new SetupItem().load();
        }
        if (Databall.Share().setupItem.getLoginUser()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject j = new JSONObject();
                        // Whole Unix seconds: for example, 12345678 ms divides to a key of 12345.
                        long key = (new Date()).getTime() / 1000;
                        j.put("type", "patient_verification");
                        j.put("key", key);

                        // Goes through getLoginUserItem so the field is filled from the saved
                        // users if it is still null. Both checkUserExit(false, ...) and the
                        // pushnews_no comparison below need it set.
                        UserItem ui = Databall.Share().memberHelper.getLoginUserItem();
                        JSONObject data = new JSONObject();
                        data.put("userid", ui.getIdNumber());
                        data.put("birthdate", DateHelper.fromROCShowStringToRocString(ui.getBirthdayCH()));
                        data.put("password", ui.getPwd());
                        data.put("token", Databall.Share().getTokenString());
                        data.put("type", 3);
                        j.put("data", data);

                        // The body is the gzipped JSON text, and the reply's last line holds the
                        // gzipped result. split drops trailing empty strings, so a reply that ends
                        // in a newline still yields its last text line.
                        String reply = NetworkHelper.postFHC("https://203.0.113.10:8080/v2/fromAPP", "shutien", ZipUtils.gzip(j.toString()));
                        String[] lines = reply.split("\n");
                        String packedResult = lines[lines.length - 1];
                        FHCReturnItem ri = new FHCReturnItem(ZipUtils.gunzip(packedResult));

                        // Success needs all three conditions: code 0, a data object, and isValid
                        // equal to 0. If data has no isValid, getInt throws and the catch reports
                        // failure.
                        boolean success = (ri.getCode() == 0) && (ri.getData() != null) && (ri.getData().getInt("isValid") == 0);
                        isLogin = success;
                        if (success) {
                            // With login false, only pushnews_no and certification on the current
                            // item are refreshed and the message list is rebuilt. The method
                            // returns the highest message number. Example: a reply with
                            // pushnews_no 5 and messages 3, 6 and 7 gives maxNO 7, which differs
                            // from 5, so updateNewsCount(7) is sent.
                            int maxNO = checkUserExit(false, data, ri, true);
                            if (maxNO != loginUserItem.getPushnews_no()) {
                                updateNewsCount(maxNO);
                            }
                            // Swaps the field for the login entry held in setupItem, so later
                            // requests act on the saved item.
                            loginUserItem = Databall.Share().setupItem.getUserItems().get(Databall.Share().setupItem.getIndexOfLoginUser());
                            ms.DidFinish(true, ri.getData().getString("desc"));
                        } else {
                            // On failure the message still comes from data. When data is null,
                            // this getString throws and the catch reports the exception message
                            // instead.
                            ms.DidFinish(false, ri.getData().getString("desc"));
                        }

                    } catch (Exception e) {
                        // Errors in this path go to the Databall log instead of the printed stack
                        // trace the other requests use.
                        Databall.Share().nslog(e.getLocalizedMessage());
                        ms.DidFinish(false, e.getMessage());
                    }
                }
            };
            singleThreadExecutor.execute(runnable);
        } else {
            ms.DidFinish(false, null);
        }
    }

    /**
     * Logs in with caller-built data. The data must hold userid, password, and a birthdate in the
     * form the DateHelper ROC converters accept, because checkUserExit reads those keys. On
     * success the member is rebuilt from the reply and saved with savePwd as its remember flag.
     * The caller gets the server's desc either way.
     */
    public void verification(JSONObject data, boolean savePwd, MemberCallback ms) {
        // Both keep the member among the saved users, which may not be loaded yet.
        if (Databall.Share().setupItem == null) {
            Databall.Share().setupItem = new SetupItem().load();
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject j = new JSONObject();
                    long key = (new Date()).getTime() / 1000;
                    j.put("type", "patient_verification");
                    j.put("key", key);
                    j.put("data", data);

                    String reply = NetworkHelper.postFHC("https://203.0.113.10:8080/v2/fromAPP", "shutien", ZipUtils.gzip(j.toString()));
                    String[] lines = reply.split("\n");
                    String packedResult = lines[lines.length - 1];
                    FHCReturnItem ri = new FHCReturnItem(ZipUtils.gunzip(packedResult));

                    boolean success = (ri.getCode() == 0) && (ri.getData() != null) && (ri.getData().getInt("isValid") == 0);
                    isLogin = success;
                    if (success) {
                        // With login true, a new UserItem is created and saved, so the comparison
                        // on the next line reads the pushnews_no from this same reply.
                        int maxNO = checkUserExit(true, data, ri, savePwd);
                        if (maxNO != loginUserItem.getPushnews_no()) {
                            updateNewsCount(maxNO);
                        }
                    }
                    // One call covers both outcomes. isLogin is already set above, so a callback
                    // that reads it sees the new value.
                    ms.DidFinish(success, ri.getData().getString("desc"));
                } catch (Exception e) {
                    e.printStackTrace();
                    ms.DidFinish(false, e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(runnable);
    }

    /**
     * Applies a successful verification reply to local state and returns the highest message
     * number in it. With login true, it builds a new UserItem from the sent data and the reply's
     * name, mobile, pushnews_no, email, no and certification, then resets the saved login marks,
     * adds the item and saves. With login false, it only updates pushnews_no (0 when absent) and
     * certification on loginUserItem, which must not be null. Any JSONException returns 0 and
     * keeps whatever was set before it.
     */
    public int checkUserExit(boolean login, JSONObject data, FHCReturnItem ri, boolean rememberPwd) {
        int returnValue = 0;
        try {
            if (login) {
                loginUserItem = new UserItem();
                loginUserItem.setIdNumber(data.getString("userid"));

                String be = data.getString("birthdate");
                // The sent birthdate is stored twice: as converted by fromROCToDCString for
                // birthday, and by fromROCToROCShowString for the display field that later
                // requests convert back.
                loginUserItem.setBirthday(DateHelper.fromROCToDCString(be));
                loginUserItem.setBirthdayCH(DateHelper.fromROCToROCShowString(be));

                loginUserItem.setPwd(data.getString("password"));
                loginUserItem.setRememberPwd(rememberPwd);
                loginUserItem.setLogin(true);
                loginUserItem.setName(ri.getData().getString("name"));
                loginUserItem.setPhone(ri.getData().getString("mobile"));
                loginUserItem.setPushnews_no(ri.getData().getInt("pushnews_no"));
                loginUserItem.setEmail(ri.getData().getString("email"));
                loginUserItem.setNo(ri.getData().getInt("no"));

                loginUserItem.setCertification(ri.getData().getBoolean("certification"));
                // The saved login marks are reset before the new item, already flagged as logged
                // in, is added. The setup is then saved, so a throw on any earlier line leaves
                // nothing persisted.
                Databall.Share().setupItem.resetLoginUser();
                Databall.Share().setupItem.add(loginUserItem);
                Databall.Share().setupItem.save();
            } else {
                if (ri.getData().has("pushnews_no")) {
                    loginUserItem.setPushnews_no(ri.getData().getInt("pushnews_no"));
                } else {
                    loginUserItem.setPushnews_no(0);
                }
                loginUserItem.setCertification(ri.getData().getBoolean("certification"));
            }
            // The list is replaced, not appended to. A reply without a message array therefore
            // leaves it empty and the count at 0.
            news = new ArrayList<>();
            pushNewsCount = 0;
            if (ri.getData().has("message")) {
                JSONArray a = ri.getData().getJSONArray("message");
                for (int i = 0; i < a.length(); i++) {
                    UserItemNews uin = new UserItemNews();
                    JSONObject cur = a.getJSONObject(i);

                    // action is optional and becomes an empty string when absent. no, message,
                    // date and time are required, and a missing one aborts the whole method with
                    // 0.
                    uin.setNo(cur.getInt("no"));
                    uin.setMessage(cur.getString("message"));
                    if (cur.has("action")) {
                        uin.setAction(cur.getString("action"));
                    } else {
                        uin.setAction("");
                    }
                    uin.setDate(cur.getString("date"));
                    uin.setTime(cur.getString("time"));

                    // A message counts as unread when its number is above pushnews_no, which both
                    // branches have just set from this reply.
                    if (uin.getNo() > loginUserItem.getPushnews_no()) {
                        pushNewsCount++;
                    }
                    // Keeps the highest number seen, starting from 0. An empty array, or one with
                    // only non-positive numbers, yields 0.
                    if (uin.getNo() > returnValue) {
                        returnValue = uin.getNo();
                    }

                    news.add(uin);
                }
                // Caps the unread count at 10: fourteen newer messages still report 10.
                if (pushNewsCount >= 10) {
                    pushNewsCount = 10;
                }
            }
            return returnValue;
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Posts the given message number as pushnews_no for the current member. It runs on the calling
     * thread, sends no callback and ignores the reply, and any failure, including a null
     * loginUserItem, is only printed. The parameter shares the field's name and leaves the field
     * untouched.
     */
    public void updateNewsCount(int pushNewsCount) {
        try {
            JSONObject j = new JSONObject();
            long key = (new Date()).getTime() / 1000;
            j.put("type", "patient_resetPushNewsCount");
            j.put("key", key);

            JSONObject data = new JSONObject();
            data.put("userid", loginUserItem.getIdNumber());
            data.put("birthdate", DateHelper.fromROCShowStringToRocString(loginUserItem.getBirthdayCH()));
            data.put("pushnews_no", pushNewsCount);
            j.put("data", data);

            NetworkHelper.postFHC("https://203.0.113.10:8080/v2/fromAPP", "shutien", ZipUtils.gzip(j.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers a member with caller data holding name, userid, birthdate, mobile, email and
     * password. All of these are read back from the sent data, not the reply, to build the saved
     * UserItem. isLogin, the remember flag and certification are not set here.
     */
    public void create(JSONObject data, MemberCallback mc) {
        // Both keep the member among the saved users, which may not be loaded yet.
        if (Databall.Share().setupItem == null) {
            Databall.Share().setupItem = new SetupItem().load();
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject j = new JSONObject();
                    long key = (new Date()).getTime() / 1000;
                    j.put("type", "patient_add");
                    j.put("key", key);
                    j.put("data", data);

                    String reply = NetworkHelper.postFHC("https://203.0.113.10:8080/v2/fromAPP", "shutien", ZipUtils.gzip(j.toString()));
                    String[] lines = reply.split("\n");
                    String packedResult = lines[lines.length - 1];
                    FHCReturnItem ri = new FHCReturnItem(ZipUtils.gunzip(packedResult));

                    // Uses the same three-part success rule as login. Only isValid and desc are
                    // read from the reply.
                    boolean isRegister = (ri.getCode() == 0) && (ri.getData() != null) && (ri.getData().getInt("isValid") == 0);
                    if (isRegister) {
                        loginUserItem = new UserItem();
                        loginUserItem.setName(data.getString("name"));
                        loginUserItem.setIdNumber(data.getString("userid"));
                        String be = data.getString("birthdate");
                        loginUserItem.setBirthday(DateHelper.fromROCToDCString(be));
                        loginUserItem.setBirthdayCH(DateHelper.fromROCToROCShowString(be));
                        loginUserItem.setPhone(data.getString("mobile"));
                        loginUserItem.setEmail(data.getString("email"));
                        loginUserItem.setPwd(data.getString("password"));
                        Databall.Share().setupItem.resetLoginUser();
                        Databall.Share().setupItem.add(loginUserItem);
                        Databall.Share().setupItem.save();
                    }
                    mc.DidFinish(isRegister, ri.getData().getString("desc"));

                } catch (Exception e) {
                    e.printStackTrace();
                    mc.DidFinish(false, e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(runnable);
    }

    /**
     * Sends profile changes. data must carry name, userid, birthdate, mobile, email and password,
     * which are copied onto the saved login entry on success. Unlike create, this does not load
     * setupItem, so the setup has to be loaded beforehand.
     */
    public void edit(JSONObject data, MemberCallback mc) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject j = new JSONObject();
                    long key = (new Date()).getTime() / 1000;
                    j.put("type", "patient_edit");
                    j.put("key", key);
                    j.put("data", data);

                    String reply = NetworkHelper.postFHC("https://203.0.113.10:8080/v2/fromAPP", "shutien", ZipUtils.gzip(j.toString()));
                    String[] lines = reply.split("\n");
                    String packedResult = lines[lines.length - 1];
                    FHCReturnItem ri = new FHCReturnItem(ZipUtils.gunzip(packedResult));

                    boolean isValid = (ri.getCode() == 0) && (ri.getData() != null) && (ri.getData().getInt("isValid") == 0);
                    if (isValid) {
                        // The saved member is edited, so its remember flag and numbers stay.
                        loginUserItem = Databall.Share().setupItem.getUserItems().get(Databall.Share().setupItem.getIndexOfLoginUser());
                        loginUserItem.setName(data.getString("name"));
                        loginUserItem.setIdNumber(data.getString("userid"));
                        String be = data.getString("birthdate");
                        loginUserItem.setBirthday(DateHelper.fromROCToDCString(be));
                        loginUserItem.setBirthdayCH(DateHelper.fromROCToROCShowString(be));
                        loginUserItem.setPhone(data.getString("mobile"));
                        loginUserItem.setEmail(data.getString("email"));
                        // certification is the only reply field copied besides desc.
                        loginUserItem.setCertification(ri.getData().getBoolean("certification"));
                        // The edited member stays the logged-in one, with the password sent.
                        loginUserItem.setPwd(data.getString("password"));
                        loginUserItem.setLogin(true);
                        // The changed item is passed to add, and the setup is saved again so the
                        // edit persists.
                        Databall.Share().setupItem.add(loginUserItem);
                        Databall.Share().setupItem.save();
                    }
                    mc.DidFinish(isValid, ri.getData().getString("desc"));

                } catch (Exception e) {
                    e.printStackTrace();
                    mc.DidFinish(false, e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(runnable);
    }

    /**
     * data must hold newpassword; its other keys are sent as given. On success both the in-memory
     * item and the saved setup receive the new password.
     */
    public void changePassword(JSONObject data, MemberCallback mc) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject j = new JSONObject();
                    long key = (new Date()).getTime() / 1000;
                    j.put("type", "patient_changePassword");
                    j.put("key", key);
                    j.put("data", data);

                    String reply = NetworkHelper.postFHC("https://203.0.113.10:8080/v2/fromAPP", "shutien", ZipUtils.gzip(j.toString()));
                    String[] lines = reply.split("\n");
                    String packedResult = lines[lines.length - 1];
                    FHCReturnItem ri = new FHCReturnItem(ZipUtils.gunzip(packedResult));

                    boolean success = (ri.getCode() == 0) && (ri.getData() != null) && (ri.getData().getInt("isValid") == 0);
                    if (success) {
                        String np = data.getString("newpassword");
                        loginUserItem.setPwd(np);
                        Databall.Share().setupItem.changePassword(np);
                    }
                    mc.DidFinish(success, ri.getData().getString("desc"));

                } catch (Exception e) {
                    e.printStackTrace();
                    mc.DidFinish(false, e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(runnable);
    }

    /**
     * Only passes the server's answer on. No member state is read or changed, so loginUserItem may
     * be null here.
     */
    public void forgetPassword(JSONObject data, MemberCallback mc) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject j = new JSONObject();
                    long key = (new Date()).getTime() / 1000;
                    j.put("type", "patient_forgetPassword");
                    j.put("key", key);
                    j.put("data", data);

                    String reply = NetworkHelper.postFHC("https://203.0.113.10:8080/v2/fromAPP", "shutien", ZipUtils.gzip(j.toString()));
                    String[] lines = reply.split("\n");
                    String packedResult = lines[lines.length - 1];
                    FHCReturnItem ri = new FHCReturnItem(ZipUtils.gunzip(packedResult));

                    boolean success = (ri.getCode() == 0) && (ri.getData() != null) && (ri.getData().getInt("isValid") == 0);
                    mc.DidFinish(success, ri.getData().getString("desc"));

                } catch (Exception e) {
                    e.printStackTrace();
                    mc.DidFinish(false, e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(runnable);
    }

    /**
     * Sends only the current member's id and birthdate and changes nothing locally. Like the other
     * requests below, it passes the segment inside the path string instead of as a separate
     * argument, and it reads loginUserItem directly, so a login must have filled it first.
     */
    public void memberConformPhone(MemberCallback mc){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject j = new JSONObject();
                    long key = (new Date()).getTime() / 1000;
                    j.put("type", "memberconformphone");
                    j.put("key", key);

                    JSONObject data = new JSONObject();
                    data.put("userid", loginUserItem.getIdNumber());
                    data.put("birthdate", DateHelper.fromROCShowStringToRocString(loginUserItem.getBirthdayCH()));
                    j.put("data", data);

                    String reply = NetworkHelper.postFHC("https://203.0.113.10:8080/v2/fromAPP/shutien", ZipUtils.gzip(j.toString()));
                    String[] lines = reply.split("\n");
                    String packedResult = lines[lines.length - 1];
                    FHCReturnItem ri = new FHCReturnItem(ZipUtils.gunzip(packedResult));

                    boolean success = (ri.getCode() == 0) && (ri.getData() != null) && (ri.getData().getInt("isValid") == 0);
                    mc.DidFinish(success, ri.getData().getString("desc"));

                } catch (Exception e) {
                    e.printStackTrace();
                    mc.DidFinish(false, e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(runnable);
    }

    /**
     * Same request shape as memberConformPhone with a different type. The callback carries the
     * server's desc and no state changes.
     */
    public void sendSMSToken(MemberCallback mc){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject j = new JSONObject();
                    long key = (new Date()).getTime() / 1000;
                    j.put("type", "membersendsms");
                    j.put("key", key);

                    JSONObject data = new JSONObject();
                    data.put("userid", loginUserItem.getIdNumber());
                    data.put("birthdate", DateHelper.fromROCShowStringToRocString(loginUserItem.getBirthdayCH()));
                    j.put("data", data);

                    String reply = NetworkHelper.postFHC("https://203.0.113.10:8080/v2/fromAPP/shutien", ZipUtils.gzip(j.toString()));
                    String[] lines = reply.split("\n");
                    String packedResult = lines[lines.length - 1];
                    FHCReturnItem ri = new FHCReturnItem(ZipUtils.gunzip(packedResult));

                    boolean success = (ri.getCode() == 0) && (ri.getData() != null) && (ri.getData().getInt("isValid") == 0);
                    mc.DidFinish(success, ri.getData().getString("desc"));

                } catch (Exception e) {
                    e.printStackTrace();
                    mc.DidFinish(false, e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(runnable);
    }

    /**
     * Sends the token the user entered, together with the member's id and birthdate.
     */
    public void chekSMSTokenToConform(String token , MemberCallback mc){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject j = new JSONObject();
                    long key = (new Date()).getTime() / 1000;
                    j.put("type", "memberConformToken");
                    j.put("key", key);

                    JSONObject data = new JSONObject();
                    data.put("userid", loginUserItem.getIdNumber());
                    data.put("birthdate", DateHelper.fromROCShowStringToRocString(loginUserItem.getBirthdayCH()));
                    data.put("token" , token);

                    j.put("data", data);

                    String reply = NetworkHelper.postFHC("https://203.0.113.10:8080/v2/fromAPP/shutien", ZipUtils.gzip(j.toString()));
                    String[] lines = reply.split("\n");
                    String packedResult = lines[lines.length - 1];
                    FHCReturnItem ri = new FHCReturnItem(ZipUtils.gunzip(packedResult));
                    boolean success = (ri.getCode() == 0) && (ri.getData() != null) && (ri.getData().getInt("isValid") == 0);
                    // Certification changes on the in-memory item only. Nothing here saves
                    // setupItem, so the stored copy keeps its old value until a later save or
                    // verification.
                    if (success) {
                        loginUserItem.setCertification(true);
                    }
                    mc.DidFinish(success, ri.getData().getString("desc"));

                } catch (Exception e) {
                    e.printStackTrace();
                    mc.DidFinish(false, e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(runnable);
    }

    /**
     * Fetches the member's lab groups. data.result is read as text and parsed by Gson into a new
     * list that replaces labs.
     */
    public void healthrecords_labs(MemberCallback mc){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject j = new JSONObject();
                    long key = (new Date()).getTime() / 1000;
                    j.put("type", "healthrecords_labs");
                    j.put("key", key);

                    JSONObject data = new JSONObject();
                    data.put("userid", loginUserItem.getIdNumber());
                    data.put("birthdate", DateHelper.fromROCShowStringToRocString(loginUserItem.getBirthdayCH()));
                    j.put("data", data);

                    String reply = NetworkHelper.postFHC("https://203.0.113.10:8080/v2/fromAPP/shutien", ZipUtils.gzip(j.toString()));
                    String[] lines = reply.split("\n");
                    String packedResult = lines[lines.length - 1];
                    FHCReturnItem ri = new FHCReturnItem(ZipUtils.gunzip(packedResult));
                    boolean success = (ri.getCode() == 0) && (ri.getData() != null) && (ri.getData().getInt("isValid") == 0);
                    if (success) {
                        Gson gson = new Gson();
                        labs = gson.fromJson(ri.getData().getString("result"), new TypeToken<ArrayList<Lab_Group_Item>>(){}.getType());
                        // An empty list counts as failure with a fixed message in place of the
                        // server's desc, and labs still holds that empty list.
                        if (labs.size() > 0) {
                            mc.DidFinish(true, ri.getData().getString("desc"));
                        } else {
                            mc.DidFinish(false, "查無您的檢驗報告。");
                        }
                    } else {
                        mc.DidFinish(false, ri.getData().getString("desc"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mc.DidFinish(false, e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(runnable);
    }

    /**
     * Same flow as healthrecords_labs, but the parsed report items replace reports.
     */
    public void healthrecords_reports(MemberCallback mc){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject j = new JSONObject();
                    long key = (new Date()).getTime() / 1000;
                    j.put("type", "healthrecords_reports");
                    j.put("key", key);

                    JSONObject data = new JSONObject();
                    data.put("userid", loginUserItem.getIdNumber());
                    data.put("birthdate", DateHelper.fromROCShowStringToRocString(loginUserItem.getBirthdayCH()));
                    j.put("data", data);

                    String reply = NetworkHelper.postFHC("https://203.0.113.10:8080/v2/fromAPP/shutien", ZipUtils.gzip(j.toString()));
                    String[] lines = reply.split("\n");
                    String packedResult = lines[lines.length - 1];
                    FHCReturnItem ri = new FHCReturnItem(ZipUtils.gunzip(packedResult));
                    boolean success = (ri.getCode() == 0) && (ri.getData() != null) && (ri.getData().getInt("isValid") == 0);
                    if (success) {
                        Gson gson = new Gson();
                        reports = gson.fromJson(ri.getData().getString("result"), new TypeToken<ArrayList<Report_Result_Item>>(){}.getType());
                        // An empty result is again a failure, with its own fixed message, and
                        // reports keeps the empty list.
                        if (reports.size() > 0) {
                            mc.DidFinish(true, ri.getData().getString("desc"));
                        } else {
                            mc.DidFinish(false, "查無您的檢查報告。");
                        }
                    } else {
                        mc.DidFinish(false, ri.getData().getString("desc"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mc.DidFinish(false, e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(runnable);
    }

    /**
     * Uploads message as subjective and photoPath, unchanged, as fileString, together with the
     * member's id and birthdate. Both outcomes pass the server's desc through.
     */
    public void healthRecords_Care(String message, String photoPath, MemberCallback mc){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject j = new JSONObject();
                    long key = (new Date()).getTime() / 1000;
                    j.put("type", "uploadPhoto");
                    j.put("key", key);

                    JSONObject data = new JSONObject();
                    data.put("userid", loginUserItem.getIdNumber());
                    data.put("birthdate", DateHelper.fromROCShowStringToRocString(loginUserItem.getBirthdayCH()));
                    data.put("fileString", photoPath);
                    data.put("subjective", message);
                    j.put("data", data);

                    String reply = NetworkHelper.postFHC("https://203.0.113.10:8080/v2/fromAPP/shutien", ZipUtils.gzip(j.toString()));
                    String[] lines = reply.split("\n");
                    String packedResult = lines[lines.length - 1];
                    FHCReturnItem ri = new FHCReturnItem(ZipUtils.gunzip(packedResult));
                    boolean success = (ri.getCode() == 0) && (ri.getData() != null) && (ri.getData().getInt("isValid") == 0);
                    if (success) {
                        mc.DidFinish(true, ri.getData().getString("desc"));
                    } else {
                        mc.DidFinish(false, ri.getData().getString("desc"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mc.DidFinish(false, e.getMessage());
                }
            }
        };
        singleThreadExecutor.execute(runnable);
    }

    /**
     * Clears the saved login through setupItem, then the session fields. setupItem must already be
     * loaded. news, labs and reports are left as they are, so their getters still return the last
     * fetched lists.
     */
    public void logout() {
        Databall.Share().setupItem.logout();
        isLogin = false;
        loginUserItem = null;
        pushNewsCount = 0;
    }

    /**
     * Because DEVICE_CREDENTIAL is in the mask, a screen lock can give success even with no
     * biometric enrolled. Every status other than BIOMETRIC_SUCCESS returns false.
     */
    public boolean isHaveBio(Context context) {
        BiometricManager biometricManager = BiometricManager.from(context);
        switch (biometricManager.canAuthenticate(BiometricManager.Authenticators.DEVICE_CREDENTIAL | BiometricManager.Authenticators.BIOMETRIC_STRONG)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return true;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
            default:
                return false;
        }
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Lazily reads the entry at getIndexOfLoginUser from the saved users and keeps it. setupItem
     * must already be loaded, because this method does not load it.
     */
    public UserItem getLoginUserItem() {
        if (loginUserItem == null) {
            loginUserItem = Databall.Share().setupItem.getUserItems().get(Databall.Share().setupItem.getIndexOfLoginUser());
        }
        return loginUserItem;
    }

    /**
     * Returns the field's own list, which checkUserExit replaces on each successful verification.
     */
    public ArrayList<UserItemNews> getNews() {
        return news;
    }

    /**
     * At most 10. It is 0 after logout or when the last reply had no messages.
     */
    public int getPushNewsCount() {
        return pushNewsCount;
    }

    /**
     * The list from the latest fetch or setter, as held in the field.
     */
    public ArrayList<Lab_Group_Item> getLabs() {
        return labs;
    }

    /**
     * Replaces the whole list; the next healthrecords_labs success replaces it again.
     */
    public void setLabs(ArrayList<Lab_Group_Item> labs) {
        this.labs = labs;
    }

    public ArrayList<Report_Result_Item> getReports() {
        return reports;
    }

    /**
     * Replaces the whole list; the next healthrecords_reports success replaces it again.
     */
    public void setReports(ArrayList<Report_Result_Item> reports) {
        this.reports = reports;
    }
}
