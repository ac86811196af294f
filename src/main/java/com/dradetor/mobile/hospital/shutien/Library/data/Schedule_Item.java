/*
 * Represents one clinic slot from the schedule: department, doctor, shift, floor and room under
 * the server's field names, plus a schedule date, an appointment number and a reminder number. It
 * builds a booking prompt, a reminder key, a sort key, two JSON reminder payloads, and display and
 * cancel texts. The display and cancel texts pass schedult_Date to DateHelper, so it must be set
 * before they are called.
 */
package com.dradetor.mobile.hospital.shutien.Library.data;

import com.dradetor.mobile.hospital.shutien.Library.Common.DateHelper;
import com.dradetor.mobile.hospital.shutien.Library.Databall;

import org.json.JSONException;
import org.json.JSONObject;

public class Schedule_Item {

    private String  DEPT_CODE;            // 科別代碼
    private String  DEPT_NAME;            // 科別名稱
    private String  DOC_CODE;            // 醫師代碼
    private String  DOC_NAME;            // 醫師姓名
    private String  SHIFT_NO;            // 診號
    private String  SHIFT_DESC;            //看診時段
    private String  FLOOR;            //樓別
    private String  ROOM_NO;            // 診間號碼

    /**
     * Asks whether to book, joining the department name, the shift description followed by 診, and
     * the doctor name.
     */
    public String toCheckBookingMessage(){
        return String.format("是否預約 %s%s診%s 門診時間",DEPT_NAME,SHIFT_DESC,DOC_NAME);
    }
    /**
     * Same hyphen layout as Booking_Item.toRemindKey, but with the department code, and with the
     * shift number as text. Example: date D, shift "2", code X, room 101, appointment 7 gives
     * "D-2-X-101-7"; an unset appointment number ends the key in "-0".
     */
    public String toRemindKey(){
        return String.format("%s-%s-%s-%s-%d",schedult_Date,SHIFT_NO,DEPT_CODE,ROOM_NO,appointment_no);
    }
    /**
     * Shift number then room number as text, so comparing these keys as strings puts shift "10"
     * before "2".
     */
    public String toSortkey(){
        return String.format("%s-%s",SHIFT_NO,ROOM_NO);
    }
    /**
     * The caller supplies the date; unlike the no-argument form, this omits room, booking number
     * and reminder number. sheft_no is put as the String SHIFT_NO.
     */
    public JSONObject toRemindData(String date){
        JSONObject object = new JSONObject();
        try {
            object.put("date",date);
            object.put("sheft_no",SHIFT_NO);
            object.put("sheft_name",SHIFT_DESC);
            object.put("dept",DEPT_NAME);
            object.put("doctorName",DOC_NAME);
            object.put("type", 3);
            object.put("token",Databall.Share().getTokenString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
    /**
     * Full reminder payload from this item's own fields: room is the room name rather than
     * ROOM_NO, and bookingNo and remindNo are 0 when unset. A JSONException is only printed, so
     * the keys after the failing one may be missing.
     */
    public JSONObject toRemindData(){
        JSONObject object = new JSONObject();
        try {
            object.put("date",schedult_Date);
            object.put("sheft_no",SHIFT_NO);
            object.put("sheft_name",SHIFT_DESC);
            object.put("dept",DEPT_NAME);
            object.put("room",ROOM_NAME);
            object.put("doctorName",DOC_NAME);
            object.put("type", 3);
            object.put("token",Databall.Share().getTokenString());

            object.put("bookingNo",appointment_no);
            object.put("remindNo",remind_no);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
    /**
     * Short reminder line: the shift description with 診, then the room name and the doctor.
     */
    public String toRemind(){
        return String.format("%s診 %s %s",SHIFT_DESC,ROOM_NAME,DOC_NAME);
    }

    public String toShowString(){
        final String[] tempArr = DateHelper.toROCShowString(schedult_Date);
        return String.format("掛號日期：%s %s\n看診時段：%s\n掛號科別：%s\n診間號碼：%s\n看診醫師：%s\n看診號碼：%d",tempArr[0],tempArr[1],SHIFT_DESC,DEPT_NAME,ROOM_NAME,DOC_NAME,appointment_no);
    }
    /**
     * Unlike Booking_Item's prompt, this asks about cancelling the visit reminder, not the
     * appointment.
     */
    public String toAskCancelString(){
        final String[] tempArr = DateHelper.toROCShowString(schedult_Date);
        return String.format("請問是否取消 %s%s%s 的看診提醒?",tempArr[0],DEPT_NAME,DOC_NAME);
    }
    public String getDEPT_CODE() {
        return DEPT_CODE;
    }

    public void setDEPT_CODE(String DEPT_CODE) {
        this.DEPT_CODE = DEPT_CODE;
    }

    public String getDEPT_NAME() {
        return DEPT_NAME;
    }

    public void setDEPT_NAME(String DEPT_NAME) {
        this.DEPT_NAME = DEPT_NAME;
    }

    public String getDOC_CODE() {
        return DOC_CODE;
    }

    public void setDOC_CODE(String DOC_CODE) {
        this.DOC_CODE = DOC_CODE;
    }

    public String getDOC_NAME() {
        return DOC_NAME;
    }

    public void setDOC_NAME(String DOC_NAME) {
        this.DOC_NAME = DOC_NAME;
    }

    public String getSHIFT_NO() {
        return SHIFT_NO;
    }

    public void setSHIFT_NO(String SHIFT_NO) {
        this.SHIFT_NO = SHIFT_NO;
    }

    public String getSHIFT_DESC() {
        return SHIFT_DESC;
    }

    public void setSHIFT_DESC(String SHIFT_DESC) {
        this.SHIFT_DESC = SHIFT_DESC;
    }

    public String getFLOOR() {
        return FLOOR;
    }

    public void setFLOOR(String FLOOR) {
        this.FLOOR = FLOOR;
    }

    public String getROOM_NO() {
        return ROOM_NO;
    }

    public void setROOM_NO(String ROOM_NO) {
        this.ROOM_NO = ROOM_NO;
    }

    public String getROOM_NAME() {
        return ROOM_NAME;
    }

    public void setROOM_NAME(String ROOM_NAME) {
        this.ROOM_NAME = ROOM_NAME;
    }

    public String getOPD_DATE() {
        return OPD_DATE;
    }

    public void setOPD_DATE(String OPD_DATE) {
        this.OPD_DATE = OPD_DATE;
    }

    public String getREG_STATE() {
        return REG_STATE;
    }

    public void setREG_STATE(String REG_STATE) {
        this.REG_STATE = REG_STATE;
    }

    public String getOPD_NOTE() {
        return OPD_NOTE;
    }

    public void setOPD_NOTE(String OPD_NOTE) {
        this.OPD_NOTE = OPD_NOTE;
    }

    private String  ROOM_NAME;            // 診間名稱
    private String  OPD_DATE;            // 開診日
    private String  REG_STATE;            // 掛號註記
    private String  OPD_NOTE;            //備註說明


    /**
     * Date string passed to DateHelper.toROCShowString and used as the reminder date and as the
     * first part of the reminder key.
     */
    private String schedult_Date;
    public String getSchedult_Date() {
        return schedult_Date;
    }

    public void setSchedult_Date(String schedult_Date) {
        this.schedult_Date = schedult_Date;
    }

    public int getAppointment_no() {
        return appointment_no;
    }

    public void setAppointment_no(int appointment_no) {
        this.appointment_no = appointment_no;
    }

    public int getRemind_no() {
        return remind_no;
    }

    public void setRemind_no(int remind_no) {
        this.remind_no = remind_no;
    }

    /**
     * Both int fields default to 0, and that 0 then appears in keys, texts and JSON.
     */
    private int appointment_no;            // 掛號號碼
    private int remind_no;            // 提醒順序
}
