// Stand-in for Firebase Realtime Database's MutableData (firebase-database is not served here): the value that a
// transaction of the in-process database reads and replaces.
package com.google.firebase.database;

public class MutableData {

    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(ValueMapper.fromStored(value, valueType));
    }

    public void setValue(Object value) {
        this.value = ValueMapper.toStored(value);
    }
}
