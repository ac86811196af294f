package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the hospital's servers, which cannot be had here. The app reaches it when the
 * system property hospital.server names it; it answers the paths the app requests from the data
 * files in stubs/server/data. Tests start it in-process; main() runs it on its own.
 */
public class HospitalServer {
    private final HttpServer server;
    private final Path data;
    private final Clinic clinic;
    private final Members members;
    private final Registration registration;
    private final List<JsonObject> answers = new ArrayList<>();
    private final Map<String, Set<String>> tokens = new HashMap<>();
    private final Map<String, Set<String>> reminders = new HashMap<>();

    public HospitalServer(int port, Path data) throws IOException {
        this.data = data;
        clinic = new Clinic(JsonParser.parseString(read("schedule.json")).getAsJsonObject(), Clock.systemDefaultZone());
        members = new Members(JsonParser.parseString(read("members.json")).getAsJsonArray());
        registration = new Registration(clinic);
        System.setProperty("java.awt.headless", "true"); // the captcha is drawn without a display
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on a free port with the data files of stubs/server/data. */
    public static HospitalServer start() throws IOException {
        return new HospitalServer(0, Paths.get("stubs", "server", "data"));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Sets the clock the schedule and the clinics in session are computed from. */
    public void setClock(Clock clock) {
        clinic.clock = clock;
    }

    /** The visit reminders the clinic service keeps. */
    public Collection<JsonObject> reminders() {
        return clinic.reminders.values();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/team/clinic/doctor/memov2.txt")) {
                reply(exchange, 200, pack(read("memov2.json")));
            } else if (path.startsWith("/v2/showregister/")) {
                reply(exchange, 200, pack(clinic.register().toString()));
            } else if (path.startsWith("/v2/showschedule/")) {
                reply(exchange, 200, pack(clinic.schedule().toString()));
            } else if (path.equals("/APNSupporter/GetToken")) {
                Map<String, String> form = form(exchange);
                boolean ok = form.containsKey("token") && form.containsKey("name");
                if (ok) synchronized (tokens) {
                    tokens.computeIfAbsent(form.get("name"), name -> new HashSet<>()).add(form.get("token"));
                }
                reply(exchange, ok ? 200 : 400, ok ? "OK" : "token and name required");
            } else if (path.equals("/xml/opdCurrentNumnberXML.aspx")) {
                reply(exchange, 200, clinic.boardXml());
            } else if (path.equals("/registerserver/showClinicHourBookingListV2")) {
                reply(exchange, 200, pack(clinic.bookingListV2().toString()));
            } else if (path.equals("/hospitalregisterserver/showNewsList")) {
                String title = exchange.getRequestURI().getQuery().replaceFirst("^title=", "");
                boolean known = Files.isRegularFile(data.resolve("oldnews/" + title + ".txt"));
                reply(exchange, known ? 200 : 404, known ? read("oldnews/" + title + ".txt") : "no list: " + title);
            } else if (path.equals("/registerserver/getUserRemindList")) {
                Map<String, String> form = form(exchange);
                synchronized (reminders) {
                    // "token" carries 3,<device token>,dept,room,doctor,register no,remind no.
                    String[] remind = form.getOrDefault("token", "").split(",");
                    Set<String> keys = reminders.computeIfAbsent(remind.length > 1 ? remind[1] : "", token -> new HashSet<>());
                    if ("addRemind".equals(form.get("method"))) keys.add(form.get("key"));
                    else if ("deleteRemind".equals(form.get("method"))) keys.remove(form.get("key"));
                    reply(exchange, 200, String.join("\n", keys));
                }
            } else if (path.equals("/reg.aspx")) {
                reply(exchange, 200, registration.booking(exchange, form(exchange)));
            } else if (path.equals("/RegQuery.aspx")) {
                reply(exchange, 200, registration.query(exchange, form(exchange)));
            } else if (path.equals("/ValidateCode/ValidDateImage.aspx")) {
                reply(exchange, 200, registration.captcha(exchange));
            } else if (path.equals("/registerserver/showClinicRestList")) {
                reply(exchange, 200, clinic.restList());
            } else if (path.equals("/registerserver/showClinicList")) {
                reply(exchange, 200, clinic.clinicList());
            } else if (path.startsWith("/v2/showDatas/")) {
                Path file = datas(path.substring("/v2/showDatas/".length()));
                reply(exchange, file == null ? 404 : 200, file == null ? "no data: " + path : pack(read("datas/" + file.getFileName())));
            } else if (path.startsWith("/v2/fromAPP")) {
                JsonObject request = JsonParser.parseString(unpack(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).getAsJsonObject();
                String type = request.get("type").getAsString();
                JsonObject answer = type.equals("questionaire_add") ? questionaire(request.getAsJsonObject("data"))
                        : clinic.post(type, request.getAsJsonObject("data"));
                if (answer == null) answer = members.post(type, request.getAsJsonObject("data"));
                reply(exchange, answer == null ? 404 : 200, answer == null ? "unknown type" : pack(answer.toString()));
            } else if (Files.isRegularFile(data.resolve("static" + path))) {
                reply(exchange, 200, Files.readAllBytes(data.resolve("static" + path)));
            } else {
                reply(exchange, 404, "not found: " + path);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, String.valueOf(e));
        }
    }

    /** The fields of a form-encoded request body. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) form.put(URLDecoder.decode(field[0], "UTF-8"), URLDecoder.decode(field[1], "UTF-8"));
        }
        return form;
    }

    /** The older version's visit reminders the remind server keeps for a device token. */
    public Set<String> oldReminders(String token) {
        synchronized (reminders) {
            return new HashSet<>(reminders.getOrDefault(token, Collections.emptySet()));
        }
    }

    /** The data file of a showDatas key: datas/<key> with any extension. */
    private Path datas(String key) throws IOException {
        try (Stream<Path> files = Files.list(data.resolve("datas"))) {
            return files.filter(f -> f.getFileName().toString().replaceFirst("\\.[a-z]+$", "").equals(key)).findFirst().orElse(null);
        }
    }

    /** Keeps a questionnaire's answers; one without items is refused. */
    private synchronized JsonObject questionaire(JsonObject data) {
        JsonElement message = data.has("message") ? JsonParser.parseString(data.get("message").getAsString()) : null;
        if (message == null || !message.isJsonArray() || message.getAsJsonArray().size() == 0) {
            return Clinic.answer(false, "問卷內容不完整，無法上傳。");
        }
        answers.add(data);
        return Clinic.answer(true, "感謝您填寫問卷。");
    }

    /** The device tokens the push server keeps for an app name. */
    public Set<String> tokens(String name) {
        synchronized (tokens) {
            return new HashSet<>(tokens.getOrDefault(name, Collections.emptySet()));
        }
    }

    /** The code of the registration site's last captcha (also printed in the log). */
    public String lastCaptcha() {
        return registration.lastCaptcha;
    }

    /** The post-surgery photos uploaded so far. */
    public synchronized List<JsonObject> photos() {
        synchronized (members) {
            return new ArrayList<>(members.photos);
        }
    }

    /** The questionnaire answers kept so far. */
    public synchronized List<JsonObject> answers() {
        return new ArrayList<>(answers);
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
    }

    /** The app's body packing: gzip, then Base64. */
    public static String pack(String text) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /** Reverses pack. */
    public static String unpack(String text) throws IOException {
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text.trim())))) {
            return new String(gzip.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HospitalServer server = new HospitalServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("stand-in server at " + server.url());
    }
}
