// Stand-in for Firebase Realtime Database's DataSnapshot (firebase-database is not served here): the value at a
// location of the in-process database when an event was raised.
package com.google.firebase.database;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    /** String, Boolean, Long, Double, or a HashMap of them; null when there is no data. */
    public Object getValue() {
        return ValueMapper.toPlain(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(ValueMapper.fromStored(value, valueType));
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + ref.getKey() + ", value = " + value + " }";
    }
}
