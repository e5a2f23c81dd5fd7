/*
 * Delivers the server list to CoreInnerSDK.onResult, either from a five-minute cache or from the
 * network. getServerList answers from cachedServers while its local_update_time stamp is fresh.
 * Otherwise it sends a request whose ServerListCallback passes the body to onServerListReceived.
 * That method prunes the JSON in place with JsonFilter subclasses, reports it, then stamps it and
 * stores it both in memory and in MMKV. The constructor reads the MMKV copy back, so the cache
 * survives restarts.
 */
package com.galvafen.sdk.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mmkv.MMKV;
import com.galvafen.sdk.CoreInnerSDK;
import com.galvafen.sdk.common.GalvaFenCode;
import com.galvafen.sdk.common.http.HttpManager;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;
import com.galvafen.sdk.entity.GalvaFenUserModel;
import com.galvafen.sdk.http.CoreServerAPi;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ServerListManager {

    /**
     * Holds the last accepted list plus its local_update_time stamp, in seconds.
     */
    private JSONObject cachedServers;
    // 5min
    private final long cacheExpireSeconds = 5 * 60;
    private final String cacheKey = "key：server：servers";

    private static ServerListManager instance;

    public static ServerListManager getInstance() {
        if (instance == null) {
            instance = new ServerListManager();
        }
        return instance;
    }

    public ServerListManager() {
        loadCache();
    }


    // 接收服务器列表
    final void onServerListReceived(JSONObject servers) {
        try{
            // 过滤type为0的服务器（只过滤非白名单）
            GalvaFenUserModel user = CoreInnerSDK.getInstance().getUser();
            // 不是白名单才过滤
            if (user == null || !user.isWhiteIP()) {
                JsonFilter entryFilter = new ServerEntryFilter(this);
                entryFilter.filter(servers);
            }
            // 服务器状态过滤
            ServerStatusFilter serverStatusChecker = new ServerStatusFilter(this);
            serverStatusChecker.filter(servers);

            // 返回服务器列表
            CoreInnerSDK.getInstance().onResult(GalvaFenCode.CODE_SERVER_SUCCESS, servers.toString());
            // 缓存服务器列表
            servers.put("local_update_time", currentTimeSeconds());
            cachedServers = servers;
            MMKV.defaultMMKV().putString(cacheKey, servers.toJSONString());

        }catch (Exception e){
            // A null body, or any other exception before the cache assignment, keeps the previous
            // cache and reports CODE_SERVER_FAIL.
            LogUtils.e(e);
            // 返回服务器列表
            CoreInnerSDK.getInstance().onResult(GalvaFenCode.CODE_SERVER_FAIL, "Abnormal filtration of district clothes!");
        }

    }

    private void loadCache() {
        String json = MMKV.defaultMMKV().getString(cacheKey, "");
        if (StringUtils.isEmpty(json)) {
            LogUtils.i("No cached list of servers!");
            return;
        }
        try {
            cachedServers = JSON.parseObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            // A stored value that fails to parse is blanked, so later loads take the empty path
            // instead of failing again.
            MMKV.defaultMMKV().putString(cacheKey, "");
        }
    }

    private void requestServerList() {
        ServerListCallback callback = new ServerListCallback(this);
        HttpManager.create(CoreServerAPi.class)
                .getServiceList(DeviceUtils2.xyAppId(), "" + DeviceUtils2.PACKAGE_ID())
                .enqueue(callback);

    }


    private long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public void getServerList() {
        // 缓存未过期时直接返回缓存，否则重新请求
        JSONObject servers = cachedServers;
        // Example: a list stamped at 1000 s is served from cache on a call at 1299 and refetched
        // at 1300. A missing stamp reads as 0, so the list counts as expired, and an empty object
        // always triggers a request.
        if (servers != null && servers.size() > 0
                && cachedServers.getLongValue("local_update_time") + cacheExpireSeconds > currentTimeSeconds()) {
            // Works on a clone so that removing the stamp for the reply leaves it in
            // cachedServers.
            JSONObject result = (JSONObject) cachedServers.clone();
            result.remove("local_update_time");
            CoreInnerSDK.getInstance().onResult(GalvaFenCode.CODE_SERVER_SUCCESS, result.toString());
            return;
        }
        requestServerList();
    }

    /**
     * Walks objects and arrays depth-first. Only array elements can be deleted: filter returns
     * true for an object that shouldRemove matches, and the enclosing array's loop removes it.
     */
    abstract class JsonFilter {

        /**
         * Once set, every later filter call, including recursive ones, returns false at once, and
         * nothing is ever reset.
         */
        private boolean cancelled = false;

        public void cancel() {
            cancelled = true;
        }

        public abstract boolean shouldRemove(JSONObject json);

        public <T extends JSON> boolean filter(T json) {

            if (cancelled) {
                return false;
            }

            if (json instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) json;
                // A matching object is not searched further, so its children are left as they are.
                boolean remove = shouldRemove(jsonObject);
                if (remove) {
                    return true;
                }
                Set<Map.Entry<String, Object>> entries = jsonObject.entrySet();
                for (Map.Entry<String, Object> entry : entries) {
                    Object value = entry.getValue();
                    if (value instanceof JSON) {
                        // 递归过滤
                        filter((JSON) value);
                    }
                }
            } else if (json instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) json;
                Iterator<Object> iterator = jsonArray.iterator();
                while (iterator.hasNext()) {
                    Object o = iterator.next();
                    if (o instanceof JSON) {
                        // Example: in
                        // {"list":[{"serverid":1,"servername":"a","type":0},{"serverid":2,"servername":"b","type":1}]},
                        // only the first element returns true and is dropped.
                        boolean remove = filter((JSON) o);
                        if (remove) {
                            // Removing through the iterator deletes in place without a
                            // ConcurrentModificationException.
                            iterator.remove();
                        }
                    }
                }
            }
            return false;
        }
    }

    // 服务器排序
    class ServerIdComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareServerId((JSONObject) o1, (JSONObject) o2);
        }

        // 按serverid降序
        public int compareServerId(JSONObject obj1, JSONObject obj2) {
            int serverId1 = obj1.getIntValue("serverid");
            int serverId2 = obj2.getIntValue("serverid");
            // Descending order: for ids 5 and 9 this returns 4, so the entry with id 9 sorts
            // first.
            return serverId2 - serverId1;
        }
    }

}
