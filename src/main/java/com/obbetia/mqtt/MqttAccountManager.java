/*
 * Supplies MQTT credentials from a single shared instance, taking them from shared preferences if
 * stored and otherwise requesting them over HTTP. onListened, which refreshAccount also calls,
 * creates one response callback and one account request, then has the request refresh its login.
 * Once it logs in, the info path is posted, and a successful reply stores the account and notifies
 * every listener. The account request's uid serves as the token.
 */
package com.obbetia.mqtt;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.obbetia.iot.base.ListenerManagerBase;
import com.obbetia.iot.base.ResponseTypeOneListener;
import com.obbetia.iot.net.AccountHttpClient;
import com.obbetia.iot.net.ApiResponse;
import com.obbetia.transmit.mqtt.MqttAccount;
import com.obbetia.transmit.mqtt.MqttAccountListener;
import com.obbetia.transmit.mqtt.MqttAccountProvider;
import com.obbetia.utils.Logger;

import java.lang.reflect.Type;

public class MqttAccountManager extends ListenerManagerBase<MqttAccountListener> implements MqttAccountProvider {
	public static final String KEY_USERNAME = "username";
	public static final String KEY_PASSWORD = "passward";

	private static final String PREFERENCES_NAME = "MQTT_ACCOUNT_SP";
	private SharedPreferences preferences;

	private static MqttAccountManager instance = null;
	private Context context;
	private AccountHttpClient accountRequest;
	private MqttAccount account = null;
	private ResponseTypeOneListener responseListener;
	/**
	 * Captures the full generic type ApiResponse<MqttAccount> through an anonymous TypeToken, so
	 * the response can be deserialized with its payload type.
	 */
	private Type responseType = new TypeToken<ApiResponse<MqttAccount>>() {
	}.getType();

	private class AccountInfoRequest extends AccountHttpClient {
		private static final String INFO_PATH = "get/mqtt/info";

		public AccountInfoRequest() {
			super(MqttAccountManager.this.context);
		}

		@Override
		protected void onLogin() {
			Logger.i("mResponeTListener onLogined ");

			for (MqttAccountListener listener : mListeners) {
				listener.onAccountFailure(true, getUid());
			}

			// 如果登录成功，开始进行请求
			super.post(INFO_PATH, MqttAccountManager.this.responseListener);
		}

		@Override
		protected void onAccountCleared() {
			for (MqttAccountListener listener : mListeners) {
				listener.onAccountFailure(false, (String) null);
			}
		}
	}

	public static MqttAccountManager getInstance(Context context) {
		// The first caller's context is kept, and contexts passed on later calls are ignored.
		if (instance == null) {
			instance = new MqttAccountManager(context);
		}
		return instance;
	}

	private MqttAccountManager(Context context) {
		// This must be set before refreshAccount below runs, because AccountInfoRequest passes
		// this context to its superclass.
		this.context = context;
		preferences = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		String username = preferences.getString(KEY_USERNAME, null);
		String passward = preferences.getString(KEY_PASSWORD, null);
		// Only the username decides whether credentials are stored, so a saved username with no
		// password still yields an account with a null password and no request is made.
		if (username != null) {
			account = new MqttAccount(username, passward);
		} else {
			refreshAccount();
		}
	}

	@Override
	protected boolean onListened() {
		Logger.i("MqttAccountManager onListened");
		// The callback is built once and reused, so repeated refreshes share the same callback and
		// response type.
		if (responseListener == null) {
			responseListener = new ResponseTypeOneListener() {
				public void onAccountReceived(MqttAccount account, ApiResponse<MqttAccount> apiResponse){
					Logger.i("ResponseTListener<MqttAccount> onData: "+account);
					MqttAccountManager.this.account = account;
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString(KEY_USERNAME, account.getUserName());
					editor.putString(KEY_PASSWORD, account.getPassword());
					// commit writes the credentials synchronously, so they are saved before the
					// listeners are told.
					editor.commit();
					for (MqttAccountListener l : mListeners) {
						l.onAccountResult(true, MqttAccountManager.this.account);
					}
				}
	
				@Override
				public void onFail(int result, String message) {
					Logger.e("ResponseTListener<MqttAccount> onFail: "+result+" "+message);
					for (MqttAccountListener l : mListeners) {
						// A failure still hands over the last known account, which may be null or
						// the stored one.
						l.onAccountResult(false, MqttAccountManager.this.account);
					}
				}
	
				@Override
				public Type getType() {
					return responseType;
				}

				@Override
				public void onSuccess(Object t, ApiResponse apiResponse) {
					onAccountReceived((MqttAccount)t, apiResponse);
				}
			};
		}

		// The request is created and attached only once, and later calls only refresh its login.
		if (accountRequest == null) {
			accountRequest = new AccountInfoRequest();
			accountRequest.attach();
		}
		accountRequest.refreshAccount();
		return true;
	}

	@Override
	protected boolean onNonListened() {
		Logger.i("MqttAccountManager onNonListened");
		return true;
	}

	@Override
	public MqttAccount getAccount() {
		return account;
	}

	@Override
	public void refreshAccount() {
		Logger.i("mqttAccountManager requireAccount");
		onListened();
	}

	@Override
	public String getToken() {
		// Creates and attaches the request if onListened has not done so yet, then returns its uid
		// as the token.
		if (accountRequest == null) {
			accountRequest = new AccountInfoRequest();
			accountRequest.attach();
		}
		return accountRequest.getUid();
	}
}
