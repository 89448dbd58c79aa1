/*
 * Drives the TaskQueue singleton through the LongRunningThread worker, and checks BaseAsyncTask's
 * thread handoff. Tasks run when their tick time plus interval has passed. The queue and the
 * worker are shared by every test in the JVM, so each test clears the queue before and after it
 * runs. The worker is started at most once and is then reused. The second test uses two latches to
 * clear the queue while the worker is inside a task, then checks that a task registered afterwards
 * is still picked up.
 */
package com.briralix.fleetadsdk.service.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.briralix.fleetadsdk.lib.datetime.DTDateTime;
import com.briralix.fleetadsdk.service.LongRunningThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    @Test public void longRunningThreadRunsRegisteredTasksWhenTheirIntervalIsUp() throws Exception {
        final AtomicInteger notDueRuns = new AtomicInteger();
        final CountDownLatch dueRan = new CountDownLatch(1);
        ITask notDue = new ITask() {
            @Override public void execute() { notDueRuns.incrementAndGet(); }
        };
        // The interval is one hour, and this task is given no past tick time, so the test expects
        // it not to run while the other task does.
        notDue.setInterval(3600 * 1000);
        ITask due = new ITask() {
            @Override public void execute() { dueRan.countDown(); }
        };
        // A one-second interval with a tick time one minute back makes this task due on the
        // worker's first pass.
        due.setInterval(1000);
        due.setTickTimeStamp(DTDateTime.now().getDateOffsetByMinutes(-1));

        TaskQueue queue = TaskQueue.getInstance();
        // The queue is a singleton, so tasks left by an earlier test are removed first.
        queue.clearTaskQueue();
        queue.registerTask(notDue);
        queue.registerTask(due);
        startWorker();

        assertTrue("due task not run", dueRan.await(10, TimeUnit.SECONDS));
        assertEquals(0, notDueRuns.get());
        queue.clearTaskQueue();
    }

    /**
     * Returns the single LongRunningThread and starts it only while it is NEW. A Thread cannot be
     * started twice, so tests after the first reuse the worker that is already running.
     */
    private static Thread startWorker() {
        Thread worker = LongRunningThread.getInstance();
        if (worker.getState() == Thread.State.NEW) {
            worker.start();
        }
        return worker;
    }

    /** The queue is cleared while the worker is running a task of it; a task registered afterwards still runs. */
    @Test(timeout = 60000) public void taskRegisteredAfterClearingMidPassRuns() throws Exception {
        // The worker counts down running from inside execute, then blocks on cleared until the
        // test has cleared the queue. This pins the clear to the middle of a pass.
        final CountDownLatch running = new CountDownLatch(1);
        final CountDownLatch cleared = new CountDownLatch(1);
        ITask first = new ITask() {
            @Override public void execute() {
                running.countDown();
                try { cleared.await(); } catch (InterruptedException e) { throw new AssertionError(e); }
            }
        };
        first.setTickTimeStamp(DTDateTime.now().getDateOffsetByMinutes(-1));
        final CountDownLatch laterRan = new CountDownLatch(1);
        ITask later = new ITask() {
            @Override public void execute() { laterRan.countDown(); }
        };
        later.setTickTimeStamp(DTDateTime.now().getDateOffsetByMinutes(-1));

        TaskQueue queue = TaskQueue.getInstance();
        queue.clearTaskQueue();
        queue.registerTask(first);
        Thread worker = startWorker();
        // Blocks until the worker is inside first.execute.
        running.await();
        queue.clearTaskQueue();
        // Releases the worker, which returns from first.execute.
        cleared.countDown();
        // Registered once the worker has finished its pass (sleeping) or died.
        while (worker.getState() != Thread.State.TIMED_WAITING && worker.isAlive()) Thread.sleep(10);
        queue.registerTask(later);
        assertTrue("later task not run", laterRan.await(30, TimeUnit.SECONDS));
        queue.clearTaskQueue();
    }

    @Test public void baseAsyncTaskWorksOffTheMainThreadAndPostsBack() throws Exception {
        final Thread main = Thread.currentThread();
        // Arrays let the anonymous task write results that the test thread then reads.
        final Thread[] threads = new Thread[2];
        final String[] result = new String[1];
        new BaseAsyncTask<String, Integer, String>() {
            @Override protected String doInBackground(String... params) {
                threads[0] = Thread.currentThread();
                return params[0] + "!";
            }

            @Override protected void onPostExecute(String r) {
                threads[1] = Thread.currentThread();
                result[0] = r;
            }
        }.execute("done");

        // Polls for up to 200 × 50 ms = 10 s. Each time it runs the main looper, where
        // onPostExecute is delivered.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("done!", result[0]);
        // doInBackground ran on some thread other than the test's main thread.
        assertNotSame(main, threads[0]);
        // onPostExecute ran back on the main thread.
        assertSame(main, threads[1]);
    }
}
