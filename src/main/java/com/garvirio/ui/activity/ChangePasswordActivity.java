/*
 * Lets a logged-in designer change their password: the screen reads three password fields,
 * validates them, then posts the user id with the old and new passwords as a Change_Password web
 * request. onCreate finds the views, attaches the click listeners and loads the saved designer
 * login. The change button runs validateInputs, which stores the trimmed text in the oldPassword,
 * newPassword and confirmPassword fields, and submitPasswordChange later reads those fields, so
 * validation must run before each submit. The shared requestCallback shows a progress dialog for
 * the life of the request and reports the server's message, closing the screen after a successful
 * change.
 */
package com.garvirio.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirio.R;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.api.WebserviceManager.ApiRequest;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.util2.AppUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Change password related operations are done in this class
 * 
 */
public class ChangePasswordActivity extends BaseActivity {
    private EditText etOldPassword, etNewPassword, etConfirmPassword;
    private TextView changeButton;
    private DesignerLoginModel designerLogin;
    private ImageView backButton;
    /**
     * Hold the trimmed input from the most recent validateInputs call; submitPasswordChange sends
     * these fields rather than rereading the views, so they are only current right after
     * validation.
     */
    String oldPassword, newPassword, confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pwd);
        findViews();
        setClickListeners();
        loadDesignerLogin();

    }

    /**
     * Web request callback: onStart and onFinish bracket the request with a progress dialog, and
     * onSuccess handles only the Change_Password request and ignores any other.
     */
    private ResponseHandler requestCallback = new ResponseHandler() {

        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();

        }

        @Override
        public void onStart() {
            super.onStart();
            AppUtils.showProgressDialog(ChangePasswordActivity.this);
        }

        @Override
        public void onSuccess(String response, ApiRequest request) {
            if (request == ApiRequest.Change_Password) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // A response without a "status" key, or with a status other than "Success" or
                    // "Error", shows nothing to the user.
                    if (jsonObject.has("status")) {
                        // The message is read before the status is checked; if it is missing,
                        // getString throws, and the catch below only prints the stack trace, so
                        // the user sees no dialog.
                        String message = jsonObject.getString("message");
                        if (jsonObject.getString("status").equals(
                                "Success")) {
                            AppUtils
                                    .showAlertDialogWithListener(
                                            ChangePasswordActivity.this,
                                            "", message,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {

                                                    // Going back only from the dialog's button lets the
                                                    // user read the success message before the screen
                                                    // closes.
                                                    onBackPressed();

                                                }
                                            });
                        } else if (jsonObject.getString("status").equals(
                                "Error")) {
                            AppUtils.showAlertDialog(
                                    ChangePasswordActivity.this, "",
                                    message, false);

                        }

                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }

        // Left empty, so a failed request adds no handling here beyond what ResponseHandler itself
        // does.
        @Override
        public void onFailure(String response, ApiRequest request) {
        }

    };

    /**
     * Initialises all UI elements on the View.
     */
    private void findViews() {

        etOldPassword = findViewById(R.id.edit_old_password);
        etNewPassword = findViewById(R.id.edit_new_password);
        etConfirmPassword = findViewById(R.id.edit_Confirm_Password);
        changeButton = findViewById(R.id.tv_change_password);
        backButton = findViewById(R.id.iv_back);
    }

    /**
     * To Load Designer Login object.
     */
    private void loadDesignerLogin() {
        designerLogin = AppUtils.getLoginModel();
    }

    /**
     * Sets Button click Listener
     */
    private void setClickListeners() {
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs())
                    submitPasswordChange();

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

    }

    /**
     * Sending Request For Changing the Password
     */
    private void submitPasswordChange() {
        RequestParams params = new RequestParams();
        // The id comes from the login model loaded in onCreate.
        params.put("user_id", designerLogin.getId());
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        WebserviceManager.getInstance().sendRequest(ChangePasswordActivity.this,
                params, ApiRequest.Change_Password, requestCallback);
    }

    /**
     * To validate the inputs in the edit text fields
     */
    private boolean validateInputs() {
        // The text is read and trimmed before any check, so the fields hold the latest input even
        // when validation fails.
        oldPassword = etOldPassword.getText().toString().trim();
        newPassword = etNewPassword.getText().toString().trim();
        confirmPassword = etConfirmPassword.getText().toString().trim();
        // Checks run in order: old password valid, new password valid, old differs from new, new
        // matches confirmation; the first failure returns false, so only one message appears per
        // tap.
        if (!AppUtils.isPasswordValid(ChangePasswordActivity.this,
                etOldPassword))
            return false;
        if (!AppUtils.isPasswordValid(ChangePasswordActivity.this,
                etNewPassword))
            return false;

        else if (oldPassword.equals(newPassword)) {
            AppUtils.showToast(this, getString(R.string.oldpassword_newpassword_should_different));
            return false;
        } else if (!newPassword.equals(confirmPassword)) {
            AppUtils.showToast(this, getString(R.string.password_donot_match));
            return false;
        }
        return true;
    }
}
