/*
 * Plain holder for a doctor's name, id text, department name, department number and an integer
 * title code. Values pass through the constructor and setters unchanged, with no checks or
 * conversion.
 */
package com.dradetor.mobile.register.libary.data;

public class DoctorListDetail {
    private String name;
    private String dID;
    private String department;
    private int deptID;
    /**
     * Package-private with no modifier, so code in this package can read and write it without the
     * accessors.
     */
    int title;
    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    /**
     * mDeptID is stored through setDeptID, which only assigns the field.
     */
    public DoctorListDetail(String name, String dID, String department,int title,int mDeptID) {
        this.name = name;
        this.dID = dID;
        this.department = department;
        this.title = title;
        setDeptID(mDeptID);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setdID(String dID) {
        this.dID = dID;
    }

    public String getdID() {
        return dID;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDepartment() {
        return department;
    }

    public void setDeptID(int deptID) {
        this.deptID = deptID;
    }

    public int getDeptID() {
        return deptID;
    }

}
