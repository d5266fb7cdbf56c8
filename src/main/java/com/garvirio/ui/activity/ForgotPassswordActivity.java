/*
 * Lets the user request a password reset by email. onClick checks the trimmed address; on empty or
 * invalid input it marks the field with an error and stops. Otherwise it animates the submit
 * button's margins closed and sends the Forget_Password request only once that animation finishes.
 * The shared requestCallback shows a wait dialog while the request runs. When a reply has a
 * status, it shows the server's message in an alert titled with the forgot-password label.
 */
package com.garvirio.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garvirio.R;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.util.ViewAnimations;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.Logger;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ForgotPassswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView submitButton;
    public EditText emailField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_passsword);
        setStatusBarColorCompat(ContextCompat.getColor(this, R.color.skyblue_main));
        this.submitButton = this.findViewById(R.id.txt_submit);
        this.emailField = this.findViewById(R.id.edit_emailId);
        submitButton.setOnClickListener(this);
    }

    private void sendPasswordReset(String email) {
        RequestParams params = new RequestParams();
        params.put("email_id", email);
        WebserviceManager.getInstance().sendRequest(this, params, WebserviceManager.ApiRequest.Forget_Password, requestCallback);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txt_submit) {
            // Trimmed so that surrounding spaces neither fail validation nor reach the server.
            final String email = emailField.getText().toString().trim();
            if (!AppUtils.isValidEmail(email)) {
                // Two messages for a failed check: an empty field asks for an email, and any other
                // failing text is reported as invalid.
                if (email.isEmpty()) {
                    emailField.setError(getString(R.string.enter_emailid));
                } else {
                    emailField.setError(getString(R.string.invalid_emailid));
                }
                emailField.requestFocus();
                return;
            }
            // The request is sent from the animation-end callback, so it starts only after the
            // collapse has finished.
            ViewAnimations.collapseMargins(submitButton, true, new ViewAnimations.AnimationEndCallback() {

                @Override
                public void onFinished() {
                    sendPasswordReset(email);
                }
            });
        }

    }

    /**
     * One handler instance serves this screen's requests; onSuccess checks the request type, so
     * only Forget_Password replies are handled.
     */
    ResponseHandler requestCallback = new ResponseHandler() {

        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissWaitDialog();
        }

        @Override
        public void onStart() {
            super.onStart();
            AppUtils.showWaitDialog(ForgotPassswordActivity.this, ForgotPassswordActivity.this.getString(R.string.please_wait));
        }

        @Override
        public void onFailure(String errorString, WebserviceManager.ApiRequest request) {
        }

        @Override
        public void onSuccess(final String response, final WebserviceManager.ApiRequest request) {
            if (request == WebserviceManager.ApiRequest.Forget_Password) {
                try {
                    Logger.log("BaseActivity", response);
                    final JSONObject json = new JSONObject(response);
                    if (json.has("status")) {
                        // The message is shown whatever the status value is, so success and error
                        // replies use the same alert.
                        String message = json.getString("message");
                        AppUtils.showAlertDialog(ForgotPassswordActivity.this,
                                ForgotPassswordActivity.this.getString(R.string.forgot_password_label), message, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    };
}
