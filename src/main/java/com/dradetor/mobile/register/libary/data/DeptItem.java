package com.dradetor.mobile.register.libary.data;

/**
 * A department of the older version's team list: its ID and name.
 */
public class DeptItem {
    private int deptID;
    private String deptName;

    public DeptItem(int deptID, String deptName) {
        this.deptID = deptID;
        this.deptName = deptName;
    }

    public int getDeptID() {
        return deptID;
    }

    public String getDeptName() {
        return deptName;
    }
}
