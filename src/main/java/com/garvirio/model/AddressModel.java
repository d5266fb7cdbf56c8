/*
 * Carries one delivery address between the Firebase Realtime Database and app screens. Each field
 * carries a @PropertyName naming its database key, and the public no-argument constructor with the
 * getters and setters gives the mapper a way to build and fill instances. Parcelable lets an
 * address travel in an Intent or Bundle: writeToParcel and the Parcel constructor move nine fields
 * in one fixed order. isselected is not among them, so a parcelled copy comes back with it null.
 */
package com.garvirio.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.database.PropertyName;

public class AddressModel implements Parcelable {
    @PropertyName("addressid")
    String addressid;

    @PropertyName("first_name")
    String first_name;

    @PropertyName("last_name")
    String last_name;

    @PropertyName("addressone")
    String addressone;
    @PropertyName("addresstwo")
    String addresstwo;
    @PropertyName("city")
    private String city;
    @PropertyName("country")
    String country;
    @PropertyName("code")
    int code;
    @PropertyName("mobilenumber")
    String mobilenumber;
    /**
     * Boxed Boolean: stays null until set, so a caller testing it must check for null before
     * unboxing.
     */
    @PropertyName("isselected") Boolean isselected;
    public String getAddressid() {
        return addressid;
    }

    public String getAddressone() {
        return addressone;
    }

    /**
     * Empty constructor the database mapper needs to create an instance before setting fields.
     */
    public AddressModel() {
    }

    public String getAddresstwo() {
        return addresstwo;
    }

    public String getCity() {
        return city;
    }

    public int getCode() {
        return code;
    }

    public String getCountry() {
        return country;
    }

    public String getFirst_name() {
        return first_name;
    }

    public Boolean getIsselected() {
        return isselected;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getMobilenumber() {
        return mobilenumber;
    }

    public void setAddressid(String addressid) {
        this.addressid = addressid;
    }

    public void setAddressone(String addressone) {
        this.addressone = addressone;
    }

    public void setAddresstwo(String addresstwo) {
        this.addresstwo = addresstwo;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setIsselected(Boolean isselected) {
        this.isselected = isselected;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setMobilenumber(String mobilenumber) {
        this.mobilenumber = mobilenumber;
    }


    /**
     * Debug text only; isselected is left out.
     */
    @Override
    public String toString() {
        return "{" +
                "addressid='" + addressid + '\'' +
                ",first_name='" + first_name + '\'' +
                ",last_name='" + last_name + '\'' +
                ", addressone='" + addressone + '\'' +
                ", addresstwo='" + addresstwo + '\'' +
                ", city='" + city + '\'' +
                ", country" + country +
                ", code='" + code + '\'' +
                ", mobilenumber='" + mobilenumber +
                '}';
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field on one
     * side without the other shifts every later value.
     */
    public AddressModel(Parcel in) {
        addressid = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        addressone = in.readString();
        addresstwo = in.readString();
        city = in.readString();
        country = in.readString();
        code = in.readInt();
        mobilenumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addressid);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(addressone);
        dest.writeString(addresstwo);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeInt(code);
        dest.writeString(mobilenumber);
    }

    /**
     * 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild addresses from a parcel;
     * newArray only sizes an empty array.
     */
    public static final Creator<AddressModel> CREATOR = new Creator<AddressModel>() {
        @Override
        public AddressModel createFromParcel(Parcel in) {
            return new AddressModel(in);
        }

        @Override
        public AddressModel[] newArray(int size) {
            return new AddressModel[size];
        }
    };
}
