/*
 * Each execute submits one job to a pool shared by all tasks. The job runs doInBackground and then
 * posts its result to the main thread, so onPostExecute always follows the doInBackground of the
 * same call.
 */
package com.briralix.fleetadsdk.service.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A light AsyncTask: doInBackground runs on a shared worker pool and onPostExecute is delivered
 * on the main thread. onProgressUpdate does nothing by default; subclasses call it from whichever
 * thread they are on.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> {

    /**
     * A cached pool adds threads as needed and reuses idle ones, so tasks do not wait in a queue
     * behind each other.
     */
    private static final Executor mExecutor = Executors.newCachedThreadPool();

    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    public final BaseAsyncTask<Params, Progress, Result> execute(final Params... params) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // An exception thrown here ends the job on the pool thread, and onPostExecute is
                // never called.
                final Result result = doInBackground(params);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
