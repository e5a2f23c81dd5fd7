/*
 * Holder with only public fields and no behaviour.
 */
package com.galvafen.bq.p;

// 头条上报配置
public class TouTiaoConfigParams {
    public String appName;
    public int appId;
    public String channel;
    public boolean isReport;
}
