package com.zaldelor.aplussdk.base.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zaldelor.aplussdk.base.third.APJThirdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent activity that does one thing and finishes: it asks for the storage permission, or
 * it handles the tap on an SDK notification (records the tap and brings the game to the front).
 */
public class APJAlphaUtil extends Activity {
    // Intent extra "code", PendingIntent request code and notification id of SDK notifications.
    public static final int NotifyRequestCode = 32225;
    private static final int StorageRequestCode = 32226;

    /**
     * Waiting for the permission answer. Only one request at a time; a newer one replaces it.
     */
    private static VCallback storageCallback;

    /**
     * Runs the callback at once when the permission is already granted. Otherwise the callback
     * runs after the user grants it and is dropped when the user denies it.
     */
    public static void requestStoragePermission(VCallback onGranted) {
        Activity activity = APJDeviceUtil.getActivity();
        if (hasStoragePermission(activity != null ? activity : APJDeviceUtil.getApplication())) {
            onGranted.callback();
            return;
        }
        if (activity == null) {
            APJDeviceUtil.print("requestStoragePermission error: activity is null!");
            return;
        }
        storageCallback = onGranted;
        Intent intent = new Intent(activity, APJAlphaUtil.class);
        intent.putExtra("code", StorageRequestCode);
        activity.startActivity(intent);
    }

    /**
     * Android 13 and later: READ_MEDIA_IMAGES. Before: READ_EXTERNAL_STORAGE, and up to Android 9
     * also WRITE_EXTERNAL_STORAGE.
     */
    private static String[] storagePermissions() {
        List<String> list = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            list.add(Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        return list.toArray(new String[0]);
    }

    private static boolean hasStoragePermission(Context context) {
        for (String permission : storagePermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        overridePendingTransition(0, 0);

        int code = getIntent().getIntExtra("code", 0);
        if (code == StorageRequestCode) {
            ActivityCompat.requestPermissions(this, storagePermissions(), StorageRequestCode);
        } else {
            if (code == NotifyRequestCode) {
                processNotifyTap(getIntent());
            }
            finish();
        }
    }

    private void processNotifyTap(Intent intent) {
        APJDeviceUtil.print(String.format("Notify tap: title = %s, content = %s, data = %s",
                intent.getStringExtra("notify_title"),
                intent.getStringExtra("notify_content"),
                intent.getStringExtra("notify_data")));
        APJThirdManager.processNotifyEvent();

        // Brings the running game to the front, or starts it when it is not running.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(launch);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != StorageRequestCode) return;

        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        VCallback callback = storageCallback;
        storageCallback = null;
        finish();
        if (granted && callback != null) {
            callback.callback();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
