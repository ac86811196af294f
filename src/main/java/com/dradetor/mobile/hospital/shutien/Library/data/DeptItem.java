/*
 * Pairs a department name with its department code through plain getters and setters; nothing here
 * checks either value.
 */
package com.dradetor.mobile.hospital.shutien.Library.data;

public class DeptItem {
    private String DEPT_NAME;
    private String DEPT_CODE;

    public String getDEPT_NAME() {
        return DEPT_NAME;
    }

    public void setDEPT_NAME(String DEPT_NAME) {
        this.DEPT_NAME = DEPT_NAME;
    }

    public String getDEPT_CODE() {
        return DEPT_CODE;
    }

    public void setDEPT_CODE(String DEPT_CODE) {
        this.DEPT_CODE = DEPT_CODE;
    }
}
