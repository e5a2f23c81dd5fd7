/*
 * Runs range downloads on a cached pool of daemon threads. A lazily built Retrofit shares
 * HttpManager's client and interceptor but delivers callbacks on that pool, so DownloadCallback
 * writes files off the main thread. start runs a DownLoader's monitor loop on the same pool.
 */
package com.galvafen.sdk.common.manager.download;

import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.http.HttpManager;
import com.galvafen.sdk.common.utils.LogUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import retrofit2.Retrofit;

// 分片下载：回调在后台线程执行（写文件），进度由后台循环驱动
public class DownLoadManager {

    private static Retrofit retrofit;

    // 每个分片的响应各占一个线程边读边写
    private static final Executor EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "galvafen-download");
            // Daemon threads do not keep the process alive on their own.
            thread.setDaemon(true);
            return thread;
        }
    });

    private static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            // No converter is added, so APIs built here can only return Retrofit's built-in types
            // such as ResponseBody. The callback executor replaces the Android main-thread
            // default.
            retrofit = new Retrofit.Builder()
                    .baseUrl(Constant.DomainGateway)
                    .client(HttpManager.getClient())
                    .callbackExecutor(EXECUTOR)
                    .build();
        }
        return retrofit;
    }

    public static <T> T create(Class<T> api) {
        return getRetrofit().create(api);
    }

    // 启动下载：每秒同步进度并保存，每 5 秒重启停滞的分片，直到完成
    public static void start(final DownLoader loader) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    loader.start();
                    int round = 0;
                    while (true) {
                        // The first check comes a second after start, giving the ranges time to
                        // begin.
                        Thread.sleep(1000);
                        // Progress is saved every round, including the last one before the loop
                        // stops on false.
                        boolean go = loader.syncDownloadSate();
                        loader.saveProgress();
                        if (!go) {
                            break;
                        }
                        // round counts the seconds, so stalled ranges are checked at rounds 5, 10,
                        // 15 and so on, about every five seconds.
                        if (++round % 5 == 0) {
                            loader.checkOrRestartStem();
                        }
                    }
                } catch (Exception e) {
                    // Any exception, an interrupted sleep included, ends the loop, and nothing
                    // restarts it.
                    LogUtils.e("DownLoadManager download stopped", e);
                }
            }
        });
    }
}
