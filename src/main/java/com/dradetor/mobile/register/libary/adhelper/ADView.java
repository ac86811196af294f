/*
 * Shows a rotating image ad that opens a web address or places a call when tapped. Construction
 * reads two broadcast action names from the app's manifest meta-data, registers a receiver on one,
 * and broadcasts a readiness request on the other. An ADisReady reply supplies the items, a
 * weighted list of item indices, a first index and a period in seconds. The view then shows the
 * first image and starts a timer whose ticks broadcast changeToNextAD requests. Each
 * changeToNextAD message received picks a random entry of the weighted list and decodes that
 * item's file from the app-private adTemp directory. restartAD only takes effect after stopTimer
 * has set isStop back to true.
 */
package com.dradetor.mobile.register.libary.adhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.dradetor.mobile.register.libary.CommandPool;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.register.libary.adhelper.data.ADItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ADView extends FrameLayout {
    /**
     * Action the receiver listens on, taken from the "IntentFilter" meta-data key; it stays the
     * literal text "null" if the package lookup fails.
     */
    private String intentFilterString;
    /**
     * Action used for every outgoing request, taken from the "callServices" meta-data key.
     */
    private String callServerString;
    private ImageView adImage;
    private BitmapFactory.Options options;
    private Context context;
    /**
     * Index into allADItems of the image on screen; doItByClick uses it to find the tap target.
     */
    private int nowShowIndex;
    /**
     * isStop true means no rotation is running and the next ADisReady reply will be accepted;
     * isCancel true means timer is unset or cancelled, so a new Timer must be made before
     * scheduling.
     */
    private boolean isStop, isCancel;
    /**
     * The two times are in milliseconds once set; a firstShowIndex of -1 means the rotation starts
     * on a random weighted item.
     */
    private int firstShowIndex, normalShowTime, firstShowTime, count;
    /**
     * Item indices into allADItems: an index listed more often is drawn more often, e.g. [0,0,0,1]
     * shows item 0 about three times in four.
     */
    private ArrayList<Integer> percentArray;
    private ArrayList<ADItem> allADItems;
    /**
     * Bundle keys and message codes shared with the other end of the broadcast exchange, aliased
     * from CommandPool.
     */
    static final String firstShowIndexString = CommandPool.firstShowIndex;
    static final String normalTime = CommandPool.normalTime;
    static final String percentArrayString = CommandPool.percentArray;
    static final String allADItem = CommandPool.allADItem;
    static final int isADReady = CommandPool.isADReady;
    static final int changeToNextAD = CommandPool.ChangeNextAD;
    static final int ADisNotReady = CommandPool.isADReady_No;
    static final int ADisReady = CommandPool.ADisReady;
    private Timer timer;

    private GetMessageFromService getMessageFromService;

    public ADView(Context context) {
        super(context);
        initView(context);
    }

    public ADView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ADView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shared by all three constructors: sets the idle state, wires up the receiver, adds the
     * full-size ImageView and asks for the ad data last, so the receiver is already listening when
     * a reply comes.
     */
    private void initView(Context context) {
        View.inflate(context, R.layout.adview, this);
        callServerString = "null";
        intentFilterString = "null";
        percentArray = new ArrayList<>();
        allADItems = new ArrayList<>();
        this.context = context;
        count = 0;
        // Both flags start true so the first ADisReady reply is accepted and creates a fresh
        // Timer.
        isStop = true;
        isCancel = true;
        try {
            String key1 = "callServices";
            String key2 = "IntentFilter";
            // A key absent from the meta-data leaves its field null, because Bundle.get returns
            // null for missing keys.
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            callServerString = (String) bundle.get(key1);
            intentFilterString = (String) bundle.get(key2);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        IntentFilter filter_action = new IntentFilter(intentFilterString);
        getMessageFromService = new GetMessageFromService();
        // RECEIVER_NOT_EXPORTED stops other apps from delivering to this receiver, so replies must
        // come from within this app.
        ContextCompat.registerReceiver(context, getMessageFromService, filter_action, ContextCompat.RECEIVER_NOT_EXPORTED);


        LinearLayout.LayoutParams adLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        adLayoutParams.gravity = Gravity.CENTER;

        adImage = new ImageView(context);
        adImage.setBackgroundColor(0x00000000);
        // FIT_XY stretches each image to fill the view without keeping its aspect ratio.
        adImage.setScaleType(ImageView.ScaleType.FIT_XY);
        adImage.setLayoutParams(adLayoutParams);
        adImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               doItByClick();
            }
        });
        addView(adImage);
        // Reused for every decode in showImage.
        options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        sendMessageToService(isADReady);
    }

    protected void doItByClick() {
        if (allADItems != null) {
            if (allADItems.size() > nowShowIndex) {
                ADItem nowADItem = allADItems.get(nowShowIndex);
                if (nowADItem.getClickType() == 0) {
                    String url = "http://" + nowADItem.getToDo();
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(webIntent);
                }
                if (nowADItem.getClickType() == 1) {
                    String url1 = "tel:" + nowADItem.getToDo();
                    // ACTION_CALL dials directly and needs the CALL_PHONE permission; without it,
                    // startActivity throws SecurityException.
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                    phoneIntent.setData(Uri.parse(url1));
                    context.startActivity(phoneIntent);
                }
            }
        }
    }

    /**
     * Only marks the rotation stopped and unregisters the receiver; the timer is cancelled by its
     * own next tick when that tick sees isStop. A second call finds the receiver already
     * unregistered, and the resulting exception is only logged.
     */
    public void stopTimer() {
        isStop = true;
        try {
            context.unregisterReceiver(getMessageFromService);
        } catch (Exception e) {
            nslog(e.getMessage());
        }
        nslog("Stop timer");
    }

    public void showImage(ADItem item) {
        ContextWrapper cw = new ContextWrapper(context);
        File adDir = cw.getDir("adTemp", Context.MODE_PRIVATE);
        String dirPathString = adDir.toString();
        String fileName = String.format("%s/%s", dirPathString, item.getFileName());
        try {
            String dirCanonical = adDir.getCanonicalPath();
            String fileCanonical = new File(fileName).getCanonicalPath();
            // Rejects names that resolve outside the ad directory, e.g. "../x.png"; appending the
            // separator also rejects a sibling directory whose name merely starts the same way.
            if (!fileCanonical.startsWith(dirCanonical + File.separator)) {
                nslog("Invalid ad file name");
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(fileName, options);
            adImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            nslog(e.getMessage());
            nslog("out of memory");
        }
    }


    /**
     * Puts the flag under the CommandPool.intenType key on the callServices action; replies are
     * read here under the same key.
     */
    public void sendMessageToService(int flag) {
        Intent intent = new Intent(callServerString);
        intent.putExtra(CommandPool.intenType, flag);
        context.sendBroadcast(intent);
    }

    /**
     * Skips null because Log.d rejects a null message and exception messages can be null.
     */
    public void nslog(String str) {
        if (str != null)
            Log.d("ADView", str);
    }

    /**
     * Re-registers the receiver and asks for the data again; the reply is acted on only if isStop
     * is true, as stopTimer leaves it.
     */
    public void restartAD() {
        IntentFilter filter_action = new IntentFilter(intentFilterString);
        ContextCompat.registerReceiver(context, getMessageFromService, filter_action, ContextCompat.RECEIVER_NOT_EXPORTED);
        sendMessageToService(isADReady);
    }

    /**
     * Runs on the Timer's background thread, first after firstShowTime and then every
     * normalShowTime. Once isStop is set, the next tick cancels the timer and sets isCancel, so a
     * later ADisReady reply makes a new Timer; that tick still broadcasts one changeToNextAD
     * request.
     */
    public class timerTask extends TimerTask {

        @Override
        public void run() {
            nslog("Time up");
            if (isStop) {
                timer.cancel();
                isCancel = true;
            }
            sendMessageToService(changeToNextAD);
            count++;
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread, which lets it change the
     * ImageView. Any exception in either branch, such as an index outside the lists, is logged and
     * the message is dropped.
     */
    public class GetMessageFromService extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            Bundle bundle = arg1.getExtras();
            int getMessageFromService = bundle.getInt(CommandPool.intenType);
            nslog("AD Active get " + String.valueOf(getMessageFromService));
            try {
                if (getMessageFromService == ADisReady) {
                    // A rotation is already running, so a repeated ready reply is ignored instead
                    // of adding a second schedule.
                    if (!isStop) {
                        nslog("Get allADItem is null");
                        return;
                    }
                    isStop = false;
                    firstShowIndex = bundle.getInt(firstShowIndexString);
                    percentArray = bundle.getIntegerArrayList(percentArrayString);
                    // Converts seconds to milliseconds: a value of 5 gives 5000 ms.
                    normalShowTime = bundle.getInt(normalTime)*1000;
                    allADItems = bundle.getParcelableArrayList(allADItem);
                    // An out-of-range first index skips both showing and scheduling, yet isStop
                    // has already been set to false.
                    if (firstShowIndex < allADItems.size()) {
                        if (firstShowIndex != -1) {
                            ADItem item = allADItems.get(firstShowIndex);
                            // The fixed first item stays up for its own first-show seconds before
                            // the regular period starts.
                            firstShowTime = item.getFirstShow()*1000;
                            String fileName = item.getFileName();
                            nslog(fileName);
                            showImage(item);
                            nowShowIndex = firstShowIndex;
                        }else{
                            firstShowTime = normalShowTime;
                            // pick a random entry of the weighted index list
                            double numtoDouble = Math.random() * percentArray.size();
                            // The cast binds before %, so with 4 entries and a Math.random() value
                            // of 0.62, the product 2.48 becomes 2 and entry 2 is used. An empty
                            // list makes the modulo throw ArithmeticException, which the catch
                            // logs.
                            int randomIndex = (int) numtoDouble % (percentArray.size());
                            ADItem item = allADItems.get(percentArray.get(randomIndex));
                            showImage(item);
                            nowShowIndex = percentArray.get(randomIndex);
                        }
                        // Timer.schedule throws on a cancelled Timer, so a new Timer is created
                        // only after the last one was cancelled; a live Timer is reused.
                        if (isCancel) {
                            timer = new Timer(true);
                            isCancel = false;
                        }
                        timer.schedule(new timerTask(), firstShowTime, normalShowTime);
                    }
                }
                // Uses the same weighted draw for each next-ad message, relying on the lists
                // stored by an earlier ADisReady reply.
                if(getMessageFromService == changeToNextAD){
                    double numtoDouble = Math.random() * percentArray.size();
                    int randomIndex = (int) numtoDouble % (percentArray.size());
                    nowShowIndex = percentArray.get(randomIndex);
                    nslog("Now index=" + String.valueOf(percentArray.get(randomIndex)));
                    showImage(allADItems.get(percentArray.get(randomIndex)));

                }
            } catch (Exception e) {
                nslog(e.getMessage());
            }
        }
    }

    public boolean isStop() {
        return isStop;
    }

    /**
     * Setting this to false while idle makes the receiver ignore ADisReady replies; setting it to
     * true lets the next timer tick cancel the timer.
     */
    public void setStop(boolean stop) {
        isStop = stop;
    }
}
