/*
 * Settings for one download: URL, target file, total length, number of ranges and the callback.
 */
package com.galvafen.sdk.common.manager.download;

import com.galvafen.sdk.common.encryption.MD5;

import lombok.Getter;
import lombok.Setter;

// 下载配置
@Getter
@Setter
public class DownLoadConfig {
    private String downloadUrl;
    private String savePath;
    private long fileLength;
    private int burstCount;
    private DownLoader.DownLoadCallback downloadCallback;

    // 分片进度在 MMKV 中的 key
    public String makeFile() {
        // Hashing the URL together with the save path gives a fixed-length key. The same URL saved
        // to two paths therefore keeps two separate progress records.
        return "galvafen:download:burst:" + MD5.md5(downloadUrl + savePath);
    }
}
