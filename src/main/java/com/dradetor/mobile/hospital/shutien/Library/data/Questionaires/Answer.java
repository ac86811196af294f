package com.dradetor.mobile.hospital.shutien.Library.data.Questionaires;

/**
 * A range of totals, min to max inclusive, and the text shown for a total in it.
 */
public class Answer {
    private int min;
    private int max;
    private String command;

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public String getCommand() {
        return command;
    }
}
