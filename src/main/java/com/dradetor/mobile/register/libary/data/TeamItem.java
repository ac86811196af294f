/*
 * A holder filled field by field through its setters. Of its fields, only deptName can be read
 * back through a getter here; the flags start false.
 */
package com.dradetor.mobile.register.libary.data;

/**
 * A doctor of the older memo's team list. haveTitle marks the first of a department.
 */
public class TeamItem {
    private String docName;
    private String docID;
    private String pictureID;
    private String title;
    private String deptName;
    private String experience;
    private String speciality;
    /**
     * Not transient, so all three flags take part in serialization along with the data fields.
     */
    private boolean experienceOpen, specialityOpen, haveTitle;

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public void setDocID(String docID) {
        this.docID = docID;
    }

    public void setPictureID(String pictureID) {
        this.pictureID = pictureID;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public void setExperienceOpen(boolean experienceOpen) {
        this.experienceOpen = experienceOpen;
    }

    public void setSpecialityOpen(boolean specialityOpen) {
        this.specialityOpen = specialityOpen;
    }

    /**
     * Per the class rule, set true only on the first doctor of each department, so a list can draw
     * that department's heading once.
     */
    public void setHaveTitle(boolean haveTitle) {
        this.haveTitle = haveTitle;
    }
}
