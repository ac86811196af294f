/*
 * Holds one booked appointment and renders it three ways: a multi-line detail text, a cancel
 * prompt, and a JSON reminder payload carrying the current session token. toRemindKey gives a
 * string key for that reminder.
 */
package com.dradetor.mobile.hospital.shutien.Library.data;

import com.dradetor.mobile.hospital.shutien.Library.Common.DateHelper;
import com.dradetor.mobile.hospital.shutien.Library.Databall;

import org.json.JSONException;
import org.json.JSONObject;

public class Booking_Item {
    private String date;
    private int bookingNo;
    private String sheft_name;
    private int sheft_no;
    private String bookingID;
    private String dept;
    private String room;
    private String doctorName;

    /**
     * A non-null remindID wins; otherwise the key joins date, shift number, department, room and
     * booking number with hyphens. Example: date D, shift 2, department X, room 101, number 7
     * gives "D-2-X-101-7". Null fields print as "null".
     */
    public  String toRemindKey(){
        if (remindID!=null){
            return remindID;
        }
        return String.format("%s-%d-%s-%s-%d",date,sheft_no,dept,room,bookingNo);
    }
    /**
     * The first two parts returned by DateHelper.toROCShowString form the date line, followed by
     * lines for shift name, department, room, doctor and booking number.
     */
    public String toShowString(){
        String[] tempArr = DateHelper.toROCShowString(getDate());
        return String.format("掛號日期：%s %s\n看診時段：%s\n掛號科別：%s\n診間號碼：%s\n看診醫師：%s\n看診號碼：%d",tempArr[0],tempArr[1],sheft_name,dept,room,doctorName,bookingNo);
    }
    /**
     * Prompt asking whether to cancel this appointment, built from the first date part, the
     * department and the doctor.
     */
    public String toAskCancelString(){
        String[] tempArr = DateHelper.toROCShowString(getDate());
        return String.format("請問是否取消 %s%s%s 門診?",tempArr[0],dept,doctorName);
    }
    /**
     * type is fixed at 3 and the token is read from Databall at call time; a JSONException is only
     * printed, so the returned object may lack the keys after the failing one.
     */
    public JSONObject toRemindData(){
        JSONObject object = new JSONObject();
        try {
            object.put("date",date);
            object.put("sheft_name",sheft_name);
            object.put("doctorName",doctorName);
            object.put("bookingNo",bookingNo);
            object.put("type",3);
            object.put("token",Databall.Share().getTokenString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getBookingNo() {
        return bookingNo;
    }

    public void setBookingNo(int bookingNo) {
        this.bookingNo = bookingNo;
    }

    public int getSheft_no() {
        return sheft_no;
    }

    public void setSheft_no(int sheft_no) {
        this.sheft_no = sheft_no;
    }

    public String getSheft_name() {
        return sheft_name;
    }

    public void setSheft_name(String sheft_name) {
        this.sheft_name = sheft_name;
    }

    public String getBookingID() {
        return bookingID;
    }

    public void setBookingID(String bookingID) {
        this.bookingID = bookingID;
    }
    private String remindID;

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }
}
