package com.galvafen.sdk.entity;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Remote setting from config/init: the update package on offer, if any.
 */
@Getter
@Setter
@ToString
public class VariableSetting extends BaseEntity {

    private String apkUrl;
    private long apkLength;
    private int apkVerCode;

    /**
     * The setting used until config/init answers: no update.
     */
    public static VariableSetting defaultSetting() {
        VariableSetting setting = new VariableSetting();
        // An empty apkUrl means no update; apkLength and apkVerCode are left at 0.
        setting.setApkUrl("");
        return setting;
    }
}
