/*
 * Runs the report loop. init starts one background thread that every 3 seconds reads all pending
 * rows once and passes the same list to four reports in a fixed order, each picking the types it
 * handles. The reports belong to this instance and keep their selections between rounds on that
 * single thread.
 */
package com.galvafen.gamedata.startup;

import android.app.Activity;

import com.galvafen.gamedata.database.CollectDataStore;
import com.galvafen.gamedata.database.table.CollectData;
import com.galvafen.gamedata.report.addition.AdditionReport;
import com.galvafen.gamedata.report.generous.GenerousReport;
import com.galvafen.gamedata.report.socket.SocketReport;
import com.galvafen.gamedata.report.timely.TimelyReport;
import com.galvafen.sdk.common.utils.LogUtils;

import java.util.ArrayList;

/**
 * 上报循环：每 3 秒读取全部待报数据，交给四种上报。
 */
public class GameInitializer {

    private static final long INTERVAL_MS = 3000;

    private static GameInitializer instance;

    private boolean started;

    private final GenerousReport generousReport = new GenerousReport();
    private final AdditionReport additionReport = new AdditionReport();
    private final TimelyReport timelyReport = new TimelyReport();
    private final SocketReport socketReport = new SocketReport();

    public static synchronized GameInitializer getInstance() {
        if (instance == null) {
            instance = new GameInitializer();
        }
        return instance;
    }

    /**
     * Starts the loop once per process.
     */
    public synchronized void init(Activity activity) {
        if (started) {
            return;
        }
        started = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        // Because the thread sleeps before the first round, the first report
                        // happens 3 seconds after init.
                        Thread.sleep(INTERVAL_MS);
                    } catch (InterruptedException e) {
                        // An interrupt during the sleep ends the loop for good; started stays
                        // true, so init will not start another thread.
                        return;
                    }
                    try {
                        ArrayList<CollectData> all = CollectDataStore.getInstance().queryAll();
                        generousReport.report(all);
                        additionReport.report(all);
                        timelyReport.report(all);
                        socketReport.report(all);
                    } catch (Throwable t) {
                        LogUtils.e("GameInitializer report round failed", t);
                    }
                }
            }
        }, "GameDataReport");
        // A daemon thread does not keep the process's JVM alive.
        thread.setDaemon(true);
        thread.start();
    }
}
