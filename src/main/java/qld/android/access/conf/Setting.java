/*
 * Process-wide holder for the host's ResponseActivity, created lazily with double-checked locking.
 */
package qld.android.access.conf;

import qld.jsbridge.ResponseActivity;

/**
 * 壳的全局设置：保存宿主 Activity 的 ResponseActivity
 */
public class Setting {
    private static volatile Setting instance;
    private ResponseActivity responseActivity;

    public static Setting getInstance() {
        if (instance == null) {
            synchronized (Setting.class) {
                if (instance == null) {
                    instance = new Setting();
                }
            }
        }
        return instance;
    }

    public ResponseActivity getResponseActivity() {
        // Null until setResponseActivity is called.
        return responseActivity;
    }

    public void setResponseActivity(ResponseActivity responseActivity) {
        this.responseActivity = responseActivity;
    }
}
