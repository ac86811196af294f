/*
 * Holds one rest-hour entry: a date, time slot, weekday, room, doctor number, two doctor names, a
 * status, a memo, a doctor id string and a department. It converts to and from comma-separated
 * text and an Android Parcel. The text form written by toString has ten fields and omits both memo
 * and deptID. The Parcel form carries deptID but not memo, so neither path keeps every field.
 */
package com.dradetor.mobile.register.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ClinichRestHourList implements Parcelable{

    private String date;
    private int dayTime;
    private String weekDay;
    private int roomNO;
    private int docID;
    private String restDocName;
    private String workDocName;
    private String status;
    private String memo;
    
    private String docIDString;
    private int deptID;
    private String deptName;
    public ClinichRestHourList(){}

    /**
     * Reads the ten fields toString writes, or eleven with the memo at index 8. deptID is not
     * parsed here and stays 0.
     */
    public ClinichRestHourList(String info){
        // Fewer than eight fields throws ArrayIndexOutOfBoundsException. Non-numeric values at
        // indices 1, 3 or 4 throw NumberFormatException.
        String elements[] = info.split(",");
        date = elements[0];
        dayTime = Integer.parseInt( elements[1] );
        weekDay = elements[2];
        roomNO = Integer.parseInt(elements[3]);
        docID = Integer.parseInt(elements[4]);
        restDocName = elements[5];
        workDocName = elements[6];
        status = elements[7];
        // Only exactly eleven fields count as carrying a memo. Otherwise memo becomes the
        // four-letter text "null", not a null reference.
        if(11 == elements.length)
            this.memo = elements[8];
        else
            this.memo = "null";
        // Taking the last two fields from the end lets the ten-field form (indices 8 and 9) and
        // the eleven-field form (indices 9 and 10) share one path. Because split drops trailing
        // empty strings, an empty deptName shifts which fields land here.
        this.docIDString = elements[elements.length - 2];
        deptName = elements[elements.length - 1];
        
    }

    /**
     * Neither memo nor deptID is written, so a memo parsed from eleven fields is lost on the next
     * round trip through text.
     */
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append(date).append(",");
        sb.append(dayTime).append(",");
        sb.append(weekDay).append(",");
        sb.append(roomNO).append(",");
        sb.append(docID).append(",");
        sb.append(restDocName).append(",");
        sb.append(workDocName).append(",");
        sb.append(status).append(",");
        sb.append(docIDString).append(",");
        sb.append(deptName);
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must match the private Parcel constructor field for field and in order. memo is not written,
     * so it arrives as null after unparcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeInt(dayTime);
        dest.writeString(weekDay);
        dest.writeInt(roomNO);
        dest.writeInt(docID);
        dest.writeString(restDocName);
        dest.writeString(workDocName);
        dest.writeString(status);
        
        dest.writeString(docIDString);
        dest.writeInt(deptID);
        dest.writeString(deptName);

        
    }

    /**
     * Private, so instances come from a Parcel only through CREATOR.createFromParcel.
     */
    private ClinichRestHourList(Parcel source){
        date = source.readString();
        dayTime = source.readInt();
        weekDay = source.readString();
        roomNO = source.readInt();
        docID = source.readInt();
        restDocName = source.readString();
        workDocName = source.readString();
        status = source.readString();
        docIDString = source.readString();
        deptID = source.readInt();
        deptName = source.readString();
    }
    
    /**
     * Android looks up this public static CREATOR field by name when unparcelling this type.
     */
    public static final Parcelable.Creator<ClinichRestHourList> CREATOR = new Creator<ClinichRestHourList>() {
        
        @Override
        public ClinichRestHourList[] newArray(int size) {
            return new ClinichRestHourList[size];
        }
        
        @Override
        public ClinichRestHourList createFromParcel(Parcel source) {
            return new ClinichRestHourList(source);
        }
    };
    public String getDate() {
        return date;
    }
    
    public void setDate(String date) {
        this.date = date;
    }
    public int getDayTime() {
        return dayTime;
    }
    
    public void setDayTime(int dayTime) {
        this.dayTime = dayTime;
    }
    
    public String getWeekDay() {
        return weekDay;
    }
    
    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }
    
    public int getRoomNO() {
        return roomNO;
    }
    
    public void setRoomNO(int roomNO) {
        this.roomNO = roomNO;
    }
    
    public int getDocID() {
        return docID;
    }
    
    public void setDocID(int docID) {
        this.docID = docID;
    }

    public String getRestDocName() {
        return restDocName;
    }

    public void setRestDocName(String restDocName) {
        this.restDocName = restDocName;
    }

    public String getWorkDocName() {
        return workDocName;
    }

    public void setWorkDocName(String workDocName) {
        this.workDocName = workDocName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setDocIDString(String docIDString) {
        this.docIDString = docIDString;
    }
    public String getDocIDString(){
        return this.docIDString;
    }
    public void setDeptID(int deptID) {
        this.deptID = deptID;
    }
    public int getDeptID(){
        return this.deptID;
    }
    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }
}
