/*
 * Loads a medicine table from a file under files/doctorv2, named by the memo item's medicine
 * field, and downloads and saves that file first if it is missing. readData parses the JSON: its
 * "name" object maps field keys to display labels, and its "data" array holds the records. It
 * resolves the labels in listName to field keys in nameMap and builds fieldKeyList. search filters
 * the records by the first three columns, case-insensitively, into searchAnswer. The callback runs
 * on the caller's thread when the file already exists, and on the executor thread after a
 * download.
 */
package com.dradetor.mobile.hospital.shutien.Library.subFunction;

import android.content.Context;

import com.dradetor.mobile.register.libary.network.NetworkHelper;
import com.dradetor.mobile.hospital.shutien.Library.Common.ZipUtils;
import com.dradetor.mobile.hospital.shutien.Library.Databall;
import com.dradetor.mobile.register.libary.network.TaskParams;
import com.dradetor.mobile.register.libary.network.TaskReturn;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMedicine {


    private Callback callback;
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    private Context context;
    /**
     * Null until readData succeeds; search on a null value throws NullPointerException, which its
     * catch does not cover.
     */
    public JSONObject medicineList;
    public HashMap<String, String> fieldNameMap;
    /**
     * A slot stays "" when no field has its label. Because search reads such a column with
     * getString(""), which throws, the whole search stops early with partial results.
     */
    public String[] nameMap = {"", "", "", "", "", "" };
    // field keys, matched by position to the display names in listName

    public ArrayList<String> fieldKeyList;
    /**
     * Label positions matter: 0 to 2 are the three search columns, and 4 is the column put first
     * in fieldKeyList.
     */
    public String[] listName = {"藥名", "藥品外觀描述", "臨床用途", "中文名", "圖示", "仿單"};
    public ArrayList<JSONObject> searchAnswer = new ArrayList<>();


    /**
     * With the file present, readData runs synchronously and reports 200 or -2; otherwise the
     * download is queued.
     */
    public void startToGetData(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;

        // Throws NullPointerException to the caller if the memo item has not been loaded yet.
        String fileName = context.getFilesDir() + "/doctorv2/" + Databall.Share().getMemoList.memoItem.getMedicine();
        boolean isFile = (new File(fileName)).exists();

        if(isFile){
            if(readData()){
                callback.getMedicineDidFinish(200,"");
            } else {
                callback.getMedicineDidFinish(-2,"取得藥品資訊檔案錯誤，錯誤代碼: -2");
            }
        } else {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    getMedicine();
                }
            };
            singleThreadExecutor.execute(task);
        }
    }

    /**
     * Overwrites the file. An IOException is only printed, so readData then parses whatever is on
     * disk and reports -2 if that fails.
     */
    private void saveIt(String data) {
        File filename;
        try {
            String strFileName = context.getFilesDir() + "/doctorv2/" + Databall.Share().getMemoList.memoItem.getMedicine();
            filename = new File(strFileName);

            FileWriter writer = new FileWriter(filename);
            writer.append(data);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Status 200 leads to decompress, save and parse. Any other status is passed through as the
     * result code. Exceptions report -1.
     */
    private void getMedicine() {
        String url = "https://register-storage.example/team/clinic/doctor/" + Databall.Share().getMemoList.memoItem.getMedicine();
        TaskParams mTaskParams = new TaskParams();
        mTaskParams.setUrlString(url);
        mTaskParams.setTag(101);
        TaskReturn mTaskReturn;
        try {
            mTaskReturn = NetworkHelper.get(mTaskParams);
            if (mTaskReturn.getResponseCode() == 200) {

                String body = ZipUtils.decompress(mTaskReturn.getResponseMessage());
                saveIt(body);

                if (readData()) {
                    callback.getMedicineDidFinish(200, "");
                } else {
                    callback.getMedicineDidFinish(-2, "取得藥品資訊檔案錯誤，錯誤代碼: -2");
                }
            } else {
                String errorMessage = "下載資訊檔發生錯誤，錯誤代碼:" + String.valueOf(mTaskReturn.getResponseCode());
                callback.getMedicineDidFinish(mTaskReturn.getResponseCode(), errorMessage);
            }
        } catch (Exception e) {
            callback.getMedicineDidFinish(-1, String.format("%s，錯誤代碼: -1", e.getMessage()));
        }
    }

    public interface Callback{
        void getMedicineDidFinish(int resultCode, String message);
    }

    public ArrayList<JSONObject> getSearchAnswer() {
        return searchAnswer;
    }

    /**
     * Lines are joined without newlines before the JSON parse.
     */
    public boolean readData()  {
        String strFileName = context.getFilesDir() + "/doctorv2/" + Databall.Share().getMemoList.memoItem.getMedicine();
        File file = new File(strFileName);
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        BufferedReader in;
        try {
            in = new BufferedReader(new FileReader(file));
            while ((line = in.readLine()) != null) stringBuilder.append(line);
            in.close();
            medicineList = new JSONObject(stringBuilder.toString());


            // Deal the field name
            fieldNameMap = new HashMap<>();
            JSONObject jsonObject = medicineList.getJSONObject("name");
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                fieldNameMap.put(key, jsonObject.getString(key));
            }


            // Compares every field label against every listName entry. If two fields share a
            // label, the one iterated last in HashMap order wins. {"med_a":"藥名"} sets nameMap[0]
            // to "med_a".
            for (String key : fieldNameMap.keySet()) for (int i = 0; i < listName.length; i++) if (fieldNameMap.get(key).equals(listName[i])) nameMap[i] = key;

            fieldKeyList = new ArrayList<>();

            // The column from listName position 4 goes first, even when it is "".
            fieldKeyList.add(nameMap[4]);
            // Probes med_a, med_b and so on, once per entry in fieldNameMap. With fields med_a,
            // med_c and med_d, where med_d is at position 4, it probes med_a, med_b and med_c and
            // yields [med_d, med_a, med_c].
            for (int i = 0; i < fieldNameMap.size(); i++) {
                String fieldName = String.format("med_%c", i + 'a');
                if (fieldName.equals(nameMap[4])) continue;
                if (fieldNameMap.get(fieldName) != null) fieldKeyList.add(fieldName);
            }

        } catch (
                IOException | JSONException e) {
            // On failure, fields already assigned keep their new values.
            return false;
        }
        return true;
    }

    /**
     * sList must hold at least three strings, and an empty string skips that column's filter. A
     * record is kept only if every non-empty term is a substring. {"aspirin","",""} keeps records
     * whose drug field contains aspirin in any case, and Locale.ROOT keeps the lowercasing
     * independent of the device locale.
     */
    public void search(String[] sList) {
        searchAnswer.clear();
        try {
            JSONArray jsonArray = medicineList.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                boolean[] isCatch = {true, true, true};
                // drug, visual description, indications
                for (int j = 0; j < 3; j++)
                    if (sList[j].length() > 0) {

                        String search = sList[j].toLowerCase(Locale.ROOT);
                        isCatch[j] = jsonObject.getString(nameMap[j]).toLowerCase(Locale.ROOT).contains(search);
                    }
                if (isCatch[0] && isCatch[1] && isCatch[2]) searchAnswer.add(jsonObject);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
