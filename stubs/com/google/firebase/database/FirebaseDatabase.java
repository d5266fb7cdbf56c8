// Stand-in for Firebase Realtime Database (firebase-database is not served here, and its server can't be had): a
// database kept in this process for as long as it runs. Nothing is stored on disk or sent anywhere.
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return DatabaseReference.at("");
    }

    /**
     * No FirebaseApp is needed here, while Firebase throws IllegalStateException when the default
     * app is not initialised.
     */
    public DatabaseReference getReference(String path) {
        return DatabaseReference.at(path);
    }
}
