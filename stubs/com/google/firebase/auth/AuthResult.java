// Stand-in for Firebase Auth's AuthResult (firebase-auth is not served here): what signInAnonymously's Task
// completes with; the app reads nothing from it.
package com.google.firebase.auth;

/**
 * Declares neither getUser nor getCredential.
 */
public interface AuthResult {
}
