/*
 * Shows the current register list from the shared Databall store in a ListView and re-fetches it
 * every 60 seconds on the main looper while the screen is active. syncData reposts itself before
 * each fetch, and the fetch callback hands the result to reloadData on the UI thread. reloadData
 * then either refreshes the rows or shows an alert. onPause clears isContinue, so the next
 * scheduled run stops the cycle, and onResume starts it again. Rows read the shared list directly,
 * and the last row is a memo. Doctor photos come from the app files directory when present,
 * otherwise from a routed remote address.
 */
package com.dradetor.mobile.hospital.shutien.home.Function;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.shutien.Library.Common.FMActivate;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.Library.data.RegisterItem;
import com.dradetor.mobile.hospital.shutien.Library.subFunction.GetRegister;
import com.dradetor.mobile.hospital.shutien.R;
import com.squareup.picasso.Picasso;
import com.dradetor.mobile.register.libary.network.NetworkHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class Register extends FMActivate {

    private HashMap<String, String> stopLoadList;
    /**
     * Main-looper handler that schedules syncData; onCreate and onResume clear it before posting,
     * so only one run is pending at a time.
     */
    private Handler mHandlerTime;
    /**
     * Checked at the start of each syncData run; false makes that run empty the handler queue
     * instead of fetching.
     */
    private boolean isContinue;
    /**
     * Last error text shown, used to suppress repeat alerts for the same message.
     */
    private String message;
    /**
     * Delay in milliseconds between fetches; 60000 is one minute.
     */
    private final int timeInterval = 60000;
    private Runnable syncData;
    private ListView base;
    private MyCustomAdapter myCustomAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_base);
        setFunctionTheme();
        if(mHandlerTime != null) {
            mHandlerTime.removeCallbacksAndMessages(null);
        }
        isContinue = true;
        message ="不顯示";
        stopLoadList = new HashMap<String, String>();

        base = (ListView)findViewById(R.id.base);
        // One row per register item plus a trailing memo row (getCount follows the shared list on
        // each refresh). With 3 items there are 4 rows, and position 3 is the memo. getView reads
        // rows from the shared list, not from this array.
        myCustomAdapter = new MyCustomAdapter(this, R.layout.register_data_cell, new String[Databall.Share().getRegister.getList().size() + 1]);
        base.setAdapter(myCustomAdapter);

        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });



        // 重複更新的Thread
        syncData = new Runnable() {
            @Override
            public void run() {
                if (isContinue) {
                    // Posting the next run before fetching keeps the cycle going even if the
                    // callback never arrives.
                    mHandlerTime.postDelayed(syncData, timeInterval);
                    Databall.Share().getRegister.startToGetData(context, new GetRegister.Callback() {
                        @Override
                        public void getSyncFlag(int flag, String msg) {
                            // Goes through the UI thread because reloadData changes the adapter
                            // and may open a dialog.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    reloadData(flag, msg);
                                }
                            });
                        }
                    });
                } else {
                    // With the queue emptied nothing is pending, so polling stays stopped until
                    // onResume posts syncData again.
                    mHandlerTime.removeCallbacksAndMessages(null);
                }
            }
        };
        // 宣告一個有的Handle物件，以便間隔一段時間做同步動作
        if (mHandlerTime == null) {
            mHandlerTime = new Handler(Looper.getMainLooper());
        }
        // The first fetch happens only after the full interval, not at once.
        mHandlerTime.postDelayed(syncData, timeInterval);


    }

    protected void reloadData(int flag, String msg) {
        // Flag 200 redraws the rows from the shared list; any other flag shows msg, but only when
        // it differs from the last one. For example, two failures in a row with the same text
        // produce a single alert.
        if(flag == 200){
            myCustomAdapter.notifyDataSetChanged();
        }else {
            if (!message.equals(msg)) {
                showAlertDialog("", msg);
                message = msg;
            }
        }
    }

    public class MyCustomAdapter extends ArrayAdapter<String> {
        public MyCustomAdapter(Context context, int textViewResourceId, String[] strings) {
            super(context, textViewResourceId, strings);
        }
        @Override
        public int getCount() {
            return Databall.Share().getRegister.getList().size() + 1;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Each call inflates a fresh view; convertView is not reused.
            LayoutInflater inflater = getLayoutInflater();
            View myView;

            RegisterItem item ;
            // The index one past the last item is the memo row; with an empty list, position 0 is
            // the only row and it shows the "off" memo text.
            if (position == Databall.Share().getRegister.getList().size()) {
                myView = inflater.inflate(R.layout.foot_memo_cell, parent, false);
                TextView memoText   = (TextView) myView.findViewById(R.id.memoTextview);

                if(Databall.Share().getRegister.getList().size()>0) {
                    memoText.setText(Databall.Share().getMemoList.memoItem.getRegisterOn());
                }else {
                    memoText.setText(Databall.Share().getMemoList.memoItem.getRegisterOff());
                }
                return myView;
            }else {
                myView = inflater.inflate(R.layout.register_data_cell, parent, false);
                item = Databall.Share().getRegister.getList().get(position);
            }

            // 上方位置
            TextView dept = (TextView) myView.findViewById(R.id.deptTextView);
            dept.setText(item.getDeptName());
            // 下方位置
            TextView title = (TextView) myView.findViewById(R.id.titleTextView);
            title.setText(item.getTitle());
            // 醫生姓名
            TextView doctor = (TextView) myView.findViewById(R.id.doctorTextView);
            doctor.setText(item.getDoctorName());
            // 診間
            TextView room = (TextView) myView.findViewById(R.id.floorRoomTextView);
            room.setText(item.getRoom());
            // no
            TextView no = (TextView) myView.findViewById(R.id.noTextView);
            no.setText(String.valueOf(item.getNo()));
            ImageView imageView = (ImageView)myView.findViewById(R.id.picture);

            // Local cache path is the picture ID plus ".jpg" under "doctorv2" in the app files
            // directory.
            String fileString = context.getFilesDir() + "/doctorv2/" + item.getPictureID()+".jpg";

            File file = new File(fileString);

            // Without a cached file, Picasso loads the routed remote image; both callback hooks do
            // nothing.
            if(!file.exists())
            {
                String filePath = "https://hospitalregister.blob.core.windows.net/team/shutien/doctor/" + item.getPictureID()+".jpg";
                Picasso.get().load(NetworkHelper.route(filePath)).into(imageView, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

            }else {
                // Decoding runs on the thread calling getView, which is the UI thread.
                Bitmap bmp = BitmapFactory.decodeFile(fileString);
                imageView.setImageBitmap(bmp);
            }




            return myView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isContinue = true;
        if(mHandlerTime != null) {
            mHandlerTime.removeCallbacksAndMessages(null);
        }
        // onResume follows onCreate, so on first start the post from onCreate is removed and
        // replaced, leaving one pending run.
        mHandlerTime.postDelayed(syncData, timeInterval);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The stop is lazy: an already scheduled run still fires, sees false and clears the queue.
        isContinue = false;
    }

    /**
     * Downloads the routed image, saves it under "doctorv2" as PNG and then sets it on target via
     * the UI thread. The network work runs on the calling thread, so this must not be called from
     * the main thread.
     */
    public void downloadFile(String fileUrl, ImageView target, FrameLayout frameLayout, String imageName) {
        URL myFileUrl = null;
        try {
            myFileUrl = new URL(NetworkHelper.route(fileUrl));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            byte[] bytes = getBytes(is);

            // The whole body is buffered first and then decoded in one call.
            final Bitmap bmImg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            try {
                // The name is used as given, but getView looks for picture ID plus ".jpg", so
                // imageName must follow that form to be found later.
                String fileString = context.getFilesDir() + "/doctorv2/" + imageName;
                File file = new File(fileString);
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 90 has no effect.
                bmImg.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();

                runOnUiThread(new Runnable() {
                    public void run() {
                        target.setImageBitmap(bmImg);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Reads 1024-byte chunks until read returns -1 and returns everything as one array; the stream
     * is left open.
     */
    private byte[] getBytes(InputStream inputStream)  throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
            byteBuffer.write(buffer, 0, len);
            byteBuffer.flush();
        }
        return byteBuffer.toByteArray();
    }
}
