/* Part of the in-memory realtime database stand-in (see FirebaseDatabase). */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final String path;
    /** How many of the last children the query holds; 0 for all. */
    final int limit;

    Query(FirebaseDatabase database, String path, int limit) {
        this.database = database;
        this.path = path;
        this.limit = limit;
    }

    /**
     * A limit of 0 or less gives all children here; Firebase throws for a limit that is not
     * positive.
     */
    public Query limitToLast(int limit) {
        return new Query(database, path, limit);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Registration registration = new Registration(listener);
        database.registrations.add(registration);
        // Existing children are reported before this returns, on this thread; Firebase delivers
        // them later on the main thread.
        registration.update();
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Map<String, Object> children = window();
        listener.onDataChange(new DataSnapshot(path.substring(path.lastIndexOf('/') + 1),
                children.isEmpty() ? null : children));
    }

    public void removeEventListener(ChildEventListener listener) {
        database.registrations.removeIf(registration -> registration.listener == listener);
    }

    /** The names of a path, without empty ones. */
    static List<String> names(String path) {
        List<String> names = new ArrayList<>();
        for (String name : path.split("/")) {
            if (!name.isEmpty()) names.add(name);
        }
        return names;
    }

    /** The value at path below node, or null. */
    static Object at(Object node, String path) {
        for (String name : names(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
        }
        return node;
    }

    /** The children this query holds now, in key order. */
    @SuppressWarnings("unchecked")
    LinkedHashMap<String, Object> window() {
        LinkedHashMap<String, Object> children = new LinkedHashMap<>();
        Object node = at(database.root, path);
        if (node instanceof Map) {
            List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) node).entrySet());
            int from = limit > 0 ? Math.max(0, entries.size() - limit) : 0;
            for (Map.Entry<String, Object> entry : entries.subList(from, entries.size())) {
                children.put(entry.getKey(), entry.getValue());
            }
        }
        return children;
    }

    class Registration {
        final ChildEventListener listener;
        LinkedHashMap<String, Object> children = new LinkedHashMap<>();

        Registration(ChildEventListener listener) {
            this.listener = listener;
        }

        /** Tells the listener how the query's children differ from what it was told last. */
        void update() {
            LinkedHashMap<String, Object> old = children;
            children = window();
            for (Map.Entry<String, Object> entry : old.entrySet()) {
                if (!children.containsKey(entry.getKey())) {
                    listener.onChildRemoved(new DataSnapshot(entry.getKey(), entry.getValue()));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> entry : children.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue());
                if (!old.containsKey(entry.getKey())) {
                    listener.onChildAdded(snapshot, previous);
                } else if (!old.get(entry.getKey()).equals(entry.getValue())) {
                    listener.onChildChanged(snapshot, previous);
                }
                previous = entry.getKey();
            }
        }
    }
}
