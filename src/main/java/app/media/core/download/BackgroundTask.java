/*
 * Lets a subclass put its background work in downloadFile alone; the final doInBackground ignores
 * any execute arguments, and onPostExecute does nothing unless overridden.
 */
package app.media.core.download;

import android.os.AsyncTask;

/**
 * Runs downloadFile() off the main thread and hands its result to onPostExecute on it.
 */
public abstract class BackgroundTask extends AsyncTask<Object, Object, Object> {

    public abstract Object downloadFile();

    @Override
    protected final Object doInBackground(Object... params) {
        return downloadFile();
    }

    @Override
    public void onPostExecute(Object result) {
    }
}
