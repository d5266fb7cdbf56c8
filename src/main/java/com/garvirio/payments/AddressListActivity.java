/*
 * Lists the user's saved addresses fetched from the web service, lets the user pick, edit, delete
 * or add one, and passes the pick with the buy-now cart item on to the order confirmation screen.
 * Each onResume shows the progress dialog and calls loadAddresses, whose listCallback parses the
 * reply into addressList, chooses selectedAddress and hands both to the adapter through
 * updateAddressList. Adapter callbacks drive deletion (deleteAddress, then deleteCallback, which
 * reloads on success) and editing. The add screen's result sets phoneNumber and customerName so
 * that the next parse selects the new address. selectedAddress, phoneNumber and the address saved
 * in AppPreferences are the shared state that decides which row is selected after each reload.
 */
package com.garvirio.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.garvirio.R;
import com.garvirio.adapters.listeners.ItemClickListener;
import com.garvirio.adapters.listeners.ItemCountListener;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.browser.SelectDesignerActivity;
import com.garvirio.firebase.AnalyticsEvents;
import com.garvirio.model.AddressItemCallBack;
import com.garvirio.model.AddressModel;
import com.garvirio.model.BrowserLoginModel;
import com.garvirio.model.CartModel;
import com.garvirio.model.UserLoginModel;
import com.garvirio.ui.activity.BaseActivity;
import com.garvirio.util2.AppUtils;
import com.garvirio.storage.AppPreferences;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressListActivity extends BaseActivity
        implements ItemCountListener, View.OnClickListener, ItemClickListener {

    // Data
    private ArrayList<AddressModel> addressList = new ArrayList<>();
    /**
     * Starts as an empty model so onClick can read it before any reply arrives. listCallback,
     * updateAddressList, the adapter's pick callback and the order screen's result all replace it.
     */
    private AddressModel selectedAddress = new AddressModel();
    /**
     * Stays empty until loadAddresses finds a browser login. It is sent as user_id on list and
     * delete requests and passed to the edit, add and order screens.
     */
    private String userId = "";

    // Views
    private ImageView backButton, addAddressButton;
    private TextView countryText, selectButton, noAddressText;
    private RecyclerView recyclerView;
    private AddressAdapter addressAdapter;
    LinearLayout addressContainer;


    // SDK
    private AdView adView;
    /**
     * The buy-now item received in onCreate; it is only forwarded to the order confirmation
     * screen.
     */
    private CartModel cartItem;


    /**
     * Request code for the add screen; onActivityResult matches it to read back the new address's
     * phone and name.
     */
    public static int addAddressRequestCode = 101;


    /**
     * Required by ItemClickListener and left empty; picks arrive through the AddressItemCallBack
     * set in bindViews.
     */
    @Override
    public void onItemClick(int position) {

    }


    @Override
    public void onItemCountChanged(int count) {

    }

    /**
     * Views and listeners are set up here, but no data is loaded; the first load happens in
     * onResume, which follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UserLoginModel.getInstance();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_listing);

        ButterKnife.bind(this);

        // Null when the starting intent has no such extra; it is forwarded unchanged either way.
        cartItem = (CartModel) getIntent().getSerializableExtra("buynow_cart_item");

        adView = findViewById(R.id.adView);
        // The banner is shown and loaded only when the stored flag is exactly "1"; onPause,
        // onResume and onDestroy check the same flag before touching it.
        if (AppPreferences.getInstance(this).getString("is_ad_enable").equals("1")) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        bindViews();
        setClickListeners();

        updateFirebaseStatus(AnalyticsEvents.ListingScreen.listing_country);

    }

    @Override
    public void onDestroy() {
        if (AppPreferences.getInstance(this).getString("is_ad_enable").equals("1")) {
            if (adView != null) {
                adView.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (AppPreferences.getInstance(this).getString("is_ad_enable").equals("1")) {
            if (adView != null) {
                adView.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppPreferences.getInstance(this).getString("is_ad_enable").equals("1")) {
            if (adView != null) {
                adView.resume();
            }
        }

        // The dialog shown here is closed by listCallback's onSuccess, onFailure or onFinish.
        AppUtils.showProgressDialog(this);
        // Reloading on every resume also refreshes the list when the edit screen returns, since
        // that screen is started without a request code.
        loadAddresses();
    }

    /**
     * Sends the list request asynchronously; the reply arrives in listCallback, which alone
     * refills addressList and updates the views. Without a browser login, the last userId
     * (initially empty) is sent.
     */
    private void loadAddresses() {
        BrowserLoginModel browserLoginModel = AppPreferences.getInstance(this).getBrowserLogin();

        if (null != browserLoginModel) {
            userId = browserLoginModel.browserId;
        }

        RequestParams requestParams = new RequestParams();
        requestParams.put("user_id", userId);
        WebserviceManager.getInstance().sendRequest(this, requestParams, WebserviceManager.ApiRequest.Get_ADDRESS_List, listCallback);

    }

    private void bindViews() {

        addressContainer = findViewById(R.id.lnr_address_ui);
        selectButton = findViewById(R.id.btn_select_address);
        countryText = findViewById(R.id.tv_country_record);
        noAddressText = findViewById(R.id.tv_no_address);

        addAddressButton = findViewById(R.id.iv_add_address);
        backButton = findViewById(R.id.iv_Back);

        recyclerView = findViewById(R.id.recycler_view_address);
        recyclerView.setHasFixedSize(true);


        ProgressBar progressBar = findViewById(R.id.progressBar);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        addressAdapter = new AddressAdapter();
        // The adapter reports delete, edit and pick actions through this callback.
        addressAdapter.setCallback(new AddressItemCallBack() {
            @Override
            public void getDeletedItem(AddressModel item) {
                try {
                    // An exception while building or sending the delete request is only logged,
                    // and the list stays as it was.
                    if (userId != null) {
                        deleteAddress(item);
                    }
                } catch (Exception e) {
                    Log.v("@@@", " delete exception " + e.getMessage());

                }

            }

            @Override
            public void getEditItem(AddressModel item) {
                // Started without a request code, so any change shows up through the reload in
                // onResume on return.
                Intent intent = new Intent(AddressListActivity.this, AddEditAddressActivity.class);
                intent.putExtra("addressmodel", item);
                intent.putExtra("userid", userId);
                startActivity(intent);
            }

            @Override
            public void getselectedItem(AddressModel selected) {
                selectedAddress = selected;
                // Persisting the pick lets updateAddressList restore it after the next reload, in
                // place of the address added before it.
                phoneNumber = null;
                AppPreferences.getInstance(AddressListActivity.this).saveAddress(selectedAddress);
            }
        });
        recyclerView.setAdapter(addressAdapter);
    }

    /**
     * Called only from listCallback after addressList has been refilled with at least one address;
     * it settles selectedAddress and pushes the list to the adapter.
     */
    private void updateAddressList() {
        try {
            // The listed address that the address saved in preferences names (by first name and
            // line one, as the adapter matches) replaces the selection made while parsing, unless an
            // address was just added. The user's last pick from getselectedItem therefore survives
            // every reload, with its edits; a deleted pick or none leaves the parsed selection.
            if (null != addressList && addressList.size() > 0) {
                AddressModel savedAddress = AppPreferences.getInstance(this).getAddress();
                for (AddressModel address : addressList) {
                    // Later matches overwrite earlier ones, so if two rows share a first name and
                    // line one, the last one wins. While phoneNumber is set, the selection made
                    // for the new address is kept.
                    if (phoneNumber == null && address.getFirst_name().equalsIgnoreCase(savedAddress.getFirst_name())
                            && address.getAddressone().equalsIgnoreCase(savedAddress.getAddressone())) {
                        selectedAddress = address;
                    }
                }
                recyclerView.setVisibility(View.VISIBLE);
                countryText.setVisibility(View.GONE);
                addressAdapter.setAddresses(addressList, this, selectedAddress);
            } else {
                recyclerView.setVisibility(View.GONE);
                countryText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setClickListeners() {
        backButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        addAddressButton.setOnClickListener(this);
    }


    /**
     * Runs before onResume when the activity comes back, so onResume's reload follows each branch
     * below. When that reload succeeds with addresses, it sets selectedAddress again from the
     * reply and preferences.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SelectDesignerActivity.requestCode) {
            try {
                // A null data intent or a missing extra throws here and is caught, so the screen
                // stays open; an empty slug also keeps it open.
                String slug = data.getStringExtra(SelectDesignerActivity.extraCategoryKey);
                if (!slug.isEmpty()) {
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (requestCode == addAddressRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // Kept until the user picks an address, so every later reload, including the one
                // from onResume, selects the row whose trimmed phone and first name equal these
                // values.
                phoneNumber = data.getStringExtra("phoneNumber");
                customerName = data.getStringExtra("name");
                loadAddresses();
            }
        }

        // The order screen's back button returns result code 2 with the address it was given.
        if (requestCode == 2 && resultCode == 2) {
            selectedAddress = data.getParcelableExtra("selected_address");
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_select_address) {
            // Addresses built from the list and from preferences get line one "" when absent, so
            // an empty line one, like null, means that no address was picked.
            if (TextUtils.isEmpty(selectedAddress.getAddressone())) {
                Toast.makeText(this, "Please address", Toast.LENGTH_SHORT).show();
            } else {
                Intent orderIntent = new Intent(this, OrderConfirmationActivity.class);
                orderIntent.putExtra("buynow_cart_item", cartItem);
                orderIntent.putExtra("user_id", userId);
                orderIntent.putExtra("selected_address", selectedAddress);
                // Request code 2 is the code onActivityResult checks for the order screen's back
                // result.
                startActivityForResult(orderIntent, 2);
            }

        } else if (id == R.id.iv_Back) {
            onBackPressed();

        } else if (id == R.id.iv_add_address) {
            Intent addAddress = new Intent(this, AddEditAddressActivity.class);
            addAddress.putExtra("userid", userId);
            startActivityForResult(addAddress, addAddressRequestCode);
        }
    }

    /**
     * Set from the add screen's result and cleared by getselectedItem. While non-null,
     * listCallback selects by phone and name, and updateAddressList skips the saved-address match.
     */
    public String phoneNumber = null;
    /**
     * Compared with each reply's first_name only while phoneNumber is set.
     */
    public String customerName = null;
    /**
     * Handles the delete reply. A Success status shows the server's message and reloads the list;
     * any other status only closes the dialog through onFinish. Unlike listCallback, its onStart
     * shows the progress dialog.
     */
    private ResponseHandler deleteCallback = (new ResponseHandler() {
        @Override
        public void onSuccess(String result, WebserviceManager.ApiRequest apiRequest) {

            try {

                JSONObject jsonObject = new JSONObject(result);
                Log.v("@@@", " Result  : " + result.toString());

                if (jsonObject.has("status")) {
                    String status = jsonObject.getString("status");
                    // A reply that has a status but no message throws here and lands in the catch,
                    // which resets the adapter.
                    String message = jsonObject.getString("message");
                    if (status.equals("Success")) {
                        Toast.makeText(AddressListActivity.this, message, Toast.LENGTH_SHORT).show();
                        loadAddresses();

                    }
                }
            } catch (Exception e) {
                // Any parse error calls the adapter's reset and closes the dialog.
                addressAdapter.reset();
                AppUtils.dismissProgressDialog();
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String response, WebserviceManager.ApiRequest apiRequest) {
            AppUtils.dismissProgressDialog();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();
        }

        @Override
        public void onStart() {
            super.onStart();
            AppUtils.showProgressDialog(AddressListActivity.this);
        }
    });

    // True when the key is present and not JSON null
    public boolean hasField(JSONObject object, String key) {
        return object.has(key) && !object.isNull(key);
    }




    /**
     * Parses the address list reply. A status other than Success leaves the list and views as they
     * were, and onFinish closes the dialog.
     */
    private ResponseHandler listCallback = (new ResponseHandler() {
        @Override
        public void onSuccess(String result, WebserviceManager.ApiRequest apiRequest) {

            try {

                JSONObject jsonObject = new JSONObject(result);
                Log.v("@@@", " Result  : " + result.toString());
                if (jsonObject.has("status") && jsonObject.getString("status").equals("Success")) {
                    JSONArray array = jsonObject.getJSONArray("data");
                    // A missing data key throws into the catch. An empty array hides the address
                    // container and shows noAddressText instead.
                    if (null != array && array.length() > 0) {
                        addressList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject addressObject = array.getJSONObject(i);
                            AddressModel addressModel = new AddressModel();
                            // Selection is decided before the fields are filled; the flag and
                            // selectedAddress point at the same model, which the rest of this
                            // iteration completes. For example, with phoneNumber null and three
                            // addresses, index 0 is selected and indices 1 and 2 are not.
                            if (phoneNumber == null) {
                                if (i == 0) {
                                    addressModel.setIsselected(true);
                                    selectedAddress = addressModel;
                                } else {
                                    addressModel.setIsselected(false);
                                }
                            } else {
                                // After an add, a row is selected only if both its trimmed phone
                                // and trimmed first_name equal the values the add screen returned.
                                // If no row matches, selectedAddress keeps its earlier value.
                                if (addressObject.getString("phone").trim().equals(phoneNumber.trim()) && addressObject.getString("first_name").trim().equals(
                                        customerName.trim())) {
                                    addressModel.setIsselected(true);
                                    selectedAddress = addressModel;
                                } else {
                                    addressModel.setIsselected(false);
                                }
                            }

                            if (hasField(addressObject, "first_name")) {
                                addressModel.setFirst_name(addressObject.getString("first_name"));
                            } else {
                                // A missing first name becomes a single space, not "";
                                // deleteAddress trims it in isNotBlank and so sends it as an empty
                                // string.
                                addressModel.setFirst_name(" ");
                            }
                            if (hasField(addressObject, "last_name")) {
                                addressModel.setLast_name(addressObject.getString("last_name"));
                            } else {
                                addressModel.setLast_name("");
                            }

                            if (hasField(addressObject, "address_1")) {
                                addressModel.setAddressone(addressObject.getString("address_1"));
                            } else {
                                addressModel.setAddressone("");
                            }

                            if (hasField(addressObject, "address_2")) {
                                addressModel.setAddresstwo(addressObject.getString("address_2"));
                            } else {
                                addressModel.setAddresstwo("");
                            }

                            if (hasField(addressObject, "city")) {
                                addressModel.setCity(addressObject.getString("city"));
                            } else {
                                addressModel.setCity("");
                            }

                            if (hasField(addressObject, "country")) {
                                addressModel.setCountry(addressObject.getString("country"));
                            } else {
                                addressModel.setCountry("");
                            }

                            if (hasField(addressObject, "phone")) {
                                addressModel.setMobilenumber(addressObject.getString("phone"));
                            } else {
                                addressModel.setMobilenumber("");
                            }

                            if (hasField(addressObject, "phone_code")) {
                                // phone_code is read as an int, and 0 marks it as absent, which
                                // deleteAddress sends as an empty string.
                                addressModel.setCode(addressObject.getInt("phone_code"));
                            } else {
                                addressModel.setCode(0);
                            }

                            addressList.add(addressModel);
                        }

                        // Runs after the full list is built so the saved-address match can see
                        // every row.
                        updateAddressList();

                        addressContainer.setVisibility(View.VISIBLE);
                        noAddressText.setVisibility(View.GONE);
                    } else {
                        addressContainer.setVisibility(View.GONE);
                        noAddressText.setVisibility(View.VISIBLE);

                    }
                    AppUtils.dismissProgressDialog();
                }
            } catch (Exception e) {
                addressAdapter.reset();
                AppUtils.dismissProgressDialog();

                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String response, WebserviceManager.ApiRequest apiRequest) {
            AppUtils.dismissProgressDialog();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            AppUtils.dismissProgressDialog();
        }

        @Override
        public void onStart() {
            super.onStart();
        }
    });

    /**
     * Sends the address's own field values under old_address[...] keys with user_id, turning each
     * null or blank field into an empty string. Latitude and longitude are always sent empty, and
     * the reply goes to deleteCallback.
     */
    private void deleteAddress(AddressModel item) {
        RequestParams requestParam = new RequestParams();

        requestParam.put("user_id", userId);
        if (isNotBlank(item.getAddressone())) {
            requestParam.put("old_address[address_1]", item.getAddressone());
        } else {
            requestParam.put("old_address[address_1]", "");
        }

        if (isNotBlank(item.getAddresstwo())) {
            requestParam.put("old_address[address_2]", item.getAddresstwo());
        } else {
            requestParam.put("old_address[address_2]", "");
        }

        if (isNotBlank(item.getCity())) {
            requestParam.put("old_address[city]", item.getCity());
        } else {
            requestParam.put("old_address[city]", "");
        }

        if (isNotBlank(item.getCountry())) {
            requestParam.put("old_address[country]", item.getCountry());
        } else {
            requestParam.put("old_address[country]", "");
        }

        if (isNotBlank(item.getFirst_name())) {
            requestParam.put("old_address[first_name]", item.getFirst_name());
        } else {
            requestParam.put("old_address[first_name]", "");
        }
        if (isNotBlank(item.getLast_name())) {
            requestParam.put("old_address[last_name]", item.getLast_name());
        } else {
            requestParam.put("old_address[last_name]", "");
        }


        requestParam.put("old_address[latitude]", "");

        requestParam.put("old_address[longitude]", "");


        if (isNotBlank(item.getMobilenumber())) {
            requestParam.put("old_address[phone]", item.getMobilenumber());
        } else {
            requestParam.put("old_address[phone]", "");
        }

        // Zero is the value listCallback stores when phone_code is absent, so it goes out as ""
        // rather than 0.
        if (item.getCode() != 0) {
            requestParam.put("old_address[phone_code]", item.getCode());
        } else {
            requestParam.put("old_address[phone_code]", "");
        }

        WebserviceManager.getInstance().sendRequest(this, requestParam, WebserviceManager.ApiRequest.DELETE_ADDRESS_List, deleteCallback);

    }

    /**
     * False for null, for "" and for text made only of characters that trim removes, such as " ";
     * true for anything else.
     */
    private boolean isNotBlank(String string) {
        return string != null && !string.isEmpty() && !string.trim().equals("");
    }
}
