/*
 * Central SDK object that holds the game's activity, callback, logged-in user and remote settings,
 * and starts the SDK's start-up work. init must run first: it stores the activity weakly, wraps
 * the callback, builds a dependency graph of start-up tasks and hands it to AlphaManager. Results
 * go back to the game through onResult, which uses the callback holder set by init. Channel
 * capability checks ask the plugin channel whether it supports a named method, and setUser
 * broadcasts the user as JSON to token listeners.
 */
package com.galvafen.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.adatper.SdkAdapter;
import com.galvafen.sdk.callback.XYCallbackHolder;
import com.galvafen.sdk.common.GalvaFenCode;
import com.galvafen.sdk.common.encryption.Base64;
import com.galvafen.sdk.common.manager.ActivityStack;
import com.galvafen.sdk.common.manager.EventObjectManager;
import com.galvafen.sdk.common.task.AlphaManager;
import com.galvafen.sdk.common.task.Project;
import com.galvafen.sdk.common.task.Task;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.GeneralUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.component.GameDataSDK;
import com.galvafen.sdk.component.PluginLoader;
import com.galvafen.sdk.entity.VariableSetting;
import com.galvafen.sdk.entity.GalvaFenUserModel;
import com.galvafen.sdk.i.ICoreSDK;
import com.galvafen.sdk.i.ISDK;
import com.galvafen.sdk.i.IGalvaFenSDKCallBack;
import com.galvafen.sdk.i.IGalvaFenTokenListener;
import com.galvafen.sdk.manager.ActivityLifeCycleManager;
import com.galvafen.sdk.manager.ServerListManager;

import java.lang.ref.WeakReference;

public class CoreInnerSDK extends SdkAdapter implements ICoreSDK, ISDK {

    private static volatile CoreInnerSDK mCoreInnerSDK;

    private Application mApplication;


    VariableSetting variableSetting = VariableSetting.defaultSetting();
    private GalvaFenUserModel mGalvaFenUser;

    private XYCallbackHolder mXYCallbackHolder;

    /**
     * Weak so the SDK does not keep a destroyed activity alive; getContext treats a cleared
     * reference as fatal.
     */
    private WeakReference<Activity> wrActivity = null;

    /**
     * Double-checked creation; the field is volatile so no thread sees a half-built instance.
     */
    public static CoreInnerSDK getInstance() {
        if (mCoreInnerSDK == null) {
            synchronized (CoreInnerSDK.class) {
                if (mCoreInnerSDK == null) {
                    mCoreInnerSDK = new CoreInnerSDK();
                }
            }
            return mCoreInnerSDK;
        }
        return mCoreInnerSDK;
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * 推广信息包含版本号、会话id，子包号，客户端OS平台标记（Base64编码）
     */
    @Override
    public String getClientInfo() {
        // The four fields, with os_flag fixed at 1, are serialised to JSON text, and the Base64
        // form of those bytes is returned.
        JSONObject json = new JSONObject();
        json.put("version_code", DeviceUtils2.getAppVersionCode());
        json.put("session_id", GeneralUtils.getSessionId());
        json.put("package_id", DeviceUtils2.PACKAGE_ID());
        json.put("os_flag", 1);
        return Base64.encode(json.toJSONString().getBytes());
    }

    public Activity getContext() {
        // With no activity, or one already collected, the call stack is logged and the whole
        // process ends with System.exit(0), so callers never receive null.
        if (wrActivity == null || wrActivity.get() == null) {
            LogUtils.e("The main actvity was destroyed!");
            LogUtils.e("xy log out :" + Log.getStackTraceString(new Throwable()));
            System.exit(0);
        }
        return wrActivity.get();
    }

    @Override
    public int getCurrFlag() {
        return DeviceUtils2.PACKAGE_ID();
    }

    public VariableSetting getRemoteSetting() {
        return variableSetting;
    }

    public GalvaFenUserModel getUser() {
        return mGalvaFenUser;
    }

    /**
     * 判断渠道是否支持显示账号中心
     *
     * @return 渠道是否支持显示账号中心
     */
    @Override
    public boolean hasAccountCenter() {
        return PluginLoader.getChannel().isSupportMethod("showAccountCenter");
    }


    /**
     * 判断渠道是否支持退出登录
     *
     * @return 渠道是否实现该功能
     */
    @Override
    public boolean hasLogout() {
        return PluginLoader.getChannel().isSupportMethod("logout");

    }


    /**
     * 判断渠道是否支持切换账号
     *
     * @return 渠道是否实现该功能
     */
    @Override
    public boolean hasSwitchLogin() {
        return PluginLoader.getChannel().isSupportMethod("switchLogin");

    }

    @Override
    public void init(Activity activity, IGalvaFenSDKCallBack callBack) {
        // Tag 1050 is recorded before the argument checks, so it is logged even for a call that
        // then throws.
        GameDataSDK.getInstance().addTag(1050, true);
        if (callBack == null) {
            throw new NullPointerException("The IGalvaFenSDKCallBack can not be null!");
        }
        if (activity == null) {
            throw new NullPointerException("The Activity can't be null!");
        }

        // Passing the same activity again counts as a repeat call and returns early; a different
        // activity replaces the stored one and runs the whole set-up again.
        if (wrActivity != null && wrActivity.get() != null) {
            if (wrActivity.get() == activity) {
                LogUtils.e("SDK已经初始化，请勿重复初始化");
                return;
            }
        }
        wrActivity = new WeakReference<>(activity);
        // Set only here, so onResult and every later dispatch need init to have run.
        mXYCallbackHolder = new XYCallbackHolder(callBack);

        ActivityLifeCycleManager.getInstance().init(activity);
        //初始化设备信息
        DeviceUtils2.init(getContext());

        GameDataSDK.getInstance().addTag(1051);
        GameDataSDK.getInstance().init();

        Task initTask = TaskFactory.createInitTask();
        Task sdkTask = TaskFactory.createSdkTask(getContext());
        Task preloadTask = TaskFactory.createPreloadTask();
        Task cacheTask = TaskFactory.createCacheTask(getContext());
        Task showTask = TaskFactory.createNetworkTask(getContext());

        // Dependency graph: initTask runs first, then preloadTask, sdkTask and showTask each wait
        // for it, and cacheTask waits for preloadTask. Changing an after() call changes which task
        // waits on which.
        Project project = new Project.Builder()
                .add(initTask)
                .add(preloadTask)
                .after(initTask)
                .add(sdkTask)
                .after(initTask)
                .add(showTask)
                .after(initTask)
                .add(cacheTask)
                .after(preloadTask)
                .create();

        AlphaManager.getInstance(getContext()).addProject(project);
        AlphaManager.getInstance(getContext()).start();
    }

    /**
     * 退出主进程
     */
    @Override
    public void killProcess() {
        ActivityStack.Exit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityLifeCycleManager.getInstance().onActivityResult(getContext(), requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        ActivityLifeCycleManager.getInstance().onNewIntent(getContext(), intent);
    }

    public void onResult(int code, String result) {
        // Dispatches through the holder created in init; before init runs, this field is null.
        mXYCallbackHolder.dispatch(code, result);
    }

    @Override
    public void requestAvailableServer() {

        // With no logged-in user it fails at once with CODE_SERVER_FAIL instead of asking for the
        // list, and the result still arrives through the normal callback.
        if (mGalvaFenUser == null) {
            onResult(GalvaFenCode.CODE_SERVER_FAIL, "请先登录");
            return;
        }

        GameDataSDK.getInstance().addTag(3000, true);
        ServerListManager.getInstance().getServerList();
    }

    public void setApplication(Application app) {
        this.mApplication = app;
    }

    public void setRemoteSetting(VariableSetting variableSetting) {
        this.variableSetting = variableSetting;
    }

    public void setUser(GalvaFenUserModel user) {
        this.mGalvaFenUser = user;
        // Besides storing the user, this publishes it as a JSON string to IGalvaFenTokenListener
        // subscribers.
        EventObjectManager.getInstance().issue(IGalvaFenTokenListener.class, JSONObject.toJSONString(user));
    }
}
