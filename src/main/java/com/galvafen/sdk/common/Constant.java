/*
 * Holds the SDK's shared configuration as static fields in nested holder classes: base server
 * addresses, a version pair, public key text, relative endpoint paths, full reporting and socket
 * URLs, and key names. Most fields are compile-time constants that get inlined into callers. The
 * non-final ones, and isDebug, are set when their class is first initialized and can be reassigned
 * at runtime. isDebug comes from a single DeviceUtils2.isTestDevices() call at that point.
 */
package com.galvafen.sdk.common;

import com.galvafen.sdk.common.utils.DeviceUtils2;

public class Constant {

    /**
     * 域名地址
     */
    public static final String DomainAnalytics = "https://analytics.vendor-one.example/";
    /**
     * Every base address ends with a slash and the relative paths below start without one, so
     * appending a path to a base gives exactly one separator.
     */
    public static final String DomainCenter = "https://apps.vendor-two.example/";
    public static final String DomainGateway = "https://apigateway.vendor-one.example/";
    public static final String DomainCDN = "https://apistatic.vendor-two.example/";
    /**
     * DomainSocketWSS and DomainSocket are non-final, but DATA.URL.WEB_SOCKET and ADDITION copy
     * them when DATA.URL is initialized. A new host therefore only reaches those URLs if it is
     * assigned before that nested class is first used.
     */
    public static String DomainSocketWSS = "wss://ws.vendor-one.example/";
    public static final String DomainUniSDK = "https://api.vendor-two.example/";
    public static String DomainSocket = "https://ws.vendor-one.example/";

    /* 是否为测试设备 */
    public static boolean isDebug = DeviceUtils2.isTestDevices();
    /**
     * Both versions are compile-time constants, so classes compiled against them keep the old text
     * until they are recompiled as well.
     */
    public static final String SDK_VERSION = "v2.3.5";
    public static final String API_VERSION = "1.6";

    /**
     * The key string mirrors the field name; if it changes, anything already stored under the old
     * string is no longer found with it.
     */
    public static final class SP_MAKE {
        public static final String PRIVACY_POLICY_MARK = "PRIVACY_POLICY_MARK";
    }

    /**
     * 密钥相关
     */
    public static final class SecretKey {

        /**
         * Base64 key body without PEM armor. RSA_PUBLIC_KEY_C carries the same body between
         * BEGIN/END lines and split by newlines, so the two must be edited together.
         */
        public static final String RSA_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA36JdAy/lW+7kWTPtQ7Bwbu+1r9M66sjN6UVJb/jza+f97zDNb39ZwLD80LvErGEnaksfLiGVZE9Dgf0pZ4pmG+4z4ugPHqf5bSpjKNg7BU7ty0bDrfw2ZW0mzi+o/kfo+RXBXHU6KVYpiI38PrDE019+p5XS5ORloC1tKKcutesxL/4bWGTUBJEb6qZcDuvlo7vVSCdOpKTarQJCDFZbid6N0TR8DQ/JX0nJhaYQQZl6xOfemXulMRuUw6IK11Yee/GLj1e5tXWJbMXiJwaByCw8TYCCuhjp3TJL8qfTV9TgULg6KQPgqsTjfveXmNRFpcOk7RsD8tS7jxzR3+xULQIDAQAB";
        public static final String RSA_PUBLIC_KEY_C = "-----BEGIN PUBLIC KEY-----\n" +
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA36JdAy/lW+7kWTPtQ7Bw\n" +
                "bu+1r9M66sjN6UVJb/jza+f97zDNb39ZwLD80LvErGEnaksfLiGVZE9Dgf0pZ4pm\n" +
                "G+4z4ugPHqf5bSpjKNg7BU7ty0bDrfw2ZW0mzi+o/kfo+RXBXHU6KVYpiI38PrDE\n" +
                "019+p5XS5ORloC1tKKcutesxL/4bWGTUBJEb6qZcDuvlo7vVSCdOpKTarQJCDFZb\n" +
                "id6N0TR8DQ/JX0nJhaYQQZl6xOfemXulMRuUw6IK11Yee/GLj1e5tXWJbMXiJwaB\n" +
                "yCw8TYCCuhjp3TJL8qfTV9TgULg6KQPgqsTjfveXmNRFpcOk7RsD8tS7jxzR3+xU\n" +
                "LQIDAQAB\n" +
                "-----END PUBLIC KEY-----";

    }

    /**
     * 各类服务接口地址
     */
    public final static class SDK {
        /**
         * Paths here are relative to one of the base addresses; T_ORDER is the one absolute entry.
         */
        public final static class URL {
            public final static String EXERCISE_LIST = "activity/init";
            public final static String CONFIG_INIT = "config/init";

            //account
            public final static String ACCOUNT_GUEST_LOGIN = "api/galvafen-server/auto_register";
            public final static String ACCOUNT_LOGIN = "api/galvafen-server/login";
            public final static String SEND_PHONE_CODE = "api/galvafen-server/send";
            public final static String BIND_PHONE = "api/galvafen-server/save";
            public final static String PHONE_LOGIN = "api/galvafen-server/mobile_login";
            public final static String GET_LOGIN_CODE = "api/galvafen-server/send_login_code";
            public final static String ACCOUNT_BIND = "api/galvafen-server/bind";
            public final static String QUERY_USER_INFO = "grade/account/info";
            public static final String ADDICTION = "api/galvafen-server/update_addiction";
            public final static String SEVERS_ENTRY = "server/all";
            public final static String T_OAUTH_TOKEN = "oauth/token";    //鉴权接口
            public final static String AGE_NOTE = "api/sdk-server/esrb";
            public final static String ACCOUNT_VERIFY = "api/galvafen-server/verify_login_status";
            public final static String CHECK_TOKEN = "api/galvafen-server/check_token";
            /**
             * Built once, when SDK.URL is initialized, from the final DomainUniSDK plus
             * pay/getOrderID. Being non-final, it can still be overridden by assignment.
             */
            public static String T_ORDER = DomainUniSDK + "pay/getOrderID";   //创建SDK服务端订单
            public static final String CREATE_PAY_ORDER = "api/galvafen-server/create_order";
            public static final String DATA_INSERT = "demo/role/change";

            public static class ChangePhone {
                public final static String VERIFY_PHONE = "api/galvafen-server/verify_old_mobile_rebind_code";
                public final static String SEND_SMS_TO_BIND_PHONE = "api/galvafen-server/send_old_mobile_rebind_code";
            }

            public static class PasswordFind {
                public final static String SEND_SMS_BY_ACCOUNT = "api/galvafen-server/send_password_reset_code";
                public final static String VALID_BIND_PHONE = "api/galvafen-server/verify_reset_code";
                public final static String QUERY_ACCOUNT_STATUS = "api/galvafen-server/get_bind_mobile";
                public final static String RESET_PASSWORD = "api/galvafen-server/mobile_password_reset";
            }

            public static class AccountCenter {
                /**
                 * 查询vip信息url
                 */
                public static final String VIP_CUSTOMER_QUERY = "api/sdk-web/sdk/customer/vip/query";

                /**
                 * 完善vip信息
                 */
                public static final String VIP_CUSTOMER_PERFECT = "api/sdk-web/sdk/customer/vip/add";
                /**
                 * 获取礼包列表
                 */
                public static final String GIFT_LIST = "api/sdk-web/sdk/gift/list";

                /**
                 * 领取礼包
                 */
                public static final String GIFT_RECEIVE = "api/sdk-web/sdk/gift/get";
                /**
                 * 微信绑定
                 */
                public static final String BIND_WX = "award_account/bind_wechat/qrcode";
                /**
                 * 提现
                 */
                public static final String WITHDRAW = "award_account/withdraw";
                /**
                 * 加入活动
                 */
                public static final String EXERCISE_JOIN = "award_activity/join";
            }

            public static class Register {
                /**
                 * 手机号注册
                 */
                public static final String REGISTER_BY_PHONE = "api/galvafen-server/mobile_register";
                /**
                 * 传统方式注册
                 */
                public static final String REGISTER_BY_USERNAME = "api/galvafen-server/register";
            }

            public static class Universal {
                /**
                 * 获取验证码
                 */
                public static final String GET_CAPTCHA = "api/galvafen-server/send_register_code";
                /**
                 * 是否开启防沉迷
                 */
                public static final String ANTI_ADDICTION = "api/galvafen-server/is_open_fcm";
            }
        }

    }

    /**
     * Mixes absolute reporting URLs with relative tool paths. RAS_PUBLIC_KEY holds a different key
     * string from SecretKey.RSA_PUBLIC_KEY, so they are not interchangeable.
     */
    public final static class DATA {
        /**
         * Sixteen ASCII characters, which is 16 bytes in any single-byte encoding, the length an
         * AES initialization vector must have.
         */
        public static final String AES_IV = "cfbsdfgsdfxccvd1";
        public static final String RAS_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA5Z5t/8sZI6c8zLnKHrBwGj30Ifb+Z124l2z1/ZheUn6XCFVz5cwVpv8TH8Ls91w8tXohFuSYbaaCp2SGoiNEyFKDuJhJ8KSBMNKri7Oo+a2xQggJi3JxYjbB/lbDNgAUgsDbQl9LHrXasdt1HViXRNVrS6imDYAud1DsuL5uxelbHtahLQNG73Z70RvTjzJZsc8JjetTmtc2SnnIvBPHdr6sOghq8WO0DrjDLrNRTxjo2powZCEvMbLYPArgx+RsLe2hT1X70p5JB81d6bJ0DxTzIBJjjv3sHCcfQjGESQKNOdGaMCVTxcz1NlwUJw0fTWJW4jjqF+wM8AmQdGOZRwIDAQAB";

        public final static class URL {
            /**
             * Written out in full rather than built from DomainAnalytics, so changing that base
             * does not change this URL. The two report URLs below are non-final and can be
             * replaced at runtime.
             */
            public static final String GAME_LOG = "https://analytics.vendor-one.example/mg.json";

            /**
             * 实时上报数据
             */
            public static String REPORT_TIMELY = "https://api.vendor-two.example/report/extraData";

            /**
             * 慷慨上报数据
             */
            public static String REPORT_GENEROUS = "https://analytics.vendor-one.example/mo.json";
            /**
             * 查询服务器时间
             */
            public static final String GET_SEVER_TIME = "tools/timestamp";
            /**
             * 查询公网ip
             */
            public static final String GET_IP = "tools/clientip";
            /**
             * webSocket 连接地址
             */
            public static String WEB_SOCKET = DomainSocketWSS + "wss/notify";

            /**
             * Built from the https socket host, unlike WEB_SOCKET, which uses the wss host. Each
             * takes whatever value its base field holds when DATA.URL is initialized.
             */
            public static String ADDITION = DomainSocket + "wss/online/additional";
        }

    }

    /**
     * SP_KEY values are colon-separated namespaced strings, while J_KEY values are bare lowercase
     * names. Changing any of them stops data written under the old string from being read back.
     */
    public static final class INSTALL {
        // apk文件的元信息
        public static final String SP_KEY_APK_META_INFO = "galvafen:apk:meta:info";
        // apk文件的版本信息
        public static final String J_KEY_VER_NAME = "ver_name";
        public static final String J_KEY_PID = "pid";
        public static final String J_KEY_VER_CODE = "ver_code";

        // 安装包服务器状态
        public static final String SP_KEY_APK_SERVER_STATUS = "galvafen:apk:server:status";
    }

}
