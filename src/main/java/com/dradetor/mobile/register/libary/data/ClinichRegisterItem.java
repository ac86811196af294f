/*
 * Holds one clinic registration record and converts it between several forms. It can be built from
 * a JSON object, from the comma-separated text that toString writes, or from an Android Parcel,
 * and it can produce a remote text form and a booking question. Each form carries a different
 * subset of fields. The Parcel carries only the first eleven fields, so registerNo, remindNo,
 * tokenString, floor, memo and status keep their defaults after unparcelling. The JSON constructor
 * never sets sDOCTNAME, registerNo, remindNo or tokenString.
 */
package com.dradetor.mobile.register.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dradetor.mobile.register.libary.CommandPool;

import org.json.JSONException;
import org.json.JSONObject;

public class ClinichRegisterItem implements Parcelable {
    public int sYear;
    public int sMonth;
    public int sDay;
    public int sWeek;
    public int sVIST;
    public int sDept;
    public int sRMNO;
    public String sDOCT;
    public String sDOCTNAME;
    public String sDEPTNAME;
    public String docName;
    public int registerNo;
    public int remindNo;
    public String tokenString; 
    public String floor;
    public String memo;
    public boolean status;
    public ClinichRegisterItem() {
    }

    /**
     * Every key is required: a missing key or a value of the wrong type makes getInt or getString
     * throw JSONException, and the fields already assigned are lost with the half-built object.
     */
    public ClinichRegisterItem(JSONObject json ) throws JSONException{
        sYear = json.getInt("year");
        sMonth = json.getInt("month");
        sDay = json.getInt("day");
        sDept = json.getInt("deptID");
        sDEPTNAME = json.getString("deptName");
        sWeek = json.getInt("weekday");
        sVIST = json.getInt("times");
        sRMNO = json.getInt("room");
        docName = json.getString("doctorName");
        sDOCT = json.getString("doctorID");
        floor = json.getString("floor");
        memo = json.getString("memo");
        // True only when the "status" value is 0. Any other number, such as 1 or -1, gives false.
        status = (0==json.getInt("status")); 
    }

    /**
     * Reverses toString. It needs at least 13 comma-separated fields in toString's order, with
     * numbers in the int positions. Fewer fields throw ArrayIndexOutOfBoundsException, and a bad
     * number throws NumberFormatException. A name that contains a comma shifts every later field.
     * A null tokenString written by toString comes back as the text "null".
     */
    public ClinichRegisterItem(String refString){
        String items[] = refString.split(",");
        sYear = Integer.parseInt( items[0] );
        sMonth = Integer.parseInt( items[1] );
        sDay= Integer.parseInt( items[2] );
        sWeek = Integer.parseInt( items[3] );
        sVIST = Integer.parseInt( items[4] );
        sDept = Integer.parseInt( items[5] );
        sRMNO = Integer.parseInt( items[6] );
        sDEPTNAME = items[7];
        sDOCT= items[8];
        sDOCTNAME = items[9];
        docName = items[10];
        registerNo = Integer.parseInt( items[11] );
        remindNo = Integer.parseInt( items[12] );    
        // split drops trailing empty strings, so toString output with an empty tokenString yields
        // only 13 items. This check turns that case back into "".
        if( items.length > 13 )
            tokenString = items[13];
        else
            tokenString = "";
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them. Any change to one side must
     * be mirrored on the other.
     */
    public ClinichRegisterItem(Parcel source) {
        sYear = source.readInt();
        sMonth = source.readInt();
        sDay = source.readInt();
        sWeek = source.readInt();
        sVIST = source.readInt();
        sDept = source.readInt();
        sRMNO = source.readInt();
        sDEPTNAME = source.readString();
        sDOCT= source.readString();
        sDOCTNAME = source.readString();
        docName = source.readString();
    }

    /**
     * Returns the same shared CREATOR instance that Android uses to unparcel this type.
     */
    public static Creator<ClinichRegisterItem> getCreator(){
        return CREATOR;
        
    }

    public static final Parcelable.Creator<ClinichRegisterItem> CREATOR =
            new Creator<ClinichRegisterItem>() {

                @Override
                public ClinichRegisterItem createFromParcel(Parcel source) {
                    return new ClinichRegisterItem(source);
                }

                @Override
                public ClinichRegisterItem[] newArray(int size) {
                    return new ClinichRegisterItem[size];
                }
            };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only seven ints and four strings, in the order the Parcel constructor reads them.
     * Fields left out here reach the receiver at their defaults.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sYear);
        dest.writeInt(sMonth);
        dest.writeInt(sDay);
        dest.writeInt(sWeek);
        dest.writeInt(sVIST);
        dest.writeInt(sDept);
        dest.writeInt(sRMNO);
        dest.writeString(sDEPTNAME);
        dest.writeString(sDOCT);
        dest.writeString(sDOCTNAME);
        dest.writeString(docName);
    }

    /**
     * Writes 14 fields in the order the String constructor reads them. Null strings are written as
     * "null", and a null tokenString is written as the final "null" item.
     */
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append(sYear).append(",");
        sb.append(sMonth).append(",");
        sb.append(sDay).append(",");
        sb.append(sWeek).append(",");
        sb.append(sVIST).append(",");
        sb.append(sDept).append(",");
        sb.append(sRMNO).append(",");
        sb.append(sDEPTNAME).append(",");
        sb.append(sDOCT).append(",");
        sb.append(sDOCTNAME).append(",");
        sb.append(docName).append(",");
        sb.append(registerNo).append(",");
        sb.append(remindNo).append(",");
        sb.append(tokenString).append("");
        return sb.toString();
    }

    /**
     * The leading 3 is a fixed first field. replaceAll takes a regex, but ":" has no special
     * meaning, so every colon in the token becomes "#". For example, token "a:b" gives
     * "3,a#b,...". tokenString must not be null here.
     */
    public String toRemoteString(){
        StringBuilder sb = new StringBuilder();
        sb.append(3).append(",");
        sb.append(tokenString.replaceAll(":", "#")).append(",");
        sb.append(sDEPTNAME).append(",");
        sb.append(sRMNO).append(",");
        sb.append(docName).append(",");
        sb.append(registerNo).append(",");
        sb.append(remindNo).append("");
        return sb.toString();
    }

    /**
     * Packs month, day, visit and room into one int. Month 5, day 20, visit 2 and room 13 give (2
     * + 520*100)*10000 + 13 = 520020013. The year is not included, so the same slot in different
     * years gives the same id. Rooms of 10000 or more overlap the visit digits. Month 12 and day
     * 31 still stay below Integer.MAX_VALUE.
     */
    public int toLocalRemindID(){
        return sRMNO + ( (sVIST + (sDay + sMonth*100)*100) *10000 );
    }

    public String getTokenString() {
        return tokenString;
    }

    public void setTokenString(String tokenString) {
        this.tokenString = tokenString;
    }

    public int getRemindNo() {
        return remindNo;
    }

    public void setRemindNo(int remindNo) {
        this.remindNo = remindNo;
    }

    public int getRegisterNo() {
        return registerNo;
    }

    public void setRegisterNo(int registerNo) {
        this.registerNo = registerNo;
    }

    public int getsYear() {
        return sYear;
    }

    public void setsYear(int sYear) {
        this.sYear = sYear;
    }

    public int getsMonth() {
        return sMonth;
    }

    public void setsMonth(int sMonth) {
        this.sMonth = sMonth;
    }

    public int getsDay() {
        return sDay;
    }

    public void setsDay(int sDay) {
        this.sDay = sDay;
    }

    public int getsWeek() {
        return sWeek;
    }

    public void setsWeek(int sWeek) {
        this.sWeek = sWeek;
    }

    /**
     * Index 0 is empty, and 1 to 7 map to Monday through Sunday. sWeek outside 0 to 7 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getWeekName() {
        String ret[] = {"","星期一","星期二","星期三","星期四","星期五","星期六","星期日"};
        return ret[sWeek];
    }

    public int getsVIST() {
        return sVIST;
    }

    public void setsVIST(int sVIST) {
        this.sVIST = sVIST;
    }

    public int getsDept() {
        return sDept;
    }

    public void setsDept(int sDept) {
        this.sDept = sDept;
    }

    public int getsRMNO() {
        return sRMNO;
    }

    public void setsRMNO(int sRMNO) {
        this.sRMNO = sRMNO;
    }

    public String getsDEPTNAME() {
        return sDEPTNAME;
    }

    public void setsDEPTNAME(String sDEPTNAME) {
        this.sDEPTNAME = sDEPTNAME;
    }

    public String getsDOCT() {
        return sDOCT;
    }

    public void setsDOCT(String sDOCT) {
        this.sDOCT = sDOCT;
    }

    public String getsDOCTNAME() {
        return sDOCTNAME;
    }

    public void setsDOCTNAME(String sDOCTNAME) {
        this.sDOCTNAME = sDOCTNAME;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    /**
     * Builds a question asking whether to book this date, time slot and doctor. sVIST is 1-based
     * here: visit 1 reads entry 0 of CommandPool.timeList, and sVIST 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String toAskBookingString() {
        StringBuilder sb = new StringBuilder("請問是否要預約");
        sb.append(sYear).append("年");
        sb.append(sMonth).append("月");
        sb.append(sDay).append("日");
        sb.append(CommandPool.timeList[sVIST-1]);
        sb.append(docName).append("醫師門診?");
        return sb.toString();
    }

    /**
     * Produces year, then two-digit month, then two-digit day. For example, year 12, month 3 and
     * day 4 give 120304, so a larger index means a later day.
     */
    public int getDayIndex() {
        return sDay + (sMonth*100) + (sYear*10000);
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

}
