package com.dradetor.mobile.hospital.shutien.Library.data;

import com.dradetor.mobile.hospital.shutien.Library.Common.DateHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class UserItem {
    private String idNumber;
    private String birthday;
    private String birthdayCH;
    // Member data, for the member saved and logged in through MemberHelper.
    private String pwd;
    private boolean rememberPwd;
    private boolean login;
    private String name;
    private String phone;
    private String email;
    private int pushnews_no;
    private int no;
    private boolean certification;
    /**
     * A 10-character id keeps 3 characters, masks 3 and keeps the last 4, so "ABC1234567" gives
     * "ABCxxx4567". Ids of 6 to 9 characters keep 2, mask 3 and keep the rest, so "1234567" gives
     * "12xxx67". Ids of 5 or fewer are shown unmasked.
     */
    public String toHideUserIDString(){
        StringBuilder retString = new StringBuilder();
        if ( idNumber.length() == 10) {
            retString.append(idNumber.substring(0, 3)).append("xxx");
            retString.append(idNumber.substring(6));
        }else if ( idNumber.length() > 5) {
            retString.append(idNumber.substring(0, 2)).append("xxx");
            retString.append(idNumber.substring(5));
        }else{
            retString.append(idNumber);
        }
        return retString.toString();
    }
    public String toHideBirthdayString(){

        // Reads the ROC date birthdayCH (birthday is yyyyMMdd). Leading zeros drop when parsed, so
        // "0801231" gives "80/xx/31".
        return Integer.parseInt(birthdayCH.substring(0,3))+"/xx"+"/"+Integer.parseInt(birthdayCH.substring(5,7));
    }
    /**
     * Sends the id and birthday as booking and query send them: padded id, ROC date.
     */
    public JSONObject toDetailData(){
        JSONObject object = new JSONObject();
        try {
            object.put("userid",getIdNumber());
            object.put("birthdate",birthdayCH);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
    /**
     * Left-pads with zeros to 7 characters, so "12345" gives "0012345". Longer ids are returned
     * unchanged, and a null id stays null.
     */
    public String getIdNumber() {
        String retStr = idNumber;
        if (retStr == null) return null;
        final int preCount = 7 - retStr.length();
        for (int j=0; j<preCount;j++){
            retStr = "0"+retStr;
        }
        return retStr;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getBirthdayCH() {
        return birthdayCH;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setBirthdayCH(String birthdayCH) {
        this.birthdayCH = birthdayCH;
    }


    /** mode 1 gives the ROC date yyyMMdd the member server takes, mode 2 the form the birthday field shows. */
    public String getBirthday(int mode) {
        return mode == 1 ? DateHelper.fromROCShowStringToRocString(birthdayCH) : birthdayCH;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setRememberPwd(boolean rememberPwd) {
        this.rememberPwd = rememberPwd;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getPushnews_no() {
        return pushnews_no;
    }

    public void setPushnews_no(int pushnews_no) {
        this.pushnews_no = pushnews_no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public void setCertification(boolean certification) {
        this.certification = certification;
    }
}
