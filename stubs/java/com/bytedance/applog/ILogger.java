package com.bytedance.applog;

/**
 * Stand-in for the ad-attribution analytics SDK (AppLog): the log sink set on InitConfig.
 */
public interface ILogger {
    void log(String message, Throwable throwable);
}
