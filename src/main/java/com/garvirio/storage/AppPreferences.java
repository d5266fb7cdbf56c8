/*
 * Stores and reads app flags, an address, a coupon, a feed counter and a browser login as
 * key-value pairs. Each compound object is split into one string key per field on save and rebuilt
 * from those keys on load. Readers go straight to the preferences with a default, mostly "", null,
 * 0 or false.
 */
package com.garvirio.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.garvirio.model.AddressModel;
import com.garvirio.model.BrowserLoginModel;
import com.garvirio.model.CouponModel;
import com.garvirio.util2.Logger;
import com.google.gson.Gson;

/**
 * Process-wide singleton over the "Garvirio" preferences file. All writes share one Editor and are
 * committed synchronously.
 */
public class AppPreferences {
    private static AppPreferences instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private AppPreferences(Context context) {
        prefs = context.getSharedPreferences("Garvirio", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static AppPreferences getInstance(Context context) {
        // The first caller's context opens the file; later contexts are ignored.
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public void setString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }
    public int getFeedCount(){
        return prefs.getInt("feed_count", 0);

    }

    public AddressModel getAddress()
    {
        // Missing keys read as "", so an address that was never saved gives a model of empty
        // strings.
        String addressid = prefs.getString("address_id","");
        String first_name = prefs.getString("address_first_name", "");
        String last_name = prefs.getString("address_last_name", "");
        String addressone = prefs.getString("address_addressone", "");
        String addresstwo = prefs.getString("address_addresstwo", "");
        String city = prefs.getString("address_city", "");
        String country = prefs.getString("address_country", "");
        String code = prefs.getString("address_code", "");
        String mobilenumber = prefs.getString("address_mobilenumber", "");

        AddressModel address =new AddressModel();
        try
        {
            address.setAddressid(addressid);
            address.setFirst_name(first_name);
            address.setLast_name(last_name);
            address.setAddressone(addressone);
            address.setAddresstwo(addresstwo);
            address.setCity(city);
            address.setCountry(country);
            // The code is stored as text; when it is missing, "" makes parseInt throw and the
            // catch logs it. The fields set above keep their values, and the mobile number set
            // after it stays unset.
            address.setCode(Integer.parseInt(code));
            address.setMobilenumber(mobilenumber);
        }
        catch (Exception ex)
        {
            Log.v("@@@","exception  : "+ex.getMessage());
        }
        return address;
    }

    public CouponModel getCoupon()
    {
        String id = prefs.getString("coupon_id","");
        String description = prefs.getString("coupon_description", "");
        String couponcode = prefs.getString("coupon_code", "");
        String amount = prefs.getString("coupon_amount", "");

        CouponModel coupon =new CouponModel();

        coupon.setId(id);
        coupon.setDescription(description);
        coupon.setCouponcode(couponcode);
        coupon.setAmount(amount);
        return coupon;
    }
    public void clearAppData() {
        // A null string on an editor removes the key, so getString("app_data") returns null
        // afterwards.
        editor.putString("app_data", null);
        editor.putInt("feed_count",  0);
        editor.commit();
    }

    public void incrementFeedCount() {
        // Reads the stored count and writes it back plus one: a count of 4 becomes 5.
        int count = getFeedCount();
        editor.putInt("feed_count", count + 1);
        editor.commit();
    }


    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean flag) {
        editor.putBoolean(key, flag);
        editor.commit();
    }

    public boolean getBooleanOr(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void saveBrowserLogin(String profileJson, String password) {
        editor.putString("browser_profile", profileJson);
        editor.putString("browser_password", password);
        editor.commit();
    }

    public BrowserLoginModel getBrowserLogin() {
        Gson gson = new Gson();
        String profileJson = prefs.getString("browser_profile", "");
        Logger.info("myLog", "get string s is::" + profileJson);
        // An absent or empty profile gives null instead of a parse.
        if (profileJson.length() == 0) return null;
        return gson.fromJson(profileJson, BrowserLoginModel.class);
    }

    public void saveAddress(AddressModel address){
        try{

            editor.putString("address_id", address.getAddressid());
            editor.putString("address_first_name", address.getFirst_name());
            editor.putString("address_last_name", address.getLast_name());
            editor.putString("address_addressone",address.getAddressone());
            editor.putString("address_addresstwo",address.getAddresstwo());
            editor.putString("address_city",address.getCity());
            editor.putString("address_country",address.getCountry());
            editor.putString("address_mobilenumber",address.getMobilenumber());
            // Written as text so getAddress can parse it back with parseInt.
            editor.putString("address_code",String.valueOf(address.getCode()));
        }
        catch (Exception ex)   {}
        editor.commit();
    }

    public void saveCoupon(CouponModel coupon){
        try
        {
            editor.putString("coupon_id", coupon.getId());
            editor.putString("coupon_description", coupon.getDescription());
            editor.putString("coupon_code", coupon.getCouponcode());
            editor.putString("coupon_amount", coupon.getAmount());

            editor.commit();
        }
        catch (Exception ex) {
            editor.commit();
        }

    }

    public void setFeedCount(int newCount)
    {
        editor.putInt("feed_count", newCount);
        editor.commit();
    }

    public void resetFeedCount() {
        editor.putInt("feed_count", 0);
        editor.commit();
    }
}
