/*
 * Gets the device OAID once and caches it through DeviceUtils2. The work is skipped when a value
 * is already cached or when the stored privacy-policy flag is not set. The identifier SDK then
 * reports its result asynchronously through its listener, so a caller cannot read the new OAID
 * when this method returns. Any exception thrown while starting the SDK is logged and swallowed.
 */
package qld.android.utils;

import android.app.Activity;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.tencent.mmkv.MMKV;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;

/**
 * oaid获取工具
 */
public class OaidHelper {
    /**
     * 获取oaid
     *
     * @param activity 当前activity
     */
    public static void obtainOaId(Activity activity) {
        try {
            String oaid = DeviceUtils2.getOaid();
            if (!StringUtils.isEmpty(oaid)) {
                return;
            }
            // The flag defaults to false when it is absent, so the OAID is only requested after
            // acceptance has been recorded in the default MMKV store.
            boolean mark = MMKV.defaultMMKV().getBoolean("PRIVACY_POLICY_MARK", false);
            if (!mark) {
                LogUtils.i("隐私政策拒绝，禁止获取oaid");
                return;
            }
            MdidSdkHelper.InitSdk(activity, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                    if (idSupplier == null || !isSupport) {
                        LogUtils.i("不支持获取oaid");
                        return;
                    }
                    String oaid = idSupplier.getOAID();
                    LogUtils.d("获取到oaid：" + oaid);
                    // The value is cached only here, inside the callback, so later getOaid calls
                    // see it only after the SDK has answered.
                    DeviceUtils2.setOaid(oaid);
                }
            });
        } catch (Exception e) {
            LogUtils.e("获取oaid失败");
            LogUtils.e(e);
        }
    }
}
