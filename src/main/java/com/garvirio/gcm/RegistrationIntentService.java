/*
 * Sends the device's Firebase push token to the app server, tagged with whoever is logged in.
 * onHandleIntent reuses the token cached in default shared preferences under GCM_TOKEN. If none is
 * cached, it fetches a token from Firebase Instance ID, caches it in both preference stores, and
 * then registers it. registerDevice builds the form fields and posts them asynchronously; the
 * outcome is only logged.
 */
package com.garvirio.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.garvirio.GarvirioApplication;
import com.garvirio.storage.AppPreferences;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.Logger;
import com.garvirio.model.BrowserLoginModel;
import com.garvirio.model.DesignerLoginModel;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class RegistrationIntentService extends IntentService
{
	final String TAG = "RegIntentService";


	public RegistrationIntentService() {
		super("RegIntentService");
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String tokenid="";
		try {
			tokenid=PreferenceManager.getDefaultSharedPreferences(this).getString("GCM_TOKEN","");

			// The fetch is asynchronous, so onHandleIntent can return before onSuccess runs, and
			// registration of a fresh token happens later in that callback.
			if(TextUtils.isEmpty(tokenid)) {
				FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
					@Override
					public void onSuccess(InstanceIdResult instanceIdResult) {
						String newToken = instanceIdResult.getToken();
						prefs.edit().putString("GCM_TOKEN", newToken).apply();
						AppPreferences.getInstance(RegistrationIntentService.this).setString("GCM_TOKEN",newToken);
						registerDevice(newToken);
					}
				});
			} else {
				registerDevice(tokenid);
			}
		} catch (Exception e) {
			// Only exceptions thrown while this method runs reach here; on one, sentTokenToServer
			// is stored as false.
			Logger.error(TAG, "Failed to complete token refresh: " + e.getMessage());
			prefs.edit().putBoolean("sentTokenToServer", false).apply();

		}

	}

	/**
	 * A browser login wins when the is_browser_login flag is set and a browser login is stored;
	 * otherwise a stored designer login is used. Example: a saved designer login with the flag off
	 * sends is_login 1, the designer's id and userType designer. With neither login, the device is
	 * sent as a logged-out browser with user_id 0.
	 */
	private void registerDevice(String tokenid) {
		RequestParams params = new RequestParams();
		params.put("device_id", DesignerLoginModel.getDeviceID(this));
		params.put("device_token", tokenid);
		params.put("platform", "android");
		boolean isLogin;
		DesignerLoginModel designerLogin = AppUtils.loadObject(this, DesignerLoginModel.class, "app_data");
		boolean isBrowserLogin= AppPreferences.getInstance(this).getBoolean("is_browser_login");
		BrowserLoginModel browserLogin=AppPreferences.getInstance(this).getBrowserLogin();

		if(isBrowserLogin&&browserLogin!=null){
			isLogin=true;
			params.put("is_login",isLogin ? 1:0);
			params.put("user_id",browserLogin.browserId );
			params.put("userType", "browser");
		}else if (designerLogin!=null){
			isLogin=true;
			params.put("is_login",isLogin ? 1:0);
			params.put("user_id",designerLogin.getId() );
			params.put("userType", "designer");
		}else{
			isLogin=false;
			params.put("is_login",isLogin ? 1:0);
			params.put("user_id",0);
			params.put("userType", "browser");
		}
		params.put("version", GarvirioApplication.getVersion());
		AsyncHttpClient client = new AsyncHttpClient();
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				Logger.info(TAG,"onSuccess: Added Success Token");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				Logger.info(TAG,"onFailure: Failed");
			}
		};
		Logger.log("register Params:"+params.toString());
		// The post runs asynchronously, so this method returns before the server replies; neither
		// result triggers a retry.
		client.post("https://app.shop.example/apiV2/add_device_id.php", params, responseHandler);
	}

}
