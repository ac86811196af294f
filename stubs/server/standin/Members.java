package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in of the hospital's member server: members (from members.json, and those who sign up),
 * their password, push news and health records, and the post-surgery photos they upload.
 */
class Members {
    private final JsonArray members;
    final List<JsonObject> photos = new ArrayList<>();

    Members(JsonArray members) {
        this.members = members;
    }

    private static String text(JsonObject data, String key) {
        return data.has(key) && !data.get(key).isJsonNull() ? data.get(key).getAsString() : "";
    }

    /** The member with that ID and birthday, or null. */
    private JsonObject find(JsonObject data) {
        for (JsonElement e : members) {
            JsonObject member = e.getAsJsonObject();
            if (text(member, "userid").equals(text(data, "userid")) && text(member, "birthdate").equals(text(data, "birthdate"))) return member;
        }
        return null;
    }

    private static JsonObject reply(JsonObject answer, JsonObject member, String... keys) {
        for (String key : keys) answer.getAsJsonObject("data").add(key, member.get(key));
        return answer;
    }

    /** Answers the member requests; null for another type. */
    synchronized JsonObject post(String type, JsonObject data) {
        JsonObject member = find(data);
        boolean known = member != null;
        boolean passwordOk = known && text(member, "password").equals(text(data, "password"));
        switch (type) {
            case "patient_add":
                for (String key : new String[]{"name", "userid", "birthdate", "mobile", "password"}) {
                    if (text(data, key).isEmpty()) return Clinic.answer(false, "會員資料不完整。");
                }
                for (JsonElement e : members) {
                    if (text(e.getAsJsonObject(), "userid").equals(text(data, "userid"))) return Clinic.answer(false, "此身分證字號已註冊。");
                }
                JsonObject added = new JsonObject();
                for (String key : new String[]{"userid", "birthdate", "password", "name", "mobile", "email"}) added.addProperty(key, text(data, key));
                added.addProperty("no", members.size() + 1);
                added.addProperty("certification", false);
                added.addProperty("pushnews_no", 0);
                added.add("message", new JsonArray());
                added.add("labs", new JsonArray());
                added.add("reports", new JsonArray());
                members.add(added);
                return Clinic.answer(true, "註冊成功");
            case "patient_verification":
                if (!passwordOk) return Clinic.answer(false, "身分證字號、生日或密碼錯誤。");
                return reply(Clinic.answer(true, "登入成功"), member, "name", "mobile", "email", "no", "certification", "pushnews_no", "message");
            case "patient_edit":
                if (!passwordOk) return Clinic.answer(false, "身分證字號、生日或密碼錯誤。");
                for (String key : new String[]{"name", "mobile", "email"}) member.addProperty(key, text(data, key));
                return reply(Clinic.answer(true, "會員資料已更新"), member, "certification");
            case "patient_changePassword":
                if (!passwordOk) return Clinic.answer(false, "原密碼錯誤。");
                if (text(data, "newpassword").isEmpty()) return Clinic.answer(false, "請輸入新密碼。");
                member.addProperty("password", text(data, "newpassword"));
                return Clinic.answer(true, "密碼已變更");
            case "patient_resetPushNewsCount":
                if (!known) return Clinic.answer(false, "查無此會員。");
                member.add("pushnews_no", data.get("pushnews_no"));
                return Clinic.answer(true, "");
            case "healthrecords_labs":
            case "healthrecords_reports":
                if (!known) return Clinic.answer(false, "查無此會員。");
                JsonObject records = Clinic.answer(true, "");
                records.getAsJsonObject("data").add("result", member.get(type.substring("healthrecords_".length())));
                return records;
            case "uploadPhoto":
                if (!known) return Clinic.answer(false, "查無此會員。");
                if (text(data, "fileString").isEmpty()) return Clinic.answer(false, "沒有相片。");
                photos.add(data);
                return Clinic.answer(true, "上傳成功");
            default:
                return null;
        }
    }
}
