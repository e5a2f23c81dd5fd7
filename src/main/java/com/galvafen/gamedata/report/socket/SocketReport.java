/*
 * Sends rows of type 6010 over the data WebSocket. checkRecords picks them in the id order
 * queryAll returns, buildParams uses each row's stored payload string as one message, and
 * sendReport passes the messages to SocketManager. The rows are deleted only after every message
 * was queued.
 */
package com.galvafen.gamedata.report.socket;

import com.galvafen.gamedata.database.table.CollectData;
import com.galvafen.gamedata.report.ReportTask;
import com.galvafen.gamedata.socket.SocketManager;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.database.holder.SQLiteDatabaseHolder;

import java.util.ArrayList;

/**
 * ws 消息（6010）经 WebSocket 发出
 */
public class SocketReport extends ReportTask<ArrayList<CollectData>, ArrayList<String>> {

    private final ArrayList<CollectData> records = new ArrayList<>();

    @Override
    protected ArrayList<CollectData> getRecord() {
        return records;
    }

    @Override
    protected void removeRecord(ArrayList<CollectData> records) {
        // The list passed in is the field that getRecord returned, so clearing it after the
        // deletes also empties this report's selection.
        for (CollectData entity : records) {
            SQLiteDatabaseHolder.getInstance().deleteByPrimaryId(entity.getId(), CollectData.class);
        }
        records.clear();
    }

    @Override
    protected void fillParams(ArrayList<String> params) {
        // Each message already carries the common fields (MessageBuilder).
    }

    @Override
    protected boolean checkRecords(ArrayList<CollectData> dataList) {
        records.clear();
        for (CollectData entity : dataList) {
            if (entity.getDataType() == 6010) {
                records.add(entity);
            }
        }
        return !records.isEmpty();
    }

    @Override
    protected ArrayList<String> buildParams(ArrayList<CollectData> entities) {
        ArrayList<String> messages = new ArrayList<>();
        for (CollectData entity : entities) {
            messages.add(entity.getDataMap());
        }
        fillParams(messages);
        return messages;
    }

    @Override
    protected String getUrl() {
        return Constant.DATA.URL.WEB_SOCKET;
    }

    /**
     * Success when every message was queued on the socket.
     */
    @Override
    public boolean sendReport(ArrayList<String> messages) {
        for (String message : messages) {
            // Stops at the first message the socket refuses. All selected rows stay, so messages
            // queued before it in this round are sent again with the rest next round.
            if (!SocketManager.getInstance().send(message)) {
                return false;
            }
        }
        return true;
    }
}
