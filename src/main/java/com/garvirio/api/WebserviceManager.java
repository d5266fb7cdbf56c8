/*
 * Wraps one shared android-async-http client behind a singleton created on first use, and turns
 * each ApiRequest into a POST. send calls onFinish before anything else when the answer arrives.
 * It then drops the result if the handler is cancelable and its Activity is finishing; otherwise
 * it passes the body on as UTF-8 text. On a connection failure with retry enabled and an Activity
 * context, a dialog's Retry calls send again with the same arguments. The payment methods use the
 * same client but call their own callbacks directly, with no onStart, onFinish, drop check or
 * retry.
 */
package com.garvirio.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.garvirio.R;
import com.garvirio.payments.listeners.BrowserCallback;
import com.garvirio.payments.listeners.CheckoutCallback;
import com.garvirio.payments.listeners.CheckoutListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Sends the app's requests to its web service with android-async-http. Each ApiRequest posts its
 * params to BASE_URL + its name in lower case + ".php"; the answer's text reaches the handler's
 * onSuccess, a failure its onFailure, both on the main thread. The handler's onStart is called as
 * a request goes out and its onFinish as it ends.
 */
public class WebserviceManager {

    /** The web service's base URL; the system property "garvirio.api.baseUrl" overrides it. */
    public static String BASE_URL = System.getProperty("garvirio.api.baseUrl", "https://app.shop.example/apiV2/");

    /**
     * Each constant's name becomes its URL, so renaming one changes the endpoint it reaches. Case
     * does not matter, for example Get_Designer_List becomes get_designer_list.php.
     */
    public enum ApiRequest {
        Designer_Login, Browser_Login, User_Registration, browser_registration, Update_Profile,
        Change_Password, Forget_Password, Logout, Country_Category_Role_List, Get_Categories_List,
        Get_ContryList, Get_ALL_ContryList, Get_Designer_List, Search_Designer, Search_Within_Designer,
        Get_Favourite_Designer, Set_Favourite_Designer, Get_Profile_Info, Designer_sort_Profile,
        Get_Designer_Portfolio, Get_Designer_Own_Portfolio, Upload_Portfolio, update_portfolio_details,
        Delete_Portfolio, last_visited_timestamp, Set_Track_Performance_Anlaytics,
        Get_Track_Performance_Anlaytics, get_feed, get_feed_details, update_feed_count, Get_Messages,
        get_profile_message, get_ad_setting, enable_sale_mode, enable_chat_mode, Set_Membership,
        report_user, Get_Product_List, Get_Product_Details, Get_CART_ITEMS, ADD_CART_ITEM,
        UPDATE_CART_ITEM, DELETE_CART_ITEM, CLEAR_CART, Get_ADDRESS_List, ADD_ADDRESS_List,
        UPDATE_ADDRESS_List, DELETE_ADDRESS_List, Get_PROMO_CODE;

        public String getUrl() {
            // Locale.US keeps the lowercasing the same whatever the device locale. For example,
            // Delete_Portfolio maps to BASE_URL + "delete_portfolio.php".
            return BASE_URL + name().toLowerCase(Locale.US) + ".php";
        }
    }

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static WebserviceManager instance;
    /**
     * The library hands every request the client's one HttpContext, and requests that run at once
     * then read each other's connection from it and fail; each gets its own context over that one.
     */
    private final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                                       String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // A BasicHttpContext built with a parent reads through to the shared context but keeps
            // its own writes local to this request.
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    /**
     * synchronized, so two threads making the first call at once still get a single instance.
     */
    public static synchronized WebserviceManager getInstance() {
        if (instance == null) {
            instance = new WebserviceManager();
        }
        return instance;
    }

    public void sendRequest(Activity activity, RequestParams params, ApiRequest request, ResponseHandler handler) {
        send(activity, params, request, handler);
    }

    /** Same as sendRequest for callers without an Activity; a failed request is then not offered again. */
    public void sendRequestFromContext(Context context, RequestParams params, ApiRequest request, ResponseHandler handler) {
        send(context, params, request, handler);
    }

    /**
     * handler.onStart runs on the caller's thread before the post. The answer callbacks run on the
     * main looper passed to the response handler.
     */
    private void send(final Context context, final RequestParams params, final ApiRequest request, final ResponseHandler handler) {
        handler.onStart();
        client.post(context, request.getUrl(), params, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                handler.onFinish();
                // onFinish has already run even for a dropped result, so a handler's progress
                // state is always closed.
                if (!isDropped(context, handler)) {
                    handler.onSuccess(text(body), request);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                // Read before onFinish, which some handlers use to reset it.
                boolean retry = handler.retryEnabled;
                handler.onFinish();
                if (isDropped(context, handler)) {
                    return;
                }
                // Status 0: no answer came back, the connection failed.
                if (statusCode == 0) {
                    // Without retry, or with a plain Context, the connection error is shown and
                    // onFailure still follows.
                    if (retry && context instanceof Activity) {
                        // The body is turned into text now, so Cancel or dismissal can later pass
                        // it to onFailure.
                        offerRetry((Activity) context, params, request, handler, text(body));
                        return;
                    }
                    handler.showConnectionError(context);
                }
                handler.onFailure(text(body), request);
            }
        });
    }

    /** A cancelable request whose screen has closed in the meantime is dropped. */
    private boolean isDropped(Context context, ResponseHandler handler) {
        // All three must hold. A handler that is not cancelable always gets its result, even from
        // a closing screen.
        return handler.cancelable && context instanceof Activity && ((Activity) context).isFinishing();
    }

    private void offerRetry(final Activity activity, final RequestParams params, final ApiRequest request,
                            final ResponseHandler handler, final String response) {
        // setCancelable follows the handler, so Back cannot dismiss the dialog for a
        // non-cancelable request. When dismissal is allowed, the cancel listener handles it.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.connection_error)
                .setMessage(R.string.Please_Check_Internet_Connectivity)
                .setCancelable(handler.cancelable)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry goes through send again, so onStart fires a second time and a
                        // further failure can show this dialog again.
                        send(activity, params, request, handler);
                    }
                })
                .setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel and dismissal both end in onFailure with the first failure's
                        // body, so the caller always hears back once the user decides.
                        handler.onFailure(response, request);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        handler.onFailure(response, request);
                    }
                })
                .show();
    }

    /** Asks the web service for a checkout id; the answer's JSON carries it as "id". */
    public void createCheckout(Activity activity, String amount, String currency, String userId, String firstName,
                               String address1, String address2, String city, String addressId, String mobile,
                               String email, final BrowserCallback callback) {
        RequestParams params = new RequestParams();
        params.put("amount", amount);
        params.put("currency", currency);
        params.put("user_id", userId);
        params.put("first_name", firstName);
        params.put("address_1", address1);
        params.put("address_2", address2);
        params.put("city", city);
        params.put("address_id", addressId);
        params.put("mobile", mobile);
        params.put("email", email);
        // Posts to checkout.php directly rather than through ApiRequest. Every failure, whatever
        // its status, is reported as onCancel.
        client.post(activity, BASE_URL + "checkout.php", params, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                callback.onResult(text(body));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                callback.onCancel();
            }
        });
    }

    /** Asks the web service for the status of the payment at resourcePath. */
    public void callPaymentStatus(Activity activity, String resourcePath, RequestParams params, final CheckoutListener listener) {
        // Added to the caller's own params object, so after this call the caller's instance also
        // holds resourcePath.
        params.put("resourcePath", resourcePath);
        // Unlike the other calls, this is a GET, so the params travel in the query string.
        client.get(activity, BASE_URL + "payment_status.php", params, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                listener.onSuccess(text(body));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                listener.onError();
            }
        });
    }

    /** Posts json as the request body to url. */
    public void postPaymentJson(Activity activity, String url, JSONObject json, final CheckoutCallback callback) {
        // The JSON text is encoded as UTF-8 for the body. The content type is passed separately to
        // post.
        StringEntity entity = new StringEntity(json.toString(), "UTF-8");
        // url is used exactly as given and is not joined to BASE_URL.
        client.post(activity, url, entity, "application/json", new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                callback.onSuccess(text(body));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                callback.onError();
            }
        });
    }

    private static String text(byte[] body) {
        // A null body, which can come with a failure, reads as an empty string, so callbacks never
        // receive null text.
        return body == null ? "" : new String(body, StandardCharsets.UTF_8);
    }
}
