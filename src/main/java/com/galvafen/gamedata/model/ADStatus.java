/*
 * Four ad states, declared in the order exposure, show, click, close.
 */
package com.galvafen.gamedata.model;

/**
 * 广告状态：曝光、展示、点击、关闭
 */
public enum ADStatus {
    Expose, SHOW, CLICK, CLOSE
}
