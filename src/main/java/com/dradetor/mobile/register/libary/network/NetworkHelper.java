/*
 * Sends HTTP requests for the app and returns their replies as strings or TaskReturn objects, with
 * every address first passed through route so one system property can point all traffic at another
 * server. postFHC and downloadFileFromURL take plain strings and let IOException reach the caller.
 * The TaskParams methods build a form-encoded body or query from the params map, add the caller's
 * headers, and return the response code, body text, redirect Location or cookies. Each call opens
 * its own connection and disconnects it in a finally block, so no connection state is shared
 * between calls. Reply bodies are read whole into memory by getStringFromInputStream.
 */
package com.dradetor.mobile.register.libary.network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NetworkHelper {
    private static final String TAG = "NetworkHelper";

    /**
     * With the system property hospital.server set (for example http://127.0.0.1:8765), every
     * request goes to that server, keeping the path and query; unset, the address stands.
     */
    public static String route(String urlString) {
        String server = System.getProperty("hospital.server");
        // The pattern is anchored at the start and matches a letters-only scheme, "://" and
        // everything up to the first slash, so only scheme and authority are swapped. An address
        // with no path is replaced entirely. The property value is used as a regex replacement
        // string, so a '$' or '\' in it is read specially.
        return server == null ? urlString : urlString.replaceFirst("^[a-zA-Z]+://[^/]+", server);
    }

    /**
     * Posts a packed body as it is and returns the HTTP status on the first line and the reply
     * after it, so callers read the status from the first line and the packed reply from the last.
     */
    public static String postFHC(String urlString, String body) throws IOException {
        // A malformed address throws MalformedURLException, which is an IOException, so callers
        // see it through the declared throws clause.
        HttpURLConnection conn = (HttpURLConnection) new URL(route(urlString)).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            // The body is always encoded as UTF-8, matching the charset in the Content-Type header
            // above.
            os.write(body.getBytes("UTF-8"));
            os.close();
            // getResponseCode is what completes the exchange; until it runs, the written body has
            // not been answered.
            int status = conn.getResponseCode();
            // Statuses of 400 and above have their body only on the error stream, and that stream
            // can be null when the server sent none.
            InputStream is = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            // For example, a 500 with no body yields "500\n" and a 200 yields "200\n" followed by
            // the reply. Newlines inside the reply are kept, which is why only the first line can
            // be trusted as the status.
            return status + "\n" + (is == null ? "" : getStringFromInputStream(is, "UTF-8"));
        } finally {
            // Runs on both return and exception, so a failed write or read still releases the
            // connection.
            conn.disconnect();
        }
    }

    /**
     * The unit's form of postFHC: the unit name is the last segment of the address.
     */
    public static String postFHC(String urlString, String unitName, String body) throws IOException {
        // The unit name is joined with a single "/" and is not URL-encoded. A base address that
        // already ends in "/" therefore produces "//" before the unit.
        return postFHC(urlString + "/" + unitName, body);
    }

    /**
     * Saves the body of a 200 reply to localFile and returns true; any other status leaves the
     * file alone and returns false.
     */
    public static boolean downloadFileFromURL(String urlString, String localFile) throws IOException {
        // No request method is set, so this is a GET with the connection's default redirect
        // handling.
        HttpURLConnection conn = (HttpURLConnection) new URL(route(urlString)).openConnection();
        try {
            // The status is checked before the file is opened, so a non-200 reply never creates or
            // truncates localFile.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream is = conn.getInputStream();
            // Opening the FileOutputStream truncates any existing file at that path before the
            // copy starts.
            OutputStream os = new java.io.FileOutputStream(localFile);
            byte[] b = new byte[4096];
            int bytesRead;
            // Copies in 4096-byte chunks until read returns -1, so a large file is never held
            // fully in memory.
            while ((bytesRead = is.read(b)) != -1) {
                os.write(b, 0, bytesRead);
            }
            os.close();
            is.close();
            return true;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Sends an html form post to the provided url string with the provided form
     * parameters.
     *
     * @throws IOException if the response code is not 200
     */
    private static void post(String urlString, Map<String, String> formParams) throws IOException {
        final URL url;
        try {
            url = new URL(route(urlString));
        } catch (MalformedURLException e) {
            // A bad address becomes an unchecked IllegalArgumentException here, unlike the network
            // failures below, which surface as IOException.
            throw new IllegalArgumentException("invalid url: " + urlString);
        }

        StringBuilder sb = new StringBuilder();
        // Keys and values are joined exactly as given. The iterator's hasNext decides the
        // separator, so entries a=1 and b=2 give "a=1&b=2" with no trailing '&'. An empty map
        // gives an empty body.
        for (Iterator<Map.Entry<String, String>> param = formParams.entrySet().iterator(); param.hasNext(); ) {
            Map.Entry<String, String> entry = param.next();
            sb.append(entry.getKey()).append('=').append(entry.getValue());
            if (param.hasNext()) {
                sb.append('&');
            }
        }
        String body = sb.toString();

        Log.v(TAG, "Posting '" + body + "' to " + url);

        // Encoded with the platform default charset, while the header declares UTF-8.
        byte[] bytes = body.getBytes();

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // The declared length is the byte count of the encoded body, so exactly those bytes
            // must be written before the response is read.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty(
                    "Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();

            // handle the response
            int status = conn.getResponseCode();
            // Any status other than 200, including a redirect that was not followed, ends in
            // IOException, so a normal return means the post succeeded.
            if (status != 200) {
                throw new IOException("Post failed with error code " + status);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Every exception, from an unsupported charset name to a timeout, is caught and turns into a
     * null return. A non-null result always carries the tag and response code, and its message is
     * empty unless the status is 200.
     */
    public static TaskReturn post(TaskParams params) {
        HttpURLConnection conn = null;
        TaskReturn ret = null;
        try {
            //create connection
            URL url = new URL(route(params.getUrlString()));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // The comparison is case-insensitive, so "UTF-8" matches. Any other charset name is
            // labelled big5 in the header, even though the body is encoded with the given charset.
            if (params.getCharsetString().toLowerCase().equals("utf-8")) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=big5");
            }
            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setDoOutput(true);

            // Caller headers are applied after the default Content-Type, so a caller-supplied
            // Content-Type replaces it.
            for (String key : params.getHeader().keySet()) {
                conn.setRequestProperty(key, params.getHeader().get(key));
            }

            StringBuilder bf = new StringBuilder();
            int p = 0;
            // With a null params map the body stays empty, but a POST with a zero-length body is
            // still sent.
            if (params.getParams() != null)
                for (String key : params.getParams().keySet()) {
                    bf.append(URLEncoder.encode(key, params.getCharsetString())).append("=");
                    bf.append(URLEncoder.encode(params.getParams().get(key), params.getCharsetString()));
                    p++;
                    // p counts the pairs written so far, so with two keys the separator follows
                    // the first pair (1 < 2) and not the second (2 < 2 is false).
                    if (p < params.getParams().keySet().size()) {
                        bf.append("&");
                    }
                }

            //Send request
            OutputStream os = conn.getOutputStream();
            // URLEncoder output contains only ASCII characters, so the default-charset bytes equal
            // the encoded text whatever the platform charset is.
            os.write(bf.toString().getBytes());
            os.flush();
            os.close();

            ret = new TaskReturn();
            ret.setTag(params.getTag());
            ret.setResponseCode(conn.getResponseCode());
            if (ret.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ret.setResponseMessage(getStringFromInputStream(conn.getInputStream(), params.getCharsetString()));
            } else {
                Log.i(TAG, "NetworkHelper Post false:" + ret.getResponseCode());
                ret.setResponseMessage("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return ret;
    }

    /**
     * Same request as post(TaskParams), but redirects are not followed, so a 301, 302 or 303
     * returns its target as the message instead of the target's body.
     */
    public static TaskReturn postAndGet302(TaskParams params) {
        HttpURLConnection conn = null;
        TaskReturn ret = null;
        try {
            //create connection
            URL url = new URL(route(params.getUrlString()));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // Disabling redirects must happen before the request is sent. Without it the
            // connection may follow the redirect and the Location header would never reach the
            // caller.
            conn.setInstanceFollowRedirects(false);
            if (params.getCharsetString().toLowerCase().equals("utf-8")) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            } else {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=big5");
            }
            for (String key : params.getHeader().keySet()) {
                conn.setRequestProperty(key, params.getHeader().get(key));
            }

            conn.setReadTimeout(50000);
            conn.setConnectTimeout(50000);
            conn.setDoOutput(true);

            StringBuilder bf = new StringBuilder();
            int p = 0;
            if (params.getParams() != null)
                for (String key : params.getParams().keySet()) {
                    bf.append(URLEncoder.encode(key, params.getCharsetString())).append("=");
                    bf.append(URLEncoder.encode(params.getParams().get(key), params.getCharsetString()));
                    p++;
                    if (p < params.getParams().keySet().size()) {
                        bf.append("&");
                    }
                }

            //Send request
            OutputStream os = conn.getOutputStream();
            os.write(bf.toString().getBytes());
            os.flush();
            os.close();

            ret = new TaskReturn();
            ret.setTag(params.getTag());
            ret.setResponseCode(conn.getResponseCode());
            if (ret.getResponseCode() == HttpURLConnection.HTTP_OK) {
                ret.setResponseMessage(getStringFromInputStream(conn.getInputStream(), params.getCharsetString()));
            } else if (ret.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP ||
                    ret.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM ||
                    ret.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER) {
                // The message carries the raw Location header value, which is null if the server
                // sent a redirect without one.
                ret.setResponseMessage(conn.getHeaderField("Location"));
            } else {
                Log.i(TAG, "NetworkHelper Post false:" + ret.getResponseCode());
                ret.setResponseMessage("");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return ret;
    }

    /**
     * Unlike post, a network failure is not turned into null. The same TaskReturn comes back with
     * whatever fields were set before the failure.
     */
    public static TaskReturn get(TaskParams params) throws UnsupportedEncodingException {
        StringBuilder bf = new StringBuilder();
        int p = 0;
        if (params.getParams() != null)
            for (String key : params.getParams().keySet()) {
                // Only values pass through URLEncoder here; keys are appended as given.
                bf.append(key).append("=");
                bf.append(URLEncoder.encode(params.getParams().get(key), params.getCharsetString()));
                if (p < params.getParams().keySet().size()) {
                    bf.append("&");
                }
                p++;
            }
        TaskReturn rt = new TaskReturn();
        // Starts with tag 505 and an empty message, so a failure before the caller's tag is copied
        // at the later setTag leaves these values in the result.
        rt.setTag(505);
        rt.setResponseMessage("");
        HttpURLConnection httpConn = null;
        try {

            //create connection
            URL url = new URL(route(params.getUrlString()) + (bf.length() > 0 ? "?" + bf : ""));
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setRequestMethod("GET");
            httpConn.setReadTimeout(50000);
            httpConn.setConnectTimeout(50000);
            for (String key : params.getHeader().keySet()) {
                httpConn.setRequestProperty(key, params.getHeader().get(key));
            }

            rt.setTag(params.getTag());
            // The caller's tag replaces 505 before the response is read, so from this point a
            // timeout keeps the caller's tag but no response code from the server.
            rt.setResponseCode(httpConn.getResponseCode());
            if (rt.getResponseCode() == HttpURLConnection.HTTP_OK) {
                rt.setResponseMessage(getStringFromInputStream(httpConn.getInputStream(), params.getCharsetString()));
                Map<String, List<String>> hdrs = httpConn.getHeaderFields();
                Set<String> cookies = hdrs.keySet();
                for (String key : cookies) {
                    // Header names are matched case-insensitively. The status line's entry has a
                    // null key, which equalsIgnoreCase treats as no match.
                    if ("Set-Cookie".equalsIgnoreCase(key)) {
                        List<String> cookieList = hdrs.get(key);
                        for (String cookie : cookieList) {
                            // setCookieString is called once for each Set-Cookie value, in the
                            // order the connection lists them.
                            rt.setCookieString(cookie);
                        }
                    }
                }
            } else if (rt.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP ||
                    rt.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM ||
                    rt.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER) {
                rt.setResponseMessage(httpConn.getHeaderField("Location"));
            } else {
                Log.i(TAG, "NetworkHelper Get false:" + rt.getResponseCode());
                rt.setResponseMessage("");
            }
        } catch (Exception ex) {
            // The exception is only logged; the partly filled rt is still returned below.
            ex.printStackTrace();
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return rt;
    }

    /**
     * Same as get, but with redirects disabled so a 301, 302 or 303 returns its Location as the
     * message.
     */
    public static TaskReturn get302(TaskParams params) throws UnsupportedEncodingException {
        StringBuilder bf = new StringBuilder();
        int p = 0;
        if (params.getParams() != null)
            for (String key : params.getParams().keySet()) {
                bf.append(key).append("=");
                bf.append(URLEncoder.encode(params.getParams().get(key), params.getCharsetString()));
                if (p < params.getParams().keySet().size()) {
                    bf.append("&");
                }
                p++;
            }
        TaskReturn rt = new TaskReturn();
        rt.setTag(505);
        rt.setResponseMessage("");
        HttpURLConnection httpConn = null;
        try {

            //create connection
            URL url = new URL(route(params.getUrlString()) + (bf.length() > 0 ? "?" + bf : ""));
            httpConn = (HttpURLConnection) url.openConnection();
            // Must be set before getResponseCode sends the request, or the redirect may be
            // followed and its Location lost.
            httpConn.setInstanceFollowRedirects(false);
            httpConn.setRequestMethod("GET");
            httpConn.setReadTimeout(50000);
            httpConn.setConnectTimeout(50000);
            for (String key : params.getHeader().keySet()) {
                httpConn.setRequestProperty(key, params.getHeader().get(key));
            }

            rt.setTag(params.getTag());
            rt.setResponseCode(httpConn.getResponseCode());
            if (rt.getResponseCode() == HttpURLConnection.HTTP_OK) {
                rt.setResponseMessage(getStringFromInputStream(httpConn.getInputStream(), params.getCharsetString()));
                Map<String, List<String>> hdrs = httpConn.getHeaderFields();
                Set<String> cookies = hdrs.keySet();
                for (String key : cookies) {
                    if ("Set-Cookie".equalsIgnoreCase(key)) {
                        List<String> cookieList = hdrs.get(key);
                        for (String cookie : cookieList) {
                            rt.setCookieString(cookie);
                        }
                    }
                }
            } else if (rt.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP ||
                    rt.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM ||
                    rt.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER) {
                rt.setResponseMessage(httpConn.getHeaderField("Location"));
            } else {
                Log.i(TAG, "NetworkHelper Get false:" + rt.getResponseCode());
                rt.setResponseMessage("");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        return rt;
    }

    // convert InputStream to String
    private static String getStringFromInputStream(InputStream is, String encoding)
            throws IOException {
        // Bytes are gathered first and decoded once at the end, so a multi-byte character split
        // across two 1024-byte reads still decodes correctly.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int bytesRead;
        while ((bytesRead = is.read(b)) != -1) {
            bos.write(b, 0, bytesRead);
        }
        // The stream is closed here, so callers must not read it again after this returns.
        is.close();
        // An unknown encoding name throws UnsupportedEncodingException, an IOException, after the
        // stream has already been fully read and closed.
        String ret = bos.toString(encoding);
        bos.close();
        return ret;

    }
}
