/*
 * Saves a bitmap as a JPEG in the shared Pictures directory, requesting a media or storage
 * permission first when it is missing. Without the permission, saveImageToGalleryLegacy keeps the
 * bitmap and context in fields and returns. The host must forward its permission result to
 * onRequestPermissionsResult, which retries the save with the kept bitmap. After writing, a
 * media-scanner broadcast is sent and a toast reports success or failure.
 */
package com.bb.cssdk.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bb.cssdk.R;
import com.bb.cssdk.utils.CUtil;
import com.bb.cssdk.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageManager {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static ImageManager imageManager;
    /**
     * Matched in onRequestPermissionsResult to pick out the result of this class's own request.
     */
    private final int REQUEST_CODE_STORAGE_PERMISSION = 567;
    /**
     * tempBitmap and mContext carry the pending save across the permission request; mContext also
     * supplies the strings for the toasts shown in the result handler.
     */
    private Bitmap tempBitmap;
    private Context mContext;
    public static ImageManager getInstance() {
        if (imageManager == null) {
            imageManager = new ImageManager();
        }
        return imageManager;
    }

    /**
     * 保存图片到系统相册，没有权限时先申请权限
     *
     * @param bitmap   需要保存的bitmap
     * @param mContext 用于申请权限和提示的Activity
     */
    public void saveImageToGalleryLegacy(Bitmap bitmap, Context mContext) {
        this.tempBitmap = bitmap;
        this.mContext = mContext;
        // When permission is missing, mContext must be an Activity or the cast throws
        // ClassCastException. READ_MEDIA_IMAGES exists from Android 13; older devices need the
        // storage write permission.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(mContext, permission)
                != PackageManager.PERMISSION_GRANTED) {
            // 进行权限申请
            ActivityCompat.requestPermissions((Activity) mContext,
                    new String[]{permission},
                    REQUEST_CODE_STORAGE_PERMISSION);
            return;
        }
        // Named from the current time in milliseconds, e.g. IMG_<millis>.jpg; two saves in the
        // same millisecond target the same name and the second overwrites the first.
        String fileName = "IMG_" + System.currentTimeMillis() + ".jpg";
        String dir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).toString();
        File file = new File(dir, fileName);
        // try-with-resources closes the stream even if compress or the broadcast throws; only
        // IOException is caught, which includes failing to open the file for writing.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // Quality 100 is the highest JPEG quality setting, giving the largest files.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            // 通知媒体库更新
            Intent intent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            mContext.sendBroadcast(intent);
            CUtil.getInstance().showToast(mContext.getString(R.string.image_saved_to_gallery));
        } catch (IOException e) {
            CUtil.getInstance().showToast(mContext.getString(R.string.save_failed));
            e.printStackTrace();
        }
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        LogUtil.i("requestCode:" + requestCode);
        if (requestCode == REQUEST_CODE_STORAGE_PERMISSION) {
            // An empty grantResults array counts as a denial, because only a non-empty array with
            // the first entry granted leads to the retry.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限被授予，可以执行保存图片的操作
                if (tempBitmap != null) {
                    // With the permission now granted, the retry writes the file instead of asking
                    // again; tempBitmap is cleared afterwards so a later grant does not save the
                    // same image twice.
                    saveImageToGalleryLegacy(tempBitmap, mContext);
                    tempBitmap = null;
                }
            } else {
                // 权限被拒绝，提示用户
                CUtil.getInstance().showToast(mContext.getString(R.string.storage_permission_required));
            }
        }
    }
}
