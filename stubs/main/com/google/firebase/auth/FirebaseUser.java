package com.google.firebase.auth;

// STAND-IN for Firebase Auth's signed-in user (see FirebaseAuth)
public final class FirebaseUser {
    private final String uid;
    private final String email;

    public FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }
}
