/*
 * Holds one registration slot: time slot, status, number, title and department ids, room, doctor
 * and department name. Three text or parcel paths fill it. The String constructor reads one comma
 * layout, with the room first and a 1-based time slot. pares reads the eleven-field layout that
 * toString writes. The Parcel path mirrors writeToParcel. The two text layouts differ, so text
 * from toString must go back through pares, not the constructor.
 */
package com.dradetor.mobile.register.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class RegisterItem implements Parcelable {
    private int time;
    private int status;
    private int no;
    private int titleID;
    private int deptID;
    private int roomID;
    private String room;
    private String doctor;    
    private String title;
    private String doctorIDString;
    private String deptName;

    /**
     * Returns 1 when the left room number is smaller and 0 otherwise, never a negative value. The
     * receiver itself is not used. Arguments that are not RegisterItem throw ClassCastException.
     */
    public int compare(Object arg0, Object arg1) {
        RegisterItem itemLeft = (RegisterItem) arg0;
        RegisterItem itemRight = (RegisterItem) arg1;
        if (itemLeft.roomID < itemRight.roomID) {
            return 1;
        }
        return 0;
    }

    public RegisterItem() {}

    /**
     * Field 0 is stored both as room text and as a parsed int, so it must be numeric. status is
     * always set to 2. With more than four fields, indices 4, 5, 7, 8 and 9 are read, and indices
     * 3 and 6 are skipped. The time slot is stored zero-based: a field value of 1 becomes 0, which
     * getTimeString shows as morning.
     */
    public RegisterItem(String registerInfo) {
        String str[] = registerInfo.split(",");
        no = Integer.parseInt(str[1]);
        status = 2;
        room = str[0];
        roomID = Integer.parseInt(str[0]);
        deptName = str[2];
       
        // With four or fewer fields, time stays 0 and doctor, title and doctorIDString stay null.
        // Five to nine fields throw ArrayIndexOutOfBoundsException.
        if(str.length>4){
            title = str[9];
            doctorIDString = str[8];
            doctor = str[7];
            deptID = Integer.parseInt(str[4]);
            time = Integer.parseInt(str[5]) - 1;
        }
    }

    /**
     * Index 0, 1 or 2 gives morning, afternoon or evening. Any other time throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getTimeString() {
        String timeList[] = { "上午", "下午", "晚上" };
        return timeList[time];
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public int getTitleID() {
        return titleID;
    }

    public void setTitleID(int titleID) {
        this.titleID = titleID;
    }

    public int getDeptID() {
        return deptID;
    }

    public void setDeptID(int deptID) {
        this.deptID = deptID;
    }

    public int getRoomID() {
        return roomID;
    }

    public void setRoomID(int roomID) {
        this.roomID = roomID;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getDoctorIDString() {
        return doctorIDString;
    }

    public void setDoctorIDString(String doctorIDString) {
        this.doctorIDString = doctorIDString;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    /**
     * Overwrites all eleven fields of this object in toString's order and returns this for
     * chaining. Unlike the constructor, time is taken as stored, already zero-based. An empty
     * trailing deptName is dropped by split, which leaves ten fields and throws.
     */
    public RegisterItem pares(String registerInfo) {
        String str[] = registerInfo.split(",");
        time = Integer.parseInt(str[0]);
        status = Integer.parseInt(str[1]);
        no = Integer.parseInt(str[2]);
        titleID = Integer.parseInt(str[3]);
        deptID = Integer.parseInt(str[4]);
        roomID = Integer.parseInt(str[5]);
        room = (str[6]);
        doctor = (str[7]);
        title = (str[8]);
        doctorIDString = (str[9]);
        deptName = (str[10]);
        return this;
    }

    /**
     * The layout matches pares, not the String constructor. Null strings are written as the text
     * "null".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(time).append(",");
        sb.append(status).append(",");
        sb.append(no).append(",");
        sb.append(titleID).append(",");
        sb.append(deptID).append(",");
        sb.append(roomID).append(",");
        sb.append(room).append(",");
        sb.append(doctor).append(",");
        sb.append(title).append(",");
        sb.append(doctorIDString).append(",");
        sb.append(deptName);
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in the same order as the private Parcel constructor reads. All eleven fields are
     * carried.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(time);
        dest.writeInt(status);
        dest.writeInt(no);
        dest.writeInt(titleID);
        dest.writeInt(deptID);
        dest.writeInt(roomID);
        dest.writeString(room);
        dest.writeString(doctor);
        dest.writeString(title);
        dest.writeString(doctorIDString);
        dest.writeString(deptName);
    }

    /**
     * Private, so Parcel input reaches it only through CREATOR.
     */
    private RegisterItem(Parcel source) {
        time = source.readInt();
        status = source.readInt();
        no = source.readInt();
        titleID = source.readInt();
        deptID = source.readInt();
        roomID = source.readInt();
        room = source.readString();
        doctor = source.readString();
        title = source.readString();
        doctorIDString = source.readString();
        deptName = source.readString();

    }

    public static final Parcelable.Creator<RegisterItem> CREATOR = new Creator<RegisterItem>() {
        @Override
        public RegisterItem[] newArray(int size) {
            return new RegisterItem[size];
        }

        @Override
        public RegisterItem createFromParcel(Parcel source) {
            return new RegisterItem(source);
        }
    };

    /**
     * Returns the same shared CREATOR instance.
     */
    public static Creator<RegisterItem> getCreator() {
        return CREATOR;
    }
}
