/*
 * Fetches the server time and stores the server-minus-local difference under timeOffsetKey in
 * GameDataConfig. A missing body or timestamp, or any exception, is only logged and leaves the
 * stored offset as it was.
 */
package com.galvafen.gamedata;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.gamedata.http.DataServerApi;
import com.galvafen.gamedata.utils.GameDataConfig;
import com.galvafen.sdk.common.http.HttpManager;
import com.galvafen.sdk.common.task.Task;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.LogUtils;

/**
 * 同步服务器时间：保存服务器时间与本机时间之差（秒）
 */
public class SyncTimeWork extends Task {

    private final GalvaFenGameData gameData;

    public SyncTimeWork(GalvaFenGameData gameData, String name) {
        super(name);
        this.gameData = gameData;
    }

    @Override
    public void run() {
        try {
            JSONObject body = HttpManager.create(DataServerApi.class).getServerTime().execute().body();
            Long timestamp = body == null ? null : body.getLong("timestamp");
            if (timestamp == null) {
                LogUtils.e("SyncTimeWork: no timestamp, " + body);
                return;
            }
            // Unboxing is safe after the null check. For example, a server timestamp of 1000 and
            // DeviceUtils2.now() of 990 give an offset of 10, and a local clock ahead of the
            // server gives a negative offset.
            long offset = timestamp - DeviceUtils2.now();
            GameDataConfig.getInstance().put(GameDataConfig.timeOffsetKey, offset);
            LogUtils.d("SyncTimeWork: offset " + offset + ", now " + gameData.now());
        } catch (Exception e) {
            LogUtils.e("SyncTimeWork failed", e);
        }
    }
}
