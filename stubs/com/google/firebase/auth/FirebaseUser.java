// Stand-in for Firebase Authentication's user type (never handed out: FirebaseAuth has no user).
package com.google.firebase.auth;

public abstract class FirebaseUser {
}
