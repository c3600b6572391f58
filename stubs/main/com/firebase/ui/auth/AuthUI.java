package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// STAND-IN for FirebaseUI Auth, whose sign-in screens are the sign-in service's own, outside the app. The sign-in
// intent lists the offered providers; completeSignIn plays the user who signs in there with one of FirebaseAuth's
// accounts and gives the screen's result: FirebaseAuth's current user is then that account.
public final class AuthUI {
    static final String ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN";
    static final String EXTRA_APP = "app";
    static final String EXTRA_PROVIDERS = "providers";
    static final String EXTRA_NEW_USER = "new_user";

    private static final Set<String> signedInBefore = new HashSet<String>();
    private final FirebaseApp app;

    private AuthUI(FirebaseApp app) {
        this.app = app;
    }

    public static AuthUI getInstance(FirebaseApp app) {
        return new AuthUI(app);
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * Signs out of FirebaseAuth only, at once; FirebaseUI also signs out of the identity
     * providers, asynchronously.
     */
    public Task<Void> signOut(Context context) {
        FirebaseAuth.getInstance(app).signOut();
        return Tasks.forResult(null);
    }

    // the user signs in as the account with that email; null when it is not an account or nothing is offered
    public static Intent completeSignIn(Intent signInIntent, String email) {
        ArrayList<String> providers = signInIntent.getStringArrayListExtra(EXTRA_PROVIDERS);
        if (!ACTION_SIGN_IN.equals(signInIntent.getAction()) || providers == null || providers.isEmpty()) return null;
        for (Map.Entry<String, String> account : FirebaseAuth.accounts.entrySet()) {
            if (account.getValue().equals(email)) {
                FirebaseApp app = FirebaseApp.getInstance(signInIntent.getStringExtra(EXTRA_APP));
                FirebaseAuth.getInstance(app).setCurrentUser(new FirebaseUser(account.getKey(), email));
                return new Intent().putExtra(EXTRA_NEW_USER, signedInBefore.add(email));
            }
        }
        return null;
    }

    public static final class IdpConfig {
        final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static final class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig("password");
            }
        }

        public static final class FacebookBuilder {
            public IdpConfig build() {
                return new IdpConfig("facebook.com");
            }
        }

        public static final class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }
    }

    public final class SignInIntentBuilder {
        private final ArrayList<String> providers = new ArrayList<String>();

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> configs) {
            providers.clear();
            for (IdpConfig config : configs) providers.add(config.providerId);
            return this;
        }

        /**
         * Ignores the flag; FirebaseUI uses it to turn Smart Lock on or off.
         */
        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            return this;
        }

        public Intent build() {
            return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_APP, app.getName()).putStringArrayListExtra(EXTRA_PROVIDERS, providers);
        }
    }
}
