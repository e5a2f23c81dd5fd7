/*
 * Declares what the data tracking SDK offers callers (init with an Activity and ConfigParams,
 * tags, game, batch, update and ad events, uploads by cat and act, lifecycle hooks, error reports,
 * now() and two wsSend overloads) and holds no logic itself.
 */
package com.galvafen.gamedata;

import android.app.Activity;

import com.galvafen.gamedata.model.ADStatus;
import com.galvafen.gamedata.model.BatchEventModel;
import com.galvafen.gamedata.model.ConfigParams;
import com.galvafen.gamedata.model.MonitorType;
import com.galvafen.sdk.common.bean.UserExtraData;

import java.util.Map;

/**
 * 数据埋点SDK 对外接口
 */
public interface GameDataApi {

    void init(Activity activity, ConfigParams configParams);

    void addTag(int iTag);

    void addTag(int iTag, boolean bShowImmediate);

    void addTag(MonitorType eventType, int index, String desc);

    <T extends UserExtraData> void addGameDataEvent(T t);

    @Deprecated
    void addBatchDataEvent(String fieldName, String fieldValue);

    @Deprecated
    <T extends BatchEventModel> void addBatchDataEvent(T t);

    /**
     * value is a raw Map, so its key and value types are not checked when compiling.
     */
    void uploadGameInfo(String cat, String act, Map value);

    void addUpdateEvent(String newVer);

    void addPoster(int adType, ADStatus status, String adId, String showId, String serverId, String userId);

    void onResume();

    void onPause();

    void onStart();

    void onStop();

    void onDestroy();

    void addError(String content);

    long now();

    void wsSend(int msg);

    void wsSend(String obj);
}
