package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

// STAND-IN for Firebase Remote Config, a service that is not here: fetching fails, and every key answers with
// its default; the app sets none, so that is "" as with the real one
public final class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forException(new IOException("the Remote Config server is not reachable"));
    }

    public String getString(String key) {
        return "";
    }
}
