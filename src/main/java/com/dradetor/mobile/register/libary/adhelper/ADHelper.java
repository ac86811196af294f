/*
 * On a worker thread, fetches the unit's ad list and downloads each ad's picture. It then builds a
 * weighted list of indexes and publishes the new lists and values together, then tells the owner.
 * Until that publishing step the getters return the starting values: empty lists, -1, 0 and false.
 */
package com.dradetor.mobile.register.libary.adhelper;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.register.libary.adhelper.data.ADItem;
import com.dradetor.mobile.register.libary.network.NetworkHelper;
import com.dradetor.mobile.register.libary.network.TaskParams;
import com.dradetor.mobile.register.libary.network.TaskReturn;

import java.util.ArrayList;

/**
 * Loads the unit's ads: the list (first line the seconds each ad shows, then one ADItem a line)
 * and each ad's picture into the adTemp folder, then tells its owner 99013.
 */
public class ADHelper {
    private static final String adServer = "https://register-storage.example/ad/";
    private final Context context;
    private final String unitName;
    private final GetADDataCallBack parentFunction;
    private ArrayList<ADItem> allADItems = new ArrayList<>();
    private ArrayList<Integer> percentArray = new ArrayList<>();
    private int firstShowIndex = -1;
    private int normalShowTime;
    private boolean ready;

    /** The context must implement GetADDataCallBack. */
    public ADHelper(Context context, String unitName) {
        this.context = context;
        this.unitName = unitName;
        // Throws ClassCastException here, at construction, when the context does not implement
        // GetADDataCallBack.
        this.parentFunction = (GetADDataCallBack) context;
    }

    public void startToGetAD() {
        // Keeps the network off the caller's thread; the owner's callback also runs on this worker
        // thread, not on the main thread.
        new Thread(this::loadAD).start();
    }

    private void loadAD() {
        try {
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(adServer + unitName + "/adlist.txt");
            taskParams.setTag(101);
            TaskReturn taskReturn = NetworkHelper.get(taskParams);
            // Any status other than 200 returns quietly, so ready stays false and no callback
            // comes.
            if (taskReturn.getResponseCode() != 200) return;
            String[] lines = taskReturn.getResponseMessage().split("\n");
            String adDir = context.getDir("adTemp", Context.MODE_PRIVATE).toString();
            ArrayList<ADItem> items = new ArrayList<>();
            ArrayList<Integer> percents = new ArrayList<>();
            int first = -1;
            for (int i = 1; i < lines.length; i++) {
                ADItem item = new ADItem(lines[i].trim(), adDir);
                // A failed download drops the ad, so the indexes below count positions in items,
                // not lines of the list.
                if (!NetworkHelper.downloadFileFromURL(adServer + unitName + "/" + item.getFileName(), item.getFullPahtFileName())) continue;
                if (first == -1 && item.getFirstShow() > 0) first = items.size();
                // Adds the item's index showPercent times: percents of 3 and 1 give [0, 0, 0, 1],
                // so item 0 fills three quarters of the list.
                for (int p = 0; p < item.getShowPercent(); p++) percents.add(items.size());
                items.add(item);
            }
            // Parsed only after the downloads. A non-number throws, and the catch leaves the old
            // fields as they were, with no callback.
            normalShowTime = Integer.parseInt(lines[0].trim());
            allADItems = items;
            percentArray = percents;
            firstShowIndex = first;
            // An empty result leaves ready false and skips the callback.
            ready = !items.isEmpty();
            if (ready) parentFunction.getMessageFromSubClass(CommandPool.ADisReady);
        } catch (Exception e) {
            Log.d("ADHelper", "ads not loaded: " + e.getMessage());
        }
    }

    public boolean isReady() {
        return ready;
    }

    public ArrayList<ADItem> getAllADItems() {
        return allADItems;
    }

    public int getFirstShowIndex() {
        return firstShowIndex;
    }

    public int getNormalShowTime() {
        return normalShowTime;
    }

    public ArrayList<Integer> getPercentArray() {
        return percentArray;
    }
}
