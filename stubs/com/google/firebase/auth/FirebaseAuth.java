// Stand-in for Firebase Auth (firebase-auth is not served here). A sign-in service is not rebuilt: anonymous
// sign-in always succeeds at once, and signing out has nothing to end, so that the app's code runs.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    /**
     * Works without an initialized FirebaseApp, whereas Firebase's getInstance then throws.
     */
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInAnonymously() {
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }

    public void signOut() {
    }
}
