/*
 * Gson-bound report result holding item, conclusion, doctor, date and source as raw Strings under
 * uppercase JSON keys, plus one boolean that has no annotated key.
 */
package com.dradetor.mobile.hospital.shutien.Library.data.HealthRecord;

import com.google.gson.annotations.SerializedName;

public class Report_Result_Item {

    /**
     * Each annotation string must match the payload key exactly; an absent key leaves its field
     * null, and no date or number parsing happens here.
     */
    @SerializedName("ITEM_NO") private String itemNo;
    @SerializedName("ITEM_NAME") private String itemName;
    @SerializedName("CONCLUSION") private String conclusion;
    @SerializedName("REPORT_DOC") private String reportDoc;
    @SerializedName("REPORT_DATE") private String reportDate;
    @SerializedName("REPORT_DOC_NAME") private String reportDocName;

    @SerializedName("DATA_SOURCE") private String dataSource;

    private boolean isExtent;

    public String getReportDoc() {
        return reportDoc;
    }

    public void setReportDoc(String reportDoc) {
        this.reportDoc = reportDoc;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getItemNo() {
        return itemNo;
    }

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    public String getConclusion() {
        return conclusion;
    }

    public void setConclusion(String conclusion) {
        this.conclusion = conclusion;
    }

    public String getReportDocName() {
        return reportDocName;
    }

    public void setReportDocName(String reportDocName) {
        this.reportDocName = reportDocName;
    }

    /**
     * The getter and setter drop the "is" prefix of the field name, so the pair reads as
     * isExtent() and setExtent(boolean).
     */
    public boolean isExtent() {
        return isExtent;
    }

    public void setExtent(boolean extent) {
        isExtent = extent;
    }
}
