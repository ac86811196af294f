/*
 * Describes a doctor's time off: a note, the doctor's name and code, and start and end dates and
 * times. The static fromJson and toJson convert whole lists with Gson, which matches JSON keys to
 * the upper-case field names exactly.
 */
package com.dradetor.mobile.hospital.shutien.Library.data;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class RestNote {

    private String OFF_NOTE;
    private String DOC_NAME;
    private String START_TIME;
    private String END_TIME;
    private String END_DATE;
    private String START_DATE;
    private String DOC_CODE;

    /**
     * The parameter order puts END_DATE before START_DATE, unlike the field declarations, so
     * positional callers must follow it.
     */
    public RestNote(String OFF_NOTE, String DOC_NAME, String START_TIME, String END_TIME, String END_DATE, String START_DATE, String DOC_CODE) {
        this.OFF_NOTE = OFF_NOTE;
        this.DOC_NAME = DOC_NAME;
        this.START_TIME = START_TIME;
        this.END_TIME = END_TIME;
        this.END_DATE = END_DATE;
        this.START_DATE = START_DATE;
        this.DOC_CODE = DOC_CODE;
    }

    public String getOFF_NOTE() {
        return OFF_NOTE;
    }

    public void setOFF_NOTE(String OFF_NOTE) {
        this.OFF_NOTE = OFF_NOTE;
    }

    public String getDOC_NAME() {
        return DOC_NAME;
    }

    public void setDOC_NAME(String DOC_NAME) {
        this.DOC_NAME = DOC_NAME;
    }

    public String getSTART_TIME() {
        return START_TIME;
    }

    public void setSTART_TIME(String START_TIME) {
        this.START_TIME = START_TIME;
    }

    public String getEND_TIME() {
        return END_TIME;
    }

    public void setEND_TIME(String END_TIME) {
        this.END_TIME = END_TIME;
    }

    public String getEND_DATE() {
        return END_DATE;
    }

    public void setEND_DATE(String END_DATE) {
        this.END_DATE = END_DATE;
    }

    public String getSTART_DATE() {
        return START_DATE;
    }

    public void setSTART_DATE(String START_DATE) {
        this.START_DATE = START_DATE;
    }

    public String getDOC_CODE() {
        return DOC_CODE;
    }

    public void setDOC_CODE(String DOC_CODE) {
        this.DOC_CODE = DOC_CODE;
    }

    /**
     * The TypeToken keeps the element type, so Gson builds RestNote objects rather than maps;
     * malformed JSON throws JsonSyntaxException.
     */
    public static List<RestNote> fromJson(String json){
        return new Gson().fromJson(json,new TypeToken<List<RestNote>>(){}.getType());
    }

    /**
     * Writes the list with the same field names that fromJson reads back.
     */
    public static String toJson(List<RestNote> list){
        return new Gson().toJson(list);
    }

    @Override
    public String toString() {
        // Doctor name then note, separated by a space; a null part prints as "null".
        return String.format("%s %s",DOC_NAME,OFF_NOTE);
    }
}
