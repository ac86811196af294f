/*
 * A plain holder of one news message's number, text, action, date and time, each filled through
 * its own setter.
 */
package com.dradetor.mobile.hospital.shutien.Library.data;

/**
 * One push news message of a member, as the member server lists it at login.
 */
public class UserItemNews {
    /**
     * An int, so it is 0 until setNo is called.
     */
    private int no;
    private String message;
    private String action;
    private String date;
    private String time;

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
