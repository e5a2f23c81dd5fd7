/*
 * Reports a single type-1010 record to the generous endpoint, with its stored JSON merged with the
 * common parameters. On channel 25 with Android API 28 or later and no OAID yet, the send is held
 * back for the first five checks so the OAID has time to arrive.
 */
package com.galvafen.gamedata.report.generous;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.galvafen.gamedata.report.ReportTask;
import com.galvafen.gamedata.database.table.CollectData;
import com.galvafen.gamedata.utils.GameDataConfig;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.database.holder.SQLiteDatabaseHolder;
import com.galvafen.sdk.common.utils.DeviceUtils2;

import java.util.ArrayList;
import java.util.Map;

public class GenerousReport extends ReportTask<CollectData, Map> {

    int retryCount = 0;

    private CollectData reportData;

    private boolean canReport() {
        // retryCount is raised before this runs, so under these conditions checks 1 to 5 are
        // blocked and the sixth goes through even without an OAID.
        return !(DeviceUtils2.MASTER_ID() == 25 &&  // 渠道 25
                Build.VERSION.SDK_INT >= 28 && // ANDROID 版本
                (GameDataConfig.getInstance().isOaidEmpty()) && retryCount <= 5); // 并且 OAID没有拿到 并且 重试不超过5次
    }

    @Override
    protected CollectData getRecord() {
        return this.reportData;
    }

    @Override
    protected void removeRecord(CollectData record) {
        this.reportData = null;
        SQLiteDatabaseHolder.getInstance().deleteByPrimaryId(record.getId(),CollectData.class);
    }

    @Override
    protected void fillParams(Map params) {
        params.putAll(getCommonParams());
    }

    @Override
    protected boolean checkRecords(ArrayList<CollectData> records) {

        // The first 1010 entry wins. If none is found, reportData keeps a record held from
        // earlier, so that record is offered again on later checks.
        for (CollectData entity : records){
            if (entity.getDataType() == 1010){
                reportData = entity;
                break;
            }
        }
        retryCount++;
        return reportData != null && canReport();
    }

    @Override
    protected Map buildParams(CollectData entity) {
        Map map = JSON.parseObject(entity.getDataMap(), Map.class);
        fillParams(map);
        return map;
    }

    @Override
    protected String getUrl() {
        return Constant.DATA.URL.REPORT_GENEROUS;
    }
}
