/*
 * Tests the resumable burst downloader against the local test server. setUp downloads the package
 * once to learn its bytes and length n, then configures three bursts saving to a cache file. Each
 * test seeds an interrupted download (file bytes plus burst records in MMKV), runs the loader and
 * waits until that record is cleared. The callback writes to a synchronized list that the tests
 * compare, and count reads the server's request log to show which ranges were fetched again.
 */
package com.galvafen.sdk.common.manager.download;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.tencent.mmkv.MMKV;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import okhttp3.*;
import qld.main.TestSupport;
import stub.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownLoaderTest {
    private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    private final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "u.apk");
    private final DownLoadConfig config = new DownLoadConfig();
    private StandInServer server;
    private byte[] apk;
    private int n;

    private int count(String file) {
        return Collections.frequency(server.requests(), "GET /apk/" + file);
    }

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer(true);
        config.setDownloadUrl(server.url() + "/apk/update.apk");
        // This whole-file request is also in the server log, so each count of update.apk includes
        // one.
        apk = new OkHttpClient().newCall(new Request.Builder().url(config.getDownloadUrl()).build())
                .execute().body().bytes();
        n = apk.length;
        config.setSavePath(file.getPath());
        config.setFileLength(n);
        config.setBurstCount(3);
        config.setDownloadCallback(new DownLoader.DownLoadCallback() {
            public void onStart(long length) { calls.add("start " + length); }
            public void onProgress(float progress) { }
            public void onSuccess(String path) { calls.add("success"); }
            public void onFail() { calls.add("fail"); }
        });
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /** A download stopped earlier: its file holds the first bytes, MMKV its bursts. */
    private void stored(byte[] content, int length, Burst... bursts) throws IOException {
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.write(content, 0, length);
        }
        // Stored as JSON under config.makeFile(), the key download() polls until it is cleared.
        MMKV.defaultMMKV().putString(config.makeFile(), JSON.toJSONString(bursts));
    }

    /** Runs the loop until it has ended (it clears the stored progress at the end). */
    private void download() throws Exception {
        DownLoadManager.start(new DownLoader(config, RuntimeEnvironment.getApplication()));
        // getString's empty default also covers the key having been removed.
        TestSupport.await(() -> MMKV.defaultMMKV().getString(config.makeFile(), "").isEmpty());
        Thread.sleep(100);
    }

    @Test
    public void resumesFetchingOnlyUnfinishedRanges() throws Exception {
        int t = n / 3;
        // With n = 3000, t = 1000: the ranges are 0–999, 1000–1999 and 2000–2999, and the file
        // holds 1100 bytes, the first range plus 100 bytes of the second; the last range takes any
        // remainder of n / 3.
        stored(apk, t + 100, new Burst(0, t - 1, t, 0), new Burst(t, 2 * t - 1, 100, 0),
                new Burst(2 * t, n - 1, 0, 0));
        download();
        assertEquals(Arrays.asList("start " + n, "success"), calls);
        // So only the two unfinished ranges are fetched, and the finished first one is not.
        assertEquals(3, count("update.apk")); // 1 in setUp
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void corruptFileIsDeletedAndStalledBurstRestarted() throws Exception {
        // n zero bytes under one burst covering the whole file: nothing needs fetching, but the
        // content is not the package, so the loader fails and deletes the file.
        stored(new byte[n], n, new Burst(0, n - 1, n, 0));
        download();
        assertEquals(Arrays.asList("start " + n, "fail"), calls);
        assertFalse(file.exists());
        assertEquals(1, count("update.apk"));

        // every burst answers 404: nothing arrives, so each is requested again
        config.setDownloadUrl(server.url() + "/apk/gone.apk");
        DownLoader loader = new DownLoader(config, RuntimeEnvironment.getApplication());
        loader.start();
        loader.syncDownloadSate();
        TestSupport.await(() -> count("gone.apk") == 3);
        // Restarts every stalled burst, adding three more requests.
        loader.checkOrRestartStem();
        TestSupport.await(() -> count("gone.apk") == 6);
        Thread.sleep(200);
    }
}
