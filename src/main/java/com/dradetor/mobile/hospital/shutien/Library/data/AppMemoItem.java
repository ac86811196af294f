/*
 * Carries a set of memo and message strings, a map list and a team list, and regroups the team
 * list by department. prepareTeam fills teamMap and teamDeptList from teamlist, and getTeamMap,
 * getTeamDeptList and setTeamList read that state, so prepareTeam has to run first: before it the
 * two getters return null and setTeamList throws NullPointerException. setTeamList then narrows
 * teamlist to one department's members.
 */
package com.dradetor.mobile.hospital.shutien.Library.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppMemoItem {
    private String bookingmemo;
    private String registerOn;
    private String registerOff;
    private String timetable;
    private String phone;
    private String startupMessage;
    private String bookingMessage;
    private String medicine;
    private String fan;
    private String reportMemo;
    private ArrayList<TeamItem> teamlist;
    private String baby;
    private List<MapItem> map;
    private String[] teamDeptList;

    /**
     * Department name to the members of that department, in teamlist order; null until prepareTeam
     * runs.
     */
    private HashMap<String,ArrayList<TeamItem>> teamMap;

    /**
     * Single pass over teamlist, which must be non-null. A department's list is created the first
     * time its name appears, and the name joins the department array at that moment, so names keep
     * first-seen order without repeats. Example: items in departments A, B, A give teamMap {A:
     * [1st, 3rd], B: [2nd]} and teamDeptList [A, B].
     */
    public void prepareTeam(){
        teamMap = new HashMap<>();
        ArrayList<String> arrDeptList =new ArrayList<>();
        for (TeamItem item : teamlist){
            ArrayList<TeamItem> sublist = teamMap.get(item.getDeptName());
            if (sublist==null){
                sublist =new ArrayList<>();
                arrDeptList.add(item.getDeptName());
            }
            sublist.add(item);
            teamMap.put(item.getDeptName(),sublist);
        }
        teamDeptList =arrDeptList.stream().toArray(String[]::new);
    }


    public String getRegisterOff() {
        return registerOff;
    }

    public void setRegisterOff(String registerOff) {
        this.registerOff = registerOff;
    }

    public String getRegisterOn() {
        return registerOn;
    }

    public void setRegisterOn(String registerOn) {
        this.registerOn = registerOn;
    }

    public String getTimetable() {
        return timetable;
    }

    public void setTimetable(String timetable) {
        this.timetable = timetable;
    }

    public String getBookingmemo() {
        return bookingmemo;
    }

    public void setBookingmemo(String bookingmemo) {
        this.bookingmemo = bookingmemo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStartupMessage() {
        return startupMessage;
    }

    /** The note shown above the lab results and examination reports. */
    public String getReportMemo() {
        return reportMemo;
    }

    public void setStartupMessage(String startupMessage) {
        this.startupMessage = startupMessage;
    }

    public String getBookingMessage() {
        return bookingMessage;
    }

    public void setBookingMessage(String bookingMessage) {
        this.bookingMessage = bookingMessage;
    }

    public String getMedicine() {
        return medicine;
    }

    public void setMedicine(String medicine) {
        this.medicine = medicine;
    }

    public String getFans() {
        return fan;
    }

    public void setFans(String fans) {
        this.fan = fans;
    }

    public ArrayList<TeamItem> getTeamlist() {
        return teamlist;
    }

    public List<MapItem> getMap() {
        return map;
    }

    public HashMap<String, ArrayList<TeamItem>> getTeamMap() {
        return teamMap;
    }

    public String[] getTeamDeptList() {
        return teamDeptList;
    }

    /**
     * Replaces teamlist with the list stored in teamMap, so a later prepareTeam groups only that
     * department; an unknown name sets teamlist to null.
     */
    public void setTeamList(String deptName) {
        teamlist = teamMap.get(deptName);
    }
}
