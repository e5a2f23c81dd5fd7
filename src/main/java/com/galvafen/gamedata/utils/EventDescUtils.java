/*
 * Maps an event tag number to a fixed Chinese description; for example 1102, added by
 * InitResultWork, maps to the data SDK init task finishing. Tags fall into ranges: the 1000s cover
 * startup, SDK init and install recording, and 9001 to 9006 cover the page lifecycle from create
 * to destroy.
 */
package com.galvafen.gamedata.utils;

/**
 * 打点标签的描述
 */
public class EventDescUtils {

    public static String getEventDesc(int tag) {
        switch (tag) {
            case 1000:
                return "应用启动";
            case 1050:
                return "SDK初始化开始";
            case 1051:
                return "设备信息初始化完成";
            case 1101:
                return "数据SDK初始化开始";
            case 1102:
                return "数据SDK初始化任务完成";
            case 1103:
                return "数据SDK初始化异常";
            case 1104:
                return "安装事件记录开始";
            case 1105:
                return "安装事件记录完成";
            case 3000:
                return "请求区服列表";
            case 5000:
                return "头条上报未开启";
            case 5001:
                return "头条SDK日志异常";
            case 5002:
                return "头条SDK初始化完成";
            case 6000:
                return "头条注册上报";
            case 7000:
                return "头条登录上报";
            case 8000:
                return "头条支付上报开始";
            case 8001:
                return "头条支付已有上报开关";
            case 8002:
                return "头条支付上报开关已开启";
            case 8003:
                return "头条支付首次开启上报";
            case 8004:
                return "头条支付未开启回调";
            case 8005:
                return "头条支付上报完成";
            case 9001:
                return "页面创建";
            case 9002:
                return "页面启动";
            case 9003:
                return "页面恢复";
            case 9004:
                return "页面暂停";
            case 9005:
                return "页面停止";
            case 9006:
                return "页面销毁";
            default:
                // Any tag not listed, including 0 and negative values, returns null, so callers
                // must handle a missing description.
                return null;
        }
    }
}
