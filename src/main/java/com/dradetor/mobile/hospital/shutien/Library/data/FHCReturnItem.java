/*
 * Parses the reply once in the constructor; the opt reads turn a missing key into 0, "" or null,
 * so only malformed JSON throws.
 */
package com.dradetor.mobile.hospital.shutien.Library.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The unpacked reply of the hospital server: {code, desc, data}.
 */
public class FHCReturnItem {
    private final int code;
    private final String desc;
    private final JSONObject data;

    public FHCReturnItem(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        code = object.optInt("code");
        desc = object.optString("desc");
        // Null when "data" is missing or is not a JSON object; callers must check before reading
        // from it.
        data = object.optJSONObject("data");
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public JSONObject getData() {
        return data;
    }
}
