package com.bb.cssdk.manager;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.bb.cssdk.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks, from UtilActivity, for the dangerous permissions the manifest requests and the user has
 * not granted yet, then closes that activity.
 */
public class PermissionManager {

    private static final int REQUEST_CODE_PERMISSIONS = 568;

    private static PermissionManager permissionManager;

    private Activity activity;

    /**
     * The activity given last is the one that gets the result and is finished.
     */
    public static PermissionManager getInstance(Activity activity) {
        if (permissionManager == null) {
            permissionManager = new PermissionManager();
        }
        permissionManager.activity = activity;
        return permissionManager;
    }

    public void requestPermission(Activity activity) {
        this.activity = activity;
        List<String> missing = new ArrayList<>();
        PackageManager packageManager = activity.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (String permission : packageInfo.requestedPermissions) {
                    try {
                        PermissionInfo permissionInfo = packageManager.getPermissionInfo(permission, 0);
                        if (permissionInfo.getProtection() == PermissionInfo.PROTECTION_DANGEROUS
                                && !PermissionUtil.checkPermission(activity, permission)) {
                            missing.add(permission);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // not a permission this system knows; nothing to ask
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (missing.isEmpty()) {
            activity.finish();
            return;
        }
        PermissionUtil.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
    }

    /**
     * Each refused permission gets the denial dialog when a rationale may still be shown, or the
     * alert that leads to the settings page when the user chose not to be asked again.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (PermissionUtil.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    PermissionUtil.showPermissionsDenialDialog();
                } else {
                    PermissionUtil.showPermissionsSystemAlert();
                }
            }
        }
        activity.finish();
    }
}
