/* Part of the in-memory realtime database stand-in (see FirebaseDatabase). */
package com.google.firebase.database;

/**
 * Only a key and value; lacks Firebase's exists and getChildren.
 */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), Query.at(value, path));
    }

    public Object getValue() {
        return value;
    }
}
