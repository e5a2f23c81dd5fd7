/*
 * Batches collected records of data type 6000 and posts them, with a block of device identifiers,
 * to the addition endpoint. checkRecords receives each scan of stored rows and adds the matching
 * ones to a set kept between calls. It allows a send only on every tenth call, and only while that
 * set holds anything. buildParams turns each record's stored JSON into an object under
 * additional_records. sendReport posts the map as JSON and succeeds on any non-empty reply, and
 * removeRecord deletes the sent rows from SQLite and empties the set.
 */
package com.galvafen.gamedata.report.addition;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.gamedata.GalvaFenGameData;
import com.galvafen.gamedata.report.ReportTask;
import com.galvafen.gamedata.database.table.CollectData;
import com.galvafen.gamedata.http.DataServerApi;
import com.galvafen.gamedata.utils.GameDataConfig;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.database.holder.SQLiteDatabaseHolder;
import com.galvafen.sdk.common.http.HttpManager;
import com.galvafen.sdk.common.utils.GeneralUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import lombok.SneakyThrows;

public class AdditionReport extends ReportTask<HashSet<CollectData>,Map> {

    /**
     * Pending records kept across calls; as a HashSet it adds no record equal, under CollectData's
     * equals and hashCode, to one already held.
     */
    private HashSet<CollectData> records = new HashSet<>();

    /**
     * Counts checkRecords calls; the modulo test in checkRecords turns it into a one-in-ten send
     * gate.
     */
    private volatile int callCount = 0;

    @Override
    protected HashSet<CollectData> getRecord() {
        return records;
    }

    @Override
    protected void removeRecord(HashSet<CollectData> records) {
        // Deletes each sent row by primary id so later scans no longer return it. clear then
        // empties the set passed in, which is the field itself when getRecord's result is what
        // comes back.
        for (CollectData entity : records){
            SQLiteDatabaseHolder.getInstance().deleteByPrimaryId(entity.getId(),CollectData.class);
        }
        records.clear();
    }

    @Override
    protected void fillParams(Map params) {

        // Every identifier is read with an empty-string default, so a key missing from
        // GameDataConfig is still sent, with the value "".
        Map<String, String> map = new HashMap<>();
        GameDataConfig dataConfig = GameDataConfig.getInstance();

        map.put("session_id", GeneralUtils.getSessionId());
        map.put("app_id", dataConfig.getString(GameDataConfig.gameAppIdKey, ""));
        map.put("package_id", dataConfig.getString(GameDataConfig.packageIdKey, ""));
        map.put("channel_id", dataConfig.getString(GameDataConfig.channelMasterIdKey, ""));
        map.put("game_channel_id", dataConfig.getString(GameDataConfig.channelIdKey, ""));
        map.put("mac_original", dataConfig.getString(GameDataConfig.macKey, ""));
        map.put("iemi_original", dataConfig.getString(GameDataConfig.imeiKey, ""));
        map.put("openudid_original", dataConfig.getString(GameDataConfig.devicesIdKey, ""));
        map.put("android_original", dataConfig.getString(GameDataConfig.androidIdKey, ""));

        params.put("device_biz_data", map);
    }

    @Override
    protected boolean checkRecords(ArrayList<CollectData> dataList) {

        ++callCount;

        for (CollectData entity : dataList){
            if (entity.getDataType() == 6000){
                records.add(entity);
            }
        }

        // Rows build up on every call, but the result is true only when the count is a multiple of
        // ten. Calls 1 to 9 return false, call 10 returns true if any 6000 record is held, and
        // call 11 is false again.
        return records.size() > 0 && callCount % 10 == 0;
    }

    @Override
    protected Map buildParams(HashSet<CollectData> entities) {

        Map params = new HashMap();
        fillParams(params);

        ArrayList<Object> recordsList = new ArrayList<>();

        for (CollectData entity : entities){
            JSONObject jsonObject = JSON.parseObject(entity.getDataMap());

            // Records with op_type 10000 get their timestamp replaced by GalvaFenGameData's
            // current time at build time; other records keep whatever timestamp their JSON had.
            if (jsonObject.containsKey("op_type") && jsonObject.getIntValue("op_type") == 10000){
                jsonObject.put("timestamp",GalvaFenGameData.getInstance().now());
            }

            recordsList.add(jsonObject);
        }
        params.put("additional_records", recordsList);
        return params;
    }

    @Override
    protected String getUrl() {
        return Constant.DATA.URL.ADDITION;
    }

    @SneakyThrows
    @Override
    public boolean sendReport(Map params) {

        LogUtils.i("reportHandler:" + this.getClass().getName());
        LogUtils.i("url: " + getUrl());
        LogUtils.i("params:" + JSON.toJSONString(params));

        Map<String, Object> header = new HashMap<>(1);
        {
            header.put("content-type", "application/json; charset=utf-8");
        }

        // A checked exception from this call leaves the method through @SneakyThrows without being
        // declared.
        String httpResponse = HttpManager.create(DataServerApi.class)
                .socketLog(getUrl(), header, params).execute().body();
        // Only an empty reply counts as failure; any non-empty text returns true without its
        // content being read.
        if (StringUtils.isEmpty(httpResponse)) {
            LogUtils.d("SupplyJob : httpResponse is empty ,return ");
            return false;
        }

        return true;
    }
}
