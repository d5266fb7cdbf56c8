// Stand-in for Firebase Realtime Database's DatabaseError (firebase-database is not served here): the in-process
// database reports with it a transaction whose handler threw.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
