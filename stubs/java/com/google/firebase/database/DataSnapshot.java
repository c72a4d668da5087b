// Stands in for the Firebase Realtime Database DataSnapshot: an unchanging value of the in-memory
// tree at a reference, its children in key order (or in the order of the query that read it).
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;
    private final String orderBy;

    DataSnapshot(DatabaseReference ref, Object value, String orderBy) {
        this.ref = ref;
        this.value = value;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return value != null;
    }

    /** The value as Firebase gives it: Map, List, String, Long, Double, Boolean or null. */
    public Object getValue() {
        return FirebaseDatabase.toPlain(value);
    }

    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.convert(value, FirebaseDatabase.MAPPER.constructType(valueType));
    }

    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        ParameterizedType type = (ParameterizedType) typeIndicator.getClass().getGenericSuperclass();
        return FirebaseDatabase.convert(value, FirebaseDatabase.MAPPER.constructType(type.getActualTypeArguments()[0]));
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.get(value, path), null);
    }

    public Iterable<DataSnapshot> getChildren() {
        if (!(value instanceof Map)) {
            return Collections.emptyList();
        }
        Map<String, Object> children = (Map<String, Object>) value;
        List<DataSnapshot> snapshots = new ArrayList<>();
        for (String key : FirebaseDatabase.orderedKeys(children, orderBy)) {
            snapshots.add(new DataSnapshot(ref.child(key), children.get(key), null));
        }
        return snapshots;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
