/*
 * Classifies URLs by substring or scheme prefix so the web view clients can route payment pages
 * and payment-app links; every check returns false for null or empty input.
 */
package qld.android.utils;

import android.text.TextUtils;

public class UrlUtils {
    // 判断是否是支付宝调起支付地址
    public static boolean isAliPayUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;

        if (url.indexOf("alipay") > 0) {
            return true;
        }
        return false;
    }

    // 判断是否是支付网址
    public static boolean isPayUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;

        if (url.indexOf("wx.tenpay.com") > 0 || url.indexOf("alipay.com") > 0 || url.indexOf("payment.5upay.com") > 0) {
            return true;
        }
        return false;
    }

    // 判断是否是支付宝跳转地址
    public static boolean isAliPayJumpUrl(String url) {
        if (!TextUtils.isEmpty(url) && (url.startsWith("alipays:") || url.startsWith("alipay:"))) {
            return true;
        }
        return false;
    }

    // 判断是否是微信跳转地址
    public static boolean isWechatPayJumpUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("weixin:")) {
            return true;
        }
        return false;
    }

    /**
     * True for either payment-app scheme, which both web view clients hand off rather than render
     * as a page.
     */
    public static boolean isAppJumpUrl(String url) {
        return isAliPayJumpUrl(url) || isWechatPayJumpUrl(url);
    }
}
