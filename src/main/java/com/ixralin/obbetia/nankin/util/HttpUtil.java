/*
 * Wraps one shared OkHttp client with 10-second connect and read timeouts. Both request methods
 * build a Request and pass it to enqueue. enqueue hands the reply body to the callback on a 2xx
 * status, and otherwise hands over the HTTP status, or -1 when no usable reply came.
 */
package com.ixralin.obbetia.nankin.util;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP 请求 (OkHttp): GET with query parameters, POST of a JSON body. The callback runs on
 * OkHttp's worker thread, so callers switch to the UI thread themselves.
 */
public class HttpUtil {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves every call, so connections and its thread pool are reused instead of being
     * built for each request.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    public interface ResponseCallback {
        void onSuccess(String content);

        // errCode: the HTTP status, or -1 when no reply came
        void onFailure(int errCode, String errMessage);
    }

    public static void okHttpGetRequest(String url, ResponseCallback callback) {
        okHttpGetRequest(url, null, callback);
    }

    /**
     * Each map entry becomes one encoded query parameter. A HashMap has no fixed order, so the
     * order of parameters in the URL can vary.
     */
    public static void okHttpGetRequest(String url, HashMap<String, String> params, ResponseCallback callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            // A URL that HttpUrl cannot parse fails at once, on the caller's thread rather than
            // OkHttp's, and no request is made.
            callback.onFailure(-1, "bad url " + url);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        enqueue(new Request.Builder().url(builder.build()).get().build(), callback);
    }

    public static void okHttpPostJsonRequest(String url, HashMap<String, Object> params, ResponseCallback callback) {
        // Gson turns the map into the JSON object sent as the body, e.g. {"mac":"x"} for a single
        // entry.
        RequestBody body = RequestBody.create(JSON, new Gson().toJson(params));
        enqueue(new Request.Builder().url(url).post(body).build(), callback);
    }

    private static void enqueue(Request request, final ResponseCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is read even for failing statuses, where it is then discarded.
                    // Closing in finally releases the connection whichever callback runs.
                    String content = response.body().string();
                    if (response.isSuccessful()) {
                        callback.onSuccess(content);
                    } else {
                        callback.onFailure(response.code(), response.message());
                    }
                } catch (IOException e) {
                    // A body read that breaks off partway is reported as -1, the same as a network
                    // failure.
                    callback.onFailure(-1, e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
    }
}
