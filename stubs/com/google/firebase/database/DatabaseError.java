/* Part of the in-memory realtime database stand-in (see FirebaseDatabase): it raises no errors. */
package com.google.firebase.database;

/**
 * Empty here, unlike Firebase's, which carries a code and a message.
 */
public class DatabaseError {
}
