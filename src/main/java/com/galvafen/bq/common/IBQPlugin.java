/*
 * Contract for one analytics plugin, whose config type is T.
 */
package com.galvafen.bq.common;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.galvafen.bq.entity.TrackingOrder;
import com.galvafen.bq.entity.TrackingPay;
import com.galvafen.bq.entity.TrackingUser;

import java.util.Map;

// 数据上报插件，T 为插件自己的配置
public interface IBQPlugin<T> {

    /**
     * GalvaFenBQSDK calls transformConfig first and passes its result here.
     */
    void init(Activity activity, T config);

    void setTrackingRegister(TrackingUser trackingUser);

    void setTrackingLogin(TrackingUser trackingUser);

    void setTrackingOrder(TrackingOrder trackingOrder);

    void setTrackingPay(TrackingPay trackingPay);

    void setTrackingEvent(String eventName, String extString);

    void setTrackingExit();

    // 由本地参数和服务端配置生成插件配置
    T transformConfig(Activity activity, Map<String, String> localConfig, JSONObject serverConfig);

    /**
     * GalvaFenBQSDK calls these on every activity resume and pause it is told of.
     */
    void onResume();

    void onPause();
}
