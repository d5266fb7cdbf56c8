/*
 * Drives a single form that either registers a new account or edits an existing profile, switched
 * by the static editMode flag. onCreate binds the views, attaches listeners, reads the working
 * DesignerLoginModel from the intent, and then initViews sets up the adapters and mode-dependent
 * labels and requests the country, category and role lists. The shared apiCallback handles that
 * lookup response by filling the lists, inserting placeholders, and only then calling
 * loadProfileData to fill the form and select the spinners. On submit, validateInput copies the
 * form into designerModel, and updateProfile or registerUser sends it through the same callback. A
 * photo chosen through ImagePicker arrives in onActivityResult and is stored in imageFile for
 * upload.
 */
package com.garvirio.ui.activity;

import android.content.DialogInterface;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.garvirio.R;
import com.garvirio.api.ParamKeys;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.api.WebserviceManager.ApiRequest;
import com.garvirio.gcm.ChatManager;
import com.garvirio.model.CategoryModel;
import com.garvirio.model.County;
import com.garvirio.model.DesignerLoginModel;
import com.garvirio.model.Privacy;
import com.garvirio.model.Role;
import com.garvirio.model.SpinnerGetValueCallBack;
import com.garvirio.util2.AppUtils;
import com.garvirio.util2.ImagePicker;
import com.garvirio.util2.Logger;
import com.garvirio.storage.ImageUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so one value is shared by every instance; initViews reads it to set up the form and
     * onClick reads it to choose update or registration, so it must be set before this activity
     * starts.
     */
    public static boolean editMode;
    private ImageView backButton;
    private ImageView profilePic;
    private EditText profileNameField;
    private Spinner roleSpinner;
    private RoleAdapter roleAdapter;
    private CategoryAdapter categoryAdapter;
    private Spinner categorySpinner;
    private TextView titleText;
    private TextView photoEditText;
    private AutoCompleteTextView countryInput;
    private EditText cityField;
    private EditText emailField;
    private EditText phoneField;
    private TextView createButton;
    private ImageView createImage;
    private View headerLayout;
    private TextView termsText;
    private EditText webLinkField;
    private SwitchCompat webLinkSwitch;
    private ArrayAdapter countryAdapter;
    /**
     * The three adapters wrap these same list objects, so the lists are filled in place and the
     * adapters are notified rather than handed new lists; categories and roles later gain a
     * placeholder at index 0, while counties never does.
     */
    private ArrayList<County> counties = new ArrayList<>();
    private ArrayList<CategoryModel> categories = new ArrayList<>();
    private ArrayList<Role> roles = new ArrayList<>();
    /**
     * A single handler serves all three request types and branches on apiRequest; a progress
     * dialog is shown when a request starts and dismissed when it finishes.
     */
    ResponseHandler apiCallback = new ResponseHandler() {

        @Override
        public void onStart() {
            super.onStart();
            AppUtils.showProgressDialog(CreateProfileActivity.this, false);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();
        }

        @Override
        public void onSuccess(String apiResponse, ApiRequest apiRequest) {
            try
            {
                // The whole body sits inside one try, so any JSON problem (a missing key, a wrong
                // type) is printed to the log and the user sees no dialog at all.
                JSONObject response= new JSONObject(apiResponse);
                if(apiRequest== ApiRequest.Update_Profile)
                {
                    // A response with no "status" key is ignored, and a status other than
                    // "Success" or "Error" shows nothing; "message" is read before the status is
                    // compared, so a reply that has a status but no message drops into the catch.
                    if(response.has("status"))
                    {
                        String msg=response.getString("message");
                        if(response.getString("status").equals("Success"))
                        {
                            // designerModel is refreshed from the returned userinfo before the
                            // dialog opens, so the copy saved and passed on in the listener
                            // carries the server's values.
                            designerModel.setJson(response.getJSONObject("userinfo"));
                            AppUtils.showAlertDialogWithListener(CreateProfileActivity.this, "",msg, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The model is stored under "app_data" and then handed to the
                                    // own-profile screen as the "designerowndata" extra.
                                    AppUtils.saveObject(CreateProfileActivity.this,designerModel,DesignerLoginModel.class,
                                            "app_data");
                                    Intent intent = new Intent(CreateProfileActivity.this, DesignerOwnProfileActivity.class);
                                    intent.putExtra("designerowndata",designerModel);
                                    // NEW_TASK together with CLEAR_TASK starts the profile screen
                                    // as the root of a fresh task, so Back cannot return to this
                                    // form.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    CreateProfileActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    CreateProfileActivity.this.startActivity(intent);
                                }
                            });
                        }
                        else if(response.getString("status").equals("Error"))
                        {
                            AppUtils.showAlertDialog(CreateProfileActivity.this, "",msg,false);
                        }
                    }
                }
                else if (apiRequest== ApiRequest.User_Registration)
                {
                    if(response.has("status"))
                    {
                        String msg=response.getString("message");
                        if(response.getString("status").equals("Success"))
                        {
                            // The chat user id comes from the model already stored under
                            // "app_data", loaded here, not from the userinfo just parsed; when
                            // nothing is stored yet, the chat call is skipped and the dialog still
                            // finishes the activity.
                            designerModel.setJson(response.getJSONObject("userinfo"));
                            DesignerLoginModel designerLoginModel = AppUtils.loadObject(getApplicationContext(),
                                    DesignerLoginModel.class,"app_data");
                            if (designerLoginModel != null)
                                ChatManager.getInstance(getApplicationContext())
                                        .setUserInTime(String.valueOf(designerLoginModel.getId()));
                            AppUtils.showAlertDialogWithListener(CreateProfileActivity.this, "",msg, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CreateProfileActivity.this.finish();
                                }
                            });
                        }
                        else if(response.getString("status").equals("Error"))
                        {
                            AppUtils.showAlertDialog(CreateProfileActivity.this, "",msg,false);
                        }
                    }
                }
                else if (apiRequest== ApiRequest.Country_Category_Role_List)
                {
                    if(response.has("status"))
                    {
                        String msg=response.getString("message");
                        // Only "Success" is handled in this branch; on any other status the lists
                        // stay empty, loadProfileData never runs, and every typed country will
                        // later fail the name check in validateInput.
                        if(response.getString("status").equals("Success"))
                        {
                            JSONObject jObject = response.getJSONObject("data");

                            // Countries keep the server's order and get no placeholder, so the
                            // auto-complete suggests only real names.
                            JSONArray countryArray = jObject.getJSONArray("country");
                            for (int i = 0; i < countryArray.length(); i++) {
                                JSONObject country = countryArray.getJSONObject(i);
                                County county = new County(country.getInt("country_id"), country.getString("country_name"));
                                counties.add(county);
                            }


                            JSONArray categoryArray = jObject.getJSONArray("category");
                            for (int i = 0; i < categoryArray.length(); i++) {
                                JSONObject category = categoryArray.getJSONObject(i);
                                CategoryModel catObj = new CategoryModel(category.getInt("cat_id"), category.getString("cat_name"));
                                categories.add(catObj);
                            }
                            // The placeholder with id 0 goes in after the parse, shifting every
                            // server item up by one; for example, three server categories give a
                            // list of size 4 with the first real one at position 1, and the
                            // spinner listeners treat position 0 as nothing chosen.
                            CategoryModel catObj = new CategoryModel(0, getString(R.string.select_category_small));
                            categories.add(0, catObj);

                            JSONArray roleArray = jObject.getJSONArray("role");
                            for (int i = 0; i < roleArray.length(); i++) {
                                JSONObject role = roleArray.getJSONObject(i);
                                Role roleObj = new Role(role.getInt("role_id"), role.getString("role_name"));
                                roles.add(roleObj);
                            }
                            Role roleObj = new Role(0, getString(R.string.select_role_smalll));
                            roles.add(0, roleObj);
                            // Notifying is enough because each adapter holds a reference to the
                            // list that was just filled.
                            countryAdapter.notifyDataSetChanged();
                            categoryAdapter.notifyDataSetChanged();
                            roleAdapter.notifyDataSetChanged();

                            // The form is filled and the spinners are set only here, after the
                            // lookup lists are filled, because selectSpinnerValue can only match
                            // items the adapters already hold.
                            loadProfileData();
                        }
                    }
                }
            }catch (Exception e) { e.printStackTrace(); }
        }

        // Nothing is done on failure, so the lookup lists stay empty and the form is never filled
        // from designerModel.
        @Override
        public void onFailure(String apiResponse, ApiRequest apiRequest) {

        }
    };
    private ArrayList<Privacy> privacies = new ArrayList<>();
    /**
     * Null until a photo is picked; onActivityResult finally points it at the re-saved bitmap
     * file, which is the one uploaded.
     */
    private File imageFile = null;
    /**
     * The working copy shared by the spinner listeners, validateInput and both request builders;
     * the intent extra must be present, because every path here dereferences it without a null
     * check.
     */
    private DesignerLoginModel designerModel;

    /**
     * The order matters: views must be bound before listeners attach to them, and designerModel
     * must be set before initViews, since initViews starts the lookup request whose success calls
     * loadProfileData on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_profile_new);
        setStatusBarColorCompat(ContextCompat.getColor(this, R.color.skyblue_main));
        bindViews();
        setListeners();
        // designerModel comes from the "designerModelClass" extra in both create and edit mode.
        designerModel = (DesignerLoginModel) getIntent().getSerializableExtra("designerModelClass");
        initViews();
    }


    /**
     * Creates the adapters over the shared lists, adjusts titles and controls for the mode, and
     * then starts the lookup request; the form itself is filled later, from the callback.
     */
    private void initViews() {
        roleAdapter = new RoleAdapter();
        countryAdapter = new ArrayAdapter(this, R.layout.raw_sp_month, counties);
        categoryAdapter = new CategoryAdapter();

        privacies.add(new Privacy("Private", R.drawable.icon_private, 0));
        privacies.add(new Privacy("Public", R.drawable.icon_public, 1));
        PrivacyAdapter privacyAdapter = new PrivacyAdapter();

        roleSpinner.setAdapter(roleAdapter);
        categorySpinner.setAdapter(categoryAdapter);
        countryInput.setAdapter(countryAdapter);


        photoEditText.setVisibility(editMode ? View.VISIBLE : View.GONE);
        titleText.setText(getString(editMode ? R.string.edit_profile : R.string.new_account_small));
        createButton.setText(getString(editMode ? R.string.save_small : R.string.create_small));
        // In edit mode, name and email cannot be changed, but validateInput still reads and sends
        // their text, which loadProfileData copied from designerModel.
        profileNameField.setEnabled(!editMode);
        emailField.setEnabled(!editMode);
        headerLayout.setVisibility(editMode ? View.GONE : View.VISIBLE);

        loadLookupData();
    }

    /**
     * Runs in both modes, so in create mode it shows whatever the intent's model carries; a
     * contact number of 0 means none and shows as empty, matching the 0 that validateInput stores
     * for a blank phone.
     */
    private void loadProfileData() {

        AppUtils.loadImageSafe(this, profilePic, designerModel.getProfile_Image());
        profileNameField.setText(designerModel.getProfile_Name());
        cityField.setText(designerModel.getCity());
        emailField.setText(designerModel.getEmail_Id());
        phoneField.setText(designerModel.getContact_Number() == 0 ? "" : String.valueOf(designerModel.getContact_Number()));

        webLinkField.setText(designerModel.getWebLink());
        webLinkSwitch.setChecked(designerModel.getWebLink_Status() == 1);

        countryInput.setText(designerModel.getCountryName());
        Logger.debug("CreateProfileActivity", "setDataFromIntent() returned: " + designerModel.getCategoryId());
        // The category is matched as text against String.valueOf of its id (for example "7" for id
        // 7), so it is found only if CategoryModel's getSpinnerValue yields that same text; the
        // role is matched by its stored string, and when no match is found the placeholder stays
        // selected.
        selectSpinnerValue(categorySpinner, String.valueOf(designerModel.getCategoryId()));
        selectSpinnerValue(roleSpinner, designerModel.getRole());
    }

    private void setListeners() {
        createImage.setOnClickListener(this);
        profilePic.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Position 0 is the placeholder and clears the role, which makes validateInput reject the
        // form; any other item stores its toString, which is what is sent as USER_ROLE, so for a
        // saved role to be reselected its toString has to equal its getSpinnerValue.
        roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0)
                    designerModel.setRole("");
                else {
                    designerModel.setRole(roleSpinner.getSelectedItem().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes categories directly because the spinner's adapter wraps
                // this same list; the placeholder resets the id to 0 and the name to "", and
                // validateInput checks the name.
                CategoryModel category = categories.get(position);
                if (position == 0) {
                    designerModel.setCategoryId(0);
                    designerModel.setCategoryName("");
                } else {
                    designerModel.setCategoryId(category.getId());
                    designerModel.setCategoryName(category.getName());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    /**
     * Sends the values validateInput has just written into designerModel, keyed by user_id and
     * without a password; the image part is added only when a new photo was picked in this
     * session.
     */
    private void updateProfile() {
        RequestParams params = new RequestParams();
        params.put("user_id", designerModel.getId());
        params.put(ParamKeys.UserKeys.USER_NAME, designerModel.getProfile_Name());
        params.put(ParamKeys.UserKeys.USER_ROLE, designerModel.getRole());
        params.put(ParamKeys.UserKeys.USER_CATEGORY_ID, designerModel.getCategoryId());
        params.put(ParamKeys.UserKeys.USER_COUNTRY_ID, designerModel.getCountryId());
        params.put(ParamKeys.UserKeys.USER_CATEGORY_NAME, designerModel.getCategoryName());
        params.put(ParamKeys.UserKeys.USER_COUNTRY_NAME, designerModel.getCountryName());
        params.put(ParamKeys.UserKeys.USER_STATE, designerModel.getState());
        params.put(ParamKeys.UserKeys.USER_CITY, designerModel.getCity());
        params.put(ParamKeys.UserKeys.USER_EMAIL, designerModel.getEmail_Id());
        params.put(ParamKeys.UserKeys.USER_PHONE, designerModel.getContact_Number());
        params.put(ParamKeys.UserKeys.USER_PHONE_VISIBILITY, designerModel.getContact_Number_Status());
        params.put(ParamKeys.UserKeys.FACEBOOK_LINK, designerModel.getFacebook_link());
        params.put(ParamKeys.UserKeys.TWITTER_LINK, designerModel.getTwitter_link());
        params.put(ParamKeys.UserKeys.INSTAGRAM_LINK, designerModel.getInstagram_link());
        params.put(ParamKeys.UserKeys.WEB_LINK, designerModel.getWebLink());
        params.put(ParamKeys.UserKeys.FACEBOOK_LINK_VISIBILITY, designerModel.getFacebook_Link_Status());
        params.put(ParamKeys.UserKeys.TWITTER_LINK_VISIBILITY, designerModel.getTwitter_Link_Status());
        params.put(ParamKeys.UserKeys.INSTAGRAM_LINK_VISIBILITY, designerModel.getInstagram_Link_Status());
        params.put(ParamKeys.UserKeys.WEB_LINK_VISIBILITY, designerModel.getWebLink_Status());
        try {
            if (imageFile != null) {
                params.put(ParamKeys.UserKeys.USER_IMAGE, new File(imageFile.getPath()));
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        WebserviceManager.getInstance().sendRequest(CreateProfileActivity.this, params, ApiRequest.Update_Profile, apiCallback);
    }

    /**
     * Differs from updateProfile by sending device_id, platform and the model's password instead
     * of user_id; the password is not entered on this form, so it is whatever the intent's model
     * carried. The image is always attempted: when imageFile is null, getPath throws, the catch
     * logs it, and the request goes out without the image part.
     */
    private void registerUser() {
        RequestParams params = new RequestParams();
        params.put("device_id", DesignerLoginModel.getDeviceID(this));
        params.put("platform", "android");
        params.put(ParamKeys.UserKeys.USER_NAME, designerModel.getProfile_Name());
        params.put(ParamKeys.UserKeys.USER_ROLE, designerModel.getRole());
        params.put(ParamKeys.UserKeys.USER_CATEGORY_ID, designerModel.getCategoryId());
        params.put(ParamKeys.UserKeys.USER_COUNTRY_ID, designerModel.getCountryId());
        params.put(ParamKeys.UserKeys.USER_CATEGORY_NAME, designerModel.getCategoryName());
        params.put(ParamKeys.UserKeys.USER_COUNTRY_NAME, designerModel.getCountryName());
        params.put(ParamKeys.UserKeys.USER_STATE, designerModel.getState());
        params.put(ParamKeys.UserKeys.USER_CITY, designerModel.getCity());
        params.put(ParamKeys.UserKeys.USER_EMAIL, designerModel.getEmail_Id());
        params.put(ParamKeys.UserKeys.USER_PASSWORD, designerModel.getPassword());
        params.put(ParamKeys.UserKeys.USER_PHONE, designerModel.getContact_Number());
        params.put(ParamKeys.UserKeys.USER_PHONE_VISIBILITY, designerModel.getContact_Number_Status());
        params.put(ParamKeys.UserKeys.FACEBOOK_LINK, designerModel.getFacebook_link());
        params.put(ParamKeys.UserKeys.TWITTER_LINK, designerModel.getTwitter_link());
        params.put(ParamKeys.UserKeys.INSTAGRAM_LINK, designerModel.getInstagram_link());
        params.put(ParamKeys.UserKeys.WEB_LINK, designerModel.getWebLink());
        params.put(ParamKeys.UserKeys.FACEBOOK_LINK_VISIBILITY, designerModel.getFacebook_Link_Status());
        params.put(ParamKeys.UserKeys.TWITTER_LINK_VISIBILITY, designerModel.getTwitter_Link_Status());
        params.put(ParamKeys.UserKeys.INSTAGRAM_LINK_VISIBILITY, designerModel.getInstagram_Link_Status());
        params.put(ParamKeys.UserKeys.WEB_LINK_VISIBILITY, designerModel.getWebLink_Status());
        try {
            params.put(ParamKeys.UserKeys.USER_IMAGE, new File(imageFile.getPath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebserviceManager.getInstance().sendRequest(CreateProfileActivity.this, params, ApiRequest.User_Registration, apiCallback);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, but each field that passes is
     * written into designerModel as the checks go, so a failure partway leaves the earlier fields
     * already updated; role and category come from designerModel, as set by the spinner listeners,
     * not from the spinners.
     */
    private boolean validateInput() {

        if (profileNameField.getText().toString().trim().isEmpty()) {
            profileNameField.setError(getString(R.string.enter_profile_name_warning));
            profileNameField.requestFocus();
            return false;
        } else if (!AppUtils.isValidName(profileNameField.getText().toString().trim())) {
            profileNameField.setError("Special Characters are not allowed in Profile Name");
            profileNameField.requestFocus();
            return false;
        } else
            designerModel.setProfile_Name(profileNameField.getText().toString().trim());
        if (designerModel.getRole().isEmpty()) {
            AppUtils.showToast(this, getString(R.string.select_role_warning));
            return false;
        }
        if (designerModel.getCategoryName().isEmpty()) {
            AppUtils.showToast(this, getString(R.string.select_category_warning));
            return false;
        }

        // The typed country must equal a loaded name, ignoring case, and the list's own spelling
        // and id are then stored; for example, "france" typed against a list entry "France" stores
        // "France" with that entry's id.
        if (countryInput.getText().toString().trim().isEmpty()) {
            AppUtils.showToast(this, getString(R.string.select_country_warning));
            return false;
        } else {
            String countryTxt = countryInput.getText().toString().trim();
            boolean countryFound = false;
            for (County country : counties) {
                if (country.getName().equalsIgnoreCase(countryTxt)) {
                    countryFound = true;
                    designerModel.setCountryName(country.getName());
                    designerModel.setCountryId(country.getId());
                    break;
                }
            }
            if (!countryFound) {
                AppUtils.showToast(this, "selected country is invalid");
                return false;
            }
        }


        if (cityField.getText().toString().trim().isEmpty()) {
            AppUtils.showToast(this, getString(R.string.enter_city_warning));
            return false;
        } else
            designerModel.setCity(cityField.getText().toString().trim());


        if (emailField.getText().toString().trim().isEmpty()) {
            emailField.setError(getString(R.string.invalid_emailid));
            return false;
        } else
            designerModel.setEmail_Id(emailField.getText().toString().trim());

        // The phone number is optional. A number that passes is stripped to digits before parsing,
        // so "+1 (555) 010-2030" becomes 15550102030; a blank field stores number 0 with
        // visibility 0.
        if (!phoneField.getText().toString().trim().isEmpty()) {
            if (!AppUtils.isValidPhone(phoneField.getText().toString().trim())) {
                phoneField.setError(getString(R.string.enter_phone_contact_warning));
                return false;
            }
            else
                designerModel.setContact_Number(AppUtils.parseLongSafe(phoneField.getText().toString().trim().replaceAll("[^0-9]", "")));
        }
        else
        {
            designerModel.setContact_Number(0L);
            designerModel.setContact_Number_Status(0);
        }
        // An empty link is accepted after validateOptionalUrl unchecks the switch, so it is always
        // saved with status 0; a non-empty link must be a valid URL and must not contain the
        // lowercase text "instagram" anywhere.
        if (!validateOptionalUrl(webLinkSwitch, webLinkField)) {
            return false;
        } else {
            if (isInstagramLink())
                return false;
            designerModel.setWebLink(webLinkField.getText().toString().trim());
            designerModel.setWebLink_Status(webLinkSwitch.isChecked() ? 1 : 0);
        }

        // A photo is required only when the model has no profile image yet, so an existing image
        // (as in edit mode) passes without a new pick; getProfile_Image must not return null, or
        // isEmpty throws.
        if (designerModel.getProfile_Image().isEmpty()) {
            if (imageFile == null) {
                AppUtils.showToast(this, getString(R.string.choose_image));
                return false;
            }
            else
            {
                if(!imageFile.exists()) {
                    AppUtils.showToast(this, getString(R.string.choose_image));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sends the request with no parameters; the Country_Category_Role_List branch of apiCallback
     * handles the reply.
     */
    private void loadLookupData() {
        RequestParams params = new RequestParams();
        WebserviceManager.getInstance().sendRequest(CreateProfileActivity.this, params, ApiRequest.Country_Category_Role_List, apiCallback);
    }

    /**
     * Only the picker is opened here; the chosen file is read back in onActivityResult through
     * ImagePicker.getInstance().
     */
    private void openImagePicker() {
        ImagePicker imagePicker = ImagePicker.with(CreateProfileActivity.this);
        imagePicker.setTitle(getString(R.string.select_photo));
        imagePicker.setSelectionMode(ImagePicker.SelectionMode.single);
        imagePicker.open();
    }

    private void bindViews() {
        backButton = findViewById(R.id.iv_Back);
        profilePic = findViewById(R.id.iv_ProfilePic);
        profileNameField = findViewById(R.id.edit_ProfileName);
        roleSpinner = findViewById(R.id.spin_role);
        categorySpinner = findViewById(R.id.spin_category);
        titleText = findViewById(R.id.tvTitle);
        termsText = findViewById(R.id.txt_terms);
        photoEditText = findViewById(R.id.tv_Photo_edit);
        countryInput = findViewById(R.id.autoText_country);
        // AutoCompleteTextView treats a threshold of 0 or less as 1, so suggestions appear after
        // the first typed character.
        countryInput.setThreshold(0);
        cityField = findViewById(R.id.edit_City);
        emailField = findViewById(R.id.edit_Email);
        phoneField = findViewById(R.id.edit_PhoneNumber);
        webLinkField = findViewById(R.id.edit_web_link);
        webLinkSwitch = findViewById(R.id.switch_web_link);
        createButton = findViewById(R.id.txt_Create);
        createImage = findViewById(R.id.img_create);
        headerLayout = findViewById(R.id.ll_header);

        //setting terms and condition
        StringBuilder tncBuilder = new StringBuilder();
        tncBuilder.append(getString(R.string.by_clicking_browser_register));
        SpannableString tncSpan = new SpannableString(tncBuilder);
        ClickableSpan termsClickListener = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(CreateProfileActivity.this, TermsOfUseActivity.class));
            }
        };
        // The span ranges are found by searching the resource text: "Terms" up to, but not
        // including, "&", then "Privacy" to the end. The string must contain all three in that
        // order, because a missing one makes indexOf return -1 and setSpan throws.
        tncSpan.setSpan(termsClickListener, tncBuilder.indexOf("Terms"), tncBuilder.indexOf("&"), 0);
        tncSpan.setSpan(new UnderlineSpan(), tncBuilder.indexOf("Terms"), tncBuilder.indexOf("&"), 0);
        tncSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)), tncBuilder.indexOf("Terms"), tncBuilder.indexOf("&"), 0);
        tncSpan.setSpan(new StyleSpan(Typeface.BOLD), tncBuilder.indexOf("Terms"), tncBuilder.indexOf("&"), 0);

        tncSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(), R.color.white)), tncBuilder.indexOf("Privacy"), tncBuilder.length(), 0);
        ClickableSpan privacyClickListener = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(CreateProfileActivity.this, PrivacyPolicyActivity.class));
            }
        };
        tncSpan.setSpan(privacyClickListener, tncBuilder.indexOf("Privacy"), tncBuilder.length(), 0);
        tncSpan.setSpan(new UnderlineSpan(), tncBuilder.indexOf("Privacy"), tncBuilder.length(), 0);
        tncSpan.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.white)), tncBuilder.indexOf("Privacy"), tncBuilder.length(), 0);
        tncSpan.setSpan(new StyleSpan(Typeface.BOLD), tncBuilder.indexOf("Privacy"), tncBuilder.length(), 0);

        // SPANNABLE keeps the spans on the text, and LinkMovementMethod is needed for taps on the
        // ClickableSpans to open the two screens.
        termsText.setText(tncSpan, TextView.BufferType.SPANNABLE);
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Request 2 takes the file the picker produced and falls back to the static
     * ImagePicker.imagePath if that lookup throws; request 1 copies the selected content into the
     * picker's file. Any result code other than RESULT_OK, including a cancel, only shows the
     * failed-to-load toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                try {
                    imageFile = new File(ImagePicker.getInstance().getImageFile().getPath());
                } catch (Exception e) {
                    imageFile = new File(ImagePicker.imagePath);
                }
            } else if (requestCode == 1) {

                try {

                    // The content Uri from the result is streamed into the picker's own file,
                    // giving imageFile a local path that can be attached to the request.
                    InputStream in = getContentResolver().openInputStream(data.getData());

                    FileOutputStream out = new FileOutputStream(ImagePicker.getInstance().getImageFile());

                    AppUtils.copyStream(in, out);

                    imageFile = new File(ImagePicker.getInstance().getImageFile().getPath());

                    out.close();
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // When the path resolves, the decoded bitmap is shown and saved again through
            // saveBitmap, and imageFile is moved to the file name that call returns, so the upload
            // uses that saved copy.
            if (imageFile != null && !TextUtils.isEmpty(ImageUtils.getDataPath(Uri.parse(imageFile.getPath()), this))) {
                profilePic.setImageBitmap(ImageUtils.decodeScaled(imageFile.getPath(), 1000, 1000));
                String path = imageFile.getPath();
                Bitmap bitmap = ImageUtils.decodeScaled(imageFile.getPath(), 1000, 1000);
                String fileName = ImageUtils.saveBitmap(path, bitmap);
                imageFile = new File(fileName);
            }
        } else {
            AppUtils.showToast(this, getString(R.string.failed_to_load_image));
        }
    }

    /**
     * The image and the text of the create control both submit the form; nothing is sent unless
     * validateInput passes, and editMode then chooses update or registration.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_create:
            case R.id.txt_Create:
                if (validateInput())
                {
                    if(editMode)
                        updateProfile();
                    else
                        registerUser();
                }
                break;
            case R.id.iv_Back:
                onBackPressed();
                break;
            case R.id.iv_ProfilePic:
                openImagePicker();
                break;
        }
    }

    /**
     * For request code 3 the picker is shown only when exactly three results come back and all
     * three are granted; any denial does nothing, without a message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 3) {
            if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED)
                ImagePicker.getInstance().show();
        }

    }

    /**
     * Shows its own toast and returns true to block saving; the match is case-sensitive and can
     * hit anywhere in the text.
     */
    boolean isInstagramLink() {
        if (webLinkField.getText().toString().trim().contains("instagram")) {
            AppUtils.showToast(this, getString(R.string.instagram_error));
            return true;
        }
        return false;
    }

    /**
     * An empty value counts as valid and unchecks the switch; a non-empty value that fails
     * isValidUrl sets an error on the field, focuses it, and returns false.
     */
    private boolean validateOptionalUrl(SwitchCompat switchCompat, EditText field) {
        String value = field.getText().toString().trim();
        if (value.isEmpty()) {
            switchCompat.setChecked(false);
            return true;
        }
        if (!AppUtils.isValidUrl(value)) {
            field.setError(getString(R.string.enter_valid_url));
            field.requestFocus();
            return false;
        }
        return true;
    }


    /**
     * Picks the last item whose getSpinnerValue() equals value. With no match it falls back to
     * index 0, the placeholder. Every adapter item must implement SpinnerGetValueCallBack, or the
     * cast throws.
     */
    public void selectSpinnerValue(Spinner spinner, String value) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            SpinnerGetValueCallBack spinnerItem = (SpinnerGetValueCallBack) spinner
                    .getItemAtPosition(i);
            Logger.debug("CreateProfileActivity", "setSpinnerSelection() returned: "+spinnerItem.getSpinnerValue());
            if (spinnerItem.getSpinnerValue().equals(value)) {
                index = i;
            }
        }
        spinner.setSelection(index);
    }


    /**
     * Only the closed spinner view is customised, with the placeholder at position 0 shown in the
     * lighter color; the drop-down rows use ArrayAdapter's default view over the same list.
     */
    private class CategoryAdapter extends ArrayAdapter<CategoryModel> {

        public CategoryAdapter() {
            super(CreateProfileActivity.this, R.layout.raw_sp_month, categories);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.raw_sp_month, parent, false);

            CategoryModel category = categories.get(position);
            ((TextView) convertView).setText(category.getName());
            if (position == 0)
                ((TextView) convertView).setTextColor(ContextCompat.getColor(CreateProfileActivity.this, R.color.text_color_lighter));
            return convertView;
        }

        @Override
        public int getCount() {
            return categories.size();
        }
    }

    /**
     * Mirrors CategoryAdapter over roles, with the placeholder at position 0 shown in the lighter
     * color.
     */
    private class RoleAdapter extends ArrayAdapter<Role> {

        public RoleAdapter() {
            super(CreateProfileActivity.this, R.layout.raw_sp_month, roles);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.raw_sp_month, parent, false);

            Role role = roles.get(position);
            ((TextView) convertView).setText(role.getName());
            if (position == 0)
                ((TextView) convertView).setTextColor(ContextCompat.getColor(CreateProfileActivity.this, R.color.text_color_lighter));
            return convertView;
        }

        @Override
        public int getCount() {
            return roles.size();
        }
    }

    /**
     * Both the closed view and the drop-down rows inflate a new row on every call, ignoring
     * convertView, and show the privacy name with its icon on the left.
     */
    private class PrivacyAdapter extends ArrayAdapter<Privacy> {

        public PrivacyAdapter() {
            super(CreateProfileActivity.this, R.layout.raw_privacy_spinner, privacies);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createView(position, convertView, parent);
        }

        public View createView(int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.raw_privacy_spinner, parent, false);

            TextView tvName = view.findViewById(R.id.tv_tag);


            Privacy privacy = privacies.get(position);
            tvName.setText(privacy.getName());
            tvName.setCompoundDrawablesWithIntrinsicBounds(privacy.getImgid(), 0, 0, 0);
            return view;
        }

        @Override
        public int getCount() {
            return privacies.size();
        }

    }
}
