package com.dradetor.mobile.hospital.shutien.Library.data;

/**
 * A titled link of a news or health education list, with its date.
 */
public class UrlItem {
    private String title;
    private String date;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getUrl() {
        return url;
    }
}
