/*
 * Subclasses put their work in the no-argument doInBackground; the final varargs override calls it
 * and drops any execute arguments, and onPostExecute is empty by default.
 */
package app.media.model;

import android.os.AsyncTask;

/**
 * Runs doInBackground() off the main thread and hands its result to onPostExecute on it.
 */
public abstract class SearchTask extends AsyncTask<Object, Object, Object> {

    public abstract Object doInBackground();

    @Override
    protected final Object doInBackground(Object... params) {
        return doInBackground();
    }

    @Override
    public void onPostExecute(Object result) {
    }
}
