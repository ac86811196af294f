/*
 * Groups what a schedule response holds: Schedule_Day entries under two levels of string keys, the
 * department list, and per-department web registration and time-off notes. All are plain fields,
 * set and returned as the same references.
 */
package com.dradetor.mobile.hospital.shutien.Library.data;

import java.util.ArrayList;
import java.util.HashMap;

public class ScheduleData {
    /**
     * An outer and an inner String key lead to a Schedule_Day; this class never builds or checks
     * the keys.
     */
    private HashMap<String,HashMap<String,Schedule_Day>> schedule;
    private ArrayList<DeptItem> dept;
    private HashMap<String,String> webRegNote;
    private HashMap<String,String> offNote;
    public HashMap<String,HashMap<String,Schedule_Day>>  getSchedule() {
        return schedule;
    }

    public void setSchedule( HashMap<String,HashMap<String,Schedule_Day>>  schedule) {
        this.schedule = schedule;
    }

    public ArrayList<DeptItem> getDept() {
        return dept;
    }

    public void setDept(ArrayList<DeptItem> dept) {
        this.dept = dept;
    }

    public HashMap<String, String> getWebRegNote() {
        return webRegNote;
    }

    public void setWebRegNote(HashMap<String, String> webRegNote) {
        this.webRegNote = webRegNote;
    }

    public HashMap<String, String> getOffNote() {
        return offNote;
    }

    /**
     * Returns null when the department has no note. This throws if offNote itself was never filled.
     */
    public String getOffNote(String deptName) {
        return offNote.get(deptName);
    }
}
