/*
 * Serves as the process-wide entry point of the data-tracking SDK: callers get the single instance
 * and hand it monitor tags, game role data, ad actions, lifecycle changes and error reports. Most
 * methods follow one path: build a map of fields, serialize it to JSON with fastjson, wrap it in a
 * CollectData with a numeric data type, and pass it to CollectDataStore.saveData. onStart and
 * onStop also send a socket message directly, and onDestroy closes the socket. init keeps a weak
 * reference to the host activity and the ConfigParams, initialises the loader, store and game
 * initializer, then schedules asynchronous start-up tasks; getContext ends the process when that
 * activity is gone.
 */
package com.galvafen.gamedata;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mmkv.MMKV;
import com.galvafen.gamedata.database.CollectDataStore;
import com.galvafen.gamedata.database.table.CollectData;
import com.galvafen.gamedata.model.ADStatus;
import com.galvafen.gamedata.model.BatchEventModel;
import com.galvafen.gamedata.model.ConfigParams;
import com.galvafen.gamedata.model.MonitorType;
import com.galvafen.gamedata.socket.MessageBuilder;
import com.galvafen.gamedata.socket.SocketManager;
import com.galvafen.gamedata.startup.GameInitializer;
import com.galvafen.gamedata.utils.CatActValidator;
import com.galvafen.gamedata.utils.ConfigLoader;
import com.galvafen.gamedata.utils.EventDescUtils;
import com.galvafen.gamedata.utils.GameDataConfig;
import com.galvafen.sdk.common.bean.UserExtraData;
import com.galvafen.sdk.common.encryption.Base64;
import com.galvafen.sdk.common.task.AlphaManager;
import com.galvafen.sdk.common.task.Project;
import com.galvafen.sdk.common.task.Task;
import com.galvafen.sdk.common.utils.DataFormatUtils;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.GeneralUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.MapUtils;
import com.galvafen.sdk.common.utils.StringUtils;
import com.galvafen.sdk.common.utils.GalvaFenNativeUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 应用层为数据埋点SDK 入口，统一通过该API进行数据收集、以及上传
 */
public class GalvaFenGameData implements GameDataApi {


    //实例对象
    private static volatile GalvaFenGameData mGalvaFenGameData;

    //  业务方提供 Activity 对象
    private WeakReference<Activity> wrActivity;

    /**
     * Set by init and null until then.
     */
    private ConfigParams configParams;

    public ConfigParams getConfigParams() {
        return configParams;
    }

    /**
     * Double-checked lazy singleton. The field is volatile so no thread sees a half-built instance.
     */
    public static GalvaFenGameData getInstance() {
        if (null == mGalvaFenGameData) {
            synchronized (GalvaFenGameData.class) {
                if (null == mGalvaFenGameData) {
                    mGalvaFenGameData = new GalvaFenGameData();
                }
            }
        }
        return mGalvaFenGameData;
    }

    /**
     * Instead of returning null, this ends the process with System.exit when init never ran or the
     * weak reference was cleared, after logging the current stack.
     */
    public Activity getContext() {
        if (null == wrActivity || null == wrActivity.get()) {
            LogUtils.e("The main actvity was destroyed!");
            LogUtils.e("xy log out :" + Log.getStackTraceString(new Throwable()));
            System.exit(0);
        }
        return wrActivity.get();
    }

    /**
     * 数据SDK 初始化入口，由本SDK进行仓库初始
     *
     * @param activity
     */
    @Override
    public synchronized void init(Activity activity, ConfigParams configParams) {

        // A repeated init with the same live activity is ignored; a different activity, or one
        // whose reference was cleared, runs the full setup again and adds another task project.
        if (null != wrActivity && null != wrActivity.get() && wrActivity.get() == activity) {
            return;
        }
        LogUtils.i("GalvaFenGameData init start!");

        addTag(1101);
        this.wrActivity = new WeakReference<>(activity);
        this.configParams = configParams;

        ConfigLoader.getInstance().load();

        CollectDataStore.getInstance().init(activity);

        GameInitializer.getInstance().init(activity);

        // The time sync, GPU and IP tasks form one inner project; InitResultTask is added with
        // after(project), ordering it behind those three.
        Project project = new Project.Builder()
                .add(SyncTimeTask())
                .add(AchieveGpuTask())
                .add(NetIpTask())
                .create();
        // getContext() is used here, so a destroyed activity ends the process at this point too.
        AlphaManager.getInstance(getContext())
                .addProject(new Project.Builder()
                        .add(project)
                        .add(InitResultTask())
                        .after(project)
                        .create());
        AlphaManager.getInstance(getContext()).start();
    }

    @Override
    public void addTag(int iTag) {
        addTag(iTag, false);
    }

    /**
     * Integer tags map to the code iTag times 10000 with data_src 1, so 9003 becomes event_code
     * 90030000; tags above 214748 overflow int. Tag 1000 also stores a socket log entry with
     * op_type 10000.
     */
    @Override
    public void addTag(int iTag, boolean bShowImmediate) {
        //  组装数据，保存数据
        addTag(iTag * 10000, EventDescUtils.getEventDesc(iTag), bShowImmediate, 1);
        if (iTag == 1000) {
            JSONObject jsonLog = new JSONObject();
            jsonLog.put("log_id", GeneralUtils.getUUID());
            jsonLog.put("op_type", 10000);
            jsonLog.put("session_id", GeneralUtils.getSessionId());
            jsonLog.put("timestamp", DeviceUtils2.now());
            socketLog(jsonLog);
        }
    }

    /**
     * Monitor codes pack the type code and an index into one int as type code times 10000 plus
     * index, so the index must stay at most 9999 or it would spill into the type part; type code 3
     * with index 12 gives 30012. These events carry data_src 2.
     */
    @Override
    public void addTag(MonitorType eventType, int index, String desc) {
        int maxIndex = 9999;
        if (index > maxIndex) {
            throw new IndexOutOfBoundsException("The code can not gt " + maxIndex);
        }
        int code = eventType.getCode() * 10000 + index;
        // Trade and out start/success events get event_show 2; all other monitor types get 1.
        boolean showImmediate = !(
                eventType == MonitorType.MonitorTypeTradeStart ||
                        eventType == MonitorType.MonitorTypeTradeSuccess ||
                        eventType == MonitorType.MonitorTypeOutStart ||
                        eventType == MonitorType.MonitorTypeOutSuccess
        );
        addTag(code, desc, showImmediate, 2);
    }

    /**
     * Shared builder for both tag forms: every monitor record is stored with data type 5000, the
     * same type the batch events below use.
     */
    private void addTag(int code, String desc, boolean showImmediate, int src) {
        Map<String, Object> params = new HashMap<>();
        params.put("event_code", code);
        // fastjson drops null map values by default, so a null description is stored as the text
        // NULL to keep the field present.
        params.put("event_des", desc == null ? "NULL" : desc);
        params.put("event_show", showImmediate ? 1 : 2);
        params.put("data_src", src);
        // A random UUID with its hyphens removed gives a 32-character lowercase hex log id.
        params.put("log_id", UUID.randomUUID().toString().replace("-", "").toLowerCase());
        // ts comes from DeviceUtils2.now() and event_time from the raw system clock in
        // milliseconds; neither adds the offset that now() in this class applies.
        params.put("ts", DeviceUtils2.now());
        params.put("event_time", System.currentTimeMillis());
        params.put("session_id", GeneralUtils.getSessionId());
        params.put("cat", "App");
        params.put("act", "Monitor");
        params.put("event_version", "v1.0");
        // The event type is derived from the combined code, not from the tag or type alone.
        params.put("event_type", MonitorType.getEventType(code));
        CollectData collectData = new CollectData();
        collectData.setDataMap(JSON.toJSONString(params));
        collectData.setDataType(5000);
        CollectDataStore.getInstance().saveData(collectData);
    }

    /**
     * 通过定制数据对象，自定义数据类型以及数据参数
     *
     * @param t
     */
    @Override
    public <T extends UserExtraData> void addGameDataEvent(T t) {

        LogUtils.d("数据上报：\n" + t);

        // Role fields are copied as the getters return them; only type, rctime and rltime pass
        // through DataFormatUtils.obj2Basis with an empty-string fallback.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", DataFormatUtils.obj2Basis(t.getDataType(), ""));
        params.put("sid", t.getServerID());
        params.put("sname", t.getServerName());
        params.put("rid", t.getRoleID());
        params.put("rname", t.getRoleName());
        params.put("rlevel", t.getRoleLevel());
        params.put("money", t.getMoneyNum());
        params.put("rctime", DataFormatUtils.obj2Basis(t.getRoleCTime(), ""));
        params.put("rltime", DataFormatUtils.obj2Basis(t.getRoleLevelIMTime(), ""));
        params.put("pfid", t.getProfessionID());
        params.put("pfname", t.getProfession());
        params.put("gender", t.getGender());
        params.put("power", t.getPower());
        params.put("vip", t.getVip());
        params.put("partyid", t.getPartyID());
        params.put("partyname", t.getPartyName());
        params.put("partyrid", t.getPartyRoleID());
        params.put("partyrname", t.getPartyRoleName());
        params.put("openid", t.getOpenId());
        // The certificate is added only for a non-empty open id: its bytes in the default charset,
        // UTF-8 on Android, are encrypted by the native AES helper and then Base64-encoded.
        if (!StringUtils.isEmpty(t.getOpenId())) {
            String certificate = Base64.encode(GalvaFenNativeUtils.encodeByAES(t.getOpenId().getBytes()));
            params.put("certificate", certificate);
        }

        CollectData collectData = new CollectData();
        collectData.setDataMap(JSON.toJSONString(params));
        collectData.setDataType(1000);
        // Records whose data type is 3 are stored as 1001, all others as 1000.
        if (t.getDataType() == 3) {
            collectData.setDataType(1001);
        }
        CollectDataStore.getInstance().saveData(collectData);
    }

    @Deprecated
    @Override
    public void addBatchDataEvent(String fieldName, String fieldValue) {
        BatchEventModel batchEventModel = new BatchEventModel(fieldName, fieldValue);
        Map map = MapUtils.obj2map(batchEventModel);
        CollectData collectData = new CollectData();
        collectData.setDataMap(JSON.toJSONString(map));
        collectData.setDataType(5000);
        CollectDataStore.getInstance().saveData(collectData);
    }

    @Deprecated
    @Override
    public <T extends BatchEventModel> void addBatchDataEvent(T t) {
        Map map = MapUtils.obj2map(t);
        CollectData collectData = new CollectData();
        collectData.setDataMap(JSON.toJSONString(map));
        collectData.setDataType(5000);
        CollectDataStore.getInstance().saveData(collectData);
    }

    @Override
    public void uploadGameInfo(String cat, String act, Map value) {
        //  判定数据合法性
        if (!CatActValidator.isValid(cat, act)) {
            LogUtils.e("cat or act is error! \n"
                    + "cat:" + cat + "\n"
                    + "act:" + act + "\n"
                    + "value:" + value);
            return;
        }
        // The routing keys go in first and value is merged on top, so keys in value named ic, cat
        // or act override them; value must not be null because HashMap.putAll throws on null.
        Map param = new HashMap();
        param.put("ic", "TrackEvent");
        param.put("cat", cat);
        param.put("act", act);
        param.putAll(value);
        CollectData collectData = new CollectData();
        collectData.setDataMap(JSON.toJSONString(param));
        collectData.setDataType(1020);
        CollectDataStore.getInstance().saveData(collectData);
    }

    @Override
    public void addUpdateEvent(String newVer) {
        Map<String, String> map = new HashMap<>();
        map.put("cat", "App");
        map.put("act", "Update");
        map.put("ic", "TrackEvent");
        map.put("des", "Update");
        map.put("nvn", newVer);
        CollectData collectData = new CollectData();
        collectData.setDataMap(JSON.toJSONString(map));
        collectData.setDataType(1014);
        CollectDataStore.getInstance().saveData(collectData);
    }

    /**
     * Mirrors addUpdateEvent but records the old version under on, with type 1013.
     */
    public void addUpgradeEvent(String oldVer) {
        Map<String, String> map = new HashMap<>();
        map.put("cat", "App");
        map.put("act", "Upgrade");
        map.put("ic", "TrackEvent");
        map.put("des", "Upgrade");
        map.put("on", oldVer);
        CollectData collectData = new CollectData();
        collectData.setDataMap(JSON.toJSONString(map));
        collectData.setDataType(1013);
        CollectDataStore.getInstance().saveData(collectData);
    }

    /**
     * Carries no version field and is stored with type 1011.
     */
    public void addReinstallEvent() {
        Map<String, String> map = new HashMap<>();
        map.put("cat", "App");
        map.put("act", "ReInstall");
        map.put("ic", "TrackEvent");
        map.put("des", "ReInstall");
        CollectData collectData = new CollectData();
        collectData.setDataMap(JSON.toJSONString(map));
        collectData.setDataType(1011);
        CollectDataStore.getInstance().saveData(collectData);
    }

    /**
     * 广告上报
     *
     * @param adType   广告类型
     * @param status   广告状态
     * @param adId     广告ID
     * @param showId   展示id
     * @param serverId 投放区服
     * @param userId   角色ID
     */
    @Override
    public void addPoster(int adType, ADStatus status, String adId, String showId, String serverId, String userId) {
        Map<String, Object> params = new HashMap<>();
        switch (status) {
            case Expose:
                params.put("action_type", "1");
                break;
            case SHOW:
                params.put("action_type", "2");
                break;
            case CLICK:
                params.put("action_type", "3");
                break;
            case CLOSE:
                params.put("action_type", "4");
                break;
            default:
                //  视作展示
                params.put("action_type", "2");
        }
        params.put("ad_type", adType);
        params.put("cat", "GuangGao");
        params.put("act", "Data");
        params.put("ic", "TrackEvent");
        params.put("des", "guangao");
        params.put("ad_id", adId);
        params.put("user_id", userId);
        params.put("show_id", showId);
        params.put("server_sid", serverId);
        CollectData collectData = new CollectData();
        collectData.setDataMap(JSON.toJSONString(params));
        //  存储数据
        collectData.setDataType(1030);
        CollectDataStore.getInstance().saveData(collectData);
    }

    /**
     * Each lifecycle hook records one tag: onCreate 9001, onStart 9002, onResume 9003, onPause
     * 9004, onStop 9005, onDestroy 9006.
     */
    @Override
    public void onResume() {
        addTag(9003);
    }

    @Override
    public void onPause() {
        addTag(9004);
    }

    @Override
    public void onStart() {
        addTag(9002);
        // Unlike the queued records, this socket message is sent at once through SocketManager;
        // onStop does the same with message 20000.
        String json = MessageBuilder.getInstance().build(30000);
        SocketManager.getInstance().send(json);
    }

    @Override
    public void onStop() {
        addTag(9005);
        String json = MessageBuilder.getInstance().build(20000);
        SocketManager.getInstance().send(json);
    }

    /**
     * 初次安装事件
     */
    final void addInstallEvent() {
        // The MMKV flag makes the install event one-shot for the app's data; it is set only after
        // saveData returns, so an exception while storing leaves it unset and the next call tries
        // again.
        if (MMKV.defaultMMKV().getBoolean("GalvaFenInstallReported", false)) {
            LogUtils.d("安装事件已经添加");
            return;
        }
        addTag(1104);
        Map<String, String> map = new HashMap<>();
        map.put("cat", "App");
        map.put("act", "Install");
        map.put("ic", "TrackEvent");
        map.put("des", "install");
        CollectData collectData = new CollectData();
        collectData.setDataMap(JSON.toJSONString(map));
        collectData.setDataType(1010);
        CollectDataStore.getInstance().saveData(collectData);
        MMKV.defaultMMKV().putBoolean("GalvaFenInstallReported", true);
        addTag(1105);
    }

    @Override
    public void onDestroy() {
        addTag(9006);
        SocketManager.getInstance().close();
    }

    @Override
    public void addError(String content) {
        Map<String, String> map = new HashMap<>();
        map.put("cat", "App");
        map.put("act", "Exception");
        map.put("ic", "TrackEvent");
        map.put("des", "exception");
        // The session id ties the error to the current session, and content is stored unchanged
        // under exception_info.
        map.put("session_id", GeneralUtils.getSessionId());
        map.put("exception_info", content);
        CollectData collectData = new CollectData();
        collectData.setDataMap(JSON.toJSONString(map));
        collectData.setDataType(1040);
        CollectDataStore.getInstance().saveData(collectData);
    }

    public void onCreate() {
        addTag(9001);
    }


    //  异步任务
    private Task InitResultTask() {
        // Each factory creates a fresh work object bound to this instance, so every full init
        // schedules new tasks.
        return new InitResultWork(this, "InitResultTask", true);
    }

    private Task AchieveGpuTask() {
        return new AchieveGpuWork(this, "AchieveGpuTask", true);
    }

    private Task SyncTimeTask() {
        return new SyncTimeWork(this, "SyncTimeTask");
    }

    private Task NetIpTask() {
        return new NetIpWork(this, "NetIpTask");
    }

    @Override
    public long now() {
        // Adds the stored time offset to the device clock; until an offset is saved, the default
        // of 0 leaves the device time unchanged.
        return GameDataConfig.getInstance().getLong(GameDataConfig.timeOffsetKey, 0L) + DeviceUtils2.now();
    }

    @Override
    public void wsSend(int msg) {
        // Unlike onStart and onStop, these messages are queued in the store with type 6010 rather
        // than sent directly.
        String message = MessageBuilder.getInstance().build(msg);
        CollectData collectData = new CollectData();
        collectData.setDataMap(message);
        collectData.setDataType(6010);
        CollectDataStore.getInstance().saveData(collectData);
    }

    @Override
    public void wsSend(String obj) {
        // obj must be valid JSON object text; fastjson throws on malformed input before anything
        // is stored.
        String message = MessageBuilder.getInstance().build(JSON.parseObject(obj));
        CollectData collectData = new CollectData();
        collectData.setDataMap(message);
        collectData.setDataType(6010);
        CollectDataStore.getInstance().saveData(collectData);
    }

    public void socketLog(Object obj) {
        // A null object is ignored; anything else is serialized with fastjson and stored as type
        // 6000.
        if (obj == null) {
            return;
        }
        CollectData collectData = new CollectData();
        collectData.setDataMap(JSON.toJSONString(obj));
        collectData.setDataType(6000);
        CollectDataStore.getInstance().saveData(collectData);
    }


}
