package com.dradetor.mobile.hospital.shutien.Library.data.Questionaires;

/**
 * One choice of a question: its 1-based index, the caption shown and the value a total adds.
 */
public class Option {
    private int index;
    private String caption;
    private int value;

    public int getIndex() {
        return index;
    }

    public String getCaption() {
        return caption;
    }

    public int getValue() {
        return value;
    }
}
