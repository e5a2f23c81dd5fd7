package com.galvafen.gamedata.model;

/**
 * 数据SDK 初始化参数（暂无内容）
 */
public class ConfigParams {
}
