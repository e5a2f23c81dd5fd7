/*
 * Downloads one file as parallel byte-range pieces (Burst) through Retrofit, saving each piece's
 * progress as JSON in MMKV under downLoadConfig.makeFile() so a later run can resume. start() must
 * run first: it reloads saved pieces or splits the file afresh, leaving every piece without a
 * request. A caller then polls syncDownloadSate(), which requests idle pieces, reports progress
 * and finishes the download. It also calls checkOrRestartStem() to restart stalled pieces and
 * saveProgress() to persist state.
 */
package com.galvafen.sdk.common.manager.download;

import android.content.Context;
import android.util.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.tencent.mmkv.MMKV;
import okhttp3.ResponseBody;
import retrofit2.Call;
import com.galvafen.sdk.common.utils.FileUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

public class DownLoader {
    private DownLoadConfig downLoadConfig;
    private Context mContext;
    /**
     * Value is the piece's in-flight Call, or null while no request has been issued.
     */
    private ArrayMap<Burst, Call> burstCallMap;


    public DownLoader(DownLoadConfig downLoadConfig, Context applicationContext) {
        this.downLoadConfig = downLoadConfig;
        this.mContext = applicationContext;
        this.burstCallMap = new ArrayMap<>();
    }

    private void downloadFileByRange(Burst burst) {
        try {
            Map<String, String> headMap = new HashMap<>();
            // Resumes mid-piece and the end is inclusive: start 333, 100 bytes done and end 665
            // give bytes=433-665.
            headMap.put("Range", String.format("bytes=%d-%d", (burst.getStartIndex() + burst.getDownloaded()), burst.getEndIndex()));
            headMap.put("Connection", "keep-alive");

            // DownloadCallback is a separate type from the nested DownLoadCallback interface; only
            // the letter case differs.
            DownloadCallback downloadCallback = new DownloadCallback(burst, downLoadConfig.getSavePath());

            Call<ResponseBody> call = DownLoadManager.create(DownloadServerApi.class).downFileBurst(downLoadConfig.getDownloadUrl(), headMap);

            call.enqueue(downloadCallback);
            burstCallMap.put(burst, call);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    private boolean isApk() {
        return downLoadConfig.getSavePath().endsWith(".apk");
    }

    private void loadLocalBurst() {
        try {
            String localJsonArray = MMKV.defaultMMKV().getString(downLoadConfig.makeFile(), "");
            // Saved progress without the partial file, or a file without saved progress, cannot be
            // resumed. The file is deleted so start() falls back to a fresh split.
            if (StringUtils.isEmpty(localJsonArray) || !FileUtils.isExits(downLoadConfig.getSavePath())) {
                FileUtils.delete(downLoadConfig.getSavePath());
                return;
            }
            List<Burst> burstList = JSON.parseArray(localJsonArray, Burst.class);
            for (Burst burst : burstList) {
                burstCallMap.put(burst, null);
            }
        } catch (Exception e) {
            LogUtils.e(e);
            // Unparsable saved progress is discarded together with the file.
            FileUtils.delete(downLoadConfig.getSavePath());
            MMKV.defaultMMKV().putString(downLoadConfig.makeFile(), "");
        }
    }

    private void spiltByFileLength() {
        // Example: 1000 bytes in 3 pieces gives 333 per piece and ranges 0-332, 333-665 and
        // 666-999; the last piece absorbs the remainder.
        long perBurstLength = downLoadConfig.getFileLength() / downLoadConfig.getBurstCount();
        for (int i = 0; i < downLoadConfig.getBurstCount(); i++) {
            long startIndex = i * perBurstLength;
            long endIndex = (i + 1) * perBurstLength;
            if (i == downLoadConfig.getBurstCount() - 1) {
                endIndex = downLoadConfig.getFileLength();
            }
            endIndex = endIndex - 1;
            Burst burst = new Burst(startIndex, endIndex, 0, 0);
            burstCallMap.put(burst, null);
        }
    }

    private boolean verifyApkIntegrity(String apkPath) {
        try {
            // Opening the file as a zip reads its central directory, so a truncated archive throws
            // and the method returns false.
            new ZipFile(apkPath).close();
            return true;
        } catch (Exception e) {
            LogUtils.e(e);
            return false;
        }
    }

    public void checkOrRestartStem() {
        for (Burst burst : burstCallMap.keySet()) {
            if (burst.isComplete()) continue;
            // A zero counter means no progress was recorded since the last pass, so the old call
            // is cancelled and the piece is re-requested from its current offset.
            if (burst.getDownloadLast() == 0) {
                Call call = burstCallMap.get(burst);
                if (call != null && !call.isCanceled()) {
                    call.cancel();
                }
                downloadFileByRange(burst);
            }
            // The counter is zeroed on every pass, so a piece that records nothing before the next
            // call is restarted then.
            burst.setDownloadLast(0);
        }
    }

    public void saveProgress() {
        // After syncDownloadSate clears the map, this guard stops an empty list from being written
        // back over the cleared entry.
        if (burstCallMap.size() == 0) return;
        MMKV.defaultMMKV().putString(downLoadConfig.makeFile(), JSON.toJSONString(burstCallMap.keySet()));
    }

    public void start() {
        loadLocalBurst();
        if (burstCallMap.size() == 0) {
            spiltByFileLength();
        }
        downLoadConfig.getDownloadCallback().onStart(downLoadConfig.getFileLength());

    }

    public boolean syncDownloadSate() {
        if (burstCallMap.size() == 0) {
            return false;
        }
        long allDownloaded = 0;
        for (Burst burst : burstCallMap.keySet()) {
            allDownloaded += burst.getDownloaded();
            Call call = burstCallMap.get(burst);
            // Only pieces never requested get a call here; stalled ones are left to
            // checkOrRestartStem.
            if (call == null && !burst.isComplete()) {
                downloadFileByRange(burst);
            }
        }

        float fProgress = allDownloaded * 1.0f / (downLoadConfig.getFileLength() * 1.0f);
        downLoadConfig.getDownloadCallback().onProgress(fProgress);

        // Finishes only when the summed counts equal the file length exactly; for example, 500 of
        // 1000 bytes reports 0.5 and continues.
        if (allDownloaded == downLoadConfig.getFileLength()) {
            // The zip check applies only to paths ending in lowercase .apk; a failing archive is
            // deleted.
            if (this.isApk() && !verifyApkIntegrity(downLoadConfig.getSavePath())) {
                FileUtils.delete(downLoadConfig.getSavePath());
                downLoadConfig.getDownloadCallback().onFail();
            } else {
                downLoadConfig.getDownloadCallback().onSuccess(downLoadConfig.getSavePath());
            }
            // Once progress is erased and the map cleared, every later call returns false until
            // start() runs again.
            MMKV.defaultMMKV().putString(downLoadConfig.makeFile(), "");
            burstCallMap.clear();
            return false;
        }
        return true;
    }

    /**
     * The caller's listener, obtained from downLoadConfig. In this class onFail is raised only
     * when an .apk fails the zip check.
     */
    public interface DownLoadCallback {

        void onStart(long fileLength);

        void onProgress(float fProgress);

        void onSuccess(String savePath);

        void onFail();
    }
}
