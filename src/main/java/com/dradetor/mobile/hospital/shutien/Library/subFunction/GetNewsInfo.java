/*
 * Downloads the news map for the current unit on a background thread and parses it into a map of
 * UrlItem lists keyed by name, which getList then returns.
 */
package com.dradetor.mobile.hospital.shutien.Library.subFunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.register.libary.network.NetworkHelper;
import com.dradetor.mobile.hospital.shutien.Library.Common.ZipUtils;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.register.libary.network.TaskParams;
import com.dradetor.mobile.register.libary.network.TaskReturn;
import com.dradetor.mobile.hospital.shutien.Library.data.UrlItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetNewsInfo {

    /**
     * Jobs run one at a time, so overlapping refreshes apply in the order they were started.
     */
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    private Context context;

    /**
     * Null until the first successful load.
     */
    private HashMap<String, ArrayList<UrlItem>> list;

    private Callback callback;

    public void startToGetData(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                getClassInfo();
            }
        };
        singleThreadExecutor.execute(task);
    }

    /**
     * Only status 200 counts as success. Any other status, a decompression error or a JSON parse
     * failure leaves the previous map in place and calls back with the status or -1.
     */
    private void getClassInfo() {
        String url = "https://hospital-app.example/v2/shownews/" + Databall.Share().getUnitName();
        TaskParams mTaskParams = new TaskParams();
        mTaskParams.setUrlString(url);
        mTaskParams.setTag(101);
        TaskReturn mTaskReturn;
        try {

            mTaskReturn = NetworkHelper.get(mTaskParams);
            if (mTaskReturn.getResponseCode() == 200) {
                String body = ZipUtils.decompress(mTaskReturn.getResponseMessage());
                Databall.Share().nslog(body);

                Gson gson = new Gson();
                // Gson builds a new map on each load, so callers holding the old one from getList
                // keep the old data.
                list = gson.fromJson(body, new TypeToken<HashMap<String, ArrayList<UrlItem>>>(){}.getType());

                // On success the message is empty, and callers then read the data through getList.
                callback.getDataDidFinish(mTaskReturn.getResponseCode(), "");
            } else {
                callback.getDataDidFinish(mTaskReturn.getResponseCode(), "發生未預期的網路問題，Code = " + String.valueOf(mTaskReturn.getResponseCode()));
            }
        } catch (Exception e) {
            Databall.Share().nslog(e.getLocalizedMessage());
            callback.getDataDidFinish(-1, e.getMessage());
        }
    }


    public interface Callback{
        void getDataDidFinish(int resultCode, String message);
    }

    public void nslog(String text) {
        if (text != null) Log.d(getClass().getSimpleName(), text);
    }

    public HashMap<String, ArrayList<UrlItem>> getList() {
        return list;
    }

}
