package com.dradetor.mobile.hospital.shutien.Library.data;

/**
 * A doctor of the memo's team list. p1 and p2 say whether his experience or his speciality is
 * open on screen.
 */
public class TeamItem {
    private String deptName;
    private String title;
    private String name;
    private String pictureID;
    private String experience;
    private String speciality;
    private transient boolean p1, p2;

    public String getDeptName() {
        return deptName;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getPictureID() {
        return pictureID;
    }

    public String getExperience() {
        return experience;
    }

    public String getSpeciality() {
        return speciality;
    }

    public boolean isP1() {
        return p1;
    }

    public void setP1(boolean p1) {
        this.p1 = p1;
    }

    public boolean isP2() {
        return p2;
    }

    public void setP2(boolean p2) {
        this.p2 = p2;
    }
}
