/*
 * Marks a server entry for removal when it has serverid, servername and type keys and type reads
 * as 0; JsonFilter then drops it from its array.
 */
package com.galvafen.sdk.manager;

import com.alibaba.fastjson.JSONObject;

class ServerEntryFilter extends ServerListManager.JsonFilter {
    final ServerListManager owner;

    ServerEntryFilter(ServerListManager owner) {
        // JsonFilter is an inner class of ServerListManager, so its constructor needs this
        // explicit enclosing instance.
        owner.super();
        this.owner = owner;
    }

    @Override
    public boolean shouldRemove(JSONObject json) {
        return json.containsKey("serverid")
                && json.containsKey("servername")
                && json.containsKey("type")
                && json.getIntValue("type") == 0;
    }
}
