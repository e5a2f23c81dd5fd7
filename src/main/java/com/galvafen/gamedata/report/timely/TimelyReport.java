/*
 * Sends every row whose type is not 1010, 6000 or 6010 in one POST to the timely URL. The body
 * holds a "common" object from getCommonParams and a "records" array with one {data_type, data}
 * item per row. Rows are deleted only after the server answers with a non-empty body.
 */
package com.galvafen.gamedata.report.timely;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.gamedata.database.table.CollectData;
import com.galvafen.gamedata.report.ReportTask;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.database.holder.SQLiteDatabaseHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 实时上报：安装（1010）、socket 日志（6000）与 ws 消息（6010）以外的全部数据，一批发送。
 */
public class TimelyReport extends ReportTask<ArrayList<CollectData>, Map> {

    private final ArrayList<CollectData> records = new ArrayList<>();

    @Override
    protected ArrayList<CollectData> getRecord() {
        return records;
    }

    @Override
    protected void removeRecord(ArrayList<CollectData> records) {
        for (CollectData entity : records) {
            SQLiteDatabaseHolder.getInstance().deleteByPrimaryId(entity.getId(), CollectData.class);
        }
        records.clear();
    }

    @Override
    protected void fillParams(Map params) {
        params.put("common", getCommonParams());
    }

    @Override
    protected boolean checkRecords(ArrayList<CollectData> dataList) {
        // Picked afresh each round from what the database holds.
        records.clear();
        for (CollectData entity : dataList) {
            int type = entity.getDataType();
            if (type != 1010 && type != 6000 && type != 6010) {
                records.add(entity);
            }
        }
        return !records.isEmpty();
    }

    @Override
    protected Map buildParams(ArrayList<CollectData> entities) {
        // The common fields go in first; the records array is then added beside them.
        Map params = new HashMap();
        fillParams(params);
        JSONArray list = new JSONArray();
        for (CollectData entity : entities) {
            JSONObject item = new JSONObject();
            item.put("data_type", entity.getDataType());
            // The stored payload is parsed back into JSON so it is sent nested rather than as a
            // string. A payload that does not parse throws; report() catches that, and every
            // selected row stays for the next round.
            item.put("data", JSON.parse(entity.getDataMap()));
            list.add(item);
        }
        params.put("records", list);
        return params;
    }

    @Override
    protected String getUrl() {
        return Constant.DATA.URL.REPORT_TIMELY;
    }
}
