/*
 * Base for periodic jobs driven by TaskQueue: run() calls execute() only when at least mInterval
 * has passed since the last execution stamp. The flags for registration, pausing and long running
 * are read by the queue and its polling loop.
 */
package com.briralix.fleetadsdk.service.task;

import com.briralix.fleetadsdk.lib.datetime.DTDateTime;
import com.briralix.fleetadsdk.lib.datetime.DTTimeSpan;

public abstract class ITask {

    private int mTaskID;

    private long mInterval = 5000;// UNIT : ms

    private DTDateTime mTickTimeStamp = new DTDateTime();

    private DTDateTime mCurrentTime = new DTDateTime();

    private DTTimeSpan mTickTimeSpan = null;

    /**
     * Set by TaskQueue.registerTask, so a task is added to the queue at most once.
     */
    private boolean mRegister = false;

    private boolean mPause = false;

    private boolean mLongRunning = true;

    public abstract void execute();

    public int getTaskID() {
        return mTaskID;
    }

    public void setTaskID(int taskID) {
        this.mTaskID = taskID;
    }

    public long getInterval() {
        return mInterval;
    }

    public void setInterval(int interval) {
        this.mInterval = interval;
    }

    public boolean isRegister() {
        return mRegister;
    }

    public void setRegister(boolean register) {
        mRegister = register;
    }

    public boolean isPause() {
        return mPause;
    }

    public void setPause(boolean pause) {
        mPause = pause;
    }

    /**
     * Passing null makes run() skip execute() from then on.
     */
    public void setTickTimeStamp(DTDateTime tickTimeStamp) {
        mTickTimeStamp = tickTimeStamp;
    }

    public boolean isLongRunning() {
        return mLongRunning;
    }

    public void setLongRunning(boolean longRunning) {
        this.mLongRunning = longRunning;
    }

    public void run() {

        if (null != mTickTimeStamp) {
            mCurrentTime = new DTDateTime();
            mTickTimeSpan = new DTTimeSpan(mCurrentTime, mTickTimeStamp);
            // Example: with mInterval 5000, a span of 4990 skips, while 5000 or more runs
            // execute() and moves the stamp to now; abs makes the order of the two times
            // irrelevant.
            if (Math.abs(mTickTimeSpan.getTime()) >= mInterval) {
                mTickTimeStamp = mCurrentTime;
                execute();
            }
        }
    }
}
