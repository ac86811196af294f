package com.dradetor.mobile.hospital.shutien.Library.data;

/**
 * One clinic's progress: department, doctor and his title and picture, room and the number now
 * seen.
 */
public class RegisterItem {
    private String deptName;
    private String title;
    private String doctorName;
    private String room;
    private int no;
    private String pictureID;

    public String getDeptName() {
        return deptName;
    }

    public String getTitle() {
        return title;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getRoom() {
        return room;
    }

    public int getNo() {
        return no;
    }

    public String getPictureID() {
        return pictureID;
    }
}
