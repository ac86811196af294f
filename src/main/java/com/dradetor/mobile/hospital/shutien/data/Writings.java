package com.dradetor.mobile.hospital.shutien.data;

/**
 * One writing of a doctor, "title$url" in the team list; the url part is optional.
 */
public class Writings {
    private String title;
    private String urlString;

    public Writings() {
    }

    public Writings(String titleAndUrl) {
        String[] parts = titleAndUrl.split("\\$");
        title = parts[0];
        if (parts.length > 1) urlString = parts[1];
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }
}
