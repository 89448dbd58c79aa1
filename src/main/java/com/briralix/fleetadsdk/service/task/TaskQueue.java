/*
 * Keeps the registered tasks in one static list and hands them out in order through a shared
 * cursor, so a caller walks one pass with hasNext and next. When hasNext returns false it resets
 * the cursor to zero, which ends the pass. Unregistering keeps the cursor pointing at the same
 * next task.
 */
package com.briralix.fleetadsdk.service.task;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskQueue implements Iterator<ITask> {

    private static TaskQueue mTaskQueue = null;

    private static List<ITask> mTasksList = new ArrayList<ITask>();

    private static int mCursor = 0;

    private ITask mTask;

    private static final String LOG_TAG = "TaskQueue";

    private TaskQueue() {

    }

    public static synchronized TaskQueue getInstance() {
        if (mTaskQueue == null) {
            mTaskQueue = new TaskQueue();
        }
        return mTaskQueue;
    }

    public synchronized void registerTask(ITask task) {
        Log.v(LOG_TAG, "Register task: " + task);
        // The register flag blocks adding the same task twice.
        if (task != null && !task.isRegister()) {
            task.setRegister(true);
            mTasksList.add(task);
        }
    }

    public synchronized void unRegisterTask(ITask task) {
        Log.v(LOG_TAG, "UnRegister task: " + task);
        if (null != task && !mTasksList.isEmpty()) {
            ITask tickTask;
            for (int index = mTasksList.size() - 1; index >= 0; index--) {
                tickTask = mTasksList.get(index);
                if (tickTask == task) {
                    // Removing a task before the cursor shifts later ones left, so the cursor
                    // steps back: with [A,B,C] and cursor 2, removing A gives [B,C] and cursor 1,
                    // and next still returns C.
                    if (index < mCursor) {
                        mCursor--;
                    }
                    mTasksList.remove(index);
                    return;
                }
            }
        }
    }

    public synchronized void clearTaskQueue() {
        mTasksList.clear();
        mCursor = 0;
    }

    public void remove() {

    }

    public synchronized boolean hasNext() {
        boolean result = false;
        if (mCursor == mTasksList.size()) {
            mCursor = 0;
            return result;
        } else {
            result = true;
            return result;
        }
    }

    /**
     * Call it only after hasNext() returned true. Returns null if tasks were removed since then.
     */
    public synchronized ITask next() {

        if (mCursor >= mTasksList.size()) {
            mCursor = 0;
            return null;
        }
        mTask = mTasksList.get(mCursor);
        mCursor++;
        return mTask;
    }

}
