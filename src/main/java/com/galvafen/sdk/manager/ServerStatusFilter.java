package com.galvafen.sdk.manager;

import com.alibaba.fastjson.JSONObject;

class ServerStatusFilter extends ServerListManager.JsonFilter {
    final ServerListManager owner;

    ServerStatusFilter(ServerListManager owner) {
        // Qualified super call needed because JsonFilter is an inner class of ServerListManager.
        owner.super();
        this.owner = owner;
    }

    /**
     * Entries without serverid are kept too; only a server entry with status 0 is dropped.
     */
    @Override
    public boolean shouldRemove(JSONObject json) {
        // A server entry whose status is 0 is removed; an entry without status is kept.
        return json.containsKey("serverid")
                && json.containsKey("status")
                && json.getIntValue("status") == 0;
    }
}
