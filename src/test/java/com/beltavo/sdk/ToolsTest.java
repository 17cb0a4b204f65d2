/*
 * Drives single SDK tools through the bridge or CsSdk on the app that SdkTestBase starts, and
 * checks their effects. The tests cover files in the public Pictures folder, toasts and dialogs,
 * SDKResponse messages keyed by call_guid, requests the backend recorded, and counters kept by the
 * review and AppsFlyer classes. Permission answers are handed to the SDK by the test itself, as
 * the host activity would forward them. Build.VERSION.SDK_INT and backend overrides are global, so
 * each test that changes one sets it back in a finally block.
 */
package com.beltavo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.appsflyer.AppsFlyerLib;
import com.bb.cssdk.CsSdk;
import com.bb.cssdk.R;
import com.bb.cssdk.thirdManager.ThirdSdkManager;
import com.bb.cssdk.utils.UtilActivity;
import com.google.android.play.core.review.ReviewManager;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

/**
 * Save image, translate, Play review, the permission activity, the other AppsFlyer init.
 */
public class ToolsTest extends SdkTestBase {

    /** A 2x2 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEUlEQVR4nGP4z8AARAxg8j8AG/ID/fPnS7EAAAAASUVORK5CYII=";

    /**
     * The test makes three saves: one on Android 12L with the storage write permission granted,
     * one on a newer release that is refused, and one that is granted.
     */
    @Test
    public void saveImageAsksForThePermissionFirst() throws Exception {
        // The permission expected once SDK_INT is set back to the newer release below.
        String permission = Manifest.permission.READ_MEDIA_IMAGES;
        JSONObject image = new JSONObject().put("bitmap", PNG);
        // Before Android 13 the storage write permission is the one that a save needs.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        // The finally restores SDK_INT even when the wait fails, so later tests do not run as
        // Android 12L.
        try {
            // With the write permission already granted, the save should not prompt and should
            // write straight away.
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Images from earlier tests stay in the folder, so the check counts one more than
            // before instead of an absolute number.
            int old = savedImages();
            bridge.SaveImage(image);
            waitFor("the save before Android 13", () -> savedImages() == old + 1);
        } finally {
            // SDK_INT is a static field shared by every test, so it is set back to Android 15
            // here.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        // READ_MEDIA_IMAGES is not granted, so this save must ask for it; the shadow records the
        // request instead of showing a prompt.
        bridge.SaveImage(image);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the media-images permission is asked for, not the older storage ones.
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        // The host forwards the answer to the SDK.
        CsSdk.getInstance().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // The denied answer must end in the localized refusal toast; showedToast checks every
        // toast shown, not only the latest.
        waitFor("the refusal toast", () -> ShadowToast.showedToast(activity.getString(R.string.storage_permission_required)));

        int before = savedImages();
        bridge.SaveImage(image);
        request = shadowOf(activity).getLastRequestedPermission();
        // The grant goes into the shadow before the answer is forwarded, so a later permission
        // check by the SDK also sees it granted.
        shadowOf(activity.getApplication()).grantPermissions(permission);
        CsSdk.getInstance().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor("the saved toast", () -> ShadowToast.showedToast(activity.getString(R.string.image_saved_to_gallery)));
        // Exactly one new non-empty IMG_*.jpg file, so the granted answer saved once, not twice.
        assertEquals(before + 1, savedImages());
    }

    @Test
    public void translateAnswersTheCallGuidAndEmptyOnFailure() throws Exception {
        // The second argument is the call_guid that the SDKResponse must carry back; 41, 42 and 43
        // keep the three calls apart.
        bridge.Translate(new JSONObject().put("text", "Hello").put("sourceLang", "en").put("targetLang", "fr"), 41);
        // The backend answers with the input text, so "Hello" shows the result came from its
        // reply.
        assertEquals("Hello", response(41).getString("text"));
        // tracked keeps every translate request, so the last entry is this call's form, with the
        // languages renamed to source and target.
        Map<String, String> posted = backend.tracked("translate").get(backend.tracked("translate").size() - 1);
        assertEquals("en", posted.get("source"));
        assertEquals("fr", posted.get("target"));

        // The backend refuses an empty text.
        bridge.Translate(new JSONObject().put("text", "").put("sourceLang", "en").put("targetLang", "fr"), 42);
        // A failure answers with an empty data object: length 0, no "text" key.
        assertEquals(0, response(42).length());

        // A body that is not JSON fails in HttpRequest and reaches TranslateRequest.requestDidFailed.
        backend.override("translate", form -> "<html>busy</html>");
        // The override is global to the backend, so the finally clears it even if the assertion
        // fails.
        try {
            bridge.Translate(new JSONObject().put("text", "Hi").put("sourceLang", "en").put("targetLang", "fr"), 43);
            assertEquals(0, response(43).length());
        } finally {
            // null removes the override, giving back the backend's normal translate answer.
            backend.override("translate", null);
        }
    }

    @Test
    public void googlePlayReviewLaunchesTheFlow() {
        // The launch counter is static and not cleared by startApp, so the test compares against
        // the value before the call.
        int before = ReviewManager.getLaunchCount();
        CsSdk.getInstance().showGooglePlayReview();
        waitFor("the review flow", () -> ReviewManager.getLaunchCount() == before + 1);
    }

    @Test
    public void permissionActivityAsksForMissingDangerousPermissions() {
        // As on a device: Robolectric's PackageManager does not know the platform's permissions.
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        // Only permissions marked dangerous should be requested; INTERNET is added as normal to
        // check it is left out.
        packageManager.addPermissionInfo(permissionInfo(Manifest.permission.READ_MEDIA_IMAGES, PermissionInfo.PROTECTION_DANGEROUS));
        packageManager.addPermissionInfo(permissionInfo(Manifest.permission.INTERNET, PermissionInfo.PROTECTION_NORMAL));

        // The "Permission" action makes UtilActivity check and request permissions as soon as it
        // starts.
        Intent intent = new Intent(activity, UtilActivity.class).putExtra("action_key", "Permission");
        UtilActivity util = Robolectric.buildActivity(UtilActivity.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(util).getLastRequestedPermission();
        // The request holds READ_MEDIA_IMAGES alone; the normal INTERNET permission is not in it.
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, request.requestedPermissions);

        // The test calls the activity's handler directly; Robolectric does not answer permission
        // requests by itself.
        util.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows an AlertDialog with the permission text and finishes the activity.
        waitFor("the permission alert", () -> dialog() instanceof AlertDialog && dialog().isShowing());
        assertEquals(util.getString(R.string.cs_permission_alert_content), shadowOf((AlertDialog) dialog()).getMessage());
        assertTrue(util.isFinishing());
    }

    @Test
    public void thirdSdkManagerInitsAppsFlyerWithTheManifestKeyOrTheDefault() throws Exception {
        Application app = activity.getApplication();
        // startApp may already have initialised AppsFlyer, so its recorded key and started flag
        // are cleared before each initAF call.
        AppsFlyerLib.getInstance().clear();
        ThirdSdkManager.initAF(app);
        // With no AF_DEV_KEY meta-data in the manifest, initAF falls back to this default key and
        // still starts the SDK.
        assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerLib.getInstance().getDevKey());
        assertTrue(AppsFlyerLib.getInstance().isStarted());

        Bundle metaData = new Bundle();
        metaData.putString("AF_DEV_KEY", "key-from-manifest");
        // Replaces the application meta-data in the shadow package info, so initAF's manifest
        // lookup now finds AF_DEV_KEY.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        AppsFlyerLib.getInstance().clear();
        ThirdSdkManager.initAF(app);
        assertEquals("key-from-manifest", AppsFlyerLib.getInstance().getDevKey());
        assertTrue(AppsFlyerLib.getInstance().isStarted());
    }

    /** The non-empty IMG_*.jpg files in the public Pictures folder. */
    private static int savedImages() {
        // A zero-length file is not counted, so a save that created the file but wrote nothing
        // does not pass.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .listFiles((dir, name) -> name.startsWith("IMG_") && name.endsWith(".jpg") && new File(dir, name).length() > 0);
        // listFiles gives null when the Pictures folder does not exist yet, which counts as no
        // saved images.
        return saved == null ? 0 : saved.length;
    }

    /**
     * A minimal PermissionInfo carrying only a name and a protection level, enough for the package
     * manager to classify the permission.
     */
    private static PermissionInfo permissionInfo(String name, int protection) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.protectionLevel = protection;
        return info;
    }

    /** The data of the SDKResponse message for this call_guid. */
    private static JSONObject response(int guid) throws Exception {
        // Waits up to waitFor's deadline; the response is looked up again after the wait because
        // the lambda's result is not kept.
        waitFor("SDKResponse " + guid, () -> find(guid) != null);
        return find(guid).getJSONObject("data");
    }

    /**
     * Scans every recorded message and returns the first SDKResponse with this call_guid, or null.
     */
    private static JSONObject find(int guid) {
        for (String[] message : UnityPlayer.getMessages()) {
            try {
                JSONObject json = new JSONObject(message[2]);
                // message[1] is the method name the SDK sent to the game; payloads without an int
                // call_guid throw and are skipped.
                if ("SDKResponse".equals(message[1]) && json.getInt("call_guid") == guid) {
                    return json;
                }
            } catch (org.json.JSONException e) {
                // not a response
            }
        }
        return null;
    }
}
