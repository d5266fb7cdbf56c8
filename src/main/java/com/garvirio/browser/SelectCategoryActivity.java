/*
 * Runs the category selection home screen shared by shoppers and designers. On creation it wires
 * every tap to onClick and fades seven views in one after another; when that chain ends it sends
 * the category, profile message and ad setting requests, which all go to one callback that
 * branches on the request type. A category tap plays a margin animation, then looks up the
 * category id by exact name in the shared CategoryList and opens the country screen only if an id
 * is found. Whether the user is a shopper is decided once in onCreate, and that choice controls
 * the feed, the badges, the notification listener and the chat service binding across onStart,
 * onResume, onPause and onStop. The notification badge adds the count from
 * NotificationMessageManager to the unread chat count read from the database.
 */
package com.garvirio.browser;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.FacebookSdk;
import com.garvirio.GarvirioApplication;
import com.garvirio.R;
import com.garvirio.adapters.listeners.ItemClickListener;
import com.garvirio.adapters.listeners.IntValueListener;
import com.garvirio.analytics.AnalyticsManager;
import com.garvirio.api.ParamKeys;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.api.WebserviceManager.ApiRequest;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.Logger;
import com.garvirio.storage.AppPreferences;
import com.garvirio.db.DatabaseHelper;
import com.garvirio.firebase.AnalyticsEvents;
import com.garvirio.gcm.ChatManager;
import com.garvirio.model.BrowserLoginModel;
import com.garvirio.model.CategoryList;
import com.garvirio.model.CategoryModel;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.model.NotificationMessage;
import com.garvirio.model.ProfileMessage;
import com.garvirio.messaging.NotificationMessageManager;
import com.garvirio.messaging.NotificationMessageManager.NotificationListener;
import com.garvirio.payments.CartActivity;
import com.garvirio.payments.PopupShopActivity;
import com.garvirio.service.ChatService;
import com.garvirio.ui.activity.BaseActivity;
import com.garvirio.ui.activity.FeedActivity;
import com.garvirio.ui.activity.GetFavouriteDesignerActivity;
import com.garvirio.ui.activity.NotificationMessageActivity;
import com.garvirio.ui.activity.SettingsActivity;
import com.garvirio.ui.activity.TutorialActivity;
import com.garvirio.ui.fragments.LanguageSelectDialog;
import com.garvirio.util.ViewAnimations;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;
import hotchemi.android.rate.StoreType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The NotificationListener callbacks arrive only while this activity is registered, which is from
 * onResume to onPause and only for shoppers.
 */
public class SelectCategoryActivity extends BaseActivity implements View.OnClickListener, NotificationListener {


    private ImageView clothImage, footwareImage, jewelleryImage, accessoriesImage, conceptImage, backImage,
            favouriteImage, feedImage, settingsImage, dontMissImage, popUpShopImage, cartImage;

    /**
     * notificationCounter shows notifications plus unread chats, and feedCounter shows the saved
     * feed count. Each is hidden when its value is 0.
     */
    private TextView notificationCounter, feedCounter, clothText, footwareText,
            jewelleryText, accessoriesText, conceptText, cartCountText;
    /**
     * For designers these two groups are INVISIBLE rather than GONE, so they keep their space in
     * the layout.
     */
    private RelativeLayout notificationGroup, feedGroup;

    private ProgressBar progressBar;
    private NotificationMessageManager chatNotifications;
    /**
     * Holds the last notification count passed to updateBadges, so that the chat unread listener
     * can add unread chats to it without asking the manager again.
     */
    int notificationCount = 0;

    /**
     * Created near the end of onCreate and refilled by each profile message response, which clears
     * it first.
     */
    ArrayList<ProfileMessage> profileMessages;

    /**
     * chat service and binding
     */
    ChatService chatService;
    ChatManager gcmManager;
    /**
     * Set to true only after the unread listener has been attached in onServiceConnected; onStop
     * unbinds only while it is true.
     */
    boolean isServiceBound = false;
    /**
     * Starts as true and is recomputed in onCreate as "no designer is logged in".
     */
    private boolean isBrowserUser = true;


    /**
     * pending view list
     */
    private ArrayList<View> pendingViews = new ArrayList<>();
    /**
     * Set when a category is tapped and read again when the animation ends to look up the id, so
     * it must match the server's cat_name exactly, including case.
     */
    private String selectedCategory = "";

    /**
     * Shared by the category, profile message and ad setting requests. It shows the progress
     * dialog on start and dismisses it on finish, and any parse error is printed and swallowed, so
     * a bad response changes nothing further.
     */
    private ResponseHandler categoryCallback = new ResponseHandler() {

        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();
        }

        @Override
        public void onStart() {
            super.onStart();
            AppUtils.showProgressDialog(SelectCategoryActivity.this);
        }

        @Override
        public void onSuccess(String response, final ApiRequest request) {


            try {
                JSONObject object = new JSONObject(response);
                if (request == ApiRequest.Get_Categories_List) {
                    // Only a status of exactly "Success" is processed; any other response adds no
                    // categories.
                    if (object.has("status") && object.getString("status").equals("Success")) {

                        JSONArray array = object.getJSONArray("category");
                        for (int i = 0; i < array.length(); i++) {

                            JSONObject categoryObject = array.getJSONObject(i);

                            CategoryModel category = new CategoryModel(categoryObject.getInt("cat_id"),
                                    categoryObject.getString("cat_name"));
                            // Each category is added to the process-wide CategoryList, which
                            // findCategoryId later searches by name.
                            CategoryList.getInstance().addCategoryModel(category);
                        }

                    }

                } else if (request == ApiRequest.get_profile_message) {
                    // The list is cleared before the status check, so a response without "Success"
                    // leaves it empty.
                    profileMessages.clear();
                    if (object.has("status") && object.getString("status").equals("Success")) {
                        JSONArray array = object.getJSONArray("data");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject messageObject = array.getJSONObject(i);

                            // Gson maps each JSON object onto ProfileMessage, and every message
                            // starts as not shown ("0").
                            ProfileMessage message = new Gson().fromJson(messageObject.toString(), ProfileMessage.class);
                            message.setIsShown("0");
                            profileMessages.add(message);
                        }

                        DatabaseHelper dbHelper = new DatabaseHelper(SelectCategoryActivity.this);

                        // Syncs with the local table by message id. A known id is rewritten only
                        // when its timestamp differs, ignoring case, and an unknown id is inserted
                        // as not shown. For example, server ids 4 and 9 with only 4 stored means 4
                        // is compared and 9 is inserted.
                        for (int i = 0; i < profileMessages.size(); i++) {
                            if (dbHelper.profileMessageExists(profileMessages.get(i).getId())) {

                                ProfileMessage message = dbHelper.getProfileMessage(profileMessages.get(i).getId());

                                // When the server timestamp differs from the stored one, the row
                                // is rewritten with the server's message, timestamp included.
                                if (!message.getTimestamp().equalsIgnoreCase(profileMessages.get(i).getTimestamp())) {
                                    dbHelper.updateProfileMessage(profileMessages.get(i));
                                }

                            } else {
                                ProfileMessage message = profileMessages.get(i);
                                message.setIsShown("0");
                                dbHelper.insertProfileMessage(message);
                            }
                        }

                        dbHelper.getProfileMessages();

                    }
                } else if(request == ApiRequest.get_ad_setting) {

                    // A "Success" status stores the server's ads_display value and any other
                    // status stores "0". A response with no status key leaves the saved value as
                    // it was.
                    if(object.has("status")){
                        if(object.getString("status").equals("Success")){
                            AppPreferences.getInstance(SelectCategoryActivity.this).setString("is_ad_enable", object.getString("ads_display"));
                        } else {
                            AppPreferences.getInstance(SelectCategoryActivity.this).setString("is_ad_enable", "0");
                        }
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(String response, ApiRequest request) {
        }

    };

    /**
     * Sends no parameters; the response is handled by the get_profile_message branch of
     * categoryCallback.
     */
    private void fetchProfileMessages() {
        RequestParams param = new RequestParams();

        WebserviceManager.getInstance().sendRequest(this, param, ApiRequest.get_profile_message, categoryCallback);
    }

    /**
     * Sets the rating prompt thresholds to 3 install days, 10 launches and a remind interval of 1,
     * with a "later" button and debug mode off. monitor() is called before the show check so that
     * this launch is counted; the dialog then appears only once all the conditions are met.
     */
    private void showRateDialog() {

        AppRate rate = AppRate.with(this);
        rate.setInstallDays(3);
        rate.setLaunchTimes(10);
        rate.setRemindInterval(1);
        rate.setStoreType(StoreType.GOOGLEPLAY);
        rate.setTitle("Rate " + getResources().getString(R.string.app_name));
        rate.setShowLaterButton(true);
        rate.setDebug(false);
        rate.setOnClickButtonListener(new OnClickButtonListener() {
            @Override
            public void onClickButton(int rate) {

            }
        });
        rate.monitor();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View rateView = inflater.inflate(R.layout.custom_dialog, null);


        AppRate.showRateDialogIfMeetsConditions(this);

    }

    /**
     * The three requests are independent and may finish in any order; each one is handled by
     * categoryCallback.
     */
    private void loadData() {
        fetchCategories();
        fetchProfileMessages();
        fetchAdSettings();
    }

    /**
     * The add order is the fade order: the five category images first, then the two promotion
     * images. This must run after the views are found, or null entries would be queued.
     */
    private void collectPendingViews() {

        pendingViews.add(conceptImage);
        pendingViews.add(clothImage);
        pendingViews.add(footwareImage);
        pendingViews.add(accessoriesImage);
        pendingViews.add(jewelleryImage);

        pendingViews.add(dontMissImage);
        pendingViews.add(popUpShopImage);

    }

    /**
     * Posted to the UI thread because it is also called from network and badge callbacks. A saved
     * count of 0 hides the badge; 7 shows "7".
     */
    private void updateFeedBadge() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                int feedCount = AppPreferences.getInstance(SelectCategoryActivity.this).getFeedCount();
                if (feedCount == 0) {
                    feedCounter.setVisibility(View.GONE);
                } else {
                    feedCounter.setVisibility(View.VISIBLE);
                    feedCounter.setText("" + feedCount);
                }
            }
        });
    }


    /**
     * Position 0 means English and any other position means Arabic. Both choices open the tutorial
     * in shopper mode and differ only in the isArebic flag.
     */
    private void showLanguageDialog() {


        Dialog dialog = new LanguageSelectDialog(this, new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 0) {

                    // select English
                    Intent i = new Intent(SelectCategoryActivity.this, TutorialActivity.class);
                    i.putExtra("isDesigner", false);
                    i.putExtra("isArebic", false);
                    startActivity(i);

                } else {
                    // select Arabic
                    Intent i = new Intent(SelectCategoryActivity.this, TutorialActivity.class);
                    i.putExtra("isDesigner", false);
                    i.putExtra("isArebic", true);
                    startActivity(i);
                }
            }
        });
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Last cart size taken from the cart response; onClick uses it to choose between opening the
     * cart and showing the empty-cart alert.
     */
    int cartCount = 0;

    /**
     * A count above 0 shows it, for example 3 shows "3". A count of 0 or less makes the text
     * INVISIBLE, so it keeps its layout space.
     */
    private void setCartCount(int count) {
        cartCount = count;
        if (cartCount > 0) {
            cartCountText.setVisibility(View.VISIBLE);
            cartCountText.setText(cartCount + "");
        } else {
            cartCountText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The cart count is the length of the data array whenever a status key is present, whatever
     * its value; three entries give a badge of 3. A missing data key throws, and the count stays
     * as it was.
     */
    private ResponseHandler cartItemsCallback = new ResponseHandler() {
        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();
        }

        @Override
        public void onStart() {
            super.onStart();
            AppUtils.showProgressDialog(SelectCategoryActivity.this);
        }

        @Override
        public void onSuccess(String response, ApiRequest request) {
            try {
                JSONObject result = new JSONObject(response);
                Log.v("@@@", " Result  : " + response);
                progressBar.setVisibility(View.GONE);
                if (result.has("status")) {
                    JSONArray jsonArray;
                    result.getString("status");
                    jsonArray = result.getJSONArray("data");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        setCartCount(jsonArray.length());
                    } else {
                        setCartCount(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String response, ApiRequest request) {
        }
    };

    /**
     * Called from every onResume, so the badge updates after returning from the cart. Only a saved
     * shopper login has a cart.
     */
    private void fetchCartItems() {
        BrowserLoginModel browserLogin = AppPreferences.getInstance(this).getBrowserLogin();
        // A designer comes here with no shopper login, and so with no cart.
        if (browserLogin == null) return;
        progressBar.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        // The cart is looked up by the shopper's browserId under the key "userID".
        params.put("userID", browserLogin.browserId);

        WebserviceManager.getInstance().sendRequest(this,
                params, ApiRequest.Get_CART_ITEMS,
                cartItemsCallback);

    }

    /**
     * The result lands in the get_ad_setting branch of categoryCallback and is saved as the
     * "is_ad_enable" preference.
     */
    private void fetchAdSettings(){
        RequestParams param = new RequestParams();

        WebserviceManager.getInstance().sendRequest(this, param, ApiRequest.get_ad_setting, categoryCallback);
    }

    private void fetchCategories() {
        RequestParams param = new RequestParams();

        WebserviceManager.getInstance().sendRequest(this, param, ApiRequest.Get_Categories_List, categoryCallback);
    }

    /**
     * Requests only the first page, so that the response's feed_count can fill the feed badge; the
     * feed items are not read here.
     */
    private void fetchFeed() {
        BrowserLoginModel browserLogin = AppPreferences.getInstance(this).getBrowserLogin();
        // A visitor who has not logged in has no feed of their own.
        if (browserLogin == null) return;

        RequestParams params = new RequestParams();


        params.put("user_id", browserLogin.browserId);

        // Asks for page 1 with 10 items per page; only the count field of the reply is used.
        params.put(ParamKeys.FeedKeys.FEED_PER_PAGE, 10);
        params.put("page_number", 1);

        WebserviceManager.getInstance().sendRequest(this, params,
                ApiRequest.get_feed,
                new ResponseHandler() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        AppUtils.dismissProgressDialog();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        AppUtils.showProgressDialog(SelectCategoryActivity.this);
                    }

                    @Override
                    public void showConnectionError(Context ctx) {
                        super.showConnectionError(ctx);
                    }

                    @Override
                    public void onSuccess(String response, ApiRequest request) {
                        try {
                            JSONObject result = new JSONObject(response);

                            if (result.has("status")) {
                                if (result.getString("status").equals("Success")) {
                                    Logger.log("Data", result.toString());
                                    // feed_count arrives as a string. A non-numeric value is
                                    // logged and the saved count and badge stay unchanged.
                                    String feedCount = result.getString("feed_count");

                                    try {
                                        int count = Integer.parseInt(feedCount);
                                        AppPreferences.getInstance(SelectCategoryActivity.this).setFeedCount(count);
                                        updateFeedBadge();
                                    } catch (NumberFormatException e) {
                                        Logger.log(e.getMessage());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String response, ApiRequest request) {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The five category cases share one flow: the analytics event is sent right away, while
     * navigation waits for the text's collapse animation to end. The clothing image and text, and
     * likewise each other image and text pair, lead to the same action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.txt_cloth:
            case R.id.iv_Cloth:
                selectedCategory = "Clothing";

                ViewAnimations.collapseMargins(clothText, true, new ViewAnimations.AnimationEndCallback() {

                    @Override
                    public void onFinished() {
                        Intent intent = new Intent(SelectCategoryActivity.this, SelectCountryActivity.class);
                        // The id is looked up when the animation ends, not when the tap happens,
                        // so categories that arrive while the animation runs are still found.
                        int id = findCategoryId(selectedCategory);

                        // An id of 0 means the category list is empty or has no exact name match,
                        // so nothing opens.
                        if (id == 0) return;

                        intent.putExtra("category_id", id);
                        startActivity(intent);

                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });

                // The click is tracked even when no category id is found and no screen opens.
                trackCategoryClick(selectedCategory, AnalyticsEvents.CategorySelection.category_clothing);

                return;

            // Same flow as clothing, matched against the category name "Footwear".
            case R.id.iv_FootWare:
            case R.id.txt_footware:
                selectedCategory = "Footwear";

                ViewAnimations.collapseMargins(footwareText, true, new ViewAnimations.AnimationEndCallback() {

                    @Override
                    public void onFinished() {
                        Intent intent = new Intent(SelectCategoryActivity.this, SelectCountryActivity.class);
                        int id = findCategoryId(selectedCategory);

                        if (id == 0) return;

                        intent.putExtra("category_id", id);
                        startActivity(intent);

                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });

                trackCategoryClick(selectedCategory, AnalyticsEvents.CategorySelection.category_footwear);
                return;

            // Same flow as clothing, matched against the category name "Jewellery".
            case R.id.iv_Jewellery:
            case R.id.txt_jewellery:
                selectedCategory = "Jewellery";

                ViewAnimations.collapseMargins(jewelleryText, true, new ViewAnimations.AnimationEndCallback() {

                    @Override
                    public void onFinished() {
                        Intent intent = new Intent(SelectCategoryActivity.this, SelectCountryActivity.class);
                        int id = findCategoryId(selectedCategory);

                        if (id == 0) return;

                        intent.putExtra("category_id", id);
                        startActivity(intent);

                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });

                trackCategoryClick(selectedCategory, AnalyticsEvents.CategorySelection.category_jewellery);
                return;

            // Same flow as clothing, matched against the category name "Accessories".
            case R.id.iv_Accessories:
            case R.id.txt_accessories:
                selectedCategory = "Accessories";

                ViewAnimations.collapseMargins(accessoriesText, true, new ViewAnimations.AnimationEndCallback() {

                    @Override
                    public void onFinished() {
                        Intent intent = new Intent(SelectCategoryActivity.this, SelectCountryActivity.class);
                        int id = findCategoryId(selectedCategory);

                        if (id == 0) return;

                        intent.putExtra("category_id", id);
                        startActivity(intent);

                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });

                trackCategoryClick(selectedCategory, AnalyticsEvents.CategorySelection.category_accessory);
                return;

            // Same flow as clothing, matched against the category name "Concept".
            case R.id.iv_Concept:
            case R.id.txt_concept:
                selectedCategory = "Concept";

                ViewAnimations.collapseMargins(conceptText, true, new ViewAnimations.AnimationEndCallback() {

                    @Override
                    public void onFinished() {
                        Intent intent = new Intent(SelectCategoryActivity.this, SelectCountryActivity.class);
                        int id = findCategoryId(selectedCategory);

                        if (id == 0) return;

                        intent.putExtra("category_id", id);
                        startActivity(intent);

                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });

                trackCategoryClick(selectedCategory, AnalyticsEvents.CategorySelection.category_concept);
                return;

            // The back button is visible only to designers, so only they can close this screen
            // this way.
            case R.id.iv_Back:
                finish();
                return;

            case R.id.iv_Fav:
                startActivity(new Intent(this, GetFavouriteDesignerActivity.class));
                return;

            case R.id.iv_Settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return;

            case R.id.iv_feed:
                startActivity(new Intent(this, FeedActivity.class));
                return;

            case R.id.rl_notification_group:
                startActivity(new Intent(this, NotificationMessageActivity.class));
                return;

            case R.id.iv_cart:
            case R.id.tv_cart_item_count:
                // Decided by the last cart response: 0 items shows the empty-cart alert instead of
                // opening the cart.
                if (cartCount > 0) {
                    startActivity(new Intent(this, CartActivity.class));
                } else {
                    AppUtils.showAlertDialog(this, getString(R.string.app_name), getString(R.string.cart_empty), false);
                }
                return;

            // The pop-up shop opens with the Clothing category id and does nothing while that id
            // cannot be found.
            case R.id.iv_pop_up_shop:
                selectedCategory = "Clothing";
                Intent intent = new Intent(SelectCategoryActivity.this, PopupShopActivity.class);
                int catId = findCategoryId(selectedCategory);
                if (catId == 0) return;

                intent.putExtra("category_id", catId);
                startActivity(intent);
                return;

        }

    }

    /**
     * The order of steps matters here: the content view must be set before any view is found, and
     * views must be found before they are queued for fading. Note that isBrowserUser is decided
     * after the fade chain starts but before the feed request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        GarvirioApplication application = (GarvirioApplication) getApplication();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_select_category);

        // The language dialog appears each time this screen is created until the isBrowserTutorial
        // preference reads true.
        boolean isTutorialShown = AppPreferences.getInstance(this).getBoolean("isBrowserTutorial");
        if (!isTutorialShown) {
            showLanguageDialog();

        }


        setStatusBarColorCompat(ContextCompat.getColor(this, R.color.skyblue_main));

        showRateDialog();

        chatNotifications = NotificationMessageManager.getInstance(this);

        dontMissImage = findViewById(R.id.iv_dont_miss);
        dontMissImage.setOnClickListener(this);
        popUpShopImage = findViewById(R.id.iv_pop_up_shop);
        popUpShopImage.setOnClickListener(this);

        cartImage = findViewById(R.id.iv_cart);
        cartImage.setOnClickListener(this);

        clothImage = findViewById(R.id.iv_Cloth);
        clothImage.setOnClickListener(this);

        footwareImage = findViewById(R.id.iv_FootWare);
        footwareImage.setOnClickListener(this);

        jewelleryImage = findViewById(R.id.iv_Jewellery);
        jewelleryImage.setOnClickListener(this);

        accessoriesImage = findViewById(R.id.iv_Accessories);
        accessoriesImage.setOnClickListener(this);

        conceptImage = findViewById(R.id.iv_Concept);
        conceptImage.setOnClickListener(this);

        backImage = findViewById(R.id.iv_Back);
        backImage.setOnClickListener(this);

        favouriteImage = findViewById(R.id.iv_Fav);
        favouriteImage.setOnClickListener(this);

        feedImage = findViewById(R.id.iv_feed);
        feedImage.setOnClickListener(this);

        settingsImage = findViewById(R.id.iv_Settings);
        settingsImage.setOnClickListener(this);

        notificationGroup = findViewById(R.id.rl_notification_group);
        notificationGroup.setOnClickListener(this);

        feedGroup = findViewById(R.id.rl_feed_group);
        feedGroup.setOnClickListener(this);

        notificationCounter = findViewById(R.id.txt_notification_counter);
        feedCounter = findViewById(R.id.txt_feed_counter);
        progressBar = findViewById(R.id.progressBar);
        clothText = findViewById(R.id.txt_cloth);
        clothText.setOnClickListener(this);
        accessoriesText = findViewById(R.id.txt_accessories);
        accessoriesText.setOnClickListener(this);
        conceptText = findViewById(R.id.txt_concept);
        conceptText.setOnClickListener(this);
        cartCountText = findViewById(R.id.tv_cart_item_count);
        cartCountText.setOnClickListener(this);
        footwareText = findViewById(R.id.txt_footware);
        footwareText.setOnClickListener(this);
        jewelleryText = findViewById(R.id.txt_jewellery);
        jewelleryText.setOnClickListener(this);

        // The chain ends by calling loadData, so the data requests wait until every queued view
        // has finished its fade.
        collectPendingViews();
        animateNextView();

        isBrowserUser = !AppUtils.isDesignerLoggedIn(this);

        // Designers see the back button, while shoppers see the notification and feed groups.
        backImage.setVisibility(isBrowserUser ? View.GONE : View.VISIBLE);
        notificationGroup.setVisibility(isBrowserUser ? View.VISIBLE : View.INVISIBLE);
        feedGroup.setVisibility(isBrowserUser ? View.VISIBLE : View.INVISIBLE);

        if (isBrowserUser)
            fetchFeed();


        // Facebook setup errors are printed and ignored, so the screen still works without it.
        try {

            FacebookSdk.sdkInitialize(getApplicationContext());
            com.facebook.appevents.AppEventsLogger.activateApp(getApplication());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        profileMessages = new ArrayList<>();
        updateFirebaseStatus(AnalyticsEvents.ListingScreen.listing_category);

    }

    /**
     * Clearing the listener stops badge callbacks while the screen is not in the foreground;
     * onResume catches up on anything missed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        chatNotifications.setListener(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The badge is rebuilt from the current total because changes made while paused were not
        // delivered.
        if (isBrowserUser)
            updateBadges(chatNotifications.getTotalCount());

        chatNotifications.setListener(isBrowserUser ? this : null);
        fetchCartItems();
    }

    /**
     * Each start shows any pending notifications and fetches messages from the server. The chat
     * service is bound only for a shopper whose is_browser_login flag is true and whose login is
     * saved.
     */
    @Override
    protected void onStart() {

        super.onStart();

        // check for pending notifications
        if (isBrowserUser)
            chatNotifications.showPendingNotification(this);


        chatNotifications.showPendingNotification(this);
        chatNotifications.fetchMessagesFromServer();

        if (isBrowserUser && AppPreferences.getInstance(this).getBoolean("is_browser_login")) {
            if (AppPreferences.getInstance(this).getBrowserLogin() != null) {
                Intent service = new Intent(this, ChatService.class);
                bindService(service, chatServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }


    @Override
    protected void onStop() {
        super.onStop();

        // The unread listener is cleared before unbinding, so the service holds no callback into a
        // stopped activity.
        if (isServiceBound) {

            if (gcmManager != null)
                gcmManager.clearUnreadListener();

            unbindService(chatServiceConnection);
            isServiceBound = false;
        }

    }

    /**
     * Proceeds one view at a time: the head of the queue is removed only after its fade ends, and
     * then the next view starts. With seven queued views that makes seven fades followed by one
     * loadData. If a fade never ends, the chain stops there.
     */
    public void animateNextView() {
        if (pendingViews.size() > 0) {
            View target = pendingViews.get(0);

            fadeInView(target, new AnimationCallback() {

                @Override
                public void onFinished() {
                    pendingViews.remove(0);
                    animateNextView();
                }
            });
        } else {

            // fetch the category list
            loadData();
        }
    }


    /**
     * Any failure while casting the binder or attaching the listener is swallowed, and
     * isServiceBound then stays false, so onStop will not unbind.
     */
    private ServiceConnection chatServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            try {

                ChatService.LocalBinder binder = (ChatService.LocalBinder) service;
                chatService = binder.getService();
                gcmManager = chatService.getChatManager();
                gcmManager.setUnreadListener(new IntValueListener() {

                    @Override
                    public void onValue(int count) {

                        // The badge is recomputed from the database for the shopper's browserId
                        // rather than from the listener's value. For example, notificationCount 2
                        // plus 3 unread chats shows "5".
                        BrowserLoginModel browser = AppPreferences.getInstance(SelectCategoryActivity.this).getBrowserLogin();

                        if (browser != null) {

                            int unread = DatabaseHelper.getInstance(SelectCategoryActivity.this).getUnreadCount("" + browser.browserId);

                            long cnt = (notificationCount + unread);
                            notificationCounter.setText(cnt + "");

                            // Visibility only switches between VISIBLE and GONE; a counter in any
                            // other state keeps that state.
                            if (cnt == 0 && notificationCounter.getVisibility() == View.VISIBLE)
                                notificationCounter.setVisibility(View.GONE);

                            if (cnt > 0 && notificationCounter.getVisibility() == View.GONE)
                                notificationCounter.setVisibility(View.VISIBLE);
                        }
                    }
                });
                isServiceBound = true;

            } catch (Exception e) {

            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            isServiceBound = false;
        }
    };

    /**
     * Called once when a fade ends; animateNextView uses it to move to the next queued view.
     */
    interface AnimationCallback {
        public void onFinished();
    }

    /**
     * The name comes from the shopper profile, then from the designer saved under "app_data",
     * otherwise it is empty. With no login the message reads "Category Footwear was clicked by ".
     * The event goes both to AnalyticsEvents and, under the category name, to AnalyticsManager.
     */
    private void trackCategoryClick(String category, AnalyticsEvents.CategorySelection event) {

        String name = "";

        BrowserLoginModel browser = AppPreferences.getInstance(getApplicationContext()).getBrowserLogin();
        final DesignerLoginModel design = AppUtils.loadObject(getApplicationContext(), DesignerLoginModel.class, "app_data");

        if (browser != null && browser.profileName != null)
            name = browser.profileName;
        else if (design != null && design.getProfile_Name() != null)
            name = design.getProfile_Name();

        String message = "Category " + category + " was clicked by " + name;

        AnalyticsEvents.logCategorySelection(this, event, name);

        Map<String, String> params = new HashMap<String, String>();
        params.put(AnalyticsManager.AnalyticsEvent.click_on_category.label, message);

        AnalyticsManager.getInstance(this).trackEvent(this, category, params);
    }


    /**
     * Runs a linear, case-sensitive search that returns the first matching id. It returns 0 when
     * the list is empty or has no match, so callers treat 0 as "not found".
     */
    private int findCategoryId(String name) {
        int id = 0;

        List<CategoryModel> categoryList = CategoryList.getInstance().getcategoryList();
        for (CategoryModel model : categoryList) {
            if (model.name.equals(name)) {
                id = model.id;
                break;
            }
        }

        return id;
    }

    /**
     * Sets alpha to 1 with zero duration, so the view appears at once while the callback still
     * arrives through the animator's end event. A cancelled animation never calls the callback.
     */
    public void fadeInView(View target, final AnimationCallback callback) {


        ViewPropertyAnimator animator = target.animate()
                .alpha(1).setDuration(0)
                .setListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        callback.onFinished();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });

    }

    /**
     * The count passed in is not used; the badge is rebuilt from the manager's total so it matches
     * what onResume shows.
     */
    @Override
    public void onCountChanged(int count) {
        updateBadges(chatNotifications.getTotalCount());
    }

    /**
     * A new message both refreshes the badge and shows any pending notification.
     */
    @Override
    public void onMessageAdded(NotificationMessage msg) {

        updateBadges(chatNotifications.getTotalCount());
        chatNotifications.showPendingNotification(this);

    }

    /**
     * Unread chats are counted for the shopper's browserId when is_browser_login is set and a
     * login is saved. Otherwise they are counted for the saved designer's id, and with neither,
     * for an empty id.
     */
    private void updateBadges(final long count) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                String uniqueId = "";
                boolean isBrowserLogin = AppPreferences.getInstance(SelectCategoryActivity.this).getBoolean("is_browser_login");
                BrowserLoginModel loginModel = AppPreferences.getInstance(SelectCategoryActivity.this).getBrowserLogin();

                if (isBrowserLogin && loginModel != null)
                    uniqueId = loginModel.browserId;
                else {
                    DesignerLoginModel designerLogin = AppUtils.loadObject(SelectCategoryActivity.this, DesignerLoginModel.class, "app_data");

                    if (designerLogin != null)
                        uniqueId = designerLogin.getId() + "";

                }

                long unreadCount = DatabaseHelper.getInstance(SelectCategoryActivity.this).getUnreadCount(uniqueId);

                // The badge shows notifications plus unread chats and is visible above 0. For
                // example, 2 + 2 shows "4" and 0 + 0 hides it.
                long merge = count + unreadCount;
                notificationCounter.setText(merge + "");
                // Saved so the chat unread listener can add unread chats to it later.
                notificationCount = (int) count;

                if (merge == 0)
                    notificationCounter.setVisibility(View.GONE);

                if (merge > 0)
                    notificationCounter.setVisibility(View.VISIBLE);

                // Refreshing the badges also refreshes the feed badge from its saved count.
                updateFeedBadge();
            }
        });
    }
}
