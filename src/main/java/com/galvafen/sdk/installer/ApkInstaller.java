/*
 * Installs an APK file by copying it into a full-install PackageInstaller session and committing
 * that session. The outcome is delivered as a broadcast to this package.
 */
package com.galvafen.sdk.installer;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;

import com.galvafen.sdk.common.utils.IOUtils;
import com.galvafen.sdk.common.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

// 通过 PackageInstaller 会话安装下载好的 apk
public class ApkInstaller {

    public static void install(Activity activity, String path) {
        InputStream in = null;
        OutputStream out = null;
        PackageInstaller.Session session = null;
        try {
            File apk = new File(path);
            PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
            int sessionId = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            session = installer.openSession(sessionId);

            in = new FileInputStream(apk);
            // apk.length() is declared as the file size so the session can reserve the space up
            // front.
            out = session.openWrite("base.apk", 0, apk.length());
            byte[] buffer = new byte[64 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // fsync makes the written bytes durable, and the streams are closed before commit so
            // the session file is complete when the installer reads it.
            session.fsync(out);
            IOUtils.close(in, out);

            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            // From Android 12 a PendingIntent must state its mutability. It is mutable here so the
            // installer can add its status extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags |= PendingIntent.FLAG_MUTABLE;
            }
            // The explicit package keeps the result broadcast inside this app. Request code 0 with
            // FLAG_UPDATE_CURRENT reuses one PendingIntent across installs.
            Intent intent = new Intent("com.galvafen.sdk.INSTALL_COMMIT").setPackage(activity.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, flags);
            session.commit(pendingIntent.getIntentSender());
            LogUtils.i("ApkInstaller commit session:" + sessionId + ", path:" + path);
        } catch (Exception e) {
            // Failures are only logged, and the caller gets no result.
            LogUtils.e("ApkInstaller install failed:" + path, e);
        } finally {
            IOUtils.close(in, out, session);
        }
    }
}
