/*
 * Invalidates the adapter's data first, then posts LIBRARY_UNIT_UN_SELECTED, so listeners get the
 * event after the invalidation.
 */
package app.library.ui;

import app.editor.EventBus;

public class UnselectRunnable implements Runnable {
    public final UnselectListener listener;
    public UnselectRunnable(UnselectListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.adapter.invalidateData();
        EventBus.postEvent(EventBus.EventType.LIBRARY_UNIT_UN_SELECTED);
    }
}
