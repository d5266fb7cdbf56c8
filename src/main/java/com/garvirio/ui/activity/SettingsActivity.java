/*
 * Settings screen that shows designer-only options only when a designer profile is stored, and
 * handles navigation, logout and the sale and chat toggles. onCreate binds the views, attaches
 * click handlers, then calls refreshSettings, which loads the stored designer under the key
 * "app_data" and syncs the switches from AppPreferences. Toggling a switch sends a request to the
 * webservice, and only a "Success" status writes the new flag back to both the preferences and the
 * stored model. Logout posts the device and designer id, then on success clears chat data,
 * preferences and the Firebase session before restarting at the user selection screen.
 */
package com.garvirio.ui.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.garvirio.R;
import com.garvirio.adapters.listeners.ItemClickListener;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.api.WebserviceManager.ApiRequest;
import com.garvirio.db.DatabaseHelper;
import com.garvirio.gcm.ChatManager;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.service.ChatService;
import com.garvirio.ui.fragments.LanguageSelectDialog;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.Logger;
import com.garvirio.storage.AppPreferences;
import com.google.firebase.auth.FirebaseAuth;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Single OnClickListener for most rows, dispatched by view id in onClick; the rate-us row gets its
 * own listener in findViews instead.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private TextView changePasswordText;
    private TextView logoutText;
    private TextView privacyPolicyText;
    private TextView termsOfUseText;
    private TextView aboutUsText;
    private TextView membershipText;
    private TextView editProfileText;
    private LinearLayout logoutLayout;
    private LinearLayout performanceAnalyticsLayout;
    private ImageView backButton;
    /**
     * Reloaded from storage on each refreshSettings call; null means no designer is logged in, and
     * that hides the designer cards.
     */
    private DesignerLoginModel designerModel;
    private TextView rateUsText;
    private TextView howItWorksText;
    private CardView editProfileCard;
    private CardView performanceAnalyticsCard;
    private CardView changePasswordCard;
    private CardView membershipCard;
    private CardView saleModeCard;
    private CardView chatModeCard;
    private TextView versionText;
    LinearLayout rateUsLayout;
    Switch saleSwitch;
    Switch chatSwitch;
    /**
     * Mirrors of the stored "isSale" and "isChat" preferences, filled in refreshSettings with
     * defaults false and true.
     */
    boolean saleModeFlag, chatModeFlag;

    /**
     * Must run after findViews, because every view referenced here is assigned there and would
     * otherwise be null.
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        editProfileText.setOnClickListener(this);
        performanceAnalyticsLayout.setOnClickListener(this);
        changePasswordText.setOnClickListener(this);
        membershipText.setOnClickListener(this);
        aboutUsText.setOnClickListener(this);
        termsOfUseText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        howItWorksText.setOnClickListener(this);
    }

    /**
     * A result for request code 100 with RESULT_OK reloads the stored designer, so edits made
     * elsewhere show up in the cards and switches.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); 
        if (requestCode == 100 && RESULT_OK == resultCode) {
            refreshSettings();
        }
    }

    @Override 
    protected void onCreate(Bundle bundle) {
        // Order matters: views are found first, then listeners are bound, then refreshSettings
        // reads fields that findViews set.
        super.onCreate(bundle); 
        setContentView(R.layout.settings_activity);
        findViews();
        bindClickListeners();
        refreshSettings();
    }

    protected void onDestroy() { 
        super.onDestroy();
    }

    /**
     * Every branch returns right after starting its action; ids with no case fall to the default
     * and do nothing.
     */
    public void onClick(View view) { 
        switch (view.getId()) { 
            case R.id.iv_back: 
                onBackPressed();
                return; 
            case R.id.ll_performance_analytics: 
                AppUtils.startActivity(this, PerformanceAnalyticsActivity.class);
                return; 
            case R.id.tvHowItWorks: 
                // A logged-in designer goes straight to the designer tutorial; anyone else first
                // picks a language in a dialog.
                if (designerModel != null) {
                    Intent intent = new Intent(this, TutorialActivity.class);
                    intent.putExtra("isDesigner", true);
                    startActivityForResult(intent, 800);
                } else {
                    Dialog dialog = new LanguageSelectDialog(this, new ItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Position 0 opens the tutorial with "isArebic" false; any other
                            // position sets it to true, so only two choices are told apart.
                            if (position == 0) {
                                Intent intent = new Intent(SettingsActivity.this, TutorialActivity.class);
                                intent.putExtra("isDesigner", false);
                                intent.putExtra("isArebic", false);
                                startActivityForResult(intent, 80);
                            } else {
                                Intent intent = new Intent(SettingsActivity.this, TutorialActivity.class);
                                intent.putExtra("isDesigner", false);
                                intent.putExtra("isArebic", true);
                                startActivityForResult(intent, 80);
                            }
                        }
                    });
                    // The title feature is requested before show(), since the window feature has
                    // to be set before the dialog's content is created.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                return; 
            case R.id.tv_edit_profile:
                Intent intent = new Intent(this, CreateProfileActivity.class);
                // CreateProfileActivity reads this static flag rather than an intent extra, so it
                // is set before the activity starts; the current model goes along as a
                // Serializable or Parcelable extra.
                CreateProfileActivity.editMode = true;
                intent.putExtra("designerModelClass", designerModel);
                startActivity(intent);
                return; 
            case R.id.txt_AboutUs: 
                startActivity(new Intent(this, AboutUsActivity.class));
                return;
            case R.id.txt_ChangePwd: 
                startActivity(new Intent(this, ChangePasswordActivity.class));

                return; 
            case R.id.txt_Logout: 
                logoutUser();
                return; 
            case R.id.txt_MemberShip: 
                startActivity(new Intent(this, SubscriptionActivity.class));
                return; 
            case R.id.txt_PrivacyPolicy:
                startActivity(new Intent(this, PrivacyPolicyActivity.class));
                return; 
            case R.id.txt_TermsOfUse:
                startActivity(new Intent(this, TermsOfUseActivity.class));
                return; 
            default: 
                return;
        }
    }

    /**
     * Some layouts, such as the chat, sale, edit profile, change password and membership rows, are
     * found only as locals and are not used after this method.
     */
    private void findViews() { 
        this.changePasswordText = findViewById(R.id.txt_ChangePwd);
        this.logoutText = findViewById(R.id.txt_Logout);
        this.privacyPolicyText = findViewById(R.id.txt_PrivacyPolicy);
        this.termsOfUseText = findViewById(R.id.txt_TermsOfUse);
        this.aboutUsText = findViewById(R.id.txt_AboutUs);
        this.membershipText = findViewById(R.id.txt_MemberShip);
        this.howItWorksText = findViewById(R.id.tvHowItWorks);
        this.backButton = findViewById(R.id.iv_back);
        this.editProfileText = findViewById(R.id.tv_edit_profile);
        this.rateUsText = findViewById(R.id.txt_rate_us);
        this.rateUsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRateUsPage();
            }
        });
        this.versionText = findViewById(R.id.tv_version);
        LinearLayout llChatMode = findViewById(R.id.llChatMode);
        LinearLayout llSaleMode = findViewById(R.id.llSaleMode);
        this.chatSwitch = findViewById(R.id.swChat);
        this.saleSwitch = findViewById(R.id.swSale);
        LinearLayout editProfileLayout = findViewById(R.id.ll_edit_profile);
        this.performanceAnalyticsLayout = findViewById(R.id.ll_performance_analytics);
        LinearLayout changePasswordLayout = findViewById(R.id.ll_change_password);
        LinearLayout membershipLayout = findViewById(R.id.ll_membership);
        this.logoutLayout = findViewById(R.id.ll_logout);
        this.rateUsLayout = findViewById(R.id.ll_rateUs);
        this.editProfileCard = findViewById(R.id.cv_edit_profile);
        this.changePasswordCard = findViewById(R.id.cv_change_password);
        this.chatModeCard = findViewById(R.id.cv_ChatMode);
        this.saleModeCard = findViewById(R.id.cv_SaleMode);
        this.membershipCard = findViewById(R.id.cv_membership);
        this.performanceAnalyticsCard = findViewById(R.id.cv_performance_analytics);
        // The version label is a fixed string, not read from the package info.
        this.versionText.setText("Version 3.6");
    }

    private void refreshSettings() {
        // The designer is read from the object saved under "app_data", the same key that
        // updateSaleMode and updateChatMode write back to.
        designerModel = AppUtils.loadObject(this, DesignerLoginModel.class, "app_data");
        // Designer-only options are hidden when no designer is logged in
        int visibility = designerModel != null ? View.VISIBLE : View.GONE;
        this.editProfileCard.setVisibility(visibility);
        this.performanceAnalyticsCard.setVisibility(visibility);
        this.changePasswordCard.setVisibility(visibility);
        this.membershipCard.setVisibility(visibility);
        this.saleModeCard.setVisibility(visibility);
        this.chatModeCard.setVisibility(visibility);
        // Rate-us and logout stay visible whether or not a designer is stored.
        this.rateUsLayout.setVisibility(View.VISIBLE);
        this.logoutLayout.setVisibility(View.VISIBLE);
        if (designerModel != null) {
            saleModeFlag = false;
            chatModeFlag = true;
            // Preferences are the source of truth: their values overwrite the model's flags, with
            // sale defaulting to off and chat to on when unset.
            saleModeFlag = AppPreferences.getInstance(this).getBooleanOr("isSale", false);
            chatModeFlag = AppPreferences.getInstance(this).getBooleanOr("isChat", true);
            designerModel.saleMode = saleModeFlag;
            designerModel.chatMode = chatModeFlag;
            Logger.log("myLog", "sale mode is::" + designerModel.saleMode);
            // On the first call the switches are set before any change listener exists, so syncing
            // them from preferences does not send an update request.
            saleSwitch.setChecked(designerModel.saleMode);
            chatSwitch.setChecked(designerModel.chatMode);
        }
        // The listener reads the switch's current state rather than the isChecked argument; both
        // hold the same value when the callback runs.
        chatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                updateChatMode(chatSwitch.isChecked());
            }
        });

        saleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                updateSaleMode(saleSwitch.isChecked());
            }
        });
    }

    /**
     * Opens the app's store page through an ACTION_VIEW intent, letting the system pick a browser
     * or store app.
     */
    private void openRateUsPage() {
        try {
            // The catch also covers the case where no app can handle the VIEW intent.
            startActivity(new Intent(
                    Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.garvirio&hl=en")));
        } catch (Exception e) {
            // On failure the user sees a long toast and the stack trace is printed; the screen
            // stays as it was.
            Toast.makeText(getApplicationContext(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
            e.printStackTrace();


        }
    }

    /**
     * designer_id comes from the browser login id when the "is_browser_login" preference is set;
     * otherwise it is the stored designer's id, or 0 when none is loaded.
     */
    private void logoutUser() {
        RequestParams params = new RequestParams();
        params.put("platform", "android");
        params.put("device_id", DesignerLoginModel.getDeviceID(this));
        if (AppPreferences.getInstance(this).getBoolean("is_browser_login")) {
            params.put("designer_id", AppPreferences.getInstance(this).getBrowserLogin().browserId);
        } else {
            params.put("designer_id", designerModel == null ? 0 : designerModel.getId());
        }

        // The wait dialog is shown in onStart and dismissed in onFinish, so it frames the whole
        // request whatever the outcome.
        WebserviceManager.getInstance().sendRequest(this, params, ApiRequest.Logout, new ResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.dismissWaitDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                AppUtils.showCancelableWaitDialog(SettingsActivity.this, SettingsActivity.this.getString(R.string.Wait_while_we_logout_you), false);
            }

            @Override
            public void onSuccess(String content, ApiRequest apiCode) {
                try {
                    JSONObject message = new JSONObject(content);
                    // Any response with a status field removes the chat listeners and online
                    // presence, even if the status is not "Success"; only "Success" goes on to
                    // clear the session.
                    if (message.has("status")) {
                        // Take the user offline in chat before the session is cleared
                        ChatManager.getInstance(SettingsActivity.this).removeRecentListener();
                        ChatManager.getInstance(SettingsActivity.this).removeChatListener();
                        // Presence is cleared under the browser login id when one is saved;
                        // otherwise under the stored designer's id turned into a string.
                        if (AppPreferences.getInstance(getApplicationContext()).getBrowserLogin() != null) {
                            ChatManager.getInstance(getApplicationContext()).removeUserOnline(AppPreferences.getInstance(getApplicationContext()).getBrowserLogin().browserId);
                        } else if (AppUtils.loadObject(getApplicationContext(), DesignerLoginModel.class, "app_data") != null) {
                            ChatManager.getInstance(getApplicationContext()).removeUserOnline(String.valueOf(AppUtils.loadObject(getApplicationContext(), DesignerLoginModel.class, "app_data").getId()));
                        }

                        if (message.getString("status").equals("Success")) {
                            // Stops the chat service and cancels every notification of this app
                            // before local chat history is wiped, so no stale messages stay on
                            // screen.
                            stopService(new Intent(getBaseContext(), ChatService.class));
                            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            manager.cancelAll();
                            DatabaseHelper.getInstance(SettingsActivity.this).clearChat();
                            // The browser-login branch also resets the flag and saves empty
                            // browser credentials before clearing app data; both branches then
                            // sign out of Firebase and start the same screen.
                            if (AppPreferences.getInstance(SettingsActivity.this).getBoolean("is_browser_login")) {
                                AppPreferences.getInstance(SettingsActivity.this).setBoolean("is_browser_login", false);
                                AppPreferences.getInstance(SettingsActivity.this).saveBrowserLogin("", "");
                                AppPreferences.getInstance(SettingsActivity.this).clearAppData();
                                FirebaseAuth.getInstance().signOut();
                                Intent intent = new Intent(SettingsActivity.this, UserSelectionActivity.class);
                                // NEW_TASK together with CLEAR_TASK empties the back stack, so
                                // pressing back after logout cannot return to this screen.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                AppPreferences.getInstance(SettingsActivity.this).clearAppData();
                                FirebaseAuth.getInstance().signOut();
                                Intent intent = new Intent(SettingsActivity.this, UserSelectionActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String content, ApiRequest apiCode) {
            }
        });
    }

    /**
     * Sends "1" or "0" as sale_status for the current designer id, or 0 when no designer is
     * loaded.
     */
    private void updateSaleMode(boolean isChecked) {
        RequestParams params = new RequestParams();
        params.put("sale_status", isChecked ? "1" : "0");
        params.put("designer_id", designerModel == null ? 0 : designerModel.getId());
        WebserviceManager.getInstance().sendRequest(this, params, ApiRequest.enable_sale_mode, new ResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.dismissWaitDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                AppUtils.showCancelableWaitDialog(SettingsActivity.this, getString(R.string.updating), false);
            }

            @Override
            public void onSuccess(String content, ApiRequest apiCode) {
                try {
                    JSONObject message = new JSONObject(content);
                    if (message.has("status")) {
                        // On "Success" the new value goes to the model, the "isSale" preference
                        // and the stored "app_data" object, so the next refreshSettings reads it
                        // back.
                        if (message.getString("status").equals("Success")) {
                            designerModel.saleMode = isChecked;
                            Logger.log("myLog", "sale mode is::" + isChecked);
                            AppPreferences.getInstance(SettingsActivity.this).setBoolean("isSale", isChecked);
                            AppUtils.saveObject(SettingsActivity.this, designerModel, DesignerLoginModel.class, "app_data");
                        }
                    } else {
                        saleSwitch.setChecked(!isChecked);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String content, ApiRequest apiCode) {

            }
        });
    }

    /**
     * Same flow as updateSaleMode, but sends chat_mode_status and stores the result under
     * "isChat".
     */
    private void updateChatMode(boolean isChecked) {
        RequestParams params = new RequestParams();
        params.put("chat_mode_status", isChecked ? "1" : "0");
        params.put("designer_id", designerModel == null ? 0 : designerModel.getId());
        WebserviceManager.getInstance().sendRequest(this, params, ApiRequest.enable_chat_mode, new ResponseHandler() {
            @Override
            public void onFinish() {
                super.onFinish();
                AppUtils.dismissWaitDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                AppUtils.showCancelableWaitDialog(SettingsActivity.this, getString(R.string.updating), false);
            }

            @Override
            public void onSuccess(String content, ApiRequest apiCode) {
                try {
                    JSONObject message = new JSONObject(content);
                    if (message.has("status")) {
                        // Only a "Success" status persists the flag; for example, turning chat off
                        // and getting "Success" saves "isChat" as false and writes chatMode false
                        // into the stored model.
                        if (message.getString("status").equals("Success")) {
                            designerModel.chatMode = isChecked;
                            AppPreferences.getInstance(SettingsActivity.this).setBoolean("isChat", isChecked);
                            AppUtils.saveObject(SettingsActivity.this, designerModel, DesignerLoginModel.class, "app_data");
                        }
                    } else {
                        // The switch is set back to the opposite of the requested value when the
                        // response has no status field.
                        chatSwitch.setChecked(!isChecked);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String content, ApiRequest apiCode) {

            }
        });
    }
}
