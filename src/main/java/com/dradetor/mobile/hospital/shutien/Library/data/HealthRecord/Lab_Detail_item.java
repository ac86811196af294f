/*
 * Gson-bound record of one lab value, with every field read from an uppercase JSON key named in
 * its annotation and kept as a raw String, including the date and the abnormal flags.
 */
package com.dradetor.mobile.hospital.shutien.Library.data.HealthRecord;

import com.google.gson.annotations.SerializedName;

public class Lab_Detail_item {
    /**
     * Gson matches on the annotation string, not the field name, so the field can be renamed
     * freely but the key must match the payload; a missing key leaves the field null.
     */
    @SerializedName("DATA_SOURCE")
    private String dataSource;

    @SerializedName("SPECIMEN_DATE")
    private String specimenDate;

    @SerializedName("VALUE")
    private String value;

    @SerializedName("ABNORMAL")
    private String abnormal;

    @SerializedName("ABNORMAL_CODE")
    private String abnormalCode;

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getSpecimenDate() {
        return specimenDate;
    }

    public void setSpecimenDate(String specimenDate) {
        this.specimenDate = specimenDate;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getAbnormal() {
        return abnormal;
    }

    public void setAbnormal(String abnormal) {
        this.abnormal = abnormal;
    }

    public String getAbnormalCode() {
        return abnormalCode;
    }

    public void setAbnormalCode(String abnormalCode) {
        this.abnormalCode = abnormalCode;
    }
}
