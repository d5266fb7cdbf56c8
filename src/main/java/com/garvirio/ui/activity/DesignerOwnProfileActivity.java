/*
 * Shows a logged-in designer's own profile. It takes the designer from the launching intent, fills
 * the header views, and pages that designer's portfolio into a two-column grid. Each time the
 * screen starts, it refreshes viewer count and subscription state from the server. One portfolios
 * list is shared by the adapter, the paging response handler, the upload result path and a local
 * broadcast receiver that applies deletes and edits. The notification badge adds the count from
 * NotificationMessageManager, kept in baseCount, to unread chat rows from DatabaseHelper. It is
 * refreshed by the manager listener while resumed and by the ChatService unread listener while
 * bound between onStart and onStop.
 */
package com.garvirio.ui.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvirio.R;
import com.garvirio.adapters.DesignerOwnPortfolioAdapter;
import com.garvirio.adapters.listeners.IntValueListener;
import com.garvirio.adapters.listeners.ItemClickListener;
import com.garvirio.adapters.listeners.ItemCountListener;
import com.garvirio.api.ParamKeys;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.browser.SelectCategoryActivity;
import com.garvirio.db.DatabaseHelper;
import com.garvirio.firebase.AnalyticsEvents;
import com.garvirio.gcm.ChatManager;
import com.garvirio.model.Designer;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.model.NotificationMessage;
import com.garvirio.messaging.NotificationMessageManager;
import com.garvirio.service.ChatService;
import com.garvirio.ui.fragments.LanguageSelectDialog;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.EndlessScrollListener;
import com.garvirio.util2.ImagePicker;
import com.garvirio.util2.Logger;
import com.garvirio.storage.AppPreferences;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Callback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the click, portfolio item count, app bar offset and notification listener interfaces
 * itself, so the views, the adapter and the notification manager can all register this one
 * instance directly.
 */
public class DesignerOwnProfileActivity extends BaseActivity implements View.OnClickListener, ItemCountListener,
                                                                        AppBarLayout.OnOffsetChangedListener,
        NotificationMessageManager.NotificationListener {

    private ImageView settingsButton, profilePic, feedButton;
    private ImageView webButton, imageAddButton, headImageAddButton;
    private LinearLayout imageAddLayout;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private DesignerOwnPortfolioAdapter portfolioAdapter;

    private RelativeLayout notificationGroup;

    private ImageView searchButton;
    private AppBarLayout appBarLayout;
    private LinearLayout toolbarDesigner;

    /**
     * Set from the intent in showDesignerData. When it is missing the activity finishes and
     * onCreate returns early. Most methods below read it without a null check, so they rely on
     * that early return.
     */
    private DesignerLoginModel designer;
    private TextView usernameText, locationText, viewersText, roleText, notificationCounter, feedCounter;
    private ImageView saleImage;
    View messageButton, callButton;
    int pendingCount = 0;
    /**
     * Last total taken from NotificationMessageManager, written by updateNotificationCount. The
     * chat unread listener adds its own database count to it without asking the manager again. For
     * example, a manager total of 3 plus 2 unread chat rows shows 5.
     */
    int baseCount = 0;
    /**
     * Reused buffer of image URI strings. It is cleared and refilled from each picker result
     * before being handed to ImageUploadEditActivity.
     */
    private ArrayList<String> selectedImages = new ArrayList<>();
    private NotificationMessageManager notificationManager;
    /**
     * Becomes true only after onServiceConnected finishes its setup without an exception. onStop
     * unbinds only while it is true.
     */
    boolean isBound = false;
    ChatService chatService;
    ChatManager gcmClient;

    /**
     * The same list instance is given to the adapter in findViews, so every change here must be
     * followed by portfolioAdapter.refresh() to redraw. Uploaded items go to the front and later
     * pages are appended at the end.
     */
    private ArrayList<Designer.Portfolio> portfolios = new ArrayList<>();
    /**
     * Bound in onStart and unbound in onStop. While connected, it routes chat unread changes into
     * the notification badge.
     */
    private ServiceConnection chatConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try{
                // Assumes the binder comes from ChatService as its LocalBinder. If anything in
                // this block throws, isBound stays false, so onStop will not try to unbind.
                ChatService.LocalBinder localBinder = (ChatService.LocalBinder) service;
                chatService = localBinder.getService();
                gcmClient = chatService.getChatManager();
                // Ignores the value passed in. It re-reads this designer's unread chat count from
                // the database and adds baseCount. For example, baseCount 4 and 1 unread row set
                // the badge text to "5".
                gcmClient.setUnreadListener(new IntValueListener() {
                    @Override
                    public void onValue(int val) {
                        int count=0; count=DatabaseHelper.getInstance(DesignerOwnProfileActivity.this).getUnreadCount(designer.getId()+"")     ;
                        long totalCount =baseCount+count;
                        notificationCounter.setText(totalCount+"");
                        // Visibility changes only on a transition: a zero total hides the badge
                        // and a positive total shows it again.
                        if (totalCount==0 && notificationCounter.getVisibility()==View.VISIBLE){
                            notificationCounter.setVisibility(View.GONE);
                        }
                        if (totalCount>0 && notificationCounter.getVisibility()==View.GONE){
                            notificationCounter.setVisibility(View.VISIBLE);
                        }
                    }
                });
                isBound = true;
            }catch (Exception e){

            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the flag when the service is lost stops onStop from unbinding a connection
            // that no longer exists.
            isBound = false;
        }
    };
    /**
     * Registered for the local action "portfolio" in onCreate and removed in onDestroy. Extras
     * carry isDelete, the item's list position and portfolio id, and for edits the new price and
     * desc.
     */
    private BroadcastReceiver portfolioReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("isDelete",false)){
                int position = intent.getIntExtra("position",0);
                long id = intent.getLongExtra("id",0);
                try {
                    // The position extra is only a hint. It is used only when the item at that
                    // index still has the same id. If items were inserted at the front after the
                    // broadcast's position was taken, the hint misses and the linear search below
                    // finds the item by id.
                    if (position<portfolios.size()){
                        if (portfolios.get(position)!=null && portfolios.get(position).getPortfolio_id()==id){
                            portfolios.remove(position);
                            portfolioAdapter.refresh();
                            return;
                        }
                    }
                    // Removes only the first item whose id matches. When no item matches, the list
                    // is left as it is and no refresh happens.
                    for (int i =0;i<portfolios.size();i++){
                        if (portfolios.get(i)!=null && portfolios.get(i).getPortfolio_id()==id){
                            portfolios.remove(i);
                            portfolioAdapter.refresh();
                            break;
                        }
                    }
                }catch (Exception e){

                }
            }else {

                // Edit branch. It uses the same hint-then-search lookup as delete, but updates
                // price and description in place instead of removing the item.
                int position = intent.getIntExtra("position",0);
                long id = intent.getLongExtra("id",0);
                String price = intent.getStringExtra("price");
                String desc = intent.getStringExtra("desc");
                try {
                    if (position<portfolios.size()){
                        if (portfolios.get(position)!=null && portfolios.get(position).getPortfolio_id()==id){
                            Designer.Portfolio item = portfolios.get(position);
                            item.setPrice(price);
                            item.setDescription(desc);
                            portfolioAdapter.refresh();
                            return;
                        }
                    }
                    for (int i =0;i<portfolios.size();i++){
                        if (portfolios.get(i)!=null && portfolios.get(i).getPortfolio_id()==id){
                            Designer.Portfolio item = portfolios.get(i);
                            item.setPrice(price);
                            item.setDescription(desc);
                            portfolioAdapter.refresh();
                            break;
                        }
                    }
                }catch (Exception e){

                }

            }
        }
    };

    /**
     * Requests only the first feed page, to read feed_count. The count is stored in AppPreferences
     * and shown through updateFeedCounter. The local designer is read from the saved "app_data"
     * object and shadows the field.
     */
    private void loadFeed(){

        DesignerLoginModel designer = AppUtils.loadObject(this,DesignerLoginModel.class, "app_data");



        // Ten items per page on page 1. The user_id is sent only when a saved designer object
        // exists.
        RequestParams params = new RequestParams();
        params.put(ParamKeys
                .FeedKeys.FEED_PER_PAGE, 10);
        params.put("page_number", 1);
        if (designer!=null){
            params.put("user_id", designer.getId());
        }

        // A progress dialog is shown when the request starts and dismissed in onFinish.
        WebserviceManager.getInstance().sendRequest(this, params, WebserviceManager.ApiRequest.get_feed, new ResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.dismissProgressDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                AppUtils.showProgressDialog(DesignerOwnProfileActivity.this);
            }

            @Override
            public void showConnectionError(Context context) {
                super.showConnectionError(context);
            }

            @Override
            public void onSuccess(String jsonString, WebserviceManager.ApiRequest request) {

                try {
                    final JSONObject jsonObject = new JSONObject(jsonString);
                    if (jsonObject.has("status") && jsonObject.getString("status").equals("Success")) {
                        Logger.debug("Data", jsonObject.toString());
                        if (jsonObject.has("status") && jsonObject.getString("status").equals("Success")) {
                            Logger.debug("Data", jsonObject.toString());

                            // feed_count arrives as a string and is parsed here. A non-numeric
                            // value is logged and the stored count is left unchanged. A missing
                            // key makes getString throw, which the outer catch handles.
                            final String feedCount = jsonObject.getString("feed_count");
                            try {
                                int feedCountInt = Integer.parseInt(feedCount);
                                AppPreferences.getInstance(DesignerOwnProfileActivity.this).setFeedCount(feedCountInt);
                                updateFeedCounter();
                            }catch (NumberFormatException e){
                                Logger.logError(e.getMessage());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response, WebserviceManager.ApiRequest request) {

            }
        });

    }

    /**
     * initilise the ui elements
     */
    private void findViews() {
        settingsButton = findViewById(R.id.iv_Settings);
        profilePic = findViewById(R.id.iv_ProfilePic);
        webButton = findViewById(R.id.iv_web);
        usernameText = findViewById(R.id.tv_username);
        roleText = findViewById(R.id.tv_role);
        saleImage = findViewById(R.id.img_sale);
        locationText = findViewById(R.id.tv_location);
        viewersText = findViewById(R.id.tv_viewers);
        imageAddButton = findViewById(R.id.iv_image_add);
        headImageAddButton = findViewById(R.id.iv_image_head_add);
        imageAddLayout = findViewById(R.id.ll_image_add);
        ProgressBar progressBar = findViewById(R.id.portfolio_progressBar);
        searchButton = findViewById(R.id.iv_search_designer);
        messageButton = findViewById(R.id.ll_message);
        callButton = findViewById(R.id.ll_call);
        notificationGroup = findViewById(R.id.rl_notification_group);
        recyclerView = findViewById(R.id.recycler_view);
        // The designer title block is looked up inside the toolbar view. onOffsetChanged toggles
        // it, so it appears only when the app bar is fully collapsed.
        toolbarDesigner = findViewById(R.id.toolbar).findViewById(R.id.ll_toolbar_designer);
        appBarLayout = findViewById(R.id.appBarLayout);
        notificationCounter = findViewById(R.id.txt_notification_counter);
        feedCounter = findViewById(R.id.txt_feed_counter);

        // The grid manager is kept in a field because setClickListeners builds the
        // EndlessScrollListener from it. findViews must therefore run before setClickListeners.
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        portfolioAdapter = new DesignerOwnPortfolioAdapter(this);
        recyclerView.setAdapter(portfolioAdapter);
        // The adapter keeps a reference to the shared list. Registering this activity as its count
        // listener drives the empty-state layout in onItemCountChanged.
        portfolioAdapter.setPortfolios(portfolios);
        portfolioAdapter.setCountListener(this);
    }

    private void updateToolbar() {
        TextView txtToolDesigner= toolbarDesigner.findViewById(R.id.tv_Designer_name);
        // The name is cut to 20 characters by AppUtils.truncateText so it fits the collapsed
        // toolbar.
        txtToolDesigner.setText(AppUtils.truncateText(designer.getProfile_Name(), 20));
        TextView roleText= toolbarDesigner.findViewById(R.id.tv_role);
        roleText.setText(designer.getRole());



    }

    /**
     * Runs on the UI thread because network callbacks call it. A stored count of 0 hides the
     * counter; any other value shows it as text.
     */
    private void updateFeedCounter() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int count = AppPreferences.getInstance(DesignerOwnProfileActivity.this).getFeedCount();
                if (count == 0){
                    feedCounter.setVisibility(View.GONE);
                }else {
                    feedCounter.setVisibility(View.VISIBLE);
                    feedCounter.setText(count + "");
                }
            }
        });

    }

    /**
     * show designer data on ui
     */
    private void showDesignerData() {

        // The designer comes from the "designerowndata" extra. If it is absent, the activity
        // finishes and the early return skips every view update below. onCreate then checks the
        // field again and stops too.
        designer = (DesignerLoginModel) getIntent().getSerializableExtra("designerowndata");
        if (designer == null) {
            finish();
            return;
        }
        // The image loads with the loading drawable as placeholder. Both Picasso callbacks are
        // left empty.
        AppUtils.loadImageWithResource(this, profilePic, designer.getProfile_Image(), R.drawable.loading, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {

            }
        });

        roleText.setText(designer.getRole());
        usernameText.setText(designer.getProfile_Name());
        locationText.setText(designer.getCity() + ", " + designer.getCountryName());

        // Html.fromHtml with a mode flag exists from API 24 (N); older versions use the
        // single-argument form. In both cases the viewer count is wrapped in a font color tag and
        // followed by the profile_views string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            viewersText.setText(Html.fromHtml("<font color=\"#435174\">" + designer.getViewers() + "</font> " + getString(R.string
                    .profile_views), Html.FROM_HTML_MODE_COMPACT));
        } else {
            viewersText.setText(Html.fromHtml("<font color=\"#435174\">" + designer.getViewers() + "</font> " + getString(R.string
                    .profile_views)));
        }
        // A status of exactly 1 shows the web button; any other value hides it. The contact status
        // below works the same way for the call button.
        if (designer.getWebLink_Status()==1){
            webButton.setVisibility(View.VISIBLE);
        }else{
            webButton.setVisibility(View.GONE);
        }
        if (designer.getContact_Number_Status()==1){
            callButton.setVisibility(View.VISIBLE);
        }else{
            callButton.setVisibility(View.GONE);
        }
        // Requests the first portfolio page. Page 1 turns on the handler's retry flag, so a
        // progress dialog is shown for it.
        loadPortfolios(1);
        // A membership kept under "user_subscription_id" and "user_subscription_months" is sent
        // again whenever both keys exist. Only a Success reply clears them, so the request repeats
        // on every launch until the server accepts it.
        if (AppUtils.loadObject(this,Long.class,"user_subscription_id")!=null && AppUtils.loadObject(this,Integer.class,"user_subscription_months")!=null){
            setMembership(AppUtils.loadObject(this,Long.class,"user_subscription_id"),AppUtils.loadObject(this,Integer.class,"user_subscription_months"));
        }
        // Must run after designer is set, because it reads the name and role from it.
        updateToolbar();
    }

    /**
     * set listener on views
     */
    private void setClickListeners() {
        settingsButton.setOnClickListener(this);
        profilePic.setOnClickListener(this);
        webButton.setOnClickListener(this);
        imageAddButton.setOnClickListener(this);
        headImageAddButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        // The feed button is looked up here, not in findViews, so it is found just before its
        // listener is set.
        feedButton = findViewById(R.id.iv_feed);
        feedButton.setOnClickListener(this);
        appBarLayout.addOnOffsetChangedListener(this);
        notificationGroup.setOnClickListener(this);
        // EndlessScrollListener calls onLoadMore with the next page number as the grid nears its
        // end. Each page's results are appended to the shared list by portfolioListener.
        recyclerView.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                loadPortfolios(currentPage);
            }
        });
    }

    private void updateFirebaseUser() {

        // Analytics records the app open only when the profile name is non-empty.
        if (!TextUtils.isEmpty(designer.getProfile_Name())){
            AnalyticsEvents.logDesignerAppOpen(this, designer.getProfile_Name());
        }

    }

    /**
     * Shared handler for two requests, Designer_sort_Profile and Set_Membership. onSuccess
     * branches on which request the response belongs to.
     */
    private ResponseHandler profileListener = new ResponseHandler() {


        @Override
        public void showConnectionError(Context context) {

        }

        @Override
        public void onSuccess(String jsonString, WebserviceManager.ApiRequest request) {
            if (request == WebserviceManager.ApiRequest.Designer_sort_Profile) {

                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // The message is read before status is checked, so a response without
                    // "message" throws. That lands in the catch below, which shows a server error
                    // dialog and then logs out.
                    String message = jsonObject.getString("message");
                    if (jsonObject.has("status")) {

                        if (jsonObject.getString("status").equals("Success")) {

                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            // The viewer count comes back as a string and is turned into a long
                            // with AppUtils.parseLongSafe, then shown with the same HTML format
                            // used in showDesignerData.
                            designer.setViewers(AppUtils.parseLongSafe(jsonData.getString("viewer_count")));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                viewersText.setText(Html.fromHtml("<font color=\"#435174\">" + designer.getViewers() + "</font> " + getString(R.string
                                        .profile_views), Html.FROM_HTML_MODE_COMPACT));
                            } else {
                                viewersText.setText(Html.fromHtml("<font color=\"#435174\">" + designer.getViewers() + "</font> " + getString(R.string
                                        .profile_views)));
                            }
                            designer.setSubsription_status(jsonData.getString("subscription_status"));
                            designer.setSubsription_type(jsonData.getString("subscription_type"));
                            designer.setExpireDate(jsonData.getString("expiry_date"));
                            String chatmode= jsonData.getString("chat_mode");
                            String saleMode = jsonData.getString("sale_mode");
                            // A mode counts as on only when the string is "1", ignoring case;
                            // empty or any other value means off. The same results are written to
                            // the designer object and to the "isChat" and "isSale" preferences.
                            designer.chatMode = !TextUtils.isEmpty(chatmode) && chatmode.equalsIgnoreCase("1");
                            designer.saleMode = !TextUtils.isEmpty(saleMode) && saleMode.equalsIgnoreCase("1");
                            AppPreferences.getInstance(DesignerOwnProfileActivity.this).setBoolean("isChat",!TextUtils.isEmpty(chatmode) && chatmode.equalsIgnoreCase("1"));
                            AppPreferences.getInstance(DesignerOwnProfileActivity.this).setBoolean("isSale",!TextUtils.isEmpty(saleMode) && saleMode.equalsIgnoreCase("1"));

                            // Saved under "app_data", the same key loadFeed reads its designer
                            // from. Later reads therefore see the refreshed subscription and
                            // modes.
                            AppUtils.saveObject(DesignerOwnProfileActivity.this,designer, DesignerLoginModel.class, "app_data");
                            if (designer.saleMode){
                                saleImage.setVisibility(View.VISIBLE);
                            }else {
                                saleImage.setVisibility(View.GONE);
                            }
                        }else if (jsonObject.getString("status").equals("Error")){
                            // An Error status shows the server message, and the dialog's button
                            // logs the designer out.
                            AppUtils.showAlertDialogWithListener(DesignerOwnProfileActivity.this, getString(R.string.app_name), message, new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    logout();
                                }
                            });
                        }else if (jsonObject.getString("status").equals("Expired")){
                            // An Expired status offers a purchase, which opens
                            // SubscriptionActivity, or a cancel, which closes this screen.
                            AppUtils.showCustomConfirmDialog(DesignerOwnProfileActivity.this, getString(R.string.app_name), message, getString(R
                                    .string.Purchase_label), getString(R.string.cancel_label), new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent = new Intent(DesignerOwnProfileActivity.this, SubscriptionActivity.class);
                                    startActivity(intent);
                                }
                            }, new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure in the profile branch, such as a missing data field, ends
                    // the session after this dialog.
                    AppUtils.showAlertDialogWithListener(DesignerOwnProfileActivity.this, getString(R.string.app_name), "OOps! Server error. \n Please Try Again.", new DialogInterface
                            .OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logout();
                        }
                    });
                }


            }else if (request == WebserviceManager.ApiRequest.Set_Membership){
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    if (jsonObject.has("status")) {

                        if (jsonObject.getString("status").equals("Success")) {
                            // Success clears both pending membership keys by saving null.
                            // showDesignerData then stops resending the membership, and the
                            // refreshed subscription fields are saved back to "app_data".
                            AppUtils.saveObject(DesignerOwnProfileActivity.this,null, Long.class,"user_subscription_id");
                            AppUtils.saveObject(DesignerOwnProfileActivity.this,null, Integer.class,"user_subscription_months");
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            designer.setSubsription_status(jsonData.getString("subscription_status"));
                            designer.setSubsription_type(jsonData.getString("subscription_type"));
                            designer.setExpireDate(jsonData.getString("expiry_date"));
                            AppUtils.saveObject(DesignerOwnProfileActivity.this,designer, DesignerLoginModel.class, "app_data");
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(String response, WebserviceManager.ApiRequest request) {

        }
    };


    /**
     * retryEnabled is a field of ResponseHandler that loadPortfolios sets before every send.
     * onStart shows the progress dialog only for page 1, and onFinish resets the flag after each
     * reply.
     */
    private ResponseHandler portfolioListener = new ResponseHandler() {
        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();
            retryEnabled = false;
        }

        @Override
        public void onStart() {
            super.onStart();
            if (retryEnabled) {
                AppUtils.showProgressDialog(DesignerOwnProfileActivity.this, false);
            }
        }


        @Override
        public void showConnectionError(Context context) {

        }

        @Override
        public void onSuccess(String jsonString, WebserviceManager.ApiRequest request) {
            // Handles both uploads and page loads. Items are parsed in server order; uploaded ones
            // are inserted at index 0 and paged ones are appended.
            if (request == WebserviceManager.ApiRequest.Upload_Portfolio || request == WebserviceManager.ApiRequest.Get_Designer_Own_Portfolio) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);

                    if (jsonObject.has("status")) {

                        if (jsonObject.getString("status").equals("Success")) {

                            if (jsonObject.has("portfolio")) {
                                JSONArray portfolioArray = jsonObject.getJSONArray("portfolio");

                                ArrayList<Designer.Portfolio> port = new ArrayList<>();
                                for (int x = 0; x < portfolioArray.length(); x++) {
                                    JSONObject data = portfolioArray.getJSONObject(x);
                                    Designer.Portfolio portfolio = new Designer.Portfolio();
                                    portfolio.setJsonData(data);
                                    port.add(portfolio);
                                }
                                if ( request == WebserviceManager.ApiRequest.Upload_Portfolio ) {
                                    portfolios.addAll(0, port);
                                } else {
                                    portfolios.addAll(port);
                                }

                                portfolioAdapter.refresh();
                            }

                        } else if (jsonObject.getString("status").equals("Error")) {
                            // An Error status leaves the list unchanged and only redraws the
                            // adapter, which also reports the current length to
                            // onItemCountChanged.
                            portfolioAdapter.refresh();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onFailure(String response, WebserviceManager.ApiRequest request) {

        }
    };

    /**
     * Sends the selected image URIs, the designer and an upload flag to the editor. Its result
     * comes back under request code 25 in onActivityResult.
     */
    private void openImageUploadEdit() {
        try {
            Intent intent = new Intent(this, ImageUploadEditActivity.class);
            intent.putExtra("isUpload", true);
            intent.putStringArrayListExtra(ImageUploadEditActivity.EXTRA_IMAGES, selectedImages);
            intent.putExtra("designerowndata", designer);
            startActivityForResult(intent, 25);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadPortfolios(int pageNo) {

        // The retry flag must be set before sendRequest, because the handler's onStart reads it.
        // Only page 1 shows the progress dialog.
        portfolioListener.retryEnabled = pageNo == 1;
        RequestParams params = new RequestParams();
        params.put("designer_id", designer.getId());
        params.put("page_number", pageNo);
        params.put("portfolio_per_page", 10);
        WebserviceManager.getInstance().sendRequest(this, params, WebserviceManager.ApiRequest.Get_Designer_Own_Portfolio, portfolioListener);
    }

    /**
     * open the image picker for selecting multiple photos
     */
    private void openImagePicker() {
        // Opens the picker with multiple selection allowed. The chosen images are read back in
        // onActivityResult.
        ImagePicker picker = ImagePicker.with(this);
        picker.setTitle(getString(R.string.select_photo));
        picker.setSelectionMode(ImagePicker.SelectionMode.multiple);
        picker.open();
    }

    /**
     * Called from each onStart, so returning to this screen refreshes the viewer count and
     * subscription state.
     */
    private void loadDesignerProfile() {
        RequestParams params = new RequestParams();
        params.put("designer_id", designer.getId());
        WebserviceManager.getInstance().sendRequest(this, params, WebserviceManager.ApiRequest.Designer_sort_Profile, profileListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ArrayList<String> images = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the upload editor. Its "items" extra holds JSON with a "portfolio" array, and
        // those items are prepended. A non-OK result skips the parse, shows no failure toast
        // because this branch already matched, and does nothing in the image steps below.
        if (requestCode == 25) {

            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jsonObject = new JSONObject(data.getStringExtra("items"));
                    JSONArray portfolioArray = jsonObject.getJSONArray("portfolio");

                    ArrayList<Designer.Portfolio> port = new ArrayList<>();
                    for (int x = 0; x < portfolioArray.length(); x++) {
                        JSONObject portfolioJson = portfolioArray.getJSONObject(x);
                        Designer.Portfolio portfolio = new Designer.Portfolio();
                        portfolio.setJsonData(portfolioJson);
                        port.add(portfolio);
                    }
                    Logger.debug("myLog", "port.size::" + port.size());

                    portfolios.addAll(0, port);
                    portfolioAdapter.refresh();

                }catch (Exception e){

                }

                return;
            }

        } else if (requestCode == 80) {
            // After the tutorial started with code 80, the category browser opens whatever the
            // result was.
            Intent intent = new Intent(this, SelectCategoryActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            return;
        } else if (resultCode != RESULT_OK) {
            AppUtils.showToast(this, getString(R.string.failed_to_load_image));
            return;
        }

        File imageFile = null;
        // Code 2 yields one file from the ImagePicker singleton. If that throws, the static
        // ImagePicker.imagePath is used instead. The file becomes a file URI string and is the
        // only entry in selectedImages.
        if (requestCode == 2) {

            try {
                imageFile = ImagePicker.getInstance().getImageFile();
            } catch (Exception e) {
                imageFile = new File(ImagePicker.imagePath);
            }
            try {
                selectedImages.clear();
                selectedImages.add(String.valueOf(Uri.fromFile(imageFile)));
                openImageUploadEdit();

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (requestCode == 1) {

            // Code 1 yields a list of image strings under EXTRA_IMAGES, which replaces the
            // previous selection before the editor opens.
            selectedImages.clear();
            selectedImages.addAll(data.getStringArrayListExtra(ImageUploadEditActivity.EXTRA_IMAGES));
            try {
                openImageUploadEdit();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_Settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.iv_feed:
                startActivity(new Intent(this, FeedActivity.class));
                break;
            case R.id.iv_web:

                // The web view receives the designer's web link and profile name as extras.
                Bundle bundle = new Bundle();
                bundle.putString("url", designer.getWebLink());
                bundle.putString("name", designer.getProfile_Name());
                startActivity(WebViewActivity.createIntent(this, bundle));
                break;
            case R.id.iv_image_add:
            case R.id.iv_image_head_add:
                openImagePicker();
                break;
            case R.id.rl_notification_group:
                startActivity(new Intent(this, NotificationMessageActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case R.id.iv_search_designer:
                // The first search tap, while the isBrowserTutorial preference is false, shows a
                // language dialog instead of browsing. Position 0 starts the tutorial with
                // isArebic false; any other position sets it true. Both use code 80, so
                // onActivityResult moves on to SelectCategoryActivity.
                if (!AppPreferences.getInstance(this).getBoolean("isBrowserTutorial")) {
                    LanguageSelectDialog dialog = new LanguageSelectDialog(this, new ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            if (position == 0) {
                                Intent intent = new Intent(DesignerOwnProfileActivity.this, TutorialActivity.class);
                                intent.putExtra("isDesigner", false);
                                intent.putExtra("isArebic", false);
                                startActivityForResult(intent, 80);
                            } else {
                                Intent intent = new Intent(DesignerOwnProfileActivity.this, TutorialActivity.class);
                                intent.putExtra("isDesigner", false);
                                intent.putExtra("isArebic", true);
                                startActivityForResult(intent, 80);
                            }
                        }
                    });
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    Intent intent = new Intent(this, SelectCategoryActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                break;

            case R.id.ll_call:
                // The contact number is turned into a string for AppUtils.callPhone.
                // onRequestPermissionsResult repeats this call after permission code 101 is
                // granted.
                AppUtils.callPhone(DesignerOwnProfileActivity.this, String.valueOf(designer.getContact_Number()));
                break;
            case R.id.ll_message:
                AppUtils.sendEmail(this, designer.getEmail_Id(), designer.getProfile_Name());
                break;
        }
    }

    /**
     * Setup order matters. Views are found first, then listeners are attached, because they need
     * the layout manager. showDesignerData then sets designer, and everything after the null check
     * depends on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.designer_own_profile);
        setStatusBarColorCompat(ContextCompat.getColor(this, R.color.skyblue_main));

        startService(new Intent(getBaseContext(), ChatService.class));
        notificationManager = NotificationMessageManager.getInstance(this);
        findViews();
        setClickListeners();
        showDesignerData();
        if (designer == null) {
            return;
        }
        loadFeed();
        // Anonymous Firebase sign-in is started just before syncChatUser writes this designer's
        // chat profile to the database.
        FirebaseAuth.getInstance().signInAnonymously();
        startService(new Intent(getBaseContext(), ChatService.class));
        syncChatUser();

        // Registered only after the designer check, so a screen that finishes early never
        // registers the receiver.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(portfolioReceiver, new IntentFilter("portfolio"));

        AppUtils.isNetworkConnected(this);


        // The designer tutorial opens on each create while the isDesignerTutorial preference is
        // false.
        if (!AppPreferences.getInstance(this).getBoolean("isDesignerTutorial")) {
            Intent intent = new Intent(DesignerOwnProfileActivity.this, TutorialActivity.class);
            intent.putExtra("isDesigner", true);
            startActivity(intent);
        }

        updateFirebaseUser();

    }

    @Override
    protected void onDestroy() {
        try{
            // Wrapped in try because onCreate can return before registering the receiver when no
            // designer was passed.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(portfolioReceiver);
        }catch (Exception e){

        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The listener is dropped while paused. onResume re-reads the total before registering
        // again, so changes made while paused still reach the badge.
        notificationManager.setListener(null);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 3 needs exactly three results, all granted, before the picker is shown. Any denial
        // leaves it closed.
        if (requestCode == 3 && grantResults.length == 3 && (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] ==
                PackageManager
                        .PERMISSION_GRANTED && grantResults[2]==PackageManager.PERMISSION_GRANTED)) {
            ImagePicker.getInstance().show();
        }
        if (requestCode==101 && grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
            AppUtils.callPhone(DesignerOwnProfileActivity.this, String.valueOf(designer.getContact_Number()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the current total first, so the badge is correct before live updates start
        // arriving.
        updateNotificationCount(notificationManager.getTotalCount());
        notificationManager.setListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // When offline, a dialog is shown and the profile refresh, message fetch and chat binding
        // are skipped. isBound then stays false, and onStop does not unbind.
        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showAlertDialog(DesignerOwnProfileActivity.this
                    , getString(R.string.connection_error)
                    , getString(R.string.Please_Check_Internet_Connectivity), true);
            return;
        }
        loadDesignerProfile();
        notificationManager.fetchMessagesFromServer();
        notificationManager.showPendingNotification(this);
        Intent intent = new Intent(DesignerOwnProfileActivity.this, ChatService.class);
        // BIND_AUTO_CREATE creates the service if it is not running. The connection callback then
        // attaches the unread listener.
        bindService(intent, chatConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isBound) {
            if (gcmClient!=null){
                // The unread listener is cleared before unbinding, so the service stops calling
                // back into a stopped activity.
                gcmClient.clearUnreadListener();
            }
            unbindService(chatConnection);
            isBound = false;
        }
    }

    public void logout() {
        // App data is cleared first. The "dont_show_me" key then picks the next screen: null opens
        // UserSelectionActivity, and any stored value opens LoginActivity. The task flags clear
        // the back stack, so back cannot return here.
        AppPreferences.getInstance(this).clearAppData();
        Class next = AppUtils.loadObject(this, String.class, "dont_show_me") == null ? UserSelectionActivity
                .class : LoginActivity.class;
        Intent intent = new Intent(this, next);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    void syncChatUser() {
        // The profile map uses the same image URL for both the normal and medium keys. The
        // designer id is stored as a string.
        HashMap profile = new HashMap();
        profile.put("ImageUrl", designer.getProfile_Image());
        profile.put("ImageUrlMedium", designer.getProfile_Image());
        profile.put("name", designer.getProfile_Name());
        profile.put("Type", "designer");
        profile.put("userId", designer.getId() + "");
        // setValue replaces the whole node under USERS/<designer id> with this map. The completion
        // result is only logged, never retried.
        FirebaseDatabase.getInstance().getReference().child("USERS").child(designer.getId() + "").setValue(profile).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Logger.debug("myLog", "on complete profile::" + task.isSuccessful());
            }
        });

    }

    @Override
    public void onCountChanged(int count) {
        // update notification count
        updateNotificationCount(notificationManager.getTotalCount());

    }

    @Override
    public void onItemCountChanged(int currentLength) {
        // show the add-image layout if the portfolio list is empty
        imageAddLayout.setVisibility(currentLength == 0 ? View.VISIBLE : View.GONE);
    }

    // show the toolbar only when the app bar is fully collapsed
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The ratio is the absolute offset over the total scroll range. For example, with a range
        // of 400, an offset of -400 gives 1.0 and shows the title block, while -200 gives 0.5 and
        // hides it. Visibility changes only when the current state differs.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / maxScroll;
        Logger.info("set", "percentage" + percentage);
        if (percentage == 1.0f && toolbarDesigner.getVisibility() == View.INVISIBLE) {
            toolbarDesigner.setVisibility(View.VISIBLE);
        } else if (percentage < 1f && toolbarDesigner.getVisibility() == View.VISIBLE) {
            toolbarDesigner.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onMessageAdded(NotificationMessage message) {
        // A new message updates the badge and asks the manager to show any pending notification on
        // this screen.
        updateNotificationCount(notificationManager.getTotalCount());
        notificationManager.showPendingNotification(this);
    }

    /**
     * Adds the manager's count to this designer's unread chat rows from the database and stores
     * the manager part in baseCount for the chat listener. For example, a count of 2 with 3 unread
     * rows shows "5" and sets baseCount to 2. The feed counter is refreshed in the same pass.
     */
    private void updateNotificationCount(long count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long totalCount;
                int unreadCount=DatabaseHelper.getInstance(DesignerOwnProfileActivity.this)
                        .getUnreadCount(designer.getId() + "");
                totalCount=count+unreadCount;
                notificationCounter.setText(totalCount+"");
                baseCount = (int) count;
                updateFeedCounter();
                if (totalCount==0 && notificationCounter.getVisibility()==View.VISIBLE){
                    notificationCounter.setVisibility(View.GONE);
                }
                if (totalCount>0 && notificationCounter.getVisibility()==View.GONE){
                    notificationCounter.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Posts the subscription as "Paid", with the month count sent as subscription_type and a
     * transaction id of 0. The reply goes through profileListener's Set_Membership branch, which
     * clears the pending keys on success.
     */
    public void setMembership(long designerId,int subscription_term) {
        RequestParams params = new RequestParams();
        params.put("designer_id", designerId);
        params.put("subscription_status", "Paid");
        params.put("subscription_type", subscription_term);
        params.put("transaction_id", 0);
        WebserviceManager.getInstance().sendRequest(this, params, WebserviceManager.ApiRequest.Set_Membership, profileListener);
    }
}
