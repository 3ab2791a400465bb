package com.obbetia.iot.net;

/**
 * Receives one HTTP reply: parse runs on the request thread, then onSuccess or onError on the
 * main thread.
 */
public interface ResultCallback<T> {
    T parse(String responseText);

    void onSuccess(T response);

    void onError(Throwable error);
}
