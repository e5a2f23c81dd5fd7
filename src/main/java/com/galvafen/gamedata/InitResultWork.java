/*
 * Task run after initialization that records an install event and then adds tag 1102, which
 * EventDescUtils describes as the data SDK init task finishing.
 */
package com.galvafen.gamedata;

import com.galvafen.sdk.common.task.Task;

/**
 * 初始化任务完成后：记录一次安装事件，打点 1102
 */
public class InitResultWork extends Task {

    private final GalvaFenGameData gameData;

    public InitResultWork(GalvaFenGameData gameData, String name, boolean onMainThread) {
        super(name, onMainThread);
        this.gameData = gameData;
    }

    @Override
    public void run() {
        gameData.addInstallEvent();
        gameData.addTag(1102);
    }
}
