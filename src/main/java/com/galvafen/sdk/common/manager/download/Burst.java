/*
 * One byte range of a file download, with its progress. DownloadCallback adds to the progress as
 * it writes, and the download loop reads it to save progress and find stalled ranges.
 */
package com.galvafen.sdk.common.manager.download;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.Getter;
import lombok.Setter;

// 下载分片 [startIndex, endIndex]（含两端）；作为 ArrayMap 的 key，保持对象相等
@Getter
@Setter
public class Burst {
    private volatile long startIndex;
    private volatile long endIndex;
    // 已下载字节数
    private volatile long downloaded;
    // 上次检查以来下载的字节数，为 0 说明分片停滞
    private volatile long downloadLast;

    public Burst() {
    }

    public Burst(long startIndex, long endIndex, long downloaded, long downloadLast) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.downloaded = downloaded;
        this.downloadLast = downloadLast;
    }

    /**
     * isComplete is derived from the other fields, so it is kept out of the JSON saved for
     * progress.
     */
    @JSONField(serialize = false)
    public boolean isComplete() {
        // Both ends are inclusive, so the length is end - start + 1. For example, 0-1023 is
        // complete at 1024 bytes.
        return downloaded >= endIndex - startIndex + 1;
    }

    // 写入一段数据后累加
    synchronized void addDownloaded(long length) {
        // Synchronized because += on a volatile field is a read and a write, not one atomic step.
        downloaded += length;
        downloadLast += length;
    }
}
