/*
 * Builds WebSocket message strings. Each gets a fresh log_id, the session id, the current time
 * from GalvaFenGameData and identifying values from GameDataConfig, and then the caller's fields.
 */
package com.galvafen.gamedata.socket;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.gamedata.GalvaFenGameData;
import com.galvafen.gamedata.utils.GameDataConfig;
import com.galvafen.sdk.common.utils.GeneralUtils;

/**
 * WebSocket 消息：业务字段加公共字段
 */
public class MessageBuilder {

    private static MessageBuilder instance;

    public static synchronized MessageBuilder getInstance() {
        if (instance == null) {
            instance = new MessageBuilder();
        }
        return instance;
    }

    public String build(int opType) {
        JSONObject obj = new JSONObject();
        // A message built this way carries only op_type beyond the common fields.
        obj.put("op_type", opType);
        return build(obj);
    }

    /**
     * The object's own fields are kept; the common fields fill in the rest.
     */
    public String build(JSONObject obj) {
        GameDataConfig config = GameDataConfig.getInstance();
        JSONObject message = new JSONObject();
        message.put("log_id", GeneralUtils.getUUID());
        message.put("session_id", GeneralUtils.getSessionId());
        message.put("timestamp", GalvaFenGameData.getInstance().now());
        message.put("app_id", config.getString(GameDataConfig.gameAppIdKey, ""));
        message.put("package_id", config.getString(GameDataConfig.packageIdKey, ""));
        message.put("channel_id", config.getString(GameDataConfig.channelMasterIdKey, ""));
        message.put("game_channel_id", config.getString(GameDataConfig.channelIdKey, ""));
        message.put("device_id", config.getString(GameDataConfig.devicesIdKey, ""));
        // Copied last, so a caller key of the same name wins: an obj with "app_id" replaces the
        // configured value. Config values that are absent are sent as "".
        message.putAll(obj);
        return message.toJSONString();
    }
}
