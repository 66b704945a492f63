/*
 * Stand-in for the Firebase Realtime Database, client and server, which no registry here serves:
 * one in-memory tree of values in this process, with the child and single-value events of a
 * realtime database. Callbacks run on the calling thread.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    /** The whole tree: sorted maps of child values, or null while it is empty. */
    Object root;
    final List<Query.Registration> registrations = new ArrayList<>();

    /**
     * Needs no initialized FirebaseApp here, unlike Firebase, which throws without one.
     */
    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
