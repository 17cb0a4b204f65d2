/*
 * Wraps runtime permission checks and requests around the AndroidX compat helpers, and shows two
 * modal dialogs on the main thread through ThreadUtil. Both dialogs are built on whatever activity
 * ContextManager.CURRENT_ACTIVITY holds when the posted runnable runs. Their text is looked up by
 * resource name at runtime through ResourceUtil. The first dialog's positive button leads to
 * openSettings, which opens this app's system details screen. The denial dialog offers only a
 * dismiss button.
 */
package com.bb.cssdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bb.cssdk.manager.ContextManager;

public class PermissionUtil {

    private static Boolean firstOpenAlarmSetting=true;
    public static boolean checkPermission(Context context,String permission){
        // Returns true only when the result is PERMISSION_GRANTED; a denied permission gives
        // false.
        return (ContextCompat.checkSelfPermission(context,permission) == PackageManager.PERMISSION_GRANTED);
    }

    public static void requestPermissions(Activity activity,String[] permission, int requestCode){
        ActivityCompat.requestPermissions(activity,permission,requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity,String permission){
        return ActivityCompat.shouldShowRequestPermissionRationale(activity,permission);
    }


    /**
     * The dialog is posted rather than shown directly, so any thread may call this. The activity
     * is read inside run, so the dialog uses the activity that is current when the main thread
     * reaches it, not when this method was called.
     */
    public static void showPermissionsSystemAlert() {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is captured as final so the button listener below can still reach
                // its application context after show returns.
                final Activity activity = ContextManager.CURRENT_ACTIVITY;
                // The dialog is built with setCancelable(false), so back or an outside touch
                // cannot close it; the user has to pick Settings or Cancel.
                new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert)
                        .setTitle(ResourceUtil.getStringId(activity.getApplicationContext(),"cs_permission_alert_title"))
                        .setMessage(ResourceUtil.getStringId(activity.getApplicationContext(),"cs_permission_alert_content"))
                        .setPositiveButton(ResourceUtil.getStringId(activity.getApplicationContext(),"cs_permission_alert_settings"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // An application context is passed here, not the activity, which
                                // is why openSettings has to add FLAG_ACTIVITY_NEW_TASK.
                                openSettings(activity.getApplicationContext());
                            }
                        })
                        .setNegativeButton(ResourceUtil.getStringId(activity.getApplicationContext(),"cs_permission_alert_cancel"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                       .setCancelable(false)
                       .show();
            }
        });
    }

    public static void openSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI carrying this app's package name makes the details action open this
        // app's own page rather than a list.
        intent.setData(Uri.fromParts("package",context.getPackageName(),null));
        // Starting an activity from a non-activity context, such as the application context passed
        // above, needs a new task. Without this flag, startActivity throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Uses the same main-thread and current-activity pattern as showPermissionsSystemAlert. Its
     * single, non-cancelable button only dismisses the dialog, so it gives no route to settings.
     */
    public static void showPermissionsDenialDialog() {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Activity activity = ContextManager.CURRENT_ACTIVITY;
                new AlertDialog.Builder(activity, android.R.style.Theme_Material_Dialog_Alert)
                        .setTitle(ResourceUtil.getStringId(activity.getApplicationContext(),"cs_permission_alert_title"))
                        .setMessage(ResourceUtil.getStringId(activity.getApplicationContext(),"cs_permission_denial_content"))
                        .setPositiveButton(ResourceUtil.getStringId(activity.getApplicationContext(),"cs_permission_alert_cancel"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });
    }
}
