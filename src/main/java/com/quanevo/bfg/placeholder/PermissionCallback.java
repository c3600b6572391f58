package com.quanevo.bfg.placeholder;

// What Permission's callers hand in; the last two answer whether to ask again
public interface PermissionCallback {
    void onPermissionsGranted();
    boolean onPermissionPreviouslyDenied(String permission);
    boolean onPermissionDisabled(String permission);
}
