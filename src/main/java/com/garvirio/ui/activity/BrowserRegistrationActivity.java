/*
 * Signs up a new browser account and moves the user into the app. A sign-up tap runs
 * validateInputs, then submitRegistration sends the form through WebserviceManager, with
 * apiCallback holding a progress dialog for the request's duration. On a "Success" status the
 * login data and password are stored, the login flag is set, the device token is registered and
 * chat presence is updated. goHome then starts the chat service, writes the Firebase profile and
 * opens category selection on a cleared task. onActivityResult turns a returned image into
 * photoFile.
 */
package com.garvirio.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.garvirio.GarvirioApplication;
import com.garvirio.R;
import com.garvirio.api.ParamKeys;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.browser.SelectCategoryActivity;
import com.garvirio.gcm.ChatManager;
import com.garvirio.model.BrowserLoginModel;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.service.ChatService;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.ImagePicker;
import com.garvirio.util2.Logger;
import com.garvirio.storage.AppPreferences;
import com.garvirio.storage.ImageUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BrowserRegistrationActivity extends BaseActivity {

    private TextView signInText, signUpButton, termsText;
    private EditText emailField, passwordField, confirmPasswordField, nameField;
    /**
     * onStart and onFinish bracket the request with the progress dialog, and onSuccess acts only
     * on browser_registration responses.
     */
    ResponseHandler apiCallback = new ResponseHandler() {
        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();
        }

        @Override
        public void onStart() {
            super.onStart();
            AppUtils.showProgressDialog(BrowserRegistrationActivity.this, false);
        }

        @Override
        public void onSuccess(String response, WebserviceManager.ApiRequest requestType) {
            try {
                // A response that is not JSON, or lacks message or data where they are read,
                // throws; the catch below only prints it, leaving the screen as it was.
                JSONObject jsonObject = new JSONObject(response);
                String message;
                if (requestType == WebserviceManager.ApiRequest.browser_registration) {
                    // Responses without a status field produce no feedback; message is read before
                    // status is compared, so both outcomes need it.
                    if ((jsonObject.has("status"))) {
                        message = jsonObject.getString("message");

                        if (jsonObject.getString("status").equals("Success")) {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            // The org.json data object is reparsed with Gson and serialized again,
                            // giving the JSON string that saveBrowserLogin stores alongside the
                            // trimmed password.
                            JsonParser parser = new JsonParser();
                            JsonElement dataObj = parser.parse(dataObject.toString());
                            Gson gson = new Gson();
                            String jsonInString = gson.toJson(dataObj);
                            // Order matters: registerDevice and getBrowserLogin below read the
                            // saved login and the is_browser_login flag, so both must be written
                            // first for the registered_browser branch to apply.
                            AppPreferences.getInstance(BrowserRegistrationActivity.this)
                                    .saveBrowserLogin(jsonInString, passwordField.getText().toString().trim());
                            AppPreferences.getInstance(BrowserRegistrationActivity.this).setBoolean("is_browser_login", true);
                            registerDevice();
                            BrowserLoginModel browserModel = AppPreferences.getInstance(BrowserRegistrationActivity.this).getBrowserLogin();
                            // Chat presence is set only when the stored login can be read back.
                            if (browserModel != null) {
                                ChatManager.getInstance(getApplicationContext()).setUserInTime(browserModel.browserId);
                            }
                            goHome();
                        } else if (jsonObject.getString("status").equals("Error")) {
                            AppUtils.showAlertDialog(BrowserRegistrationActivity.this, "", message, false);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String response, WebserviceManager.ApiRequest requestType) {

        }
    };
    /**
     * Last image produced in onActivityResult; null until a result is handled, and left as it was
     * when a copy fails.
     */
    private File photoFile = null;

    /**
     * Posts this device's id and token to the device-registration endpoint, tagged with the
     * current user; the server's success or failure is only logged.
     */
    private void registerDevice() {
        String deviceToken = AppPreferences.getInstance(this).getString("GCM_TOKEN");
        // Logs only whether the token exists, never its value.
        Logger.log("myLog", "token is::" + (TextUtils.isEmpty(deviceToken) ? "missing" : "present"));
        RequestParams params = new RequestParams();
        params.put("device_id", DesignerLoginModel.getDeviceID(this));
        params.put("device_token", deviceToken);
        params.put("platform", "android");
        DesignerLoginModel model = AppUtils.loadObject(this, DesignerLoginModel.class, "app_data");
        boolean isBrowserLogin = AppPreferences.getInstance(this).getBoolean("is_browser_login");
        BrowserLoginModel browserModel = AppPreferences.getInstance(this).getBrowserLogin();
        // A browser login needs both the flag and a stored model. Right after sign-up this branch
        // sends is_login 1, the browserId and "registered_browser". With no browser login a stored
        // designer is sent instead, and with neither the request goes out with is_login 0, user id
        // 0 and type "browser".
        if (isBrowserLogin && browserModel != null) {//browser
            params.put("is_login", 1);
            params.put("user_id", browserModel.browserId);
            params.put("userType", "registered_browser");
        } else if (model != null) {//designer
            params.put("is_login", 1);
            params.put("user_id", model.getId());
            params.put("userType", "designer");
        } else {//no user
            params.put("is_login", 0);
            params.put("user_id", 0);
            params.put("userType", "browser");
        }
        params.put("version", GarvirioApplication.getVersion());

        // A new client is made on each call; the post is asynchronous, so registerDevice returns
        // before the server answers and the sign-up flow continues regardless.
        AsyncHttpClient client = new AsyncHttpClient();
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger.info("BaseActivity", "onSuccess: Added Success Token");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Logger.info("BaseActivity", "onFailure: Failed");
            }
        };
        Logger.log("register Params sent");
        client.post("https://app.shop.example/apiV2/add_device_id.php", params, responseHandler);
    }

    private void emptyHook() {

    }

    private void setListeners() {
        signInText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to whatever screen opened registration.
                onBackPressed();
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless every check in validateInputs passes.
                if (validateInputs())
                    submitRegistration();
            }
        });
    }

    /**
     * Name, email and password are trimmed before sending, and the response arrives in
     * apiCallback.
     */
    private void submitRegistration() {
        RequestParams params = new RequestParams();
        params.put("device_id", DesignerLoginModel.getDeviceID(this));
        params.put("platform", "android");
        params.put(ParamKeys.BrowserKeys.PROFILE_NAME, nameField.getText().toString().trim());
        params.put(ParamKeys.BrowserKeys.BROWSER_EMAIL, emailField.getText().toString().trim());
        params.put(ParamKeys.BrowserKeys.BROWSER_PASSWORD, passwordField.getText().toString().trim());
        WebserviceManager.getInstance().sendRequest(this, params, WebserviceManager.ApiRequest.browser_registration, apiCallback);
    }

    /**
     * Checks run in this order and stop at the first failure: email, then a non-blank name, then
     * the AppUtils password rule, then a matching confirmation. Example: an empty email shows the
     * enter-email message and focuses that field even when every other field is empty too.
     */
    private boolean validateInputs() {
        String email = emailField.getText().toString();
        if (!AppUtils.isValidEmail(email)) {
            if (email.isEmpty())
                emailField.setError(getString(R.string.enter_emailid));
            else
                emailField.setError(getString(R.string.invalid_emailid));
            emailField.requestFocus();
            return false;
        }
        String password = passwordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();

        if (TextUtils.isEmpty(nameField.getText().toString().trim())) {
            nameField.setError(getString(R.string.enter_name));
            return false;
        } else if (!AppUtils.isPasswordValid(this, passwordField)) {
            passwordField.setError(getString(R.string.enter_password));
            return false;
        } else if (!password.equals(confirmPassword)) {
            AppUtils.showToast(this, getString(R.string.password_donot_match));
            return false;
        }
        return true;
    }

    private void setupViews() {
        signInText = findViewById(R.id.txt_sign_in);
        signUpButton = findViewById(R.id.txt_sign_up_button);
        termsText = findViewById(R.id.txt_terms);
        emailField = findViewById(R.id.edit_emailId);
        passwordField = findViewById(R.id.edit_password);
        confirmPasswordField = findViewById(R.id.edit_confirm_password);
        nameField = findViewById(R.id.edit_user_name);
        // The spans below find their ranges by searching this text, so the resource must contain
        // "Terms", a later "&" and "Privacy"; a missing marker gives -1 and setSpan throws.
        StringBuilder termText = new StringBuilder();
        termText.append(getString(R.string.by_clicking_browser_register));

        SpannableString spannable = new SpannableString(termText);

        ClickableSpan terms = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(BrowserRegistrationActivity.this, TermsOfUseActivity.class));
            }
        };
        // The terms link runs from "Terms" up to, but not including, "&". For a text like "Agree
        // to Terms of Use & Privacy Policy" it covers "Terms of Use ".
        spannable.setSpan(terms, termText.indexOf("Terms"), termText.indexOf("&"), 0);
        spannable.setSpan(new UnderlineSpan(), termText.indexOf("Terms"), termText.indexOf("&"), 0);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)), termText.indexOf("Terms"), termText.indexOf("&"), 0);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), termText.indexOf("Terms"), termText.indexOf("&"), 0);


        // The privacy link runs from "Privacy" to the end of the text, which is "Privacy Policy"
        // in the example above.
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.white)), termText.indexOf("Privacy"), termText.length(), 0);
        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(BrowserRegistrationActivity.this, PrivacyPolicyActivity.class));
            }
        };
        spannable.setSpan(privacy, termText.indexOf("Privacy"), termText.length(), 0);
        spannable.setSpan(new UnderlineSpan(), termText.indexOf("Privacy"), termText.length(), 0);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)), termText.indexOf("Privacy"), termText.length(), 0);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), termText.indexOf("Privacy"), termText.length(), 0);

        termsText.setText(spannable, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request 2 takes the file ImagePicker already holds, falling back to
            // ImagePicker.imagePath if getImageFile throws. Request 1 copies the returned content
            // URI into ImagePicker's file.
            if (requestCode == 2) {
                try {
                    photoFile = new File(ImagePicker.getInstance().getImageFile().getPath());
                } catch (Exception e) {
                    photoFile = new File(ImagePicker.imagePath);
                }
            } else if (requestCode == 1) {
                try {
                    // data must be non-null here; any failure while opening or copying is printed
                    // and leaves photoFile unchanged.
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(ImagePicker.getInstance().getImageFile());
                    AppUtils.copyStream(inputStream, fileOutputStream);
                    photoFile = new File(ImagePicker.getInstance().getImageFile().getPath());
                    fileOutputStream.close();
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // When getDataPath yields a path, the image is decoded through decodeScaled with 1000
            // by 1000 and rewritten by saveBitmap, and photoFile then points at the saved path.
            if (photoFile != null) {
                String imgPath = ImageUtils.getDataPath(Uri.parse(photoFile.getPath()), BrowserRegistrationActivity.this);
                if (!TextUtils.isEmpty(imgPath)) {
                    Bitmap bitmap = ImageUtils.decodeScaled(photoFile.getPath(), 1000, 1000);
                    imgPath = ImageUtils.saveBitmap(photoFile.getPath(), bitmap);
                    photoFile = new File(imgPath);
                }
            }
        } else {
            // Any result other than RESULT_OK, including a cancel, shows the failed-to-load toast.
            AppUtils.showToast(this, getString(R.string.failed_to_load_image));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser_registration_layout);
        setupViews();
        setStatusBarColorCompat(ContextCompat.getColor(this, R.color.skyblue_main));
        setListeners();
        emptyHook();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request 3 expects exactly three results and opens ImagePicker only when all three are
        // granted; any denial or a different count does nothing.
        if (requestCode == 3 && grantResults.length == 3) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                ImagePicker.getInstance().show();
            }
        }
    }

    /**
     * Expects getBrowserLogin to return the login saved during sign-up, whose fields fill the
     * Firebase profile map.
     */
    void goHome() {
        // The anonymous sign-in and the profile write are started without waiting for them; only
        // the write's outcome is logged.
        FirebaseAuth.getInstance().signInAnonymously();
        Intent intent = new Intent(getBaseContext(), ChatService.class);
        startService(intent);
        BrowserLoginModel browserLogin = AppPreferences.getInstance(this).getBrowserLogin();
        Map<String, String> map = new HashMap<>();
        map.put("ImageUrl", browserLogin.image);
        map.put("ImageUrlMedium", browserLogin.imageThumb);
        map.put("name", browserLogin.profileName);
        map.put("Type", "browser");
        // Concatenation with an empty string makes browserId a String, both for the map and for
        // the USERS child key below.
        map.put("userId", browserLogin.browserId + "");

        FirebaseDatabase.getInstance().getReference().child("USERS").
                child(browserLogin.browserId + "").setValue(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Logger.log("myLog", "on complete profile::" + task.isSuccessful());
            }
        });

        Intent i = new Intent(this, SelectCategoryActivity.class);
        // NEW_TASK with CLEAR_TASK removes this activity and everything beneath it, so back does
        // not return to registration.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        startActivity(i);
    }
}
