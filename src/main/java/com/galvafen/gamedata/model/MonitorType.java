/*
 * Monitor event types, each with a fixed code. getEventType takes the type part of a full event
 * code by integer division, so 20010003 gives 2001.
 */
package com.galvafen.gamedata.model;

/**
 * 监控事件类型。事件码 = 类型码 * 10000 + 序号。
 */
public enum MonitorType {

    MonitorTypeTradeStart(2001),
    MonitorTypeTradeSuccess(2002),
    MonitorTypeOutStart(2003),
    MonitorTypeOutSuccess(2004);

    private final int code;

    MonitorType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * 事件码的类型部分
     */
    public static int getEventType(int code) {
        return code / 10000;
    }
}
