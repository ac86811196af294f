/*
 * Fetches a clinic schedule and sends booking, booking-list, cancel and reminder requests to a
 * remote service, all on one background thread. Each start method stores the context and callback
 * in fields and queues a task on a single-thread executor. Tasks therefore run one at a time in
 * the order they were queued, and each reports through the Callback on that thread. For the
 * schedule, startToGetData fills scheduleData and deptList; changeToDept or changeToDoctor then
 * copies one department's days into schedule and a sorted schedule_Date, which getScheduleItem,
 * getWebRegNote and getRestNote read. The POST tasks share one envelope of type, second-based key
 * and data, packed with ZipUtils.gzip, and parse each reply into fhcReturnItem.
 */
package com.dradetor.mobile.hospital.shutien.Library.subFunction;

import android.content.Context;

import com.dradetor.mobile.register.libary.network.NetworkHelper;
import com.dradetor.mobile.hospital.shutien.Library.Common.Constant;
import com.dradetor.mobile.hospital.shutien.Library.Common.ZipUtils;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.hospital.shutien.Library.data.Booking_Item;
import com.dradetor.mobile.hospital.shutien.Library.data.DeptItem;
import com.dradetor.mobile.hospital.shutien.Library.data.FHCReturnItem;
import com.dradetor.mobile.hospital.shutien.Library.data.ScheduleData;
import com.dradetor.mobile.hospital.shutien.Library.data.Schedule_Day;
import com.dradetor.mobile.hospital.shutien.Library.data.Schedule_Item;
import com.dradetor.mobile.register.libary.network.TaskParams;
import com.dradetor.mobile.register.libary.network.TaskReturn;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class BookingHelper {
    /**
     * Runs each queued task on one worker thread in submission order. Requests from this helper
     * never overlap, and fields written by one task are settled before the next task starts.
     */
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private Context context;
    /**
     * Shared by all tasks and read only when a task finishes. A start call made while an earlier
     * task is still queued or running therefore sends that earlier result to the new callback.
     */
    private Callback callback;
    public ScheduleData  scheduleData; //原始資料
    public ArrayList<DeptItem> deptList; // 這是科別列表
    public ArrayList<Booking_Item> bookingList; //這是自己的掛號列表
    /**
     * changeToDept replaces this with the department's raw map, and changeToDoctor replaces it
     * with a filtered copy; getScheduleItem reads it.
     */
    public HashMap<String , Schedule_Day> schedule; // 原始資料是以 HashMap<日期> 排列。
    /**
     * Keys of schedule, sorted with String ordering. getScheduleItem(int, int[]) takes a position
     * in this list, so the list must be rebuilt whenever schedule changes.
     */
    public ArrayList<String> schedule_Date; //排序後的日期列表
    public String deptName;
    private String teamDeptName;
    private String doctorName;
    /**
     * Reply of the most recent POST task. It is overwritten whenever a reply parses, even when the
     * status is not 2xx.
     */
    private FHCReturnItem fhcReturnItem;

    public BookingHelper() {
    }

    /**
     * Only queues getSchedule; the results arrive through callback. scheduleData and deptList stay
     * unset until that task reports 200.
     */
    public void startToGetData(Context mContext,String docName, Callback callback) {
        this.context = mContext;
        this.callback = callback;
        this.doctorName = docName;

        Runnable task = new Runnable() {
            @Override
            public void run() {
                getSchedule();
            }
        };
        singleThreadExecutor.execute(task);
    }

    private void getSchedule(){
        String fileName ="v2/showschedule/"+ Databall.Share().getUnitName();
        String mURL="https://clinic-service.example/"+fileName;
        TaskParams params = new TaskParams();
        params.setUrlString(mURL);
        params.setTag(101);
        try{
            TaskReturn report = NetworkHelper.get(params);
            // Only exactly 200 counts as success here, while the POST tasks accept any 2xx. The
            // body is decompressed before Gson maps it, and success reports code 200 with an empty
            // message and a null item.
            if(report.getResponseCode()==200){

                String unzip = ZipUtils.decompress(report.getResponseMessage());
                this.scheduleData = (new Gson()).fromJson(unzip, ScheduleData.class);//這才是真正的資料
                this.deptList = scheduleData.getDept(); //檢視方式改一下
                this.callback.getDataDidFinish(report.getResponseCode(),"",null);
            }else            {
                this.callback.getDataDidFinish(report.getResponseCode(),"發生未預期的網路問題，Code = "+ String.valueOf(report.getResponseCode()),null);
            }
        }
        catch (Exception e){
            Databall.Share().nslog(e.getLocalizedMessage());
            this.callback.getDataDidFinish(-1,e.getMessage(),null);
        }
    }

    /**
     * The schedule is looked up by docEngName, but items are kept only when DOC_NAME equals
     * docName. Shifts with no matching item are dropped, and so are days left with no shift. An
     * unknown docEngName throws at keySet. docEngName is the department's name, which
     * getWebRegNote and getRestNote then use.
     */
    public void changeToDoctor(String docEngName,String docName ){
        this.deptName = docEngName;
        this.schedule = this.scheduleData.getSchedule().get(docEngName);

        this.schedule_Date = new ArrayList<>();
        for (String tmpKey : schedule.keySet()) {
            schedule_Date.add(tmpKey);
        }
        //date排序
        Collections.sort(schedule_Date);
        //待刪除哪些班表不屬於這位醫生
        HashMap<String , Schedule_Day> schedule0 = new HashMap<>();
        for (String tmpKey : schedule.keySet()) {
           Schedule_Day dayModel = schedule.get(tmpKey); //這是一個 schedule day
            // Starts with no shifts map; one is created only when a shift keeps an item. That is
            // why the day's shifts are tested for null before the day is kept.
            Schedule_Day dayBooking = new Schedule_Day();

            for (Integer shiftInt : dayModel.getShifts().keySet()) {
                ArrayList<Schedule_Item> itemsModel = dayModel.getShifts().get(shiftInt);
                ArrayList<Schedule_Item> itemsBooking = new ArrayList<>();
                for(Schedule_Item mItem:itemsModel){
                    // A null DOC_NAME throws here and leaves schedule as the unfiltered department
                    // map set above. Example: filtering for A, shift 1 with [A, B] and shift 2
                    // with [B] keep only {1: [A]}.
                    if (mItem.getDOC_NAME().equals(docName))
                        itemsBooking.add(mItem);
                }
                if (itemsBooking.size()>0){
                    if (dayBooking.getShifts()==null)
                        dayBooking.setShifts(new HashMap<Integer, ArrayList<Schedule_Item>>() );
                    dayBooking.getShifts() .put(shiftInt,itemsBooking);
                }
            } ;
            if ((dayBooking.getShifts()!=null) && (dayBooking.getShifts().size()>0) ){
                schedule0.put(tmpKey,dayBooking); // item to day
            }
        }
        // From here on, getScheduleItem paths index the filtered lists, so an index taken from the
        // department view can point to a different item.
        this.schedule = schedule0;

        // Rebuilt from the filtered keys so that each position matches a day still present in
        // schedule.
        this.schedule_Date = new ArrayList<>();
        for (String tmpKey : schedule.keySet()) {
            schedule_Date.add(tmpKey);
        }
        //date排序
        Collections.sort(schedule_Date);

    }

    /**
     * Names come out in deptList order, so index i of the array is the selectedPosition that
     * changeToDept expects. Calling this before a successful startToGetData throws, because
     * deptList is unset.
     */
    public String[] toDeptNameList(){
        String[] listString = new String[this.deptList.size()];
        int i=0;
        for (DeptItem d:this.deptList){
            listString[i++]=d.getDEPT_NAME();
        }
        return listString;
    }

    /**
     * Unlike changeToDoctor, this keeps every doctor's items. If the department has no entry in
     * the schedule map, get returns null and keySet throws.
     */
    public void changeToDept(int selectedPosition) {
        this.deptName= this.deptList.get(selectedPosition).getDEPT_NAME();
        this.schedule = this.scheduleData.getSchedule().get(this.deptName);

        this.schedule_Date = new ArrayList<>();
        for (String tmpKey : schedule.keySet()) {
            schedule_Date.add(tmpKey);
        }
        //date排序
        Collections.sort(schedule_Date);
    }

    /**
     * Returns an empty string when the current deptName has no note, so callers never receive
     * null.
     */
    public String getWebRegNote() {
        String note;
        if ( this.scheduleData.getWebRegNote().get(deptName)==null)
            note="";
        else
            note = this.scheduleData.getWebRegNote().get(deptName);
        return note;
    }

    public void startToBooking(Context context, JSONObject detailData, Callback callback) {
        this.context = context;
        this.callback = callback;

        Runnable task = new Runnable() {
            @Override
            public void run() {
                booking(detailData);
            }
        };
        singleThreadExecutor.execute(task);

    }

    private void booking(JSONObject detailData){
        JSONObject json_string = new JSONObject();
        try{
            // The key is the current time in whole seconds; integer division drops the
            // milliseconds, so 12345 ms becomes 12.
            long original_key = new Date().getTime()/1000;
            json_string.put("type", "appointment_add");
            json_string.put("key", original_key );
            json_string.put("data", detailData );
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        String body = "";
        try {
            body = ZipUtils.gzip(json_string.toString());
            String reply = NetworkHelper.postFHC("https://clinic-service.example/v2/fromAPP/"+Databall.Share().getUnitName() , body);
            // The reply is read as lines: the first holds the status code and the last the packed
            // result, so a one-line reply uses the same line for both. Example: "200\nX" gives
            // code 200 and the packed text "X".
            String[] lines = reply.split("\n");
            String codestr = lines[0];
            String packedResult = lines[lines.length - 1];
            String returnString = ZipUtils.gunzip(packedResult);
            // The result is parsed before the status is checked. An unparsable body on an error
            // status therefore reports -1 rather than that status.
            this.fhcReturnItem = new FHCReturnItem(returnString);//把結果組成物件

            int code = Integer.parseInt(codestr);
            // On 2xx, the callback code is the isValid field of the reply data rather than the
            // HTTP status. The message is desc, and the parsed reply is passed as the item.
            if (code>=200 && code <300){
                this.callback.getDataDidFinish(Integer.parseInt(this.fhcReturnItem.getData().getString("isValid")),
                        this.fhcReturnItem.getData().getString("desc"),
                        this.fhcReturnItem);
            }else {
                // A non-2xx status passes the status itself, with Constant.NetworkErrorMessage
                // formatted with it and no item.
                this.callback.getDataDidFinish(code,String.format(Constant.NetworkErrorMessage, code),null);
            }
        }catch (Exception e){
            Databall.Share().nslog(e.getLocalizedMessage());
            this.callback.getDataDidFinish(-1,e.getMessage(),null);
        }
    }


    public void startToReadBooking(Context context, JSONObject detailData, Callback callback) {
        this.context = context;
        this.callback = callback;

        Runnable task = new Runnable() {
            @Override
            public void run() {
                reading(detailData);
            }
        };
        singleThreadExecutor.execute(task);

    }

    /**
     * Uses the same envelope and reply handling as booking, with type appointment_getlist. On
     * success, bookingList is replaced before the callback runs.
     */
    private void reading(JSONObject detailData){
        JSONObject json_string = new JSONObject();
        try{
            long original_key = new Date().getTime()/1000;
            json_string.put("type", "appointment_getlist");
            json_string.put("key", original_key );
            json_string.put("data", detailData );
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        String body = "";
        try {
            body = ZipUtils.gzip(json_string.toString());
            String reply = NetworkHelper.postFHC("https://clinic-service.example/v2/fromAPP/"+Databall.Share().getUnitName() , body);
            String[] lines = reply.split("\n");
            String codestr = lines[0];
            String packedResult = lines[lines.length - 1];
            String returnString = ZipUtils.gunzip(packedResult);
            this.fhcReturnItem = new FHCReturnItem(returnString);//把結果組成物件

            int code = Integer.parseInt(codestr);
            if (code>=200 && code <300){
                // A reply without getList means there are no earlier bookings. In that case
                // bookingList is emptied and the callback gets a null item.
                if(this.fhcReturnItem.getData().has("getList")) {
                    // getList is read as text, and Gson maps it into a list of Booking_Item.
                    String listString = this.fhcReturnItem.getData().getString("getList");
                    this.bookingList = new Gson().fromJson(listString, new TypeToken<ArrayList<Booking_Item>>() {
                    }.getType());

                    // Sorted in ascending order by getDate's compareTo. Collections.sort is
                    // stable, so entries with equal dates keep the order of the reply.
                    Collections.sort(this.bookingList,(s1,s2)->s1.getDate().compareTo(s2.getDate()));
                    this.callback.getDataDidFinish(Integer.parseInt(this.fhcReturnItem.getData().getString("isValid")),
                            this.fhcReturnItem.getData().getString("desc"),
                            this.fhcReturnItem);
                }else {
                    //以前掛號資料為0
                    this.bookingList = new ArrayList<>();
                    this.callback.getDataDidFinish(Integer.parseInt(this.fhcReturnItem.getData().getString("isValid")),
                            this.fhcReturnItem.getData().getString("desc"),
                            null);
                }
            }else {
                this.callback.getDataDidFinish(code,String.format(Constant.NetworkErrorMessage, code),null);
            }
        }catch (Exception e){
            Databall.Share().nslog(e.getLocalizedMessage());
            this.callback.getDataDidFinish(-1,e.getMessage(),null);
        }

    }

    public void startToCancelBooking(Context context, JSONObject detailData, Callback callback) {
        this.context = context;
        this.callback = callback;

        Runnable task = new Runnable() {
            @Override
            public void run() {
                cancel(detailData);
            }
        };
        singleThreadExecutor.execute(task);

    }

    /**
     * Same flow as booking, with type appointment_cancel and isValid as the reported code.
     */
    private void cancel(JSONObject detailData) {
        JSONObject json_string = new JSONObject();
        try {
            long original_key = new Date().getTime() / 1000;
            json_string.put("type", "appointment_cancel");
            json_string.put("key", original_key);
            json_string.put("data", detailData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String body = "";
        try {
            body = ZipUtils.gzip(json_string.toString());
            String reply = NetworkHelper.postFHC("https://clinic-service.example/v2/fromAPP/" + Databall.Share().getUnitName(), body);
            String[] lines = reply.split("\n");
            String codestr = lines[0];
            String packedResult = lines[lines.length - 1];
            String returnString = ZipUtils.gunzip(packedResult);
            this.fhcReturnItem = new FHCReturnItem(returnString);//把結果組成物件
            int code = Integer.parseInt(codestr);
            if (code >= 200 && code < 300) {
                this.callback.getDataDidFinish(Integer.parseInt(this.fhcReturnItem.getData().getString("isValid")),
                            this.fhcReturnItem.getData().getString("desc"),
                            this.fhcReturnItem);

            } else {
                this.callback.getDataDidFinish(code, String.format(Constant.NetworkErrorMessage, code), null);
            }
        } catch (Exception e) {
            Databall.Share().nslog(e.getLocalizedMessage());
            this.callback.getDataDidFinish(-1, e.getMessage(), null);
        }
    }



    public void remindCancel(Context context,JSONObject detailData,Callback callback) {
        this.context = context;
        this.callback = callback;

        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Calls the private one-argument overload; the two remindCancel methods differ
                // only in their parameters, so this is not recursion.
                remindCancel(detailData);
            }
        };
        singleThreadExecutor.execute(task);
    }

    private void remindCancel(JSONObject detailData){
        JSONObject json_string = new JSONObject();
        try {
            long original_key = new Date().getTime() / 1000;
            json_string.put("type", "remind_cancel");
            json_string.put("key", original_key);
            json_string.put("data", detailData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String body = "";
        try {
            body = ZipUtils.gzip(json_string.toString());
            String reply = NetworkHelper.postFHC("https://clinic-service.example/v2/fromAPP/" + Databall.Share().getUnitName(), body);
            String[] lines = reply.split("\n");
            String codestr = lines[0];
            String packedResult = lines[lines.length - 1];
            String returnString = ZipUtils.gunzip(packedResult);
            this.fhcReturnItem = new FHCReturnItem(returnString);//把結果組成物件
            int code = Integer.parseInt(codestr);
            if (code >= 200 && code < 300) {
                this.callback.getDataDidFinish(Integer.parseInt(this.fhcReturnItem.getData().getString("isValid")),
                        this.fhcReturnItem.getData().getString("desc"),
                        this.fhcReturnItem);

            } else {
                this.callback.getDataDidFinish(code, String.format(Constant.NetworkErrorMessage, code), null);
            }
        } catch (Exception e) {
            Databall.Share().nslog(e.getLocalizedMessage());
            this.callback.getDataDidFinish(-1, e.getMessage(), null);
        }
    }

    public void startRemindAdd(Context context,JSONObject detailData,Callback callback) {
        this.context = context;
        this.callback = callback;

        Runnable task = new Runnable() {
            @Override
            public void run() {
                remindAdd(detailData);
            }
        };
        singleThreadExecutor.execute(task);
    }

    /**
     * Uses the same envelope with type remind_add, but on 2xx it reports the reply's own code and
     * desc and passes no item, unlike the other POST tasks.
     */
    private void remindAdd(JSONObject detailData){
        JSONObject json_string = new JSONObject();
        try {
            long original_key = new Date().getTime() / 1000;
            json_string.put("type", "remind_add");
            json_string.put("key", original_key);
            json_string.put("data", detailData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String body = "";
        try {
            body = ZipUtils.gzip(json_string.toString());
            String reply = NetworkHelper.postFHC("https://clinic-service.example/v2/fromAPP/" + Databall.Share().getUnitName(), body);
            String[] lines = reply.split("\n");
            String codestr = lines[0];
            String packedResult = lines[lines.length - 1];
            String returnString = ZipUtils.gunzip(packedResult);
            this.fhcReturnItem = new FHCReturnItem(returnString);//把結果組成物件
            int code = Integer.parseInt(codestr);
            if (code >= 200 && code < 300) {
                this.callback.getDataDidFinish(this.fhcReturnItem.getCode(), this.fhcReturnItem.getDesc(), null);
            } else {
                this.callback.getDataDidFinish(code, String.format(Constant.NetworkErrorMessage, code), null);
            }
        } catch (Exception e) {
            Databall.Share().nslog(e.getLocalizedMessage());
            this.callback.getDataDidFinish(-1, e.getMessage(), null);
        }
    }

    public Callback getCallback() {
        return callback;
    }

    /**
     * Replacing the callback also redirects any result still pending from a queued or running
     * task.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Called on the executor thread, not on the caller's thread. code is -1 for an exception and
     * the HTTP status for a failed response; otherwise it is the validity or code value from the
     * reply.
     */
    public interface Callback{
        void getDataDidFinish(int code , String message , FHCReturnItem returnItem);
    }

    /**
     * path[0] is the shift key and path[1] the index in that shift's list, so {2, 0} is the first
     * item of shift 2. A missing day or shift throws NullPointerException, and a bad index throws
     * IndexOutOfBoundsException.
     */
    public Schedule_Item getScheduleItem(String day, int[] path){
        return this.schedule.get(day).getShifts().get(path[0]).get(path[1]);
    }

    /**
     * position indexes schedule_Date, so it follows the sorted day order of the current department
     * or doctor view.
     */
    public Schedule_Item getScheduleItem(int position, int[] path){
        String day =  schedule_Date.get(position);
        return  this.schedule.get(day).getShifts().get(path[0]).get(path[1]);
    }

    /**
     * Passes the deptName from the last changeToDept or changeToDoctor call, or null if neither
     * has run and the public field was never set.
     */
    public String getRestNote() {
        return this.scheduleData.getOffNote(this.deptName);
    }
}
