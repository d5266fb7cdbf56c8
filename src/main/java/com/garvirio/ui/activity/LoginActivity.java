/*
 * Validates the two fields, then posts them with the device id to one of two login requests picked
 * by isBrowser; the single loginCallback handles both and tells them apart by the request it is
 * given. A successful answer is saved, shopper data to AppPreferences and a designer to the
 * "app_data" object, and onLoggedIn then chooses between returning a result and restarting the
 * app's routing. An answer whose status is not "Success" only shows an alert and leaves the user
 * on this screen.
 */
package com.garvirio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garvirio.R;
import com.garvirio.api.ParamKeys;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.api.WebserviceManager.ApiRequest;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.storage.AppPreferences;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.Logger;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Email and password login for a designer, or for a shopper with the extra "isBrowser". A login is
 * stored the way the other screens read it; then the user goes on through SplashActivity, which
 * routes a stored login, or, when this screen was started for a result, back to the caller.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText emailField, passwordField;
    /**
     * Read once from the launching intent; it picks the title, the request and its field keys, and
     * which registration screen Sign up opens.
     */
    private boolean isBrowser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setStatusBarColorCompat(ContextCompat.getColor(this, R.color.skyblue_main));
        isBrowser = getIntent().getBooleanExtra("isBrowser", false);
        emailField = findViewById(R.id.edit_emailId);
        passwordField = findViewById(R.id.edit_password);
        ((TextView) findViewById(R.id.txt_login_title)).setText(isBrowser ? R.string.shopper_login_title : R.string.designer_login_title);
        findViewById(R.id.txt_back).setOnClickListener(this);
        findViewById(R.id.txt_login).setOnClickListener(this);
        findViewById(R.id.txt_forgot_password).setOnClickListener(this);
        findViewById(R.id.txt_sign_up).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_back:
                onBackPressed();
                break;
            case R.id.txt_login:
                if (validateInputs()) {
                    sendLogin();
                }
                break;
            case R.id.txt_forgot_password:
                startActivity(new Intent(this, ForgotPassswordActivity.class));
                break;
            case R.id.txt_sign_up:
                // Sign up opens the registration that matches the role this screen was started
                // for, sliding in from the right.
                startActivity(new Intent(this, isBrowser ? BrowserRegistrationActivity.class : RegistrationActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
        }
    }

    /**
     * Checks email before password and stops at the first failure, putting the error and the focus
     * on that field. An email that fails the check gets enter_emailid when empty and
     * invalid_emailid otherwise; a password of only spaces counts as empty after trim.
     */
    private boolean validateInputs() {
        String email = emailField.getText().toString().trim();
        if (!AppUtils.isValidEmail(email)) {
            emailField.setError(getString(email.isEmpty() ? R.string.enter_emailid : R.string.invalid_emailid));
            emailField.requestFocus();
            return false;
        }
        if (passwordField.getText().toString().trim().isEmpty()) {
            passwordField.setError(getString(R.string.enter_password));
            passwordField.requestFocus();
            return false;
        }
        return true;
    }

    private void sendLogin() {
        // Both values are trimmed the same way as in validateInputs, so what was checked is what
        // is sent.
        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        RequestParams params = new RequestParams();
        // Device id and platform go with either role; only the email and password keys differ,
        // taken from ParamKeys.BrowserKeys or ParamKeys.UserKeys.
        params.put("device_id", DesignerLoginModel.getDeviceID(this));
        params.put("platform", "android");
        if (isBrowser) {
            params.put(ParamKeys.BrowserKeys.BROWSER_EMAIL, email);
            params.put(ParamKeys.BrowserKeys.BROWSER_PASSWORD, password);
            WebserviceManager.getInstance().sendRequest(this, params, ApiRequest.Browser_Login, loginCallback);
        } else {
            params.put(ParamKeys.UserKeys.USER_EMAIL, email);
            params.put(ParamKeys.UserKeys.USER_PASSWORD, password);
            WebserviceManager.getInstance().sendRequest(this, params, ApiRequest.Designer_Login, loginCallback);
        }
    }

    /**
     * Shared by both login requests; onStart shows the progress dialog and onFinish dismisses it,
     * whatever the outcome.
     */
    private ResponseHandler loginCallback = new ResponseHandler() {
        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();
        }

        @Override
        public void onStart() {
            super.onStart();
            AppUtils.showProgressDialog(LoginActivity.this, false);
        }

        @Override
        public void onSuccess(String response, ApiRequest request) {
            try {
                JSONObject object = new JSONObject(response);
                // The status must be exactly "Success"; otherwise the server's message is shown,
                // or login_failed when the answer has no message, and nothing is stored.
                if (!"Success".equals(object.optString("status"))) {
                    AppUtils.showAlertDialog(LoginActivity.this, "", object.optString("message", getString(R.string.login_failed)), false);
                    return;
                }
                // The password is taken from the field as it reads when the answer arrives, as the
                // value stored alongside the login.
                String password = passwordField.getText().toString().trim();
                // A missing "data" or "userinfo" object makes getJSONObject throw before anything
                // is saved, so the answer ends in the generic alert of the catch below.
                if (request == ApiRequest.Browser_Login) {
                    // The same two entries BrowserRegistrationActivity stores after a sign-up.
                    AppPreferences.getInstance(LoginActivity.this).saveBrowserLogin(object.getJSONObject("data").toString(), password);
                    AppPreferences.getInstance(LoginActivity.this).setBoolean("is_browser_login", true);
                } else {
                    DesignerLoginModel designer = new DesignerLoginModel();
                    designer.setJson(object.getJSONObject("userinfo"));
                    // Kept because Update_Profile sends the stored password back.
                    designer.setPassword(password);
                    AppUtils.saveObject(LoginActivity.this, designer, DesignerLoginModel.class, "app_data");
                }
                onLoggedIn();
            } catch (Exception e) {
                Logger.error("LoginActivity", "login response: " + e.getMessage());
                AppUtils.showAlertDialog(LoginActivity.this, "", getString(R.string.login_failed), false);
            }
        }

        @Override
        public void onFailure(String response, ApiRequest request) {
        }
    };

    /**
     * getCallingActivity is non-null only when this screen was started for a result; then the
     * caller gets RESULT_OK and resumes. Otherwise SplashActivity starts in a new, cleared task,
     * so Back cannot return to this login screen.
     */
    private void onLoggedIn() {
        if (getCallingActivity() != null) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // SplashActivity sends a stored login on to its home screen and sets up chat and push
        // registration for it.
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
