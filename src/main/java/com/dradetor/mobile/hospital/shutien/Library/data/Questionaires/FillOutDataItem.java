package com.dradetor.mobile.hospital.shutien.Library.data.Questionaires;

/**
 * One filling-out of a questionnaire; its date is shown as it is given.
 */
public class FillOutDataItem {
    private String date;

    public String toShowDate() {
        return date;
    }
}
