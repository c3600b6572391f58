/*
 * Fans out the activity's lifecycle callbacks to a list of ActivityObserver instances, calling
 * each observer in turn in the order addObserver received them. It keeps no other state; the
 * Activity passed to the constructor is not stored.
 */
package com.quanevo.bfg.placeholder.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

// Hands each lifecycle call of the activity to every observer, in the order they were added
public class ActivityObservable {
    /**
     * Observers are added but never removed; adding one from inside a callback while a loop is
     * running over the list would make that loop throw ConcurrentModificationException.
     */
    private final ArrayList<ActivityObserver> m_Observers = new ArrayList<ActivityObserver>();

    public ActivityObservable(Activity activity) {
    }

    public void addObserver(ActivityObserver observer) {
        m_Observers.add(observer);
    }

    public void onCreate() {
        for (ActivityObserver observer : m_Observers) observer.onCreate();
    }

    public void onStart() {
        for (ActivityObserver observer : m_Observers) observer.onStart();
    }

    public void onResume() {
        for (ActivityObserver observer : m_Observers) observer.onResume();
    }

    public void onPause() {
        for (ActivityObserver observer : m_Observers) observer.onPause();
    }

    public void onStop() {
        for (ActivityObserver observer : m_Observers) observer.onStop();
    }

    public void onDestroy() {
        for (ActivityObserver observer : m_Observers) observer.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        for (ActivityObserver observer : m_Observers) observer.onNewIntent(intent);
    }

    public void onBackPressed() {
        for (ActivityObserver observer : m_Observers) observer.onBackPressed();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every observer gets every result, whatever its request code, so each one has to check
        // requestCode itself.
        for (ActivityObserver observer : m_Observers) observer.onActivityResult(requestCode, resultCode, data);
    }
}
