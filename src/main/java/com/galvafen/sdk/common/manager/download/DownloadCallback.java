/*
 * Writes one range's HTTP response into its place in the target file. It resumes from the range's
 * current progress and updates that progress after each write, so the monitor loop sees bytes as
 * they arrive. Failures only log.
 */
package com.galvafen.sdk.common.manager.download;

import com.galvafen.sdk.common.utils.IOUtils;
import com.galvafen.sdk.common.utils.LogUtils;

import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// 把一个分片的响应写到文件中对应的位置
public class DownloadCallback implements Callback<ResponseBody> {

    private final Burst burst;
    private final String savePath;

    public DownloadCallback(Burst burst, String savePath) {
        this.burst = burst;
        this.savePath = savePath;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // A failed or empty response only logs. The range keeps its progress, so it can be
        // requested again.
        if (!response.isSuccessful() || response.body() == null) {
            LogUtils.e("DownloadCallback response code:" + response.code() + ", burst:" + burst.getStartIndex() + "-" + burst.getEndIndex());
            return;
        }
        InputStream in = null;
        RandomAccessFile file = null;
        try {
            in = response.body().byteStream();
            // "rw" creates the file if it is missing. Each range opens its own handle, so ranges
            // can seek and write independently.
            file = new RandomAccessFile(savePath, "rw");
            // Writing resumes after what was already saved. For example, range 1000-1999 with 300
            // bytes done seeks to 1300.
            file.seek(burst.getStartIndex() + burst.getDownloaded());
            // Continuing the example: 1999 - 1000 + 1 - 300 leaves 700 bytes.
            long remaining = burst.getEndIndex() - burst.getStartIndex() + 1 - burst.getDownloaded();
            byte[] buffer = new byte[8 * 1024];
            int len;
            // Reads are capped at remaining, so extra bytes from the server never reach the next
            // range's bytes. The loop also ends at end of stream.
            while (remaining > 0 && (len = in.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1) {
                file.write(buffer, 0, len);
                burst.addDownloaded(len);
                remaining -= len;
            }
        } catch (Exception e) {
            LogUtils.e("DownloadCallback write burst " + burst.getStartIndex() + "-" + burst.getEndIndex() + " failed", e);
        } finally {
            // Closing happens in finally, so it runs whether the copy finishes, stops early or
            // throws.
            IOUtils.close(in, file, response.body());
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        LogUtils.e("DownloadCallback burst " + burst.getStartIndex() + "-" + burst.getEndIndex() + " failed", t);
    }
}
