/*
 * Gathers the app's fixed strings (service addresses, Chinese messages, shift and weekday name
 * tables), the activity result code Result_Finish, and DownloadImageHelper, which fetches the
 * register list off the calling thread. A caller passes a context and a Callback to
 * startToGetData. The helper queues getRegister on its own single worker thread. There a GET to
 * the showregister address for the current unit is decompressed, parsed by Gson into RegisterItem
 * objects and stored, and the Callback then gets the HTTP status. The caller reads the parsed
 * items afterwards through getList.
 */
package com.dradetor.mobile.hospital.shutien.Library.Common;

import android.content.Context;

import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.register.libary.network.NetworkHelper;
import com.dradetor.mobile.hospital.shutien.Library.data.RegisterItem;
import com.dradetor.mobile.register.libary.network.TaskParams;
import com.dradetor.mobile.register.libary.network.TaskReturn;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Constant {
    public static final String FlurryID = "YOUR_FLURRY_API_KEY";
    public static final String baseUrl = "https://hospital-app.example/v2";
    public static final String fhcUrl = "https://hospital-app.example/v2/fromAPP";
    public static final String azureURL = "https://storage.example/team/shutien/doctor";
    public static final String NO_Password_Input = "沒有輸入密碼";
    public static final String NetworkErrorMessage = "網路通訊失敗。 Code = %d";


    public static final String[] UnitName = new String[]{"shutien", ""};
    /**
     * Index 0 is left blank so a shift number from 1 to 3 can be used directly as the index.
     */
    public static final String[] Short_SheftName = new String[]{"", "早", "午", "晚"};
    /**
     * Both weekday tables also leave index 0 blank, so Monday is 1 and Sunday is 7. DateHelper
     * turns Calendar's Sunday-first numbering into this range before indexing.
     */
    public static final String[] Short_WeekDayName = new String[]{"", "週一", "週二", "週三", "週四", "週五", "週六", "週日"};
    public static final String[] WeekDayName = new String[]{"", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    /**
     * FMActivate finishes an activity with this result code after a long stay in the background.
     * Its result launcher closes the receiving activity when it sees the code.
     */
    public static int Result_Finish = 9901;
    public static final String NETWORK_ERR_MSG = "發生不明錯誤，可能是網路問題，請稍後在試。";

    public enum InputFunctionType {Setup, Booing, Reading}


    public static class DownloadImageHelper {
        /**
         * Every startToGetData call queues on this one thread, so fetches run one after another
         * and never in parallel.
         */
        private final ExecutorService singleThreadExecutor= Executors.newSingleThreadExecutor();
        private Context context;
        public interface  Callback {
            void  getSyncFlag(int flag, String message );
        }
        private Callback callback ;
        /**
         * Starts empty and is replaced, not appended to, by each successful fetch. A failed fetch
         * leaves the previous list in place.
         */
        private ArrayList<RegisterItem> list = new ArrayList<>();
        /**
         * The callback is later invoked on the executor thread, not on the caller's thread, so any
         * UI work inside it has to switch threads itself.
         */
        public void startToGetData(Context context, Callback callback){
            this.context = context;
            this.callback = callback ;

            Runnable task = new Runnable() {
                @Override
                public void run() {
                    getRegister();
                }
            };
            singleThreadExecutor.execute(task);
        }
        private void getRegister(){
            // Produces baseUrl followed by /showregister/ and the unit name Databall reports.
            String request_register = String.format(Locale.TAIWAN,"%s/showregister/%s",baseUrl,Databall.Share().getUnitName());

            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(request_register);
            taskParams.setTag(101);
           try {
               TaskReturn return1 =  NetworkHelper.get(taskParams);
               if (return1.getResponseCode() == 200) {
                   // A 200 response carries a compressed body, which has to be decompressed before
                   // Gson can read it as JSON.
                   String response = ZipUtils.decompress( return1.getResponseMessage() );
                   Databall.Share().nslog(response);
                   // The list is assigned before the callback fires, so a getList call made inside
                   // the callback already sees the new items.
                   list =  new Gson().fromJson(response, new TypeToken<ArrayList< RegisterItem > >(){}.getType());
                   callback.getSyncFlag(return1.getResponseCode(),"");
               }
               else {
                   // Any non-200 status is passed through with a Chinese message that includes the
                   // code. The list is not touched.
                   callback.getSyncFlag(return1.getResponseCode(),"發生未預期的網路問題，Code = "+ String.valueOf(return1.getResponseCode()));
               }
           }catch (Exception e){
               Databall.Share().nslog(e.getLocalizedMessage());
               // Any exception, including a parse failure, is reported as flag -1 with the
               // exception's message, which may be null.
               callback.getSyncFlag(-1,e.getMessage());
           }
        }

        public Callback getCallback() {
            return callback;
        }

        public void setCallback(Callback callback) {
            this.callback = callback;
        }

        public ArrayList<RegisterItem> getList() {
            return list;
        }
    }
}
