/*
 * Checks whether the app holds a permission, using the Application kept by CoreInnerSDK.
 */
package com.galvafen.sdk.common.permission;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Process;

import com.galvafen.sdk.CoreInnerSDK;

public class PermissionManager {

    /**
     * 应用是否有 ACCESS_NETWORK_STATE 权限；还没有 Application 时为 false
     */
    public static boolean hasWifiPermission() {
        Application application = CoreInnerSDK.getInstance().getApplication();
        if (application == null) {
            return false;
        }
        // Checking against this process's own pid and uid asks whether the app itself was granted
        // ACCESS_NETWORK_STATE.
        return application.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
                Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
