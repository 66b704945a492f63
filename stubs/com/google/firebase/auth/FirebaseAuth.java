/*
 * Stand-in for Firebase Authentication. The sign-in service is not rebuilt here: no one is ever
 * signed in to it, so signOut has nothing to end.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * Empty here; Firebase's signOut ends the session.
     */
    public void signOut() {
    }
}
