/*
 * Keeps the saved members and a password in SharedPreferences as gzip-compressed Gson JSON, and
 * tracks who is logged in through each UserItem's login flag. load fills this instance from
 * storage, and the list helpers change it in memory. Only save, changePassword and logout write it
 * back.
 */
package com.dradetor.mobile.hospital.shutien.Library.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dradetor.mobile.hospital.shutien.Library.ApplicationShare;
import com.dradetor.mobile.hospital.shutien.Library.Common.ZipUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

public class SetupItem {

    private ArrayList<UserItem> userItems;
    private String userPwd;


    /**
     * transient keeps these fields out of the Gson JSON that save writes.
     */
    private final transient String PreferencesFileName = "FMSetup";
    private final transient String PreferencesKey="Setup";
    public SetupItem(){

    }

    /**
     * When nothing is stored, the fields stay unchanged. Members with a null id are dropped before
     * the list is adopted, because isUserExist and add call equals on each saved id.
     */
    public SetupItem load(){
        SharedPreferences prefs = ApplicationShare.getAppContext().getSharedPreferences(PreferencesFileName, Context.MODE_PRIVATE);
        String strSetup= prefs.getString(PreferencesKey, "");
        if (!TextUtils.isEmpty(strSetup)){
            String jsonStr = ZipUtils.gunzip(strSetup);
            SetupItem item = new Gson().fromJson(jsonStr,SetupItem.class);

            item.getUserItems().removeIf(tmpItem -> tmpItem.getIdNumber() == null);
            userItems = item.getUserItems();
            userPwd = item.getUserPwd();
        }
         return this;
    }
    public SetupItem save(){
        SharedPreferences prefs = ApplicationShare.getAppContext().getSharedPreferences(PreferencesFileName, Context.MODE_PRIVATE);

        String json = new Gson().toJson(this);
        String zipStr = ZipUtils.gzip(json);
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // without reporting failure.
        prefs.edit().putString(PreferencesKey,zipStr).apply();
        return this;
    }

    public ArrayList<UserItem> getUserItems() {
        // Created on demand, so callers never get null, even when load found nothing or the stored
        // JSON lacked the list.
        if (userItems==null){
            userItems = new ArrayList<>();
        }
        return userItems;
    }

    public String getUserPwd() {
        return userPwd;
    }

    /**
     * Compares the padded ids from UserItem.getIdNumber, so "12345" and "0012345" count as the
     * same member.
     */
    public boolean isUserExist(UserItem item){
        boolean bIsExist = false;
        for (UserItem tempItem : getUserItems()){
            if (tempItem.getIdNumber().equals(item.getIdNumber())){
                bIsExist = true;
                break;
            }
        }
        return bIsExist;
    }
    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    /** Whether a member is logged in on this phone. */
    public boolean getLoginUser() {
        return getIndexOfLoginUser() >= 0;
    }

    /** The index of the logged-in member in the user list, or -1. */
    public int getIndexOfLoginUser() {
        for (int i = 0; i < getUserItems().size(); i++) {
            if (getUserItems().get(i).isLogin()) return i;
        }
        return -1;
    }

    public void resetLoginUser() {
        for (UserItem item : getUserItems()) item.setLogin(false);
    }

    /** Adds the user, or replaces the saved user with the same id. */
    public void add(UserItem item) {
        // A replaced member moves to the end of the list, which shifts the index that
        // getIndexOfLoginUser returns.
        getUserItems().removeIf(saved -> saved.getIdNumber().equals(item.getIdNumber()));
        getUserItems().add(item);
    }

    /** Changes the logged-in member's password and saves. */
    public void changePassword(String password) {
        // With nobody logged in, the index is -1 and get throws IndexOutOfBoundsException before
        // anything is saved.
        getUserItems().get(getIndexOfLoginUser()).setPwd(password);
        save();
    }

    public void logout() {
        resetLoginUser();
        save();
    }

    public static final transient int UserIdMaxLength = 10;
    public static final transient int PasswordMaxLength = 12;
}
