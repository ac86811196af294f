/*
 * Process-wide singleton that holds shared state and reminders. The state includes the
 * "FMInformation" preferences, the selected unit index, helper objects, the current activity and a
 * token. setContext must be called first, as ApplicationShare.onCreate does, because reset, the
 * preference getters and setters, and setImage all depend on the context or settings. Reminders
 * are stored as JSON under a key built from the unit name. reset filters them to today or later,
 * and saveRemind writes the map back.
 */
package com.dradetor.mobile.hospital.shutien.Library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dradetor.mobile.hospital.shutien.Library.Common.Constant;
import com.dradetor.mobile.hospital.shutien.Library.Common.DateHelper;
import com.dradetor.mobile.hospital.shutien.Library.data.Schedule_Item;
import com.dradetor.mobile.hospital.shutien.Library.data.SetupItem;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.BookingHelper;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.GetDatas;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.GetMemoList;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.GetPdfFile;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.GetRegister;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.MemberHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

public class Databall {
    private static Databall databall;
    public SharedPreferences settings;
    public GetDatas getDatas;
    public SetupItem setupItem;
    /**
     * Replaced as a whole by getRemind and reset. Changes stay in memory until saveRemind persists
     * them.
     */
    public HashMap<String,Schedule_Item> remindInfo;
    public BookingHelper bookingHelper;
    public GetRegister getRegister;
    public GetPdfFile getPdfFile;
    public GetMemoList getMemoList;
    public MemberHelper memberHelper;
    private Context context;
    private Activity activity;
    private int UnitIndex;
    /**
     * Held only in memory, so it is lost when the process ends.
     */
    private String tokenString;

    private Databall() {
    }

    public void setContext(Context context) {
        this.context = context;
        settings = context.getSharedPreferences("FMInformation", Activity.MODE_PRIVATE);
        reset();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Created lazily on the first call. The null check is repeated inside the lock so that two
     * threads racing past the first check cannot both create an instance.
     */
    public static Databall Share() {
        if (databall == null) {
            synchronized (Databall.class) {
                if (databall == null) databall = new Databall();
            }
        }
        return databall;
    }

    public void nslog(String value) {
        Log.d(this.getClass().getSimpleName(), value);
    }

    /**
     * Reads the stored unit index, defaulting to 0 when nothing is stored. It creates a new
     * GetMemoList and MemberHelper and clears getRegister and bookingHelper. It then reloads and
     * filters the reminders for the current unit.
     */
    public void reset() {
        setUnitIndex(settings.getInt("Unit", 0));
        getMemoList = new GetMemoList(context);
        memberHelper = new MemberHelper();
        getRegister = null;
        bookingHelper = null;
        // -1 is skipped because getRemind calls getUnitName, which indexes Constant.UnitName and
        // would throw. In that case remindInfo keeps its previous value, which may be null.
        if (getUnitIndex() != -1) {
            getRemind();
            //刪除以前的掛號紀錄。
            String ROCDateString = DateHelper.getROC_Today();
            Schedule_Item schedule_item;
            HashMap<String, Schedule_Item> tempHashMap = new HashMap<>();
            // Keeps the reminders dated today or later. Both dates are compared as parsed integers,
            // so they need the same digit layout. A non-numeric date throws NumberFormatException.
            for (String key : remindInfo.keySet()) {
                schedule_item = remindInfo.get(key);
                if (Integer.parseInt(schedule_item.getSchedult_Date()) >= Integer.parseInt(ROCDateString))
                    tempHashMap.put(key, schedule_item);
            }
            // The filtered map is only in memory. The stored JSON still holds past reminders until
            // saveRemind runs.
            remindInfo = tempHashMap;
        }
    }

    public String getSetString(String key) {
        return settings.getString(key, null);
    }

    /**
     * Returns -1 when the key is missing, while getSetString returns null. Callers test for these
     * values to detect an absent setting.
     */
    public int getSetInt(String key) {
        return settings.getInt(key, -1);
    }

    /**
     * The key is the unit name followed by "Remind"; for example, unit name "A" gives "ARemind".
     * The TypeToken keeps the generic map type so Gson can build Schedule_Item values. If nothing
     * is stored, remindInfo becomes an empty map.
     */
    public void getRemind() {
        String key = getUnitName() + "Remind";
        if (getSetString(key) != null) {
            String JSONString = getSetString(key);
            Gson gson = new Gson();
            java.lang.reflect.Type mapType = new TypeToken<HashMap<String, Schedule_Item>>() {
            }.getType();
            remindInfo = gson.fromJson(JSONString, mapType);
        } else {
            remindInfo = new HashMap<>();
        }
    }

    public void saveRemind() {
        String JSONString = new Gson().toJson(remindInfo);
        setSet(getUnitName() + "Remind", JSONString);
    }


    /**
     * commit writes to disk synchronously, so each call blocks the calling thread until the write
     * finishes.
     */
    public void setSet(String key, int value) {
        SharedPreferences.Editor settingsEditor;
        settingsEditor = settings.edit();
        settingsEditor.putInt(key, value);
        settingsEditor.commit();
    }

    public void setSet(String key, String value) {
        SharedPreferences.Editor settingsEditor;
        settingsEditor = settings.edit();
        settingsEditor.putString(key, value);
        settingsEditor.commit();
    }

    public int getUnitIndex() {
        return UnitIndex;
    }

    public void setUnitIndex(int unitIndex) {
        UnitIndex = unitIndex;
    }

    /**
     * The unit index must be a valid position in Constant.UnitName, or this throws.
     */
    public String getUnitName() {
        return Constant.UnitName[getUnitIndex()];
    }

    /**
     * Looks up the image name in mipmap first, then in drawable. A result of 0 means not found. If
     * neither lookup finds it, or the target is neither an ImageView nor an ImageButton, nothing
     * changes. isBackground chooses between the background and the foreground image.
     */
    public void setImage(Object target, String imageName, boolean isBackground) {
        int resourceId = context.getResources().getIdentifier(imageName,
                "mipmap", context.getPackageName()
        );

        if (resourceId == 0) {
            resourceId = context.getResources().getIdentifier(imageName,
                    "drawable", context.getPackageName()
            );
        }

        if (resourceId > 0) {
            if (target instanceof ImageView) {
                ImageView tempImageView = (ImageView) target;
                if (isBackground) tempImageView.setBackgroundResource(resourceId);
                else tempImageView.setImageResource(resourceId);
            } else if (target instanceof ImageButton) {
                ImageButton tempImageButton = (ImageButton) target;
                if (isBackground)
                    tempImageButton.setBackgroundResource(resourceId);
                else tempImageButton.setImageResource(resourceId);
            }
        }
    }

    public String getTokenString() {
        return tokenString;
    }

    public void setTokenString(String tokenString) {
        this.tokenString = tokenString;
    }
}
