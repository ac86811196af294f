/*
 * Holds one doctor's fields as read from the data, plus two screen flags that start false. The
 * data fields are only read here; the flags are the only part that can change.
 */
package com.dradetor.mobile.hospital.shutien.Library.data;

/**
 * A doctor of the memo's team list; the two flags say whether his experience or his speciality
 * is open on screen.
 */
public class TeamItem {
    private String deptName;
    private String title;
    private String name;
    private String pictureID;
    private String experience;
    private String speciality;
    /**
     * Transient, so both flags are left out of serialized forms and are false on every freshly
     * built item, meaning both sections start closed.
     */
    private transient boolean experienceOpen, specialityOpen;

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

    public boolean isExperienceOpen() {
        return experienceOpen;
    }

    public void setExperienceOpen(boolean experienceOpen) {
        this.experienceOpen = experienceOpen;
    }

    public boolean isSpecialityOpen() {
        return specialityOpen;
    }

    public void setSpecialityOpen(boolean specialityOpen) {
        this.specialityOpen = specialityOpen;
    }
}
