/*
 * Shows one progress notification built from the Builder values, then updates or removes it under
 * the same notification id. show must run before updateProgress, because updateProgress reuses the
 * Notification.Builder that show creates. The final fields keep the Builder's initial values, so
 * calling show again starts the bar from them. All calls use the Application context from
 * CoreInnerSDK.
 */
package com.galvafen.sdk.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.galvafen.sdk.CoreInnerSDK;

// 下载进度通知
public class DownloadNotification {

    private final int smallIcon;
    private final String title;
    private final int color;
    private final String content;
    private final int notificationId;
    private final String channelId;
    private final String channelName;
    private final int max;
    private final int progress;
    private final boolean indeterminate;

    /**
     * Null until show runs.
     */
    private Notification.Builder builder;

    private DownloadNotification(Builder b) {
        this.smallIcon = b.smallIcon;
        this.title = b.title;
        this.color = b.color;
        this.content = b.content;
        this.notificationId = b.notificationId;
        this.channelId = b.channelId;
        this.channelName = b.channelName;
        this.max = b.max;
        this.progress = b.progress;
        this.indeterminate = b.indeterminate;
    }

    private NotificationManager getManager() {
        return (NotificationManager) CoreInnerSDK.getInstance().getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void show() {
        Context context = CoreInnerSDK.getInstance().getApplication();
        NotificationManager manager = getManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later require a channel. Re-creating an existing channel id keeps that
            // channel's importance, and low importance keeps the notification silent.
            manager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(content)
                .setColor(color)
                .setOnlyAlertOnce(true)
                .setProgress(max, progress, indeterminate);
        manager.notify(notificationId, builder.build());
    }

    public void updateProgress(int max, int progress, boolean indeterminate) {
        // Only the live builder changes; the fields keep their first values.
        builder.setProgress(max, progress, indeterminate);
        getManager().notify(notificationId, builder.build());
    }

    public void cancel() {
        getManager().cancel(notificationId);
    }

    public static class Builder {
        private int smallIcon;
        private String title;
        private int color;
        private String content;
        private int notificationId;
        private String channelId;
        private String channelName;
        private int max;
        private int progress;
        private boolean indeterminate;

        public Builder setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setNotificationId(int notificationId) {
            this.notificationId = notificationId;
            return this;
        }

        public Builder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setChannelName(String channelName) {
            this.channelName = channelName;
            return this;
        }

        /**
         * Values that are never set stay at 0, null or false. The platform rejects a notification
         * without a valid small icon.
         */
        public Builder setProgress(int max, int progress, boolean indeterminate) {
            this.max = max;
            this.progress = progress;
            this.indeterminate = indeterminate;
            return this;
        }

        public DownloadNotification build() {
            return new DownloadNotification(this);
        }
    }
}
