/*
 * Fetches JSON data from the hospital server for a given key on one background thread and keeps it
 * in memory for later synchronous reads. reloadData caches the decompressed body as raw text in
 * pools, and toQuestionaireTitleList and getQuestionaire parse that text with Gson on each call.
 * reloadNewsData parses the body into a UrlItem list stored in list, which toTitleList,
 * getDataList and getKey read. selectKey is set by reloadData, reloadNewsData and toTitleList, and
 * it decides which list getDataList and getKey read, so the most recent of those calls wins.
 * uploadData gzips a questionnaire payload, posts it and reports the parsed reply, and every
 * callback runs on the executor thread, not the caller's.
 */
package com.dradetor.mobile.hospital.shutien.Library.subFunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.register.libary.network.NetworkHelper;
import com.dradetor.mobile.hospital.shutien.Library.Common.Constant;
import com.dradetor.mobile.hospital.shutien.Library.Common.ZipUtils;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.Library.data.FHCReturnItem;
import com.dradetor.mobile.hospital.shutien.Library.data.Questionaires.ContentDataItem;
import com.dradetor.mobile.hospital.shutien.Library.data.Questionaires.TitleDataItem;
import com.dradetor.mobile.register.libary.network.TaskParams;
import com.dradetor.mobile.register.libary.network.TaskReturn;
import com.dradetor.mobile.hospital.shutien.Library.data.UrlItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class GetDatas {

    /**
     * Jobs of this instance run one at a time in submission order, so two reloads for the same key
     * finish in the order they were started.
     */
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * News lists by key, filled only by reloadNewsDataJob.
     */
    private HashMap<String, ArrayList<UrlItem>> list = new HashMap<>();
    /**
     * Raw decompressed bodies by key, filled only by reloadDataJob and parsed again on every read.
     */
    private HashMap<String, String> pools = new HashMap<>();
    /**
     * Replaced wholesale by each toQuestionaireTitleList call.
     */
    private ArrayList<TitleDataItem> questionaireDataList = new ArrayList<>();
    private Context context;
    private String selectKey;

    public interface UploadCallback {
        void getDataDidFinish(int resultCode, String message, FHCReturnItem returnItem);
    }

    public interface Callback {
        void getDataDidFinish(int resultCode, String message);
    }


    /**
     * If no news list was loaded under selectKey, list.get returns null and this throws
     * NullPointerException, and an index past the list's size throws IndexOutOfBoundsException.
     */
    public String getKey(int i) {return list.get(selectKey).get(i).getUrl(); }

    public ArrayList<UrlItem> getDataList() {return list.get(selectKey); }



    /**
     * context and selectKey change on the caller's thread before the job is queued, so getDataList
     * switches to the new key at once, even before its data arrives.
     */
    public void reloadData(Context context, String key, Callback callback) {
        this.context = context;
        selectKey = key;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                reloadDataJob(key, callback);
            }
        };
        singleThreadExecutor.execute(task);
    }

    public void reloadNewsData(Context context, String key, Callback callback) {
        this.context = context;
        selectKey = key;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                reloadNewsDataJob(key, callback);
            }
        };
        singleThreadExecutor.execute(task);
    }


    public void uploadData(Context context, JSONObject detailData, UploadCallback uploadCallback) {
        this.context = context;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                uploadDataJob(detailData, uploadCallback);
            }
        };
        singleThreadExecutor.execute(task);
    }

    /**
     * Builds {type, key, data}, where key is the current time in whole seconds: 1,700,000,000,999
     * ms gives 1700000000.
     */
    public void uploadDataJob(JSONObject detailData, UploadCallback uploadCallback){

        JSONObject uploadData = new JSONObject();
        try {
            long key = new Date().getTime() / 1000;

            uploadData.put("type", "questionaire_add");
            uploadData.put("key", key);
            uploadData.put("data",detailData);

            String body = ZipUtils.gzip(uploadData.toString());

            String url = "https://hospital-app.example/v2/fromAPP/" + Databall.Share().getUnitName();
            // The postFHC reply is split on newlines: the first line is parsed as the HTTP status
            // and the last as the gzipped body. Both the body decoding and FHCReturnItem run
            // before the status check, so an unreadable body on an error status ends in the catch
            // with -1.
            String[] lines = NetworkHelper.postFHC(url,body).split("\n");
            body = ZipUtils.gunzip(lines[lines.length - 1]);

            FHCReturnItem returnItem = new FHCReturnItem(body);

            int responseCode = Integer.parseInt(lines[0]);
            // On any 2xx status the result code is the server's isValid field parsed as an int,
            // and the message is its desc field.
            if ( responseCode >= 200 && responseCode < 300) {
                uploadCallback.getDataDidFinish(Integer.parseInt(returnItem.getData().getString("isValid")), returnItem.getData().getString("desc"), returnItem);
            } else {
                uploadCallback.getDataDidFinish(responseCode, String.format(Constant.NetworkErrorMessage, responseCode), null);
            }
            
        } catch (Exception e) {
            Databall.Share().nslog(e.getMessage());
            // Any exception, including a non-numeric status line, reports -1 with the exception
            // message and a null item.
            uploadCallback.getDataDidFinish(-1, e.getMessage(), null);
        }
    }

    /**
     * Only status 200 counts as success here, unlike the 2xx range accepted by upload. On success
     * the body is cached in pools and also passed back as the message.
     */
    private void reloadDataJob(String key, Callback callback) {
        String url = "https://hospital-app.example/v2/showDatas/" + key;
        TaskParams mTaskParams = new TaskParams();
        mTaskParams.setUrlString(url);
        mTaskParams.setTag(101);
        TaskReturn mTaskReturn;
        try {
            
            mTaskReturn = NetworkHelper.get(mTaskParams);
            if (mTaskReturn.getResponseCode() == 200) {
                String body = ZipUtils.decompress(mTaskReturn.getResponseMessage());
                Databall.Share().nslog(body);
                pools.put(key, body);
                callback.getDataDidFinish(mTaskReturn.getResponseCode(), body);
            } else {
                callback.getDataDidFinish(mTaskReturn.getResponseCode(), "發生未預期的網路問題，Code = " + String.valueOf(mTaskReturn.getResponseCode()));
            }
        } catch (Exception e) {
            Databall.Share().nslog(e.getLocalizedMessage());
            callback.getDataDidFinish(-1, e.getMessage());
        }
    }

    /**
     * Expects the body to be a JSON array of UrlItem. A parse failure goes to the catch and leaves
     * any earlier list for the key in place.
     */
    private void reloadNewsDataJob(String key, Callback callback) {
        String url = "https://hospital-app.example/v2/showDatas/" + key;
        TaskParams mTaskParams = new TaskParams();
        mTaskParams.setUrlString(url);
        mTaskParams.setTag(101);
        TaskReturn mTaskReturn;
        try {

            mTaskReturn = NetworkHelper.get(mTaskParams);
            if (mTaskReturn.getResponseCode() == 200) {
                String body = ZipUtils.decompress(mTaskReturn.getResponseMessage());
                Databall.Share().nslog(body);
                ArrayList<UrlItem> newsList = new Gson().fromJson(body, new TypeToken<ArrayList<UrlItem>>(){}.getType());
                list.put(key,newsList);
                callback.getDataDidFinish(mTaskReturn.getResponseCode(), "");
            } else {
                callback.getDataDidFinish(mTaskReturn.getResponseCode(), "發生未預期的網路問題，Code = " + String.valueOf(mTaskReturn.getResponseCode()));
            }
        } catch (Exception e) {
            Databall.Share().nslog(e.getLocalizedMessage());
            callback.getDataDidFinish(-1, e.getMessage());
        }
    }

    /**
     * Also moves selectKey to titleKey, so later getDataList and getKey calls read this key. An
     * unknown key gives an empty array, not null. Two items titled A and B give ["A","B"].
     */
    public String[] toTitleList(String titleKey) {
        this.selectKey = titleKey;
        String[] titleList;
        int i = 0;
        if (list.containsKey(titleKey)) {

            ArrayList<UrlItem> orgList = list.get(titleKey);
            titleList = new String[orgList.size()];
            for (UrlItem item : orgList) titleList[i++] = item.getTitle();
        } else {
            titleList = new String[0];
        }
        return titleList;
    }

    /**
     * For a key never loaded by reloadData, tempString is null, Gson returns null, and size()
     * throws NullPointerException.
     */
    public String[] toQuestionaireTitleList(String key) {
        String tempString = pools.get(key);
        Gson gson = new Gson();
        int i = 0;
        questionaireDataList = gson.fromJson(tempString, new TypeToken<ArrayList<TitleDataItem>>(){}.getType());
        String[] titleList = new String[questionaireDataList.size()];

        for (TitleDataItem item : questionaireDataList) titleList[i++] = item.getTitle();

        return titleList;
    }

    /**
     * Parses the same cached text as toQuestionaireTitleList, but into ContentDataItem, and
     * returns null for a key never loaded.
     */
    public ArrayList<ContentDataItem> getQuestionaire(String key) {
        String tempString = pools.get(key);
        Gson gson = new Gson();
        return gson.fromJson(tempString, new TypeToken<ArrayList<ContentDataItem>>(){}.getType());
    }

    public void nslog(String text) {
        if (text != null) Log.d(getClass().getSimpleName(), text);
    }

    public HashMap<String, ArrayList<UrlItem>> getList() {
        return list;
    }

    public ArrayList<TitleDataItem> getQuestionaireDataList() { return questionaireDataList; }

}
