/*
 * Serves a registration site's booking and query forms as HTML over an HttpExchange. Each step's
 * choices are carried in a Base64 hidden field, and a four-digit captcha is checked against the
 * code kept for the session cookie. An empty request to the query page reserves a session, and the
 * next captcha request adopts it, so those two calls must come in that order; otherwise the
 * captcha request sets a fresh session. Bookings, listings and cancels are handed to the Clinic
 * object.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in of the registration site the older version books and queries through: its ASP.NET
 * booking page (reg.aspx), query page (RegQuery.aspx) and captcha image, as the forms the app's
 * helpers read and post. Each captcha is kept for its session cookie and printed in the log for a
 * tester; bookings go to the clinic service, numbered per session.
 */
class Registration {
    private static final String PREFIX = "ctl00$ContentPlaceHolder1$";
    private final Clinic clinic;
    private final Random random = new Random();
    private final Map<String, String> captchas = new HashMap<>();
    private int nextSession = 1;
    private String pendingSession;
    String lastCaptcha;

    Registration(Clinic clinic) {
        this.clinic = clinic;
    }

    private static String page(String viewState, String body) {
        return "<html><body><form method=\"post\">"
                + "<input type=\"hidden\" name=\"__VIEWSTATE\" id=\"__VIEWSTATE\" value=\"" + viewState + "\" />"
                + "<input type=\"hidden\" name=\"__EVENTVALIDATION\" id=\"__EVENTVALIDATION\" value=\""
                + Long.toHexString(viewState.hashCode()) + "\" />" + body + "</form></body></html>";
    }

    private static String state(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String unstate(String state) {
        return new String(Base64.getDecoder().decode(state), StandardCharsets.UTF_8);
    }

    private static String exception(String message) {
        return "<span id=\"ctl00_ContentPlaceHolder1_Label_ExceptionMessage\"><font color=\"red\">" + message + "</font></span>";
    }

    private static Map<String, String> query(String query) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2) fields.put(field[0], field[1]);
        }
        return fields;
    }

    /** The person a form names: the ID, or else the chart number. */
    private static String person(Map<String, String> form) {
        String pid = form.getOrDefault(PREFIX + "TextBox_PID", "");
        return pid.isEmpty() ? form.getOrDefault(PREFIX + "TextBox_OID", "") : pid;
    }

    private synchronized boolean captchaOk(HttpExchange exchange, Map<String, String> form) {
        Matcher session = Pattern.compile("ASP\\.NET_SessionId=(\\w+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
        return session.find() && form.getOrDefault(PREFIX + "TextBox_ValidateCode", "").equals(captchas.remove(session.group(1)));
    }

    /**
     * A captcha, its code drawn as digits in a PNG: for the session the query page just opened,
     * or else for a new session it sets.
     */
    synchronized byte[] captcha(HttpExchange exchange) throws IOException {
        String session = pendingSession != null ? pendingSession : "s" + nextSession++;
        if (pendingSession == null) exchange.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + session + "; path=/");
        pendingSession = null;
        String code = String.format("%04d", random.nextInt(10000));
        captchas.put(session, code);
        lastCaptcha = code;
        System.out.println("stand-in captcha for session " + session + ": " + code);
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 80, 30);
        graphics.setColor(Color.DARK_GRAY);
        graphics.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
        graphics.drawString(code, 10, 22);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** reg.aspx: the clinic's dates, the chosen date, then the booking itself. */
    String booking(HttpExchange exchange, Map<String, String> form) {
        Map<String, String> clinicOf = query(exchange.getRequestURI().getRawQuery());
        String doctor = clinicOf.get("doctor"), time = clinicOf.get("time");
        if (form.isEmpty()) {
            StringBuilder dates = new StringBuilder();
            for (String date : clinic.oldDates(doctor, time)) {
                dates.append("<input type=\"radio\" name=\"").append(PREFIX).append("RadioButtonList_remedyDate\" value=\"")
                        .append(date).append("\" />").append(date);
            }
            return page(state(doctor + "|" + time), dates.toString());
        }
        if (form.containsKey(PREFIX + "Button_NextStep")) {
            return page(state(doctor + "|" + time + "|" + form.get(PREFIX + "RadioButtonList_remedyDate")),
                    "<input name=\"" + PREFIX + "TextBox_ValidateCode\" /><img src=\"ValidateCode/ValidDateImage.aspx\" />");
        }
        if (!captchaOk(exchange, form)) return page("", exception("驗證碼錯誤，請重新輸入。"));
        // The view state is just Base64 of the doctor, time and date joined by pipes, and it is
        // decoded here without any check; __EVENTVALIDATION is never read back. This differs from
        // ASP.NET, whose view state is a serialized object graph that is MAC-protected by default,
        // so the server rejects a tampered value.
        String[] chosen = unstate(form.getOrDefault("__VIEWSTATE", "")).split("\\|");
        String[] booked = chosen.length < 3 ? null : clinic.oldBook(chosen[0], chosen[1], chosen[2], person(form));
        if (booked == null) return page("", "很抱歉，系統發生異常，造成不便，敬請見諒。");
        StringBuilder labels = new StringBuilder(exception(""));
        for (int i = 0; i < booked.length; i++) {
            labels.append("<span id=\"ctl00_ContentPlaceHolder1_Label_Success").append(i).append("\">").append(booked[i]).append("</span>");
        }
        return page("", labels.toString());
    }

    /** RegQuery.aspx: the query form, a person's bookings, and a cancel. */
    String query(HttpExchange exchange, Map<String, String> form) {
        if (form.isEmpty()) {
            synchronized (this) {
                pendingSession = "s" + nextSession++;
                exchange.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + pendingSession + "; path=/");
            }
            return page(state(""), "<input name=\"" + PREFIX + "TextBox_ValidateCode\" />");
        }
        String pid = form.getOrDefault(PREFIX + "TextBox_PID", ""), oid = form.getOrDefault(PREFIX + "TextBox_OID", "");
        String person = person(form);
        for (Map.Entry<String, String> field : form.entrySet()) {
            Matcher row = Pattern.compile(Pattern.quote(PREFIX) + "GridView_RegResult\\$ctl(\\d+)\\$Button_Cancel").matcher(field.getKey());
            if (row.matches()) clinic.oldCancel(person, Integer.parseInt(row.group(1)) - 2);
        }
        if (form.containsKey(PREFIX + "Button_PID") && !captchaOk(exchange, form)) return page("", exception("驗證碼錯誤，請重新輸入。"));
        StringBuilder rows = new StringBuilder(exception(""));
        rows.append("<input name=\"").append(PREFIX).append("TextBox_PID\" value=\"").append(pid).append("\" />");
        rows.append("<input name=\"").append(PREFIX).append("TextBox_OID\" value=\"").append(oid).append("\" />");
        rows.append("<table>");
        List<String[]> bookings = clinic.oldBookings(person);
        for (int i = 0; i < bookings.size(); i++) {
            String[] booking = bookings.get(i);
            rows.append("<tr><td>");
            if (booking[0].equals("open")) rows.append("已經開診,無法網路取消");
            else rows.append("<input type=\"submit\" name=\"").append(PREFIX).append("GridView_RegResult$ctl")
                    .append(String.format("%02d", i + 2)).append("$Button_Cancel\" value=\"取消掛號\" />");
            rows.append("</td>");
            for (int f = 1; f < booking.length; f++) rows.append("<td>").append(booking[f]).append("</td>");
            rows.append("</tr>");
        }
        return page(state(person), rows.append("</table>").toString());
    }
}
