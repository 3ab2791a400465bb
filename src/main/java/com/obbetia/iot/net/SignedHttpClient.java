/*
 * Sends GET and POST requests to a cloud base URL and hands the reply text to a ResultCallback.
 * The public methods build the path, adding query strings from the shared params map for GET, and
 * then call request. request queues send on a static thread pool that every client shares. send
 * adds the signing headers, then the subclass's headers, optionally encrypts the body, and returns
 * the text of a 200 reply. Any exception thrown while sending or parsing reaches onError instead
 * of onSuccess.
 */
package com.obbetia.iot.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obbetia.core.SkySdkConstants;
import com.obbetia.utils.Base64;
import com.obbetia.utils.EncryptUtil;
import com.obbetia.utils.Logger;
import com.obbetia.utils.SkyEncypt;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP calls to the cloud, signed with the app key: each request carries the headers appkey,
 * timestamp and sign = MD5(appkey + timestamp + secret). Requests run on a background thread; the
 * callback's parse runs there too, and onSuccess or onError on the main thread. Paths are taken
 * relative to the base URL unless they start with "http".
 */
public class SignedHttpClient {
    /**
     * One cached pool serves every client instance; threads are created on demand and reused, so
     * concurrent requests each get their own thread.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final int TIMEOUT_MS = 15000;

    /**
     * Bound to the main looper, so callbacks land on the UI thread no matter which thread created
     * the client.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Insertion order is kept, so parameters appear in the order they were put; nothing in this
     * class removes them, so they apply to every later get.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private String baseUrl = "";
    /**
     * When set, request bodies go out AES-encrypted and Base64-encoded with this key.
     */
    private String aesKey;

    public SignedHttpClient() {
    }

    public SignedHttpClient(Context context, String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    /** A query parameter for the next GET requests. */
    public void putParam(String key, String value) {
        params.put(key, value);
    }

    public void putParam(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    public boolean get(String path, ResultCallback callback) {
        return request("GET", withQuery(path, params), null, callback);
    }

    public boolean getWithParams(String path, Map<String, Object> query, ResultCallback callback) {
        // The shared params are copied first, so a query entry with the same key wins and the
        // shared map stays unchanged; values pass through String.valueOf, so a null value becomes
        // "null".
        Map<String, String> all = new LinkedHashMap<>(params);
        for (Map.Entry<String, Object> e : query.entrySet()) {
            all.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return request("GET", withQuery(path, all), null, callback);
    }

    public boolean postText(String path, String body, ResultCallback callback) {
        return request("POST", path, body, callback);
    }

    /** Headers that a subclass adds to every request. */
    protected void addHeaders(HttpURLConnection connection) {
    }

    protected boolean request(final String method, final String path, final String body, final ResultCallback callback) {
        // A path beginning with "http" (including "https") is used as the full URL; any other path
        // is appended to baseUrl with no separator, so one of the two must carry the slash.
        final String url = path.startsWith("http") ? path : baseUrl + path;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // parse runs here on the worker thread, so a parse exception goes to onError
                    // just as a network failure does.
                    final Object parsed = callback.parse(send(method, url, body));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(parsed);
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(e);
                        }
                    });
                }
            }
        });
        // The request has only been queued, so the result is true even if the request later fails.
        return true;
    }

    private String send(String method, String url, String body) throws Exception {
        Logger.i(method + " " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        String appKey = String.valueOf(SkySdkConstants.getAppKey());
        String timestamp = String.valueOf(System.currentTimeMillis());
        connection.setRequestProperty("appkey", appKey);
        connection.setRequestProperty("timestamp", timestamp);
        // The timestamp is in milliseconds, and sign is the lower-case hex MD5 of the three
        // strings joined with no separator.
        connection.setRequestProperty("sign", EncryptUtil.MD5(appKey + timestamp + SkySdkConstants.getSecret()));
        // Called after the signing headers and before any output is opened, because
        // HttpURLConnection rejects new request headers once connected.
        addHeaders(connection);
        if (body != null) {
            if (aesKey != null) {
                // AES/ECB without padding takes whole blocks: JSON ignores the trailing spaces.
                StringBuilder padded = new StringBuilder(body);
                // Padding is counted in UTF-8 bytes, not chars. Example: a 20-byte body gets 12
                // spaces to reach 32.
                while (padded.toString().getBytes("UTF-8").length % 16 != 0) {
                    padded.append(' ');
                }
                body = Base64.encode(SkyEncypt.encode(padded.toString().getBytes("UTF-8"), aesKey), false);
            }
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        try {
            int status = connection.getResponseCode();
            // Any status other than 200, including other 2xx codes, becomes an IOException and so
            // reaches onError.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + status + " " + url);
            }
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream text = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                return text.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // Runs whether the reply was read or an exception was thrown, releasing the connection
            // either way.
            connection.disconnect();
        }
    }

    private static String withQuery(String path, Map<String, String> query) {
        StringBuilder url = new StringBuilder(path);
        // Starts with "&" when the path already has a query string; each key and value is
        // URL-encoded as UTF-8, so "a?x=1" with {b=2} becomes "a?x=1&b=2".
        char separator = path.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> e : query.entrySet()) {
                url.append(separator).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                separator = '&';
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return url.toString();
    }
}
