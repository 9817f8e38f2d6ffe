/*
 * Loads rows for an ArrayAdapter on a background AsyncTask and appends them to the adapter on the
 * main thread. start cancels any running load and launches a new LoadTask on the shared thread
 * pool. The task reads from the DataSource, which is either one list (ListSource) or a cursor with
 * optional leading and trailing lists (CursorSource), and pushes the rows through publishProgress.
 * The lock guards the task field across cancel, start and the task's own finish step. When a load
 * ends, or is cancelled, the source's notifyFinished is called.
 */
package app.library.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import app.diagnostics.IoUtils;
import app.iap.AppLogger;

import java.util.ArrayList;

public class AsyncLoader<T> {
    public final Object lock = new Object();
    /**
     * The running load, or null when none is running. finishLoad clears it only if it still points
     * at that same load, so an old load that finishes late cannot clear a newer one.
     */
    public AsyncTask<?,?,?> task;
    public final DataSource source;
    public final ArrayAdapter<? super T> adapter;

    /**
     * query supplies the cursor for cursor sources. notifyFinished runs from finishLoad after
     * every load, whether it ended normally or was cancelled.
     */
    interface DataSource {
        Cursor query();

        void notifyFinished();
    }

    /**
     * getRows is published before the cursor and getExtraRows after it. getPositions chooses which
     * cursor rows to read, or returns null to read them all in order. readRow may return null to
     * skip a row.
     */
    interface CursorSource<T> extends DataSource {
        int[] getPositions();

        T readRow(Cursor cursor);

        ArrayList<T> getRows();

        ArrayList<T> getExtraRows();
    }

    /**
     * getItems is published as one batch. A null or empty list publishes nothing.
     */
    interface ListSource<T> extends DataSource {
        ArrayList<T> getItems();
    }

    public AsyncLoader(DataSource dataSource, ArrayAdapter<? super T> adapter) {
        this.source = dataSource;
        this.adapter = adapter;
    }

    public void cancel() {
        synchronized (lock) {
            if (task != null) {
                // After cancel the task still receives onCancelled, which runs finishLoad and so
                // notifyFinished.
                task.cancel(true);
                task = null;
            }
        }
    }

    public void start() {
        synchronized (lock) {
            // Java monitors are reentrant, so calling cancel while this thread already holds lock
            // does not block.
            cancel();
            task = new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private class LoadTask extends AsyncTask<Void,T,Void> {
        @Override
        public Void doInBackground(Void... params) {
            try {
                loadItems();
            } catch (Throwable t) {
                AppLogger.logError(t);
            }
            return null;
        }

        public void loadItems() {
            if (isCancelled()) {
                return;
            }
            long time = System.currentTimeMillis();
            int rows = 0;
            if (source instanceof ListSource) {
                ArrayList<T> items = ((ListSource)source).getItems();
                if (items != null && !items.isEmpty()) {
                    publishProgress(items.toArray((T[])(new Object[]{})));
                }
            } else if (source instanceof CursorSource) {
                // query runs before getRows. The outer finally closes the cursor on every exit,
                // including the early returns below.
                Cursor cursor = source.query();
                try {
                    ArrayList<T> items = ((CursorSource)source).getRows();
                    if (!isCancelled() && items != null && !items.isEmpty()) {
                        publishProgress(items.toArray((T[])(new Object[]{})));
                        rows += items.size();
                    }
                    // A null cursor still lets the leading rows show, but the early return also
                    // skips the extra rows.
                    if (cursor == null) {
                        return;
                    }
                    int total = cursor.getCount();
                    int[] positions = ((CursorSource)source).getPositions();
                    try {
                        // An empty cursor returns here. The inner finally still closes it, and the
                        // extra rows are not published.
                        if (cursor.getCount() == 0) {
                            return;
                        }
                        if (positions != null) {
                            // Positions are visited in array order, so the array decides the
                            // display order. A position outside the cursor makes moveToPosition
                            // return false and is skipped.
                            for (int pos : positions) {
                                if (isCancelled()) {
                                    break;
                                }
                                if (cursor.moveToPosition(pos)) {
                                    T item = (T) ((CursorSource)source).readRow(cursor);
                                    if (item != null) {
                                        publishItem(item);
                                    }
                                }
                            }
                        } else {
                            // Steps forward from the cursor's current position. For a fresh cursor
                            // at position -1 with 3 rows, it reads rows 0, 1 and 2 and then stops
                            // because isLast is true.
                            while (!isCancelled() && !cursor.isLast()) {
                                cursor.moveToNext();
                                T item = (T) ((CursorSource)source).readRow(cursor);
                                if (item != null) {
                                    publishItem(item);
                                }
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                    items = ((CursorSource)source).getExtraRows();
                    if (!isCancelled() && items != null && !items.isEmpty()) {
                        publishProgress(items.toArray((T[])(new Object[]{})));
                        rows += items.size();
                    }
                } finally {
                    IoUtils.closeQuietly(cursor);
                }
            }
        }

        /**
         * Publishes a single row at a time, so each cursor row reaches the adapter as soon as it
         * is read.
         */
        public void publishItem(T item) {
            this.publishProgress(item);
        }

        @Override
        public void onProgressUpdate(T... values) {
            // Runs on the main thread, so the adapter is only changed there; rows a cancelled load
            // had queued are dropped, as the next load lists them again.
            if (!isCancelled()) {
                adapter.addAll(values);
            }
        }

        @Override
        public void onCancelled(Void result) {
            finishLoad();
        }

        @Override
        public void onPostExecute(Void result) {
            finishLoad();
        }

        /**
         * Runs on the main thread for both a normal end and a cancellation.
         */
        public void finishLoad() {
            synchronized (lock) {
                if (task == this) {
                    task = null;
                }
            }
            source.notifyFinished();
        }
    }
}
