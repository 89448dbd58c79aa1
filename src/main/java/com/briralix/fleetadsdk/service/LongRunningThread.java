package com.briralix.fleetadsdk.service;

import com.briralix.fleetadsdk.lib.utils.SystemUtils;
import com.briralix.fleetadsdk.service.task.ITask;
import com.briralix.fleetadsdk.service.task.TaskQueue;

/**
 * Runs every registered task in a loop until the run flag is cleared, sleeping mInterval ms
 * between full passes over the queue.
 */
public class LongRunningThread extends Thread {

    private static LongRunningThread mLongRunningThread = null;

    private volatile boolean mCanRun = true;

    private long mInterval = 5 * 1000L; // UNIT : ms

    private LongRunningThread() {

    }

    public static LongRunningThread getInstance() {

        if (null == mLongRunningThread) {
            mLongRunningThread = new LongRunningThread();
        }
        return mLongRunningThread;
    }

    public void run() {
        // The loop runs until mCanRun is cleared.
        while (mCanRun) {
            while (TaskQueue.getInstance().hasNext()) {
                ITask task = TaskQueue.getInstance().next();
                // null: tasks were removed since hasNext, and the pass starts over.
                if (task == null) {
                    break;
                }

                if (task.isPause() == false) {
                    task.run();
                    // UnRegister Task which don't need longRunning
                    if (false == task.isLongRunning()) {
                        // Unregistering here is safe mid-pass because unRegisterTask moves the
                        // queue cursor back when an earlier entry is removed.
                        TaskQueue.getInstance().unRegisterTask(task);
                    }
                }
            }
            SystemUtils.pause(mInterval);
        }

    }
}
