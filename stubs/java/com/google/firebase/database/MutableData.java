// Stands in for the Firebase Realtime Database MutableData: the value a transaction reads and sets.
package com.google.firebase.database;

public class MutableData {

    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return FirebaseDatabase.toPlain(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.convert(value, FirebaseDatabase.MAPPER.constructType(valueType));
    }

    public void setValue(Object value) {
        this.value = FirebaseDatabase.toTree(value, System.currentTimeMillis());
    }
}
