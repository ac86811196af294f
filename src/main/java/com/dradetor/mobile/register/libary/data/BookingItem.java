/*
 * Holds one clinic booking and converts it to and from several text layouts. toString and parse
 * share a field order, but toString writes '#' while parse splits on ','. toRemindString writes a
 * '#' layout that the two-argument constructor reads back, while the one-argument constructor
 * reads a shorter '#' layout and stores the time slot one lower. toLocalRemindID packs date, slot
 * and room into one int, and the Parcelable methods copy every field in a fixed order.
 */
package com.dradetor.mobile.register.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class BookingItem implements Parcelable {

    private int year;//民國年
    private int month;
    private int day;
    private int weekday;
    /**
     * Slot number within the day; toLocalRemindID and toCheckString give it two decimal digits.
     */
    private int time;
    private int registerNo;
    private int remindNo;

    private String weekDayName;//星期
    private String deptName;//门诊名称
    private String memo;//备注
    private String roomID;
    private String docName;
    private String urlString;
    private String tokenString;

    /**
     * Joins all fourteen fields with '#' in declaration order; null strings come out as the text
     * "null".
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(year).append("#");
        stringBuilder.append(month).append("#");
        stringBuilder.append(day).append("#");
        stringBuilder.append(weekday).append("#");
        stringBuilder.append(time).append("#");
        stringBuilder.append(registerNo).append("#");
        stringBuilder.append(remindNo).append("#");
        stringBuilder.append(weekDayName).append("#");
        stringBuilder.append(deptName).append("#");
        stringBuilder.append(memo).append("#");
        stringBuilder.append(roomID).append("#");
        stringBuilder.append(docName).append("#");
        stringBuilder.append(urlString).append("#");
        stringBuilder.append(tokenString);
        return stringBuilder.toString();
    }

    /**
     * Fills this object from a comma-separated line in the toString field order and returns it for
     * chaining. Fewer than 14 fields throws ArrayIndexOutOfBoundsException, and a non-number in
     * the first seven throws NumberFormatException.
     */
    public BookingItem parse(String inString) {
        String[] temp = inString.split(",");
        this.setYear(Integer.parseInt(temp[0]));
        this.setMonth(Integer.parseInt(temp[1]));
        this.setDay(Integer.parseInt(temp[2]));
        this.setWeekday(Integer.parseInt(temp[3]));
        this.setTime(Integer.parseInt(temp[4]));
        this.setRegisterNo(Integer.parseInt(temp[5]));
        this.setRemindNo(Integer.parseInt(temp[6]));
        this.setWeekDayName(temp[7]);
        this.setDeptName(temp[8]);
        this.setMemo(temp[9]);
        this.setRoomID(temp[10]);
        this.setDocName(temp[11]);
        this.setUrlString(temp[12]);
        this.setTokenString(temp[13]);
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the private Parcel constructor, which reads by position.
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
        dest.writeInt(weekday);
        dest.writeInt(time);
        dest.writeInt(registerNo);
        dest.writeInt(remindNo);
        dest.writeString(weekDayName);
        dest.writeString(deptName);
        dest.writeString(memo);
        dest.writeString(roomID);
        dest.writeString(docName);
        dest.writeString(urlString);
        dest.writeString(tokenString);
    }

    public static final Parcelable.Creator<BookingItem> CREATOR = new Creator<BookingItem>() {
        @Override
        public BookingItem createFromParcel(Parcel source) {
            return new BookingItem(source);
        }

        @Override
        public BookingItem[] newArray(int size) {
            return new BookingItem[size];
        }
    };

    public BookingItem() {
    }

    private BookingItem(Parcel p) {
        year = p.readInt();
        month = p.readInt();
        day = p.readInt();
        weekday = p.readInt();
        time = p.readInt();
        registerNo = p.readInt();
        remindNo = p.readInt();
        weekDayName = p.readString();
        deptName = p.readString();
        memo = p.readString();
        roomID = p.readString();
        docName = p.readString();
        urlString = p.readString();
        tokenString = p.readString();
    }

    /**
     * Reads 11 '#' fields: date, weekday, weekday name, department, slot, memo, room, doctor and
     * url. The slot is stored one lower, e.g. "3" becomes 2; registerNo, remindNo and tokenString
     * keep their defaults of 0, 0 and null.
     */
    public BookingItem(String inString) {
        String[] temp = inString.split("#");
        year = Integer.parseInt(temp[0]);
        month = Integer.parseInt(temp[1]);
        day = Integer.parseInt(temp[2]);
        weekday = Integer.parseInt(temp[3]);
        weekDayName = temp[4];
        deptName = temp[5];
        time = Integer.parseInt(temp[6]) - 1;
        memo = temp[7];
        roomID = temp[8];
        docName = temp[9];
        urlString = temp[10];
    }

    /**
     * Reads the layout toRemindString writes, so the two round-trip apart from a year that
     * toRemindString converted. String.split drops trailing empty strings, so an empty final token
     * gives 13 fields and tokenString falls back to "".
     */
    public BookingItem(String inString, Boolean needRegisterNo) {
        String[] temp = inString.split("#");
        year = Integer.parseInt(temp[0]);
        month = Integer.parseInt(temp[1]);
        day = Integer.parseInt(temp[2]);
        weekday = Integer.parseInt(temp[3]);
        weekDayName = temp[4];
        deptName = temp[5];
        time = Integer.parseInt(temp[6]);
        memo = temp[7];
        roomID = temp[8];
        docName = temp[9];
        urlString = temp[10];
        registerNo = Integer.parseInt(temp[11]);
        remindNo = Integer.parseInt(temp[12]);
        if (temp.length > 13) {
            tokenString = temp[13];
        } else {
            tokenString = "";
        }


    }

    public String toRemindString() {
        StringBuilder stringBuilder = new StringBuilder();
        // years below 1000 are Minguo years and are converted to AD
        if (year < 1000) {
            // For example, 100 becomes 2011; four-digit years are written unchanged.
            stringBuilder.append(year + 1911).append("#");
        } else {
            stringBuilder.append(year).append("#");
        }
        stringBuilder.append(month).append("#");
        stringBuilder.append(day).append("#");
        stringBuilder.append(weekday).append("#");
        stringBuilder.append(weekDayName).append("#");
        stringBuilder.append(deptName).append("#");
        stringBuilder.append(time).append("#");
        stringBuilder.append(memo).append("#");
        stringBuilder.append(roomID).append("#");
        stringBuilder.append(docName).append("#");
        stringBuilder.append(urlString).append("#");
        stringBuilder.append(registerNo).append("#");
        stringBuilder.append(remindNo).append("#");
        stringBuilder.append(tokenString);
        return stringBuilder.toString();
    }

    /**
     * Comma-separated text with a fixed leading 1, then token, department, room, doctor,
     * registerNo and remindNo.
     */
    public String toRemoteString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(1).append(",");
        stringBuilder.append(tokenString).append(",");
        stringBuilder.append(deptName).append(",");
        stringBuilder.append(roomID).append(",");
        stringBuilder.append(docName).append(",");
        stringBuilder.append(registerNo).append(",");
        stringBuilder.append(remindNo);
        return stringBuilder.toString();
    }

    /**
     * Joins year, month, day, slot and room with commas, e.g. "100,3,7,1,12".
     */
    public String toLocalRemindIDString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(year).append(",");
        stringBuilder.append(month).append(",");
        stringBuilder.append(day).append(",");
        stringBuilder.append(time).append(",");
        stringBuilder.append(roomID);
        return stringBuilder.toString();
    }

    /**
     * Packs month, day, slot and room into one int: month 12, day 31, slot 2 and room "15" give
     * 1231, then 123102, then 1231020000 + 15 = 1231020015, which still fits in an int. A
     * non-numeric room adds 9999, and the year is left out, so the same date in different years
     * gives the same ID.
     */
    public int toLocalRemindID() {
        int tmpInt = 0;
        tmpInt = month * 100;
        tmpInt += day;
        tmpInt *= 100;
        tmpInt += time;
        tmpInt *= 10000;
        if (BookingItem.isNumeric(roomID)) {
            tmpInt += Integer.parseInt(roomID);
        } else {
            tmpInt += 9999;
        }
        return tmpInt;
    }

    /**
     * Zero-padded month, day and slot followed by room and doctor; month 3, day 7, slot 1 and room
     * "12" start the result with "03070112".
     */
    public String toCheckString() {
        return String.format(Locale.getDefault(), "%02d", month)
                + String.format(Locale.getDefault(), "%02d", day)
                + String.format(Locale.getDefault(), "%02d", time)
                + roomID
                + docName;
    }


    public static Creator<BookingItem> getCreator() {
        return CREATOR;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getRegisterNo() {
        return registerNo;
    }

    public void setRegisterNo(int registerNo) {
        this.registerNo = registerNo;
    }

    public int getRemindNo() {
        return remindNo;
    }

    public void setRemindNo(int remindNo) {
        this.remindNo = remindNo;
    }

    public String getWeekDayName() {
        return weekDayName;
    }

    public void setWeekDayName(String weekDayName) {
        this.weekDayName = weekDayName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public String getTokenString() {
        return tokenString;
    }

    public void setTokenString(String tokenString) {
        this.tokenString = tokenString;
    }

    /**
     * True for anything Double.parseDouble accepts, such as "12" or "1.5". A null argument throws
     * NullPointerException, which this catch does not handle.
     */
    public static boolean isNumeric(String str)
    {
        try
        {
            Double.parseDouble(str);
        }
        catch(NumberFormatException nfe)
        {
            return false;
        }
        return true;
    }
}
