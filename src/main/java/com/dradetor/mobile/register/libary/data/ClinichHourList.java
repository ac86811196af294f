/*
 * Holds one clinic schedule entry: department, doctor, room, weekday, time slot and display names.
 * It can be written to a Parcel and read back, and toString joins the fields with commas. The
 * Parcel order places roomNO after dayTime rather than in declaration order; writeToParcel and the
 * private constructor follow that same order.
 */
package com.dradetor.mobile.register.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ClinichHourList implements Parcelable {
    private int deptNo;//科別代號
    private String docID;//醫生代號
    private int roomNO;//診間
    private int weekDay;//星期
    private int dayTime;//時段
    private String docName;//醫師姓名
    private String deptName;//科別名稱

    public ClinichHourList() {
    }

    /**
     * Reads by position in the order writeToParcel writes: deptNo, docID, weekDay, dayTime,
     * roomNO, docName, deptName. Changing one side alone would shift every later field.
     */
    private ClinichHourList(Parcel p) {
        deptNo = p.readInt();
        docID = p.readString();
        weekDay = p.readInt();
        dayTime = p.readInt();
        roomNO = p.readInt();
        docName = p.readString();
        deptName = p.readString();
    }

    public void setDeptNo(int deptNo) {
        this.deptNo = deptNo;
    }

    public int getDeptNo() {
        return this.deptNo;
    }

    public void setDocID(String docID) {
        this.docID = docID;
    }

    public String getDocID() {
        return this.docID;
    }

    public void setWeekDay(int weekDay) {
        this.weekDay = weekDay;
    }

    public int getWeekDay() {
        return this.weekDay;
    }

    public void setDayTime(int dayTime) {
        this.dayTime = dayTime;
    }

    public int getDayTime() {
        return this.dayTime;
    }

    public void setRoomNO(int roomNO) {
        this.roomNO = roomNO;
    }

    public int getRoomNO() {
        return this.roomNO;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getDocName() {
        return this.docName;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Uses the same order as the Parcel layout, e.g. "5,D1,2,1,12,name,dept". Null names appear as
     * "null", and a comma inside a name adds an extra field when the result is split.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(deptNo).append(",");
        stringBuilder.append(docID).append(",");
        stringBuilder.append(weekDay).append(",");
        stringBuilder.append(dayTime).append(",");
        stringBuilder.append(roomNO).append(",");
        stringBuilder.append(docName).append(",");
        stringBuilder.append(deptName);
        return stringBuilder.toString();
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deptNo);
        dest.writeString(docID);
        dest.writeInt(weekDay);
        dest.writeInt(dayTime);
        dest.writeInt(roomNO);
        dest.writeString(docName);
        dest.writeString(deptName);
    }

    /**
     * Used by Parcel and Bundle readers to rebuild single entries and arrays of entries.
     */
    public final static Creator<ClinichHourList> CREATOR = new Creator<ClinichHourList>() {
        @Override
        public ClinichHourList createFromParcel(Parcel source) {
            return new ClinichHourList(source);
        }

        @Override
        public ClinichHourList[] newArray(int size) {
            return new ClinichHourList[size];
        }
    };
}
