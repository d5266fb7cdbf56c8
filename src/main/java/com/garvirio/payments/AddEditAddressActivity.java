/*
 * Lets the user add a new address or edit an existing one, then sends it to the web service. On
 * create, the screen asks the service for the country list and fills the form from an optional
 * "addressmodel" extra. It also copies the original values into a separate snapshot. Save checks
 * the required fields and copies the form into the model. It then posts to the add endpoint, or to
 * the update endpoint with the old values attached. A successful reply returns RESULT_OK and
 * closes the screen. The banner ad's lifecycle runs only while the "is_ad_enable" preference
 * equals "1".
 */
package com.garvirio.payments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.garvirio.R;
import com.garvirio.adapters.listeners.ItemClickListener;
import com.garvirio.adapters.listeners.ItemCountListener;
import com.garvirio.api.ResponseHandler;
import com.garvirio.api.WebserviceManager;
import com.garvirio.browser.SelectDesignerActivity;
import com.garvirio.firebase.AnalyticsEvents;
import com.garvirio.model.AddressModel;
import com.garvirio.model.County;
import com.garvirio.model.UserLoginModel;
import com.garvirio.ui.activity.BaseActivity;
import com.garvirio.util2.AppUtils;
import com.garvirio.storage.AppPreferences;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.textfield.TextInputEditText;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddEditAddressActivity extends BaseActivity implements ItemCountListener, View.OnClickListener, ItemClickListener, AdapterView.OnItemSelectedListener{
	private TextInputEditText mobileInput;
	private TextInputEditText codeInput;
	private Spinner countrySpinner;
	private TextInputEditText cityInput;
	private TextInputEditText addressTwoInput;
	private TextInputEditText addressOneInput;
	private TextInputEditText nameInput;
	TextView saveButton;
	boolean requestInProgress;
	private AdView adView;
	/**
	 * The address being edited, taken from the launching intent. It is null when adding until
	 * saveAddress creates an empty model.
	 */
	AddressModel addressModel;
	ImageView backButton;
	/**
	 * Sent as "filterType" to the designer picker and read by loadCountries. With the default 0
	 * the country request sends "all".
	 */
	int designerFilter = 0;
	private String userId = "";
	/**
	 * A snapshot of the values the edited address had when the screen opened. submitAddress sends
	 * it as the old_address fields of an update.
	 */
	AddressModel originalAddress = new AddressModel();
	/**
	 * Backs the country spinner through the adapter built in countriesCallback, so a spinner
	 * position is also an index into this list.
	 */
	private ArrayList<County> countries = new ArrayList();

	@Override
	public void onItemCountChanged(int count) {

	}

	@Override
	public void onItemClick(int position) {
		// Opens the designer picker. Its result comes back through onActivityResult under the same
		// request code.
		Intent intent = new Intent(AddEditAddressActivity.this, SelectDesignerActivity.class);
		intent.putExtra("filterType", designerFilter);
		startActivityForResult(intent, SelectDesignerActivity.requestCode);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SelectDesignerActivity.requestCode) {
			try {
				// A missing result intent or extra throws here and is caught below. In that case
				// the screen stays open; only a non-empty returned value closes it.
				String response = data.getStringExtra(SelectDesignerActivity.extraCategoryKey);
				if (response.isEmpty() == false) {
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_save:
				// Name, address line one, mobile and phone code must be non-empty and a country
				// picked from the loaded list. Otherwise the tap does nothing and shows no message.
				if (isFormValid()) {
					saveAddress();
				}
				break;
			case R.id.iv_Back:
					onBackPressed();
				break;
				default:
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UserLoginModel.getInstance();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_add_edit_activity);
		ButterKnife.bind(this);
		adView = findViewById(R.id.adView);
		loadCountries();
		// The ad is loaded only when the preference holds exactly "1". onPause, onResume and
		// onDestroy repeat the same check before touching the view.
		String is_ad_enable = AppPreferences.getInstance(AddEditAddressActivity.this).getString("is_ad_enable");
		if (is_ad_enable.equals("1")) {
			this.adView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().build();
			this.adView.loadAd(adRequest);
		}
		// Both extras are read before bindViews, because bindViews fills the form only when
		// addressModel is non-null.
		this.addressModel = getIntent().getParcelableExtra("addressmodel");
		this.userId = getIntent().getStringExtra("userid");
		bindViews();
		bindClickListeners();
		updateFirebaseStatus(AnalyticsEvents.ListingScreen.listing_country);
	}

	@Override
	public void onDestroy() {
		String is_ad_enable = AppPreferences.getInstance(this).getString("is_ad_enable");
		if (is_ad_enable.equals("1") && this.adView != null) {
			this.adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		if (this.countries != null && this.countries.size() > 0) {
			// The position indexes countries directly, since the spinner adapter wraps that same
			// list. The guard skips the lookup while the list is empty.
			County countryItem = this.countries.get(position);
			Log.v("@@@", "country  " + countryItem);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	@Override
	public void onPause() {
		String is_ad_enable = AppPreferences.getInstance(this).getString("is_ad_enable");
		// The ad is paused before super.onPause(). In onResume it is resumed after
		// super.onResume().
		if (is_ad_enable.equals("1") && this.adView != null) {
			this.adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		String is_ad_enable = AppPreferences.getInstance(this).getString("is_ad_enable");
		if (is_ad_enable.equals("1") && this.adView != null) {
			this.adView.resume();
		}
	}

	/**
	 * Text buffers that fillFormFromModel sets before writing into the inputs. A field whose model
	 * value is missing keeps the empty default, so its input stays blank.
	 */
	String codeText = "";
	String mobileText = "";
	String address1Text = "";
	String addressTwoText = "";
	String cityText = "";
	String fullNameText = "";

	public void saveAddress() {
		// The request counts as an update only when the launching intent carried the extra and
		// that extra produced a model. A null model forces the add endpoint.
		Boolean update = Boolean.valueOf(getIntent().hasExtra("addressmodel"));
		if (this.addressModel == null) {
			this.addressModel = new AddressModel();
			update = Boolean.valueOf(false);
		}
		// Whitespace-separated words: "Jane Doe" gives first name "Jane" and last name "Doe", and
		// "Jane van Doe" last name "van Doe". A single word becomes the whole first name, and the
		// last name keeps whatever the model already held.
		String[] array = nameInput.getText().toString().trim().split("\\s+", 2);
		if (array.length > 1) {
			String frname = array[0];
			String lnname = array[1];
			addressModel.setFirst_name(frname);
			addressModel.setLast_name(lnname);
		} else {
			addressModel.setFirst_name(nameInput.getText().toString());
		}
		this.addressModel.setAddressone(addressOneInput.getText().toString());
		this.addressModel.setAddresstwo(addressTwoInput.getText().toString());
		this.addressModel.setCity(cityInput.getText().toString());
		// The country is the string form of the selected spinner item. isFormValid has already
		// rejected a null selection.
		this.addressModel.setCountry(countrySpinner.getSelectedItem().toString());
		// The phone code is parsed as a whole number, so "044" is stored as 44.
		this.addressModel.setCode(Integer.valueOf(codeInput.getText().toString()));
		this.addressModel.setMobilenumber(mobileInput.getText().toString());
		// The model is filled in place, so addressModel now holds the edited values while
		// originalAddress still holds the old ones.
		submitAddress(this.addressModel, update);
	}

	public boolean isFormValid() {
		// The checks run in order, and the first empty field ends the check. City and address line
		// two are optional.
		if (nameInput.getText().toString().isEmpty()) {
			return false;
		}
		if (addressOneInput.getText().toString().isEmpty()) {
			return false;
		}
		if (mobileInput.getText().toString().isEmpty()) {
			return false;
		}
		if (codeInput.getText().toString().isEmpty()) {
			return false;
		}
		// The selection is null until countriesCallback has set an adapter with at least one
		// country.
		if (countrySpinner.getSelectedItem() == null) {
			return false;
		}
		return true;
	}

	private void bindViews() {
		this.mobileInput = findViewById(R.id.et_mobile_number);
		this.codeInput = findViewById(R.id.et_code);
		this.countrySpinner = findViewById(R.id.spn_country);
		this.cityInput = findViewById(R.id.et_city);
		this.addressTwoInput = findViewById(R.id.et_address_two);
		this.addressOneInput = findViewById(R.id.et_address_one);
		this.nameInput = findViewById(R.id.et_name);
		this.saveButton = findViewById(R.id.btn_save);
		this.backButton = findViewById(R.id.iv_Back);
		ProgressBar progress = findViewById(R.id.progressBar);
		if (addressModel != null) {
			fillFormFromModel();
		}
	}

	// Copies the address being edited into the form and keeps the original values for the update request
	private void fillFormFromModel() {
		if (addressModel.getFirst_name() != null && !addressModel.getFirst_name().isEmpty()) {
			if (addressModel.getLast_name() != null && !addressModel.getLast_name().isEmpty()) {
				// The full name is rebuilt with a single space so that saveAddress can split it
				// again. For example, first "Mary Ann" and last "Smith" come back as first "Mary"
				// and last "Ann Smith".
				fullNameText = addressModel.getFirst_name()+" "+addressModel.getLast_name();
				originalAddress.setFirst_name(addressModel.getFirst_name().toString());
				originalAddress.setLast_name(addressModel.getLast_name().toString());
			} else {
				fullNameText = "" + addressModel.getFirst_name();
				originalAddress.setFirst_name(addressModel.getFirst_name().toString());
			}
		}

		if (addressModel.getAddresstwo() != null && addressModel.getAddresstwo().length() > 0) {
			addressTwoText = addressModel.getAddresstwo();
			originalAddress.setAddresstwo(addressModel.getAddresstwo().toString());
		}
		if (addressModel.getAddressone() != null && addressModel.getAddressone().length() > 0) {
			address1Text = addressModel.getAddressone();
			originalAddress.setAddressone(addressModel.getAddressone().toString());
		}
		if (addressModel.getCity() != null && addressModel.getCity().length() > 0) {
			cityText = addressModel.getCity();
			originalAddress.setCity(addressModel.getCity().toString());
		}
		// The country is not written into the form here. countriesCallback selects it in the
		// spinner by a trimmed, case-insensitive name match once the list arrives.
		if (addressModel.getCountry() != null && addressModel.getCountry().length() > 0) {
			originalAddress.setCountry(addressModel.getCountry().toString());
		}
		if (String.valueOf(addressModel.getCode()) != null && String.valueOf(addressModel.getCode()).length() > 0) {
			codeText = String.valueOf(addressModel.getCode());
			originalAddress.setCode(addressModel.getCode());
		}
		if (String.valueOf(addressModel.getMobilenumber()) != null && String.valueOf(addressModel.getMobilenumber()).length() > 0) {
			mobileText = String.valueOf(addressModel.getMobilenumber());
			originalAddress.setMobilenumber(addressModel.getMobilenumber().toString());
		}
		nameInput.setText(fullNameText);
		addressOneInput.setText(address1Text);
		addressTwoInput.setText(addressTwoText);
		cityInput.setText(cityText);
		codeInput.setText(codeText);
		mobileInput.setText(mobileText);
	}

	private boolean isNotBlank(String value) {
		// Returns false for null, empty and whitespace-only text. "  " counts as blank, while " a
		// " does not.
		return value != null && !value.isEmpty() && !value.trim().equals("");
	}

	private void bindClickListeners() {
		this.saveButton.setOnClickListener(this);
		this.backButton.setOnClickListener(this);
	}

	private void submitAddress(AddressModel address, Boolean isUpdate) {
		RequestParams params = new RequestParams();
		// Every key is always sent. A blank value goes out as an empty string rather than being
		// left out, so the service receives the same set of fields each time.
		if (isNotBlank(address.getAddressone())) {

			params.put("address_1", address.getAddressone());
		} else {

			params.put("address_1", "");
		}
		if (isNotBlank(address.getAddresstwo())) {
			params.put("address_2", address.getAddresstwo());
		} else {

			params.put("address_2", "");
		}
		if (isNotBlank(address.getCity())) {

			params.put("city", address.getCity());
		} else {

			params.put("city", "");
		}
		if (isNotBlank(address.getCountry())) {

			params.put("country", address.getCountry());
		} else {

			params.put("country", "");
		}
		if (isNotBlank(address.getFirst_name())) {

			params.put("first_name", address.getFirst_name());
		} else {

			params.put("first_name", "");
		}
		if (isNotBlank(address.getLast_name())) {
			params.put("last_name", address.getLast_name());
		} else {
			params.put("last_name", "");
		}
		// Coordinates are always sent empty because the form has no location input.
		params.put("latitude", "");

		params.put("longitude", "");
		// An update also sends the address as it was before editing
		if (isUpdate) {
			try {
				// The old values come from originalAddress. Any field that was empty when the
				// screen opened goes out as an empty string.
				if (isNotBlank(originalAddress.getAddressone())) {
					params.put("old_address[address_1]", originalAddress.getAddressone());
				} else {
					params.put("old_address[address_1]", "");
				}
				if (isNotBlank(originalAddress.getAddresstwo())) {
					params.put("old_address[address_2]", originalAddress.getAddresstwo());
				} else {
					params.put("old_address[address_2]", "");
				}
				if (isNotBlank(originalAddress.getCity())) {
					params.put("old_address[city]", originalAddress.getCity());
				} else {
					params.put("old_address[city]", "");
				}
				if (isNotBlank(originalAddress.getCountry())) {
					params.put("old_address[country]", originalAddress.getCountry());
				} else {
					params.put("old_address[country]", "");
				}
				if (isNotBlank(originalAddress.getFirst_name())) {
					params.put("old_address[first_name]", originalAddress.getFirst_name());
				} else {
					params.put("old_address[first_name]", "");
				}
				if (isNotBlank(originalAddress.getLast_name())) {
					params.put("old_address[last_name]", originalAddress.getLast_name());
				} else {
					params.put("old_address[last_name]", "");
				}
				params.put("old_address[latitude]", "");

				params.put("old_address[longitude]", "");
				if (isNotBlank(originalAddress.getMobilenumber())) {
					params.put("old_address[phone]", originalAddress.getMobilenumber());
				} else {
					params.put("old_address[phone]", "");
				}
				// A phone code of 0 is treated as absent and sent as an empty string. The same
				// rule applies to the new phone_code below.
				if (originalAddress.getCode() != 0) {
					params.put("old_address[phone_code]", originalAddress.getCode());
				} else {
					params.put("old_address[phone_code]", "");
				}
			} catch (Exception e) {

			}
		}


		if (isNotBlank(address.getMobilenumber())) {
			params.put("phone", address.getMobilenumber());
		} else {
			params.put("phone", "");
		}
		if (address.getCode() != 0) {
			params.put("phone_code", address.getCode());
		} else {
			params.put("phone_code", "");
		}
		// user_id is the "userid" extra exactly as received when the screen was created.
		params.put("user_id", this.userId);
		Log.v("@@@", " " + params.toString());
		// The same callback handles both endpoints. isUpdate picks which request type the manager
		// sends.
		WebserviceManager.getInstance().sendRequest(this,
				params, isUpdate ? WebserviceManager.ApiRequest.UPDATE_ADDRESS_List : WebserviceManager.ApiRequest.ADD_ADDRESS_List, this.submitCallback);
	}

	private ResponseHandler submitCallback = new ResponseHandler() {
		@Override
		public void onFailure(String response, WebserviceManager.ApiRequest apiRequest) {
			// A failed save only clears the flag. The progress dialog is dismissed in onFinish,
			// and no message is shown.
			requestInProgress = false;
		}

		@Override
		public void onStart() {
			super.onStart();
			// The dialog stays up from onStart until onFinish dismisses it.
			AppUtils.showProgressDialog(AddEditAddressActivity.this);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			AppUtils.dismissProgressDialog();
		}

		@Override
		public void onSuccess(String response, WebserviceManager.ApiRequest apiRequest) {
			requestInProgress = false;
			try {
					JSONObject mainData = new JSONObject(response);
					Log.v("@@@", " Result  : " + response.toString());
					if (mainData.has("status")) {
						String status = mainData.getString("status");
						// When "status" is present, "message" must also be present. Otherwise
						// getString throws, the outer catch logs it, and the screen stays open.
						String message = mainData.getString("message");
						String phoneNumber = null;
						String name = null;
						try {
							// The "data" object is optional. If it or either key is missing, the
							// inner catch leaves phoneNumber and name as null.
							JSONObject data = mainData.getJSONObject("data");
							phoneNumber = data.getString("phone");
							name = data.getString("first_name");
						} catch (Exception e) {

						}
						// Only the exact text "Success" closes the screen. Any other status leaves
						// the form open without a message.
						if (status.equals("Success")) {
								Toast.makeText(AddEditAddressActivity.this, message, Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(AddEditAddressActivity.this, AddressListActivity.class);
								// The phone number and name are returned to the caller only when
								// the reply included a non-empty phone.
								if (phoneNumber != null && phoneNumber.length() > 0) {
									intent.putExtra("phoneNumber", phoneNumber);
									intent.putExtra("name", name);
								}
								setResult(RESULT_OK, intent);
								finish();
							}
					}
				new Handler().postDelayed(new Runnable() {
					public void run() {

					}
				}, 50L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void loadCountries() {
		RequestParams params = new RequestParams();
		String tipoFiltro = "all";
		// The filter is "all" unless designerFilter has been set to a non-zero value, in which
		// case it is "last_week".
		if (this.designerFilter != 0) {
			tipoFiltro = "last_week";
		}
		params.put("designer_filter", tipoFiltro);
		WebserviceManager.getInstance().sendRequest(this, params,
				WebserviceManager.ApiRequest.Get_ALL_ContryList, this.countriesCallback);
	}


	private ResponseHandler countriesCallback = new ResponseHandler() {
		@Override
		public void onFailure(String response, WebserviceManager.ApiRequest apiRequest) {
			requestInProgress = false;
		}

		@Override
		public void onStart() {
			super.onStart();
			AppUtils.showProgressDialog(AddEditAddressActivity.this);
		}

		@Override
		public void onFinish() {
			super.onFinish();
			AppUtils.dismissProgressDialog();
		}

		@Override
		public void onSuccess(String response, WebserviceManager.ApiRequest apiRequest) {
			requestInProgress = false;
			try {
					JSONObject mainData = new JSONObject(response);
					Log.v("@@@", " Result  : " + response.toString());
					if (mainData.has("status")) {
						String status = mainData.getString("status");
						if (status.equals("Success")) {
							int selectedCountry = 0;
							// A reply without a "countries" array throws here. The outer catch
							// logs it, and the spinner never gets an adapter, so isFormValid keeps
							// failing.
							JSONArray data = mainData.getJSONArray("countries");
							if (data != null && data.length() > 0) {
								// The old list is cleared only when the new array has entries. An
								// empty array keeps any earlier countries, and the adapter is
								// still rebuilt from them.
								countries.clear();
							}
							for (int i = 0; i < data.length(); i++) {
								String countryName = data.getString(i);
								County country = new County();
								// Each country's id is its index in the reply, which also matches
								// its spinner position.
								country.setId(i);
								country.setName(countryName);
								countries.add(country);
								// The last matching name wins, and the default is index 0. For
								// example, a model country " france " matching "France" at index 3
								// selects position 3. When adding, or when nothing matches, the
								// first country is selected.
								if (addressModel != null && addressModel.getCountry() != null && country.getName().trim().toLowerCase().equals(addressModel.getCountry().trim().toLowerCase())) {
									selectedCountry = i;
								}

							}
							ArrayAdapter<County> countryAdapter = new ArrayAdapter<County>(AddEditAddressActivity.this, android.R.layout.simple_spinner_item,
								countries);
							countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							countrySpinner.setAdapter(countryAdapter);
							// Setting the selection can trigger onItemSelected, which only logs
							// the chosen country.
							countrySpinner.setSelection(selectedCountry);
						}
					}
				new Handler().postDelayed(new Runnable() {
					public void run() {

					}

				}, 50L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
