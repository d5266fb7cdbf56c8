/*
 * Sign-up screen that collects an email, a password and its confirmation, with a terms line whose
 * "Terms" and "Privacy" parts open the terms and privacy screens. Pressing create validates the
 * form. The first valid submission stores the email and password in a new designer model and shows
 * a confirm dialog, whose positive action opens the profile-creation screen. Later valid presses
 * skip the dialog and open that screen directly. Opening it passes the model as an extra, sets
 * that screen to create mode and finishes this one.
 */
package com.garvirio.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garvirio.R;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.util2.AppUtils;

public class RegistrationActivity extends BaseActivity {

    private ImageView backButton, createButton;
    private TextView termsText;
    private EditText emailField, passwordField, confirmPasswordField;
    private DesignerLoginModel designerModel;
    /**
     * Once set, the next valid submission returns true directly, so the confirmation dialog
     * appears at most once per activity instance.
     */
    private boolean emailPromptShown = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_layout);
        setStatusBarColorCompat(ContextCompat.getColor(this, R.color.skyblue_main));
        bindViews();
        bindListeners();
        createModel();
    }

    private void bindViews() {
        backButton = findViewById(R.id.iv_Back);
        TextView header = findViewById(R.id.txt_Create);
        createButton = findViewById(R.id.img_create);
        TextView privacyPolicy = findViewById(R.id.txt_PrivacyPolicy);
        termsText = findViewById(R.id.txt_terms);
        emailField = findViewById(R.id.edit_Email);
        passwordField = findViewById(R.id.edit_password);
        confirmPasswordField = findViewById(R.id.edit_Confirm_Password);

        StringBuilder title = new StringBuilder();
        title.append(getString(R.string.by_clicking_browser_register));
        // Span ranges come from searching the localized text, so the string must contain "Terms",
        // then "&", then "Privacy". The terms link runs from the first "Terms" up to, but not
        // including, "&", and the privacy link runs from "Privacy" to the end.
        SpannableString spannable = new SpannableString(title);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(RegistrationActivity.this, TermsOfUseActivity.class));
            }
        }, title.indexOf("Terms"), title.indexOf("&"), 0);
        spannable.setSpan(new UnderlineSpan(), title.indexOf("Terms"), title.indexOf("&"), 0);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)), title.indexOf("Terms"), title.indexOf("&"), 0);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), title.indexOf("Terms"), title.indexOf("&"), 0);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(),R.color.white)), title.indexOf("Privacy"), title.length(), 0);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget)
            {
                startActivity(new Intent(RegistrationActivity.this, PrivacyPolicyActivity.class));
            }
        }, title.indexOf("Privacy"), title.length(), 0);
        spannable.setSpan(new UnderlineSpan(), title.indexOf("Privacy"), title.length(), 0);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)), title.indexOf("Privacy"), title.length(), 0);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), title.indexOf("Privacy"), title.length(), 0);
        termsText.setText(spannable, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod, taps on the ClickableSpans would not reach their onClick
        // handlers.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateForm returns false both on input errors and when it shows the
                // confirmation dialog, in which case the dialog's own listener opens the profile
                // screen.
                if(validateForm()) {
                    openCreateProfile();
                }
            }
        });
    }

    private void createModel() {
        designerModel = new DesignerLoginModel();
    }

    private boolean validateForm() {
        String email = emailField.getText().toString();
        // An empty email gets the "enter" message and any other invalid one gets the "invalid"
        // message; focus moves to the field in both cases.
        if(!AppUtils.isValidEmail(email)) {
            if(email.isEmpty())
                emailField.setError(getString(R.string.enter_emailid));
            else
                emailField.setError(getString(R.string.invalid_emailid));
            emailField.requestFocus();
            return false;
        }

        String password = passwordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();
        // The password rule and how its error is shown are left to AppUtils, which receives the
        // field itself.
        if(!AppUtils.isPasswordValid(this, passwordField))
            return false;
        if(confirmPassword.isEmpty()) {

        }
        // An empty confirmation fails here unless the password is also empty.
        if(!password.equals(confirmPassword)) {
            AppUtils.showToast(this, getString(R.string.password_donot_match));
            return false;
        }
        // The model is filled before the dialog appears, so the dialog's callback opens the
        // profile screen with these values.
        designerModel.setEmail_Id(email);
        designerModel.setPassword(password);
        if(!emailPromptShown) {
            emailPromptShown = true;
            AppUtils.showConfirmDialog(this, getString(R.string.app_name),
                    getString(R.string.email_message), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openCreateProfile();
                        }
                    }, null, false);
            return false;
        }
        return true;
    }
    private void openCreateProfile() {
        Intent profile = new Intent(RegistrationActivity.this, CreateProfileActivity.class);
        // This static flag is set before startActivity so CreateProfileActivity starts in create
        // mode rather than edit mode.
        CreateProfileActivity.editMode = false;
        profile.putExtra("designerModelClass", designerModel);
        startActivity(profile);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // Finishing removes registration from the back stack, so going back from the profile
        // screen does not return here.
        finish();
    }
}
