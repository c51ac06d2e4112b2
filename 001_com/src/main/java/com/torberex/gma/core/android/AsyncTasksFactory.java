package com.torberex.gma.core.android;

import android.os.AsyncTask;

/**
 * Builds AsyncTasks from a callback: doInBackground runs on a worker thread, onPostExecute on the
 * main thread with its result. A Throwable from doInBackground is logged and the result is null.
 */
public final class AsyncTasksFactory {

    private AsyncTasksFactory() {
    }

    public interface Callback<Params, Result> {
        Result doInBackground(AsyncTask task, Params... params) throws Throwable;

        void onPostExecute(Result result);
    }

    /** A task not started yet: the caller starts it with execute. */
    public static <P, R> AsyncTask<P, Void, R> create(final Callback<P, R> callback) {
        return new AsyncTask<P, Void, R>() {
            @Override
            @SafeVarargs
            protected final R doInBackground(P... params) {
                try {
                    return callback.doInBackground(this, params);
                } catch (Throwable t) {
                    Log.e("[CORE] Background task failed: ", t);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(R result) {
                callback.onPostExecute(result);
            }
        };
    }

    /**
     * A started task. It runs beside other tasks (the thread pool), so a long one, such as a
     * plugin's timer, does not hold back the others.
     */
    @SafeVarargs
    public static <P, R> AsyncTask<P, Void, R> createAndExecute(Callback<P, R> callback, P... params) {
        return create(callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
