/*
 * Requests Android runtime permissions and reports back through a PermissionCallback. A private
 * preferences file records which permissions have already been asked for. getPermissions stores
 * the callback and calls onPermissionsGranted at once if nothing is missing. Otherwise, on API 23
 * and later, it sorts each missing permission by rationale state and earlier asking. The activity
 * must pass its onRequestPermissionsResult here, which reruns the check with the stored callback.
 */
package com.quanevo.bfg.placeholder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.Arrays;

public class Permission {

    /**
     * Code 1 is used only for the settings screen. Code 200 marks permission requests, and it is
     * the only code onRequestPermissionsResult acts on.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private Activity m_Activity;
    private PermissionCallback m_Callback;
    static private String m_srPrefName = "Permissions";
	private static final int REQUEST_READ_WRITE = 200;

    public Permission (Activity activity) {
        m_Activity = activity;
    }

    /**
     * Stores a flag per permission, keyed by the permission name. It is read back with a default
     * of true, so a permission never asked about counts as a first ask.
     */
    private void firstTimeAskingPermission(String permission, boolean isFirstTime){
        SharedPreferences sharedPreference = m_Activity.getSharedPreferences(m_srPrefName, Context.MODE_PRIVATE);
        sharedPreference.edit().putBoolean(permission, isFirstTime).apply();
    }
    private boolean isFirstTimeAskingPermission(String permission){
        return m_Activity.getSharedPreferences(m_srPrefName, Context.MODE_PRIVATE).getBoolean(permission, true);
    }

    private void openApplicationSettings() {
        Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + m_Activity.getPackageName()));
        m_Activity.startActivityForResult(appSettingsIntent, PERMISSION_REQUEST_CODE);
    }

    public void getPermission (String permission, PermissionCallback callback) {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(permission);
        getPermissions(permissions, callback);
    }

    /**
     * Replaces any stored callback. Below API 23, missing permissions lead to no request and no
     * callback.
     */
    public void getPermissions (ArrayList<String> permissions, PermissionCallback callback) {
        m_Callback = callback;

    	ArrayList<String> notGrantedPermissions = checkPermission(permissions);
    	if (notGrantedPermissions.isEmpty()) {
            m_Callback.onPermissionsGranted();
			return;
		}

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	ArrayList<String> requestPermission = new ArrayList<>();
            boolean isDisabled = false;
        	for (String item : notGrantedPermissions) {

	            // When a rationale is due, the callback's return value decides whether the
	            // permission is requested again.
	            if (m_Activity.shouldShowRequestPermissionRationale(item)){
	                if(m_Callback.onPermissionPreviouslyDenied(item)) {
                        requestPermission.add(item);
                    }
	            } else {
	            	// With no rationale and no earlier ask, the permission is marked as asked and
	            	// then requested. With no rationale after an earlier ask, it is treated as
	            	// blocked. A true return then opens the settings screen once after the loop,
	            	// however many permissions were blocked.
	            	if(isFirstTimeAskingPermission(item)){
			            firstTimeAskingPermission(item, false);
			            requestPermission.add(item);
		            } else {
                        if(m_Callback.onPermissionDisabled(item)) {
                            isDisabled = true;
                        }
		            }
	            }
        	}
	        if (isDisabled) {
		        openApplicationSettings();
            }
            if (!requestPermission.isEmpty()) {
                requestPermission(requestPermission);
            }
        }
    }

    private ArrayList<String> checkPermission (ArrayList<String> permissions) {

	    ArrayList<String> notGrantedPermissions = new ArrayList<>();

	    for (String item : permissions) {
	    	int result = PermissionChecker.checkSelfPermission(m_Activity, item);
            if (result != PackageManager.PERMISSION_GRANTED) {
            	notGrantedPermissions.add(item);
            }
	    }

        return notGrantedPermissions;
    }

    private void requestPermission (ArrayList<String> permissions) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] array = permissions.toArray(new String[0]);
            m_Activity.requestPermissions(array, REQUEST_READ_WRITE);
        }
    }

    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Ignores grantResults and checks the returned permissions again, so granted ones end
            // in onPermissionsGranted and refused ones go back through the rationale branches.
            if (requestCode == REQUEST_READ_WRITE && permissions.length > 0) {
            	getPermissions(new ArrayList<>(Arrays.asList(permissions)), m_Callback);
            }
        }
    }

}
