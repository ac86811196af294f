/*
 * Downloads the clinic hour booking list on a background AsyncTask, parses it into
 * clinicRegisterList and records the latest date it finds. The constructor casts the context to
 * GetInternetDataCallBack and starts the download at once, so the context must implement that
 * interface. Once a download has succeeded, later calls to startToGetRegisterData skip the network
 * and only repeat the finish message. The decompressed response text is also stored under the
 * "booking" key in shared preferences.
 */
package com.dradetor.mobile.register.libary.shutien;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.CommonFunction;
import com.dradetor.mobile.register.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.libary.data.ClinichRegisterItem;
import com.dradetor.mobile.register.libary.network.NetworkHelper;
import com.dradetor.mobile.register.libary.network.TaskParams;
import com.dradetor.mobile.register.libary.network.TaskReturn;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShutienGetRegisterClinicHourTable {
    /**
     * Handle to the most recent download task; startToGetRegisterData overwrites it each time it
     * starts a new one.
     */
    public AsyncTask<Void, Void, Void> getRegisterClinicTable;
    private Context context;

    /**
     * Latest date seen, encoded as year*10000 + month*100 + day, and reset to 0 before each parse;
     * year, month and day hold the parts of that same date.
     */
    private int maxDate;
    private int year;
    private int month;
    private int day;

    /**
     * Set true only after a successful parse and never reset in this class, so from then on
     * requests get the cached reply.
     */
    private boolean isGetInternetData;
    private ArrayList<ClinichRegisterItem> clinicRegisterList;
    GetInternetDataCallBack parentFunction;

    public ShutienGetRegisterClinicHourTable(Context context) {
        this.context = context;
        this.setGetInternetData(false);
        // Throws ClassCastException if the context does not implement GetInternetDataCallBack; the
        // list is created before the task starts because the task clears and fills it.
        parentFunction = (GetInternetDataCallBack) context;
        clinicRegisterList = new ArrayList<>();
        startToGetRegisterData();
    }

    public AsyncTask<Void, Void, Void> getGetRegisterClinicTable() {
        return getRegisterClinicTable;
    }

    public void setGetRegisterClinicTable(AsyncTask<Void, Void, Void> getRegisterClinicTable) {
        this.getRegisterClinicTable = getRegisterClinicTable;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public int getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(int maxDate) {
        this.maxDate = maxDate;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public ArrayList<ClinichRegisterItem> getClinicRegisterList() {
        return clinicRegisterList;
    }

    public void setClinicRegisterList(ArrayList<ClinichRegisterItem> clinicRegisterList) {
        this.clinicRegisterList = clinicRegisterList;
    }

    public GetInternetDataCallBack getParentFunction() {
        return parentFunction;
    }

    public void setParentFunction(GetInternetDataCallBack parentFunction) {
        this.parentFunction = parentFunction;
    }

    /**
     * With data already loaded, the callback fires at once on the caller's thread; otherwise a
     * task starts and the callback comes later from its worker thread, and only if the request
     * succeeds.
     */
    public void startToGetRegisterData() {
        if (isGetInternetData) {
            parentFunction.getMessageFromSubClass(CommandPool.isGetRegisterClinicList_Finish);
        } else {
            getRegisterClinicTable = new GetRegisterClinicTable().execute();
        }
    }

    private class GetRegisterClinicTable extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            TaskParams tp = new TaskParams();
            tp.setUrlString("http://clinic-register.example/registerserver/showClinicHourBookingListV2");
            tp.setTag(101);

            try {
                TaskReturn tr = NetworkHelper.get(tp);
                // A non-200 code or a caught exception ends the task with no callback, and
                // isGetInternetData stays false.
                if (tr.getResponseCode() == 200) {
                    String content;
                    // The response body is compressed; decompress yields JSON text, an array
                    // holding one object per clinic hour.
                    content = CommonFunction.decompress(tr.getResponseMessage());

                    JSONTokener jt = new JSONTokener(content);
                    JSONArray ja = new JSONArray(jt);
                    // The list is cleared only after the whole array has parsed, so invalid JSON
                    // keeps the old list; a bad field in a later element still leaves the list
                    // partly filled.
                    clinicRegisterList.clear();
                    maxDate = 0;
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject j = ja.getJSONObject(i);
                        ClinichRegisterItem cri = new ClinichRegisterItem();
                        cri.sYear = j.getInt("year");
                        cri.sMonth = j.getInt("month");
                        cri.sDay = j.getInt("day");
                        cri.sWeek = j.getInt("weekday");
                        cri.sVIST = j.getInt("times");
                        cri.sDept = j.getInt("deptID");
                        cri.sRMNO = j.getInt("room");
                        cri.sDEPTNAME = j.getString("deptName");
                        cri.docName = j.getString("doctorName");
                        cri.sDOCT = j.getString("doctorID");
                        // date as yyyymmdd, to track the latest bookable day
                        int date = cri.sYear * 10000 + cri.sMonth * 100 + cri.sDay;
                        // Within one year, month 12 day 1 adds 1201 and month 11 day 30 adds 1130,
                        // so integer order follows calendar order; on a tie the first item keeps
                        // year, month and day.
                        if (maxDate < date) {
                            maxDate = date;
                            year = cri.sYear;
                            month = cri.sMonth;
                            day = cri.sDay;
                        }
                        clinicRegisterList.add(cri);
                    }
                    // commit blocks until the write is done, which happens here on the worker
                    // thread; the stored value is the decompressed JSON, not the compressed body.
                    context.getSharedPreferences("booking", Context.MODE_PRIVATE).edit().putString("booking", content).commit();
                    setGetInternetData(true);
                    // Called from the worker thread, so the receiver gets this message off the UI
                    // thread.
                    parentFunction.getMessageFromSubClass(CommandPool.isGetRegisterClinicList_Finish);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPreExecute() {
        }
    }

    /**
     * Logs at debug level under the simple class name; null messages are skipped.
     */
    public void nslog(String string) {
        if (string != null)
            Log.d(this.getClass().getSimpleName(), string);
    }

    public boolean isGetInternetData() {
        return isGetInternetData;
    }

    public void setGetInternetData(boolean isGetInternetData) {
        this.isGetInternetData = isGetInternetData;
    }
}
