/*
 * Three callbacks, each handing one AddressModel to a listener to select, edit or delete it.
 */
package com.garvirio.model;

public interface  AddressItemCallBack{
    void getselectedItem(AddressModel addressModel);
    void getEditItem(AddressModel addressModel);
    void getDeletedItem(AddressModel addressModel);
}
