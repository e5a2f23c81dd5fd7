package com.galvafen.sdk.common.bean;

/**
 * 安装状态，见 ApkInstallStateUtils.getInstallStatusByKey
 */
public class InstallStatus {
    // 首次安装
    public static final int NEW = 1;
    // 覆盖安装（换了子包）
    public static final int COVER = 2;
    // 升级（同一子包，版本更高）
    public static final int UPGRADE = 3;
    // 其他
    public static final int DEFAULT = 0;
}
