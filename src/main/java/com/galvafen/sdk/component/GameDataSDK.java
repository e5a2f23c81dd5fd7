/*
 * Lazily created singleton that forwards initialization, tags and lifecycle events to the
 * GalvaFenGameData singleton.
 */
package com.galvafen.sdk.component;

import com.galvafen.gamedata.GalvaFenGameData;
import com.galvafen.gamedata.model.ConfigParams;
import com.galvafen.sdk.CoreInnerSDK;

/**
 * SDK 侧的数据上报入口，转发给 GalvaFenGameData
 */
public class GameDataSDK {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile GameDataSDK instance;

    public static GameDataSDK getInstance() {
        if (instance == null) {
            synchronized (GameDataSDK.class) {
                if (instance == null) {
                    instance = new GameDataSDK();
                }
            }
        }
        return instance;
    }

    public void init() {
        // Uses whatever context CoreInnerSDK holds at call time, together with default
        // ConfigParams.
        GalvaFenGameData.getInstance().init(CoreInnerSDK.getInstance().getContext(), new ConfigParams());
    }

    public void addTag(int tag) {
        GalvaFenGameData.getInstance().addTag(tag);
    }

    public void addTag(int tag, boolean showImmediate) {
        GalvaFenGameData.getInstance().addTag(tag, showImmediate);
    }

    /**
     * Each lifecycle call only forwards the event and passes no activity along.
     */
    public void onCreate() {
        GalvaFenGameData.getInstance().onCreate();
    }

    public void onStart() {
        GalvaFenGameData.getInstance().onStart();
    }

    public void onResume() {
        GalvaFenGameData.getInstance().onResume();
    }

    public void onPause() {
        GalvaFenGameData.getInstance().onPause();
    }

    public void onStop() {
        GalvaFenGameData.getInstance().onStop();
    }

    public void onDestroy() {
        GalvaFenGameData.getInstance().onDestroy();
    }
}
