/*
 * Fetches the current unit's registration items from a remote service on a background thread,
 * decompresses the response and parses its JSON into a list held by this object. startToGetData
 * stores the context and callback, then queues getRegister on a single-thread executor. The
 * callback receives the HTTP status code, or -1 when an exception is thrown. Callers read the
 * parsed data through getList after a 200 result. The list is replaced only on success, so a
 * failed fetch leaves the previous list in place.
 */
package com.dradetor.mobile.hospital.shutien.Library.subFunction;

import android.content.Context;

import com.dradetor.mobile.register.libary.network.NetworkHelper;
import com.dradetor.mobile.hospital.shutien.Library.Common.ZipUtils;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.Library.data.RegisterItem;
import com.dradetor.mobile.register.libary.network.TaskParams;
import com.dradetor.mobile.register.libary.network.TaskReturn;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 取得看診中資訊
public class GetRegister {
    public interface Callback {
        void getSyncFlag(int code, String message);
    }

    private Callback callback;
    private Context context;
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Kept non-null: the constructor sets it, and a null parse result is replaced with an empty
     * list.
     */
    private ArrayList<RegisterItem> list;

    public GetRegister() {
        list = new ArrayList<RegisterItem>();
    }

    public void startToGetData(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                getRegister();
            }
        };
        singleThreadExecutor.execute(task);
    }

    private void getRegister() {
        Gson gson = new Gson();
        String dataString = "";

        // The unit name from the shared Databall is appended as the last path segment.
        String targetUrl = "https://registry-service.example/v2/showregister/" + Databall.Share().getUnitName();
        TaskParams task = new TaskParams();
        task.setUrlString(targetUrl);
        task.setTag(101);
        TaskReturn taskReturn;

        try {
            taskReturn = NetworkHelper.get(task);
            if (taskReturn.getResponseCode() == 200) {
                // The response body is compressed, and decompressing it yields the JSON text.
                dataString = ZipUtils.decompress(taskReturn.getResponseMessage());
                Databall.Share().nslog(dataString);

                // The TypeToken subclass keeps the generic element type that erasure would drop,
                // so Gson builds RegisterItem objects.
                Type listType = new TypeToken<ArrayList<RegisterItem>>() {
                }.getType();
                this.list = gson.fromJson(dataString, listType);
                // Gson can return null, for example for empty input, so this falls back to an
                // empty list.
                if (this.list == null) {
                    this.list = new ArrayList<RegisterItem>();
                }
                callback.getSyncFlag(taskReturn.getResponseCode(), "");
            } else {
                // A response of 404, for example, gives the message ending "Code = 404", and the
                // list keeps its earlier contents.
                callback.getSyncFlag(taskReturn.getResponseCode(), "發生未預期的網路問題，Code = " + String.valueOf(taskReturn.getResponseCode()));
            }
        } catch (Exception e) {
            Databall.Share().nslog(e.getMessage());
            // -1 separates an exception from any real HTTP status code.
            callback.getSyncFlag(-1, e.getMessage());
        }
    }

    public Callback getCallback() {
        return callback;
    }

    /**
     * A queued fetch reads this field when it reports, so replacing it redirects the result of a
     * pending request.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public ArrayList<RegisterItem> getList() {
        return list;
    }

}
