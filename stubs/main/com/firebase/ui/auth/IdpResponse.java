package com.firebase.ui.auth;

import android.content.Intent;

// STAND-IN for FirebaseUI's sign-in result (see AuthUI)
public final class IdpResponse {
    private final boolean newUser;

    IdpResponse(boolean newUser) {
        this.newUser = newUser;
    }

    public static IdpResponse fromResultIntent(Intent data) {
        // Reads only a new-user flag, unlike FirebaseUI, which unpacks a whole parcelled response.
        if (data == null || !data.hasExtra(AuthUI.EXTRA_NEW_USER)) return null;
        return new IdpResponse(data.getBooleanExtra(AuthUI.EXTRA_NEW_USER, false));
    }

    public boolean isNewUser() {
        return newUser;
    }
}
