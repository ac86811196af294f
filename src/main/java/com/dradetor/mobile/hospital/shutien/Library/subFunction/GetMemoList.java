/*
 * Keeps the memo file memov2.txt under files/doctorv2 and its parsed form in memoItem. The
 * constructor first makes sure that directory exists by unzipping the bundled doctorv2.zip.
 * startToGetData then downloads the memo on a background thread, saves it, parses it through
 * readMemoAndTeam and calls the callback. memoFileName is set only by startToGetData, so an
 * earlier readMemoAndTeam call builds a path ending in "null", fails to open it and leaves
 * memoItem unchanged. showPopupMessage shows the startup or booking message at most once per
 * instance.
 */
package com.dradetor.mobile.hospital.shutien.Library.subFunction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.dradetor.mobile.register.libary.network.NetworkHelper;
import com.dradetor.mobile.hospital.shutien.Library.Common.UnzipAssets;
import com.dradetor.mobile.hospital.shutien.Library.Common.ZipUtils;
import com.dradetor.mobile.hospital.shutien.Library.data.AppMemoItem;
import com.dradetor.mobile.register.libary.network.TaskParams;
import com.dradetor.mobile.register.libary.network.TaskReturn;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetMemoList {


    private Context context;
    private Callback callback;
    public AppMemoItem memoItem;
    private ExecutorService singleThreadExecutor;
    private String unitName, memoFileName;
    /**
     * isHaveInfo turns true as soon as startToGetData is called, whatever the download's outcome.
     */
    private boolean isShowStartUP = true, isShowBooking = true, isHaveInfo = false;

    public GetMemoList(Context context) {
        this.context = context;
        // Runs on the constructing thread and may unzip assets there.
        checkTeamFile();
    }

    public void startToGetData(Context context, String unitName, Callback callback) {
        setContext(context);
        this.callback = callback;
        this.unitName = unitName;
        memoFileName = "memov2.txt";
        isHaveInfo = true;
        // Each call makes its own executor, so jobs from separate calls are not ordered with each
        // other.
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                getMemoList();
            }
        };
        singleThreadExecutor.execute(task);
    }

    private void checkTeamFile() {
        nslog("checkTeamFile");

        File file = new File(this.context.getFilesDir() + "/doctorv2/");
        // Unzips only when the directory is missing. An IOException is only printed, leaving the
        // directory absent.
        if (!file.exists() || !file.isDirectory()) {
            try {
                UnzipAssets.unZip(this.context, "doctorv2.zip", this.context.getFilesDir().toString(), true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Writes the file, parses it again into memoItem, then calls back. A write failure skips both
     * the parse and the callback.
     */
    private void saveIt(String data) {
        File filename;
        try {
            String strFileName = context.getFilesDir() + "/doctorv2/" + memoFileName;
            filename = new File(strFileName);

            FileWriter writer = new FileWriter(filename);
            writer.append(data);
            writer.flush();
            writer.close();
            nslog("get new team and memo");
            readMemoAndTeam();

            if(callback != null) callback.getMemoDidFinish();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every path calls back except a write failure inside saveIt.
     */
    private void getMemoList() {
        String url = "https://register-storage.example/team/clinic/doctor/" + memoFileName;
        TaskParams mTaskParams = new TaskParams();
        mTaskParams.setUrlString(url);
        mTaskParams.setTag(101);
        TaskReturn mTaskReturn;
        try {
            mTaskReturn = NetworkHelper.get(mTaskParams);
            if (mTaskReturn.getResponseCode() == 200) {
                String body = ZipUtils.decompress(mTaskReturn.getResponseMessage());
                // Parses the file already on disk before the new body is saved (a corrupt one is
                // skipped). saveIt then parses again from the new file.
                readMemoAndTeam();

                saveIt(body);
            } else {
                if (callback != null) callback.getMemoDidFinish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            nslog(e.getLocalizedMessage());
            if (callback != null) callback.getMemoDidFinish();
        }
    }

    public interface Callback {
        void getMemoDidFinish();
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void readMemoAndTeam() {
        nslog("reload memo and team");

        String strFileName = context.getFilesDir() + "/doctorv2/" + memoFileName;
        File file = new File(strFileName);
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        BufferedReader in;
        try {
            in = new BufferedReader(new FileReader(file));
            while ((line = in.readLine()) != null) stringBuilder.append(line);
            in.close();
            memoItem = new Gson().fromJson(stringBuilder.toString(), AppMemoItem.class);
            // prepareTeam runs on every successful parse, and a null memoItem lands in the
            // RuntimeException catch.
            memoItem.prepareTeam();

        } catch (IOException | RuntimeException e) {
            // A file that does not parse (or parses to nothing) is caught too, so a refresh still
            // saves the new body over it.
            nslog("Here is get memo");
            e.printStackTrace();
        }
    }

    /**
     * viewCode 0 selects the startup message and 1 the booking message, and any other code shows
     * nothing. The first call for each code uses up its flag even when the message is too short to
     * show. A null memoItem throws NullPointerException.
     */
    public void showPopupMessage(Context context, int viewCode) {

        String message = null;

        switch (viewCode) {
            case 0:
                message = memoItem.getStartupMessage();
                if (isShowStartUP) {
                    isShowStartUP = false;
                } else {
                    message = null;
                }
                break;
            case 1:
                message = memoItem.getBookingMessage();
                if (isShowBooking) {
                    isShowBooking = false;
                } else {
                    message = null;
                }
                break;
        }
        if(message == null) return;
        // Only messages longer than four characters are shown; a four-character "abcd" is not.
        if(message.length() > 4) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("特別通知");
            builder.setMessage(message);
            // The empty listener only lets the button close the dialog.
            builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }
    }

    public void nslog(String text) {
        if (text != null) Log.d(getClass().getSimpleName(), text);
    }
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public AppMemoItem getMemoItem() {
        return memoItem;
    }

    public boolean isHaveInfo() { return isHaveInfo; }
}
