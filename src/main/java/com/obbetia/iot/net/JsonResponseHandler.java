/*
 * Turns a raw response string into a typed ApiResponse with Gson and routes the result to a
 * ResponseListener as success or failure. Through ResultCallback, parse builds the object from the
 * Class or Type given at construction, then onSuccess receives that object or onError receives a
 * throwable. Failures reach the listener with code 11 for a thrown error, 12 for a null response,
 * or the server's own code otherwise. When a token was set and the server code marks it invalid,
 * the saved account is cleared only if it still holds that same token.
 */
package com.obbetia.iot.net;

import com.google.gson.Gson;
import com.obbetia.core.Account;
import com.obbetia.core.SkySdkConstants;
import com.obbetia.iot.base.ResponseListener;
import com.obbetia.iot.updator.UpdatorManager;
import com.obbetia.utils.Logger;

import java.lang.reflect.Type;

/**
 * json解析
 */
public class JsonResponseHandler<E, T extends ApiResponse<E>> implements ResultCallback{


    /**
     * Each constructor sets exactly one of responseClass and responseType; parseJson tries the
     * class first and then the type.
     */
    private Class<T> responseClass;
    private Type responseType;
    private ResponseListener<E,T> listener;
    /**
     * Used only by clearTokenIfInvalid; stays null unless setToken is called.
     */
    private String token;

    /**
     * Returns this so the token can be chained onto construction.
     */
    public JsonResponseHandler<E, T> setToken(String token) {
        this.token = token;
        return this;
    }

    public JsonResponseHandler(Class<T> responseClass, ResponseListener<E,T> listener){
        this.responseClass = responseClass;
        this.listener = listener;
    }


    public JsonResponseHandler(Type responseType, ResponseListener<E,T> listener){
        this.responseType = responseType;
        this.listener = listener;
    }





    /**
     * A code the response accepts (isCodeOK: 0 unless the response says otherwise) is success. Any
     * other code goes to onFail with the server message, and a null response is reported as code 12.
     */
    public void onSuccess(T response) {
        Logger.i(getClass().getSimpleName() + " onSuccess");

        if (response != null) {
            if (response.isCodeOK()) {
                Logger.i(getClass().getSimpleName() + " ok");
                listener.onSuccess(response.getData(), response);
            } else {
                String msg = "code: " + response.getCode() + " " + response.getMsg();
                // The account is cleared before onFail, so a listener that checks the login state
                // sees it already cleared.
                clearTokenIfInvalid(response.getCode());

                listener.onFail(response.getCode(), msg);
                Logger.e("onSuccess fail " + getClass().getSimpleName() + " " +msg);
            }
        } else {
            listener.onFail(12, "response == null");
        }
    }

    private void clearTokenIfInvalid(int responseCode) {
        if (SkySdkConstants.isInvalidToken(responseCode)&& token != null){
            Account a = UpdatorManager.getAccount(null);
            // Comparing tokens keeps an account that was saved with a newer token after this
            // request was sent.
            if (a != null &&token.equals(a.getToken())){
                UpdatorManager.saveAccount(null);
            }
        }
    }


    @Override
    public void onError(Throwable error) {
        String msg = getClass().getSimpleName() + " onFailure " + error.getMessage();
        Logger.e(msg);
        error.printStackTrace();
        listener.onFail(11,msg);
    }


    /**
     * Returns null when the JSON is malformed or does not fit the target type; the error is only
     * logged. A null passed on to onSuccess becomes failure code 12.
     */
    public T parseJson(String response) {
        Logger.i(getClass().getSimpleName() + " parseResponse");

        Gson gson = new Gson();

        T result = null;
        try {
            if (responseClass != null) {
                result = gson.fromJson(response, responseClass);
            } else if (responseType != null) {
                result = gson.fromJson(response, responseType);
            }
        } catch (Exception e) {
            Logger.i(response);

            e.printStackTrace();
            Logger.e(getClass().getSimpleName() + " parseResponse error");
        }
        return result;
    }


    @Override
    public Object parse(String responseString) {
        return parseJson(responseString);
    }


    @Override
    public void onSuccess(Object e) {
        // The object must be an ApiResponse, normally the one returned by parse.
        onSuccess((T) e);

    }
}
