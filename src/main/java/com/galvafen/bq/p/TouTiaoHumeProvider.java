/*
 * Reads the channel string that the Hume SDK extracts from the installed package. When that string
 * splits into exactly seven underscore-separated parts, the parts are written through reflection
 * into DeviceUtils2's static CACHE map, so later config lookups see the per-package values. All
 * the work runs in onCreate; the provider serves no data, since query, getType and insert return
 * null and delete and update report zero rows.
 */
package com.galvafen.bq.p;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * @Description: 读取头条分包数据
 */
public class TouTiaoHumeProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        try {

            // Any failure, such as a missing field or a null channel string, is caught below and
            // leaves the cache as it was.
            Field cacheField = DeviceUtils2.class.getDeclaredField("CACHE");
            cacheField.setAccessible(true);
            Map deviceParams = (Map) cacheField.get(null);

            //渠道信息按下划线分为 7 段，写入设备参数缓存
            String[] channelInfo = HumeSDK.getChannel(this.getContext()).split("_");
            if (StringUtils.isEmpty(channelInfo) || channelInfo.length != 7) return true;

            // Example: for parts a, b, c, d, e, f and g, the package id in the game URL becomes g,
            // galvafen_channel becomes b_g, and MASTER_ID, A_ID, MN, M_ID and T_ID take a, c, d, e
            // and f.
            replaceGameUrlPackageId(deviceParams, DeviceUtils2.PACKAGE_ID() + "", channelInfo[6]);

            disEmptyPut(deviceParams, "MASTER_ID", channelInfo[0]);
            disEmptyPut(deviceParams, "galvafen_channel", String.format("%s_%s", channelInfo[1], channelInfo[6]));

            disEmptyPut(deviceParams, "A_ID", channelInfo[2]);
            disEmptyPut(deviceParams, "MN", channelInfo[3]);
            disEmptyPut(deviceParams, "M_ID", channelInfo[4]);
            disEmptyPut(deviceParams, "T_ID", channelInfo[5]);
        } catch (Exception e) {
            LogUtils.e("错误：读取头条分包数据失败, 数据上报将会使用原始数据上报");
            e.printStackTrace();
        }
        return true;
    }

    public void replaceGameUrlPackageId(Map deviceParams, String oldPackageId, String newPackageId) {
        String gameUrl = DeviceUtils2.getT("galvafen_game_entry", "");
        if (StringUtils.isEmpty(gameUrl)) return;
        // String.replace swaps every occurrence of the old id in the URL, not just one.
        gameUrl = gameUrl.replace(oldPackageId, newPackageId);
        disEmptyPut(deviceParams, "galvafen_game_entry", gameUrl);
    }

    //不放空数据
    public void disEmptyPut(Map map, String key, String value) {
        // Empty parts are skipped so the value already cached survives.
        if (TextUtils.isEmpty(value)) return;
        map.remove(key);
        map.put(key, value);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
