package com.google.firebase.auth;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

// STAND-IN for Firebase Auth, a sign-in service that is not here. It holds a few accounts (uid -> email), which
// the functions server's stand-in shares; a user is signed in through AuthUI's sign-in screens (AuthUI.completeSignIn).
public final class FirebaseAuth {
    public static final Map<String, String> accounts = new LinkedHashMap<String, String>();
    static {
        accounts.put("uid-alice", "alice@players.example");
        accounts.put("uid-bob", "bob@players.example");
        accounts.put("uid-carol", "carol@players.example");
    }

    private static final Map<String, FirebaseAuth> instances = new HashMap<String, FirebaseAuth>();
    /**
     * Kept in memory only, unlike Firebase Auth, which keeps a sign-in across app restarts.
     */
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        FirebaseAuth auth = instances.get(app.getName());
        if (auth == null) {
            auth = new FirebaseAuth();
            instances.put(app.getName(), auth);
        }
        return auth;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(FirebaseUser user) {
        currentUser = user;
    }

    public void signOut() {
        currentUser = null;
    }
}
