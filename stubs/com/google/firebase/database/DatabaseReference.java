/* Part of the in-memory realtime database stand-in (see FirebaseDatabase). */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, 0);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, this.path + "/" + path);
    }

    /** Writes value here (a Map for a subtree; null removes), then tells every listener what changed. */
    public void setValue(Object value) {
        // Applied and reported at once on this thread, returning nothing; Firebase's setValue
        // returns a Task, and a value that is not a map is stored as it is.
        database.root = put(database.root, names(path), tree(value));
        for (Registration registration : new ArrayList<>(database.registrations)) {
            if (database.registrations.contains(registration)) registration.update();
        }
    }

    /** A copy of node with value at the path of names; the parts not on that path are shared. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> names, Object value) {
        if (names.isEmpty()) return value;
        TreeMap<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(map.get(names.get(0)), names.subList(1, names.size()), value);
        if (child == null) map.remove(names.get(0)); else map.put(names.get(0), child);
        return map.isEmpty() ? null : map;
    }

    /** value with every map copied into a sorted one, without null values or empty maps. */
    private static Object tree(Object value) {
        if (!(value instanceof Map)) return value;
        TreeMap<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = tree(entry.getValue());
            if (child != null) map.put(String.valueOf(entry.getKey()), child);
        }
        return map.isEmpty() ? null : map;
    }
}
