/*
 * Answers the app's clinic requests from a JSON configuration and a clock that can be swapped.
 * schedule() lays out each department's sessions for the configured number of days, keyed by ROC
 * date and shift, and marks each session as bookable or gives its note: leave, same-day, or full
 * once the numbers issued reach the capacity. The clinics in session now get a number that
 * advances one every six minutes. Bookings, issued numbers, each patient's birthdate and reminders
 * are held in memory and shared by the synchronized methods. The older-format lists, bookings and
 * cancellations are all derived from the same schedule and bookings.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in of the hospital's clinic service: the schedule of the coming days, the clinics in
 * session now, bookings and visit reminders. Built from schedule.json and the clock; bookings and
 * reminders are kept while the server runs.
 */
class Clinic {
    private final JsonObject data;
    Clock clock;
    private final Map<String, Integer> lastNumber = new HashMap<>();
    private final List<JsonObject> bookings = new ArrayList<>();
    private final Map<String, String> patients = new HashMap<>();
    final Map<String, JsonObject> reminders = new HashMap<>();
    private int nextBookingID = 1;

    Clinic(JsonObject data, Clock clock) {
        this.data = data;
        this.clock = clock;
    }

    static String roc(LocalDate date) {
        return String.format("%03d%02d%02d", date.getYear() - 1911, date.getMonthValue(), date.getDayOfMonth());
    }

    private JsonObject shift(String no) {
        return data.getAsJsonObject("shifts").getAsJsonObject(no);
    }

    private JsonObject leave(JsonObject clinic, LocalDate date) {
        LocalDate today = LocalDate.now(clock);
        for (JsonElement e : data.getAsJsonArray("leaves")) {
            JsonObject leave = e.getAsJsonObject();
            if (leave.get("DOC_CODE").getAsString().equals(clinic.get("DOC_CODE").getAsString())
                    && !date.isBefore(today.plusDays(leave.get("from").getAsInt()))
                    && !date.isAfter(today.plusDays(leave.get("to").getAsInt()))) return leave;
        }
        return null;
    }

    /** The schedule of today and the coming days, keyed by department and ROC date. */
    synchronized JsonObject schedule() {
        LocalDate today = LocalDate.now(clock);
        JsonObject schedule = new JsonObject(), webRegNote = new JsonObject(), offNote = new JsonObject();
        JsonArray depts = new JsonArray();
        Map<String, JsonArray> offLists = new HashMap<>();
        for (JsonElement e : data.getAsJsonArray("clinics")) {
            JsonObject clinic = e.getAsJsonObject();
            String dept = clinic.get("DEPT_NAME").getAsString();
            if (!schedule.has(dept)) {
                schedule.add(dept, new JsonObject());
                JsonObject item = new JsonObject();
                item.addProperty("DEPT_NAME", dept);
                item.add("DEPT_CODE", clinic.get("DEPT_CODE"));
                depts.add(item);
                offLists.put(dept, new JsonArray());
            }
            for (int d = 0; d < data.get("days").getAsInt(); d++) {
                LocalDate date = today.plusDays(d);
                for (JsonElement s : clinic.getAsJsonArray("sessions")) {
                    String[] session = s.getAsString().split("-");
                    if (Integer.parseInt(session[0]) != date.getDayOfWeek().getValue()) continue;
                    JsonObject day = schedule.getAsJsonObject(dept).getAsJsonObject(roc(date));
                    if (day == null) {
                        day = new JsonObject();
                        day.addProperty("year", date.getYear());
                        day.addProperty("month", date.getMonthValue());
                        day.addProperty("day", date.getDayOfMonth());
                        day.addProperty("weekday", date.getDayOfWeek().getValue());
                        day.add("shifts", new JsonObject());
                        schedule.getAsJsonObject(dept).add(roc(date), day);
                    }
                    JsonObject shifts = day.getAsJsonObject("shifts");
                    if (!shifts.has(session[1])) shifts.add(session[1], new JsonArray());
                    shifts.getAsJsonArray(session[1]).add(item(clinic, date, session[1]));
                }
            }
            for (JsonElement l : data.getAsJsonArray("leaves")) {
                JsonObject leave = l.getAsJsonObject();
                if (!leave.get("DOC_CODE").equals(clinic.get("DOC_CODE"))) continue;
                JsonObject note = new JsonObject();
                note.add("OFF_NOTE", leave.get("OFF_NOTE"));
                note.add("DOC_NAME", clinic.get("DOC_NAME"));
                note.add("DOC_CODE", clinic.get("DOC_CODE"));
                note.addProperty("START_DATE", roc(today.plusDays(leave.get("from").getAsInt())));
                note.addProperty("END_DATE", roc(today.plusDays(leave.get("to").getAsInt())));
                note.addProperty("START_TIME", "0000");
                note.addProperty("END_TIME", "2359");
                offLists.get(dept).add(note);
            }
        }
        for (Map.Entry<String, JsonArray> off : offLists.entrySet()) {
            if (off.getValue().size() > 0) offNote.addProperty(off.getKey(), off.getValue().toString());
        }
        for (Map.Entry<String, JsonElement> note : data.getAsJsonObject("webRegNote").entrySet()) {
            webRegNote.add(note.getKey(), note.getValue());
        }
        JsonObject result = new JsonObject();
        result.add("schedule", schedule);
        result.add("dept", depts);
        result.add("webRegNote", webRegNote);
        result.add("offNote", offNote);
        return result;
    }

    private JsonObject item(JsonObject clinic, LocalDate date, String shiftNo) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"DEPT_CODE", "DEPT_NAME", "DOC_CODE", "DOC_NAME", "FLOOR", "ROOM_NO", "ROOM_NAME"}) {
            item.add(key, clinic.get(key));
        }
        item.addProperty("SHIFT_NO", shiftNo);
        item.addProperty("SHIFT_DESC", shift(shiftNo).get("desc").getAsString());
        item.addProperty("OPD_DATE", roc(date));
        String note = "";
        if (leave(clinic, date) != null) note = "停診";
        else if (!date.isAfter(LocalDate.now(clock))) note = "當日請現場掛號";
        else if (lastNumber.getOrDefault(sessionKey(roc(date), shiftNo, clinic.get("DOC_CODE").getAsString()), 0) >= data.get("capacity").getAsInt()) note = "額滿";
        item.addProperty("REG_STATE", note.isEmpty() ? "Y" : "N");
        item.addProperty("OPD_NOTE", note);
        return item;
    }

    private static String sessionKey(String date, String shiftNo, String doctor) {
        return date + "-" + shiftNo + "-" + doctor;
    }

    /** The clinics in session now, each with the number being seen: one patient every 6 minutes. */
    synchronized JsonArray register() {
        LocalDateTime now = LocalDateTime.now(clock);
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("clinics")) {
            JsonObject clinic = e.getAsJsonObject();
            for (JsonElement s : clinic.getAsJsonArray("sessions")) {
                String[] session = s.getAsString().split("-");
                LocalTime start = LocalTime.parse(shift(session[1]).get("start").getAsString());
                LocalTime end = LocalTime.parse(shift(session[1]).get("end").getAsString());
                if (Integer.parseInt(session[0]) != now.getDayOfWeek().getValue() || now.toLocalTime().isBefore(start)
                        || !now.toLocalTime().isBefore(end) || leave(clinic, now.toLocalDate()) != null) continue;
                JsonObject item = new JsonObject();
                item.add("deptName", clinic.get("DEPT_NAME"));
                item.add("title", clinic.get("title"));
                item.add("doctorName", clinic.get("DOC_NAME"));
                item.addProperty("room", clinic.get("FLOOR").getAsString() + clinic.get("ROOM_NAME").getAsString());
                item.addProperty("no", 1 + Duration.between(start, now.toLocalTime()).toMinutes() / 6);
                item.add("pictureID", clinic.get("pictureID"));
                item.addProperty("SHIFT_NO", session[1]);
                item.add("ROOM_CODE", clinic.get("ROOM_NO"));
                list.add(item);
            }
        }
        return list;
    }

    /** The older version's number board: the clinics in session as <CurrentNumber> records. */
    String boardXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><NewDataSet>");
        for (JsonElement e : register()) {
            JsonObject item = e.getAsJsonObject();
            xml.append(String.format("<CurrentNumber><SEQ_NO>%s</SEQ_NO><DEPT_NAME>%s</DEPT_NAME><SHIFT_NO>%s</SHIFT_NO>"
                            + "<ROOM_CODE>%s</ROOM_CODE><DOC_NAME>%s</DOC_NAME></CurrentNumber>", text(item, "no"),
                    text(item, "deptName"), text(item, "SHIFT_NO"), text(item, "ROOM_CODE"), text(item, "doctorName")));
        }
        return xml.append("</NewDataSet>").toString();
    }

    /** The older version's sessions of the coming days, from the same schedule; status 0 takes bookings. */
    synchronized JsonArray bookingListV2() {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> dept : schedule().getAsJsonObject("schedule").entrySet()) {
            for (Map.Entry<String, JsonElement> date : dept.getValue().getAsJsonObject().entrySet()) {
                JsonObject day = date.getValue().getAsJsonObject();
                for (Map.Entry<String, JsonElement> shift : day.getAsJsonObject("shifts").entrySet()) {
                    for (JsonElement e : shift.getValue().getAsJsonArray()) {
                        JsonObject item = e.getAsJsonObject();
                        if (text(item, "OPD_NOTE").equals("當日請現場掛號")) continue;
                        JsonObject session = new JsonObject();
                        for (String key : new String[]{"year", "month", "day", "weekday"}) session.add(key, day.get(key));
                        session.addProperty("times", Integer.parseInt(shift.getKey()));
                        session.addProperty("deptID", Integer.parseInt(text(item, "DEPT_CODE")));
                        session.addProperty("room", Integer.parseInt(text(item, "ROOM_NO")));
                        session.add("deptName", item.get("DEPT_NAME"));
                        session.add("doctorName", item.get("DOC_NAME"));
                        session.add("doctorID", item.get("DOC_CODE"));
                        session.add("floor", item.get("FLOOR"));
                        session.add("memo", item.get("OPD_NOTE"));
                        session.addProperty("status", "Y".equals(text(item, "REG_STATE")) ? 0 : 1);
                        list.add(session);
                    }
                }
            }
        }
        return list;
    }

    private static LocalDate slashed(String date) {
        return LocalDate.parse(date.replace('/', '-'));
    }

    /** The registration site's dates (yyyy/MM/dd) on which a doctor's session takes bookings. */
    synchronized List<String> oldDates(String doctor, String shiftNo) {
        List<String> dates = new ArrayList<>();
        for (JsonElement e : bookingListV2()) {
            JsonObject session = e.getAsJsonObject();
            if (text(session, "doctorID").equals(doctor) && text(session, "times").equals(shiftNo) && text(session, "status").equals("0")) {
                dates.add(String.format("%04d/%02d/%02d", session.get("year").getAsInt(), session.get("month").getAsInt(), session.get("day").getAsInt()));
            }
        }
        return dates;
    }

    /** Books through the registration site: person, date, shift, department, room, doctor, number; null if refused. */
    synchronized String[] oldBook(String doctor, String shiftNo, String date, String person) {
        String roc = roc(slashed(date));
        for (JsonElement e : data.getAsJsonArray("clinics")) {
            JsonObject clinic = e.getAsJsonObject();
            if (!text(clinic, "DOC_CODE").equals(doctor)) continue;
            JsonObject request = new JsonObject();
            request.addProperty("userid", person);
            request.addProperty("birthdate", patients.getOrDefault(person, ""));
            request.addProperty("OPD_DATE", roc);
            request.add("DEPT_CODE", clinic.get("DEPT_CODE"));
            request.addProperty("SHIFT_NO", shiftNo);
            request.add("DOC_CODE", clinic.get("DOC_CODE"));
            JsonObject reply = book(request).getAsJsonObject("data");
            if (!"0".equals(text(reply, "isValid"))) return null;
            return new String[]{person, date, shift(shiftNo).get("desc").getAsString(), text(clinic, "DEPT_NAME"),
                    text(clinic, "ROOM_NO"), text(clinic, "DOC_NAME"), text(reply, "appointment_no")};
        }
        return null;
    }

    /** A person's bookings as the query page lists them: open or cancellable, then id, date, shift, department, doctor, number, room number. */
    synchronized List<String[]> oldBookings(String person) {
        List<String[]> rows = new ArrayList<>();
        for (JsonObject booking : bookings) {
            if (!text(booking, "userid").equals(person)) continue;
            String date = text(booking, "date");
            LocalDate day = LocalDate.of(Integer.parseInt(date.substring(0, 3)) + 1911, Integer.parseInt(date.substring(3, 5)), Integer.parseInt(date.substring(5)));
            rows.add(new String[]{day.isAfter(LocalDate.now(clock)) ? "cancellable" : "open", text(booking, "bookingID"),
                    day.toString().replace('-', '/'), text(booking, "sheft_name"), text(booking, "dept"), text(booking, "doctorName"),
                    text(booking, "bookingNo"), text(booking, "roomNo")});
        }
        return rows;
    }

    /** Cancels a person's booking by its row on the query page, unless its clinic has opened. */
    synchronized void oldCancel(String person, int row) {
        List<String[]> rows = oldBookings(person);
        if (row < 0 || row >= rows.size() || rows.get(row)[0].equals("open")) return;
        bookings.removeIf(booking -> text(booking, "bookingID").equals(rows.get(row)[1]));
    }

    /** The older version's doctors on leave: doctor#dates#department, a line each. */
    String restList() {
        LocalDate today = LocalDate.now(clock);
        StringBuilder lines = new StringBuilder();
        for (JsonElement l : data.getAsJsonArray("leaves")) {
            JsonObject leave = l.getAsJsonObject();
            for (JsonElement e : data.getAsJsonArray("clinics")) {
                JsonObject clinic = e.getAsJsonObject();
                if (!clinic.get("DOC_CODE").equals(leave.get("DOC_CODE"))) continue;
                lines.append(String.format("%s#%s~%s#%s\n", text(clinic, "DOC_NAME"),
                        today.plusDays(leave.get("from").getAsInt()).toString().replace('-', '/'),
                        today.plusDays(leave.get("to").getAsInt()).toString().replace('-', '/'), text(clinic, "DEPT_NAME")));
                break;
            }
        }
        return lines.toString();
    }

    /** The older version's clinic list: deptNo-weekday-shift-doctor-room-doctorCode-dept, a line each. */
    String clinicList() {
        StringBuilder lines = new StringBuilder();
        for (JsonElement e : data.getAsJsonArray("clinics")) {
            JsonObject clinic = e.getAsJsonObject();
            for (JsonElement s : clinic.getAsJsonArray("sessions")) {
                String[] session = s.getAsString().split("-");
                lines.append(String.join("-", String.valueOf(Integer.parseInt(text(clinic, "DEPT_CODE"))), session[0], session[1],
                        text(clinic, "DOC_NAME"), text(clinic, "ROOM_NO"), text(clinic, "DOC_CODE"), text(clinic, "DEPT_NAME"))).append("\n");
            }
        }
        return lines.toString();
    }

    /** A reply of the fromAPP service: {code, desc, data:{isValid, desc}}; 0 is success. */
    static JsonObject answer(boolean ok, String desc) {
        JsonObject reply = new JsonObject(), data = new JsonObject();
        reply.addProperty("code", ok ? 0 : 1);
        reply.addProperty("desc", desc);
        data.addProperty("isValid", ok ? "0" : "1");
        data.addProperty("desc", desc);
        reply.add("data", data);
        return reply;
    }

    private static String text(JsonObject data, String key) {
        return data.has(key) && !data.get(key).isJsonNull() ? data.get(key).getAsString() : "";
    }

    /** Answers the clinic's fromAPP requests; null for another type. */
    synchronized JsonObject post(String type, JsonObject data) {
        switch (type) {
            case "appointment_add": return book(data);
            case "appointment_getlist": return bookingsOf(data);
            case "appointment_cancel": return cancel(data);
            case "remind_add": return remind(data.getAsJsonObject("remind"), true);
            case "remind_cancel": return remind(data.getAsJsonObject("remind"), false);
            default: return null;
        }
    }

    private boolean samePerson(JsonObject booking, JsonObject data) {
        return text(booking, "userid").equals(text(data, "userid")) && text(booking, "birthdate").equals(text(data, "birthdate"));
    }

    private JsonObject book(JsonObject data) {
        String date = text(data, "OPD_DATE"), shiftNo = text(data, "SHIFT_NO");
        if (!patients.getOrDefault(text(data, "userid"), text(data, "birthdate")).equals(text(data, "birthdate")))
            return answer(false, "身分證字號與生日不符。");
        for (JsonElement e : data.has("DOC_CODE") ? this.data.getAsJsonArray("clinics") : new JsonArray()) {
            JsonObject clinic = e.getAsJsonObject();
            if (!clinic.get("DOC_CODE").getAsString().equals(text(data, "DOC_CODE"))
                    || !clinic.get("DEPT_CODE").getAsString().equals(text(data, "DEPT_CODE"))) continue;
            JsonObject day = schedule().getAsJsonObject("schedule").getAsJsonObject(clinic.get("DEPT_NAME").getAsString()).getAsJsonObject(date);
            if (day == null || !day.getAsJsonObject("shifts").has(shiftNo)) break;
            for (JsonElement i : day.getAsJsonObject("shifts").getAsJsonArray(shiftNo)) {
                JsonObject item = i.getAsJsonObject();
                if (!item.get("DOC_CODE").equals(clinic.get("DOC_CODE"))) continue;
                if (!"Y".equals(text(item, "REG_STATE"))) return answer(false, "此門診不開放網路掛號：" + text(item, "OPD_NOTE"));
                String session = sessionKey(date, shiftNo, text(item, "DOC_CODE"));
                for (JsonObject booking : bookings) {
                    if (session.equals(text(booking, "session")) && samePerson(booking, data)) return answer(false, "您已掛此門診。");
                }
                int no = lastNumber.merge(session, 1, Integer::sum);
                patients.put(text(data, "userid"), text(data, "birthdate"));
                JsonObject booking = new JsonObject();
                booking.addProperty("session", session);
                booking.addProperty("userid", text(data, "userid"));
                booking.addProperty("birthdate", text(data, "birthdate"));
                booking.addProperty("date", date);
                booking.addProperty("bookingNo", no);
                booking.add("sheft_name", item.get("SHIFT_DESC"));
                booking.addProperty("sheft_no", Integer.parseInt(shiftNo));
                booking.addProperty("bookingID", String.valueOf(nextBookingID++));
                booking.add("dept", item.get("DEPT_NAME"));
                booking.add("room", item.get("ROOM_NAME"));
                booking.add("roomNo", item.get("ROOM_NO"));
                booking.add("doctorName", item.get("DOC_NAME"));
                booking.addProperty("remindID", String.format("%s-%s-%s-%s-%d", date, shiftNo, text(item, "DEPT_CODE"), text(item, "ROOM_NO"), no));
                bookings.add(booking);
                if (data.has("remind")) remind(data.getAsJsonObject("remind"), true);
                JsonObject reply = answer(true, String.format("掛號成功，您的看診號碼為 %d 號。", no));
                reply.getAsJsonObject("data").addProperty("appointment_no", no);
                return reply;
            }
        }
        return answer(false, "查無此門診。");
    }

    private JsonObject bookingsOf(JsonObject data) {
        JsonArray list = new JsonArray();
        for (JsonObject booking : bookings) {
            if (samePerson(booking, data)) list.add(booking);
        }
        if (!text(data, "birthdate").equals(patients.get(text(data, "userid")))) return answer(false, "查無此病患資料，請確認身分證字號與生日。");
        JsonObject reply = answer(true, "");
        if (list.size() > 0) reply.getAsJsonObject("data").add("getList", list);
        return reply;
    }

    private JsonObject cancel(JsonObject data) {
        for (Iterator<JsonObject> it = bookings.iterator(); it.hasNext(); ) {
            JsonObject booking = it.next();
            if (text(booking, "bookingID").equals(text(data, "rid")) && samePerson(booking, data)) {
                it.remove();
                JsonObject remind = new JsonObject();
                remind.addProperty("token", data.has("remind") ? text(data.getAsJsonObject("remind"), "token") : "");
                remind.addProperty("date", text(booking, "date"));
                remind.addProperty("sheft_name", text(booking, "sheft_name"));
                remind.addProperty("doctorName", text(booking, "doctorName"));
                remind(remind, false);
                return answer(true, "已取消掛號。");
            }
        }
        return answer(false, "查無此掛號資料。");
    }

    /** Keeps or drops the visit reminder of a device token for one clinic session. */
    private JsonObject remind(JsonObject remind, boolean keep) {
        String key = String.join("|", text(remind, "token"), text(remind, "date"), text(remind, "sheft_name"), text(remind, "doctorName"));
        if (keep) {
            reminders.put(key, remind);
            return answer(true, "已設定看診提醒。");
        }
        reminders.remove(key);
        return answer(true, "已取消看診提醒。");
    }
}
