/*
 * Fetches the doctor rest list as plain text on a background AsyncTask, turns each line into a
 * ClinichRestHourList, then publishes the whole list and notifies the context. The constructor
 * casts the context to GetInternetDataCallBack and starts the fetch at once. Unlike the clinic
 * hour table, every call to startToGetRestData downloads again, with no cached shortcut.
 */
package com.dradetor.mobile.register.libary.shutien;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.libary.data.ClinichRestHourList;
import com.dradetor.mobile.register.libary.network.NetworkHelper;
import com.dradetor.mobile.register.libary.network.TaskParams;
import com.dradetor.mobile.register.libary.network.TaskReturn;

import java.util.ArrayList;

public class ShutienGetRestTable {
    private Context context;
    public AsyncTask<Void, Void, Void> getRestTable;
    private boolean isGetInternetData;
    /**
     * Starts empty and is replaced by a fully built list after each successful download, so this
     * field never holds a half-filled list.
     */
    private ArrayList<ClinichRestHourList> clinicRest = new ArrayList<>();
    GetInternetDataCallBack parentFunction;

    public ShutienGetRestTable(Context context) {
        this.setContext(context);
        this.setGetInternetData(false);
        parentFunction = (GetInternetDataCallBack) context;
        startToGetRestData();
    }

    public void startToGetRestData() {
        // Each call starts a new task and overwrites the handle; an earlier task that is still
        // running is not cancelled.
        getRestTable = new GetRestTable().execute();
    }

    public class GetRestTable extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            TaskParams tp = new TaskParams();
            tp.setUrlString("http://clinic-register.example/registerserver/showClinicRestList");
            tp.setTag(101);
            try {
                TaskReturn tr = NetworkHelper.get(tp);
                if (tr.getResponseCode() == 200) {
                    // Built locally and assigned to the field only after every line has been
                    // handled.
                    ArrayList<ClinichRestHourList> clinicRest = new ArrayList<>();
                    // one entry per line: doctor#date#department
                    String[] strings = tr.getResponseMessage().split("\n");
                    // String.split drops trailing empty strings, so a final newline adds no entry,
                    // while an empty line in the middle gives one field and is skipped by the
                    // catch below.
                    for (int i = 0; i < strings.length; i++) {
                        try {
                            // For "A#B#C", str[0] is the doctor name, str[1] the date and str[2]
                            // the department; fewer than three fields throws
                            // ArrayIndexOutOfBoundsException, which is logged and the line
                            // skipped, and extra fields are ignored.
                            String[] str = strings[i].split("#");

                            ClinichRestHourList c = new ClinichRestHourList();
                            c.setDate(str[1]);
                            c.setRestDocName(str[0]);
                            c.setDeptName(str[2]);
                            clinicRest.add(c);
                        } catch (Exception ex) {
                            nslog(ex.getMessage());
                        }
                    }

                    // The flag is set before the callback so the receiver already sees it as true;
                    // the callback runs on the worker thread.
                    setGetInternetData(true);
                    clinicRest.trimToSize();
                    ShutienGetRestTable.this.clinicRest = clinicRest;
                    parentFunction.getMessageFromSubClass(CommandPool.isGetClinicHourRestListDataReturn_Finsh);
                }
            } catch (Exception ex) {
                // Network and other failures are only logged; no callback is sent and the previous
                // list stays in place.
                nslog(ex.getMessage());
            }
            return null;
        }

        @Override
        public void onPreExecute() {
        }
    }

    /**
     * Logs at debug level under the simple class name, skipping null messages such as exceptions
     * without one.
     */
    public void nslog(String string) {
        if (string != null)
            Log.d(this.getClass().getSimpleName(), string);
    }

    public void setGetInternetData(boolean isGetInternetData) {
        this.isGetInternetData = isGetInternetData;
    }

    public boolean isGetInternetData() {
        return isGetInternetData;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setClinicRest(ArrayList<ClinichRestHourList> clinicRest) {
        this.clinicRest = clinicRest;
    }

    public ArrayList<ClinichRestHourList> getClinicRest() {
        return clinicRest;
    }
}
