// Stands in for litesuits android-common's AsyncTask: android's hooks (onPreExecute, onProgressUpdate and
// onPostExecute on the main thread), handed on to android.os.AsyncTask.
package com.litesuits.android.async;

import java.util.concurrent.Executor;

public abstract class AsyncTask<Params, Progress, Result> {

    private final Task task = new Task();

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected final void publishProgress(Progress... values) {
        task.progress(values);
    }

    /** Runs on android's thread pool, so tasks started together run side by side. */
    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        task.executeOnExecutor(exec, params);
        return this;
    }

    private class Task extends android.os.AsyncTask<Params, Progress, Result> {
        @Override
        protected void onPreExecute() {
            AsyncTask.this.onPreExecute();
        }

        @Override
        protected Result doInBackground(Params... params) {
            return AsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            AsyncTask.this.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Result result) {
            AsyncTask.this.onPostExecute(result);
        }

        void progress(Progress... values) {
            publishProgress(values);
        }
    }
}
