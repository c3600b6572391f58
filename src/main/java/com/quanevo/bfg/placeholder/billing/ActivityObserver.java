package com.quanevo.bfg.placeholder.billing;

import android.content.Intent;

// Receives the activity's lifecycle calls through ActivityObservable; each does nothing unless overridden
public abstract class ActivityObserver {
    /**
     * Every call is optional; a subclass overrides only what it needs.
     */
    public void onCreate() {}
    public void onStart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onDestroy() {}
    public void onNewIntent(Intent intent) {}
    public void onBackPressed() {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
