/*
 * Asks the data server for the client's public IP and stores it in GameDataConfig under
 * ipAddressKey, where ReportTask.getCommonParams reads it as the "ip" field. The request blocks
 * the task's thread, and any failure is only logged.
 */
package com.galvafen.gamedata;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.gamedata.http.DataServerApi;
import com.galvafen.gamedata.utils.GameDataConfig;
import com.galvafen.sdk.common.http.HttpManager;
import com.galvafen.sdk.common.task.Task;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;

/**
 * 查询客户端公网 IP
 */
public class NetIpWork extends Task {

    private final GalvaFenGameData gameData;

    public NetIpWork(GalvaFenGameData gameData, String name) {
        super(name);
        this.gameData = gameData;
    }

    @Override
    public void run() {
        try {
            JSONObject body = HttpManager.create(DataServerApi.class).getClientIp().execute().body();
            // A null body and a missing or empty "ip" both go to the log-and-return branch below,
            // so an address stored earlier is left untouched.
            String ip = body == null ? null : body.getString("ip");
            if (StringUtils.isEmpty(ip)) {
                LogUtils.e("NetIpWork: no ip, " + body);
                return;
            }
            GameDataConfig.getInstance().put(GameDataConfig.ipAddressKey, ip);
            LogUtils.d("NetIpWork: ip " + ip);
        } catch (Exception e) {
            LogUtils.e("NetIpWork failed", e);
        }
    }
}
