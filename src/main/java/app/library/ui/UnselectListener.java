/*
 * Reacts to any event bus event, whatever its payload, by posting an UnselectRunnable for its
 * adapter through App.runOnMainThread.
 */
package app.library.ui;

import app.editor.EventBus;

import com.torletro.powerdirector.App;

public class UnselectListener implements EventBus.Callback {
    public final LibraryAdapter adapter;

    public UnselectListener(LibraryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onEvent(Object event) {
        App.runOnMainThread(new UnselectRunnable(this));
    }
}
