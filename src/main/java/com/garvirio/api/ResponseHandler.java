package com.garvirio.api;

import android.content.Context;

import com.garvirio.util2.AppUtils;

/**
 * Callback base for WebserviceManager requests: subclasses must implement onFailure and onSuccess,
 * while onStart and onFinish do nothing by default.
 */
public abstract class ResponseHandler{

    public boolean retryEnabled = false;
    public boolean cancelable = false;

    public void showConnectionError(Context context) {
        AppUtils.showToast(context, "Please Check Internet Connectivity");
    }

    public void onStart() {
    }

    public abstract void onFailure(String responseString, WebserviceManager.ApiRequest methodName);

    /**
     * Fired when a request returns successfully, override to handle in your
     * own code
     *
     * @param response   the response returned by the server
     * @param methodName the request that was sent
     */
    public abstract void onSuccess(String response, WebserviceManager.ApiRequest methodName);

    public void onFinish() {
    }
}
