package com.galvafen.gamedata.utils;

import com.galvafen.sdk.common.utils.LogUtils;

import java.lang.reflect.Field;

/**
 * 在 DeviceUtils2 填好后重建 GameDataConfig，使其中的设备与应用信息为当前值。
 */
public class ConfigLoader {

    private static ConfigLoader instance;

    public static synchronized ConfigLoader getInstance() {
        if (instance == null) {
            instance = new ConfigLoader();
        }
        return instance;
    }

    public synchronized void load() {
        // GameDataConfig fills itself only on first use; drop an instance built earlier so the
        // values are read again now.
        try {
            // Depends on the private static field named instance. If it is renamed, this logs an
            // error and the old config stays.
            Field field = GameDataConfig.class.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (Exception e) {
            LogUtils.e("GameDataConfig reset failed", e);
        }
        // Builds the new instance now, reading the current DeviceUtils2 values.
        GameDataConfig.getInstance();
    }
}
