package com.bytedance.applog;

/**
 * Stand-in for the ad-attribution analytics SDK (AppLog): its start configuration. Only the logger
 * is used by this stand-in; the other switches are kept as given.
 */
public class InitConfig {

    private final String aid;
    private final String channel;
    private ILogger logger;
    private boolean enablePlay;
    private int uriConfig;
    private boolean autoStart;
    private boolean logEnable;
    private boolean imeiEnable;
    private boolean macEnable;
    private boolean androidIdEnabled;
    private boolean oaidEnabled;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public String getAid() {
        return aid;
    }

    public String getChannel() {
        return channel;
    }

    public ILogger getLogger() {
        return logger;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public void setImeiEnable(boolean imeiEnable) {
        this.imeiEnable = imeiEnable;
    }

    public void setMacEnable(boolean macEnable) {
        this.macEnable = macEnable;
    }

    public void setAndroidIdEnabled(boolean androidIdEnabled) {
        this.androidIdEnabled = androidIdEnabled;
    }

    public void setOaidEnabled(boolean oaidEnabled) {
        this.oaidEnabled = oaidEnabled;
    }
}
