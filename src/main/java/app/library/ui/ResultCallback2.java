/*
 * Event bus subscriber for one event type that hands each event's data to a CheckResultTask run on
 * the main thread.
 */
package app.library.ui;

import app.editor.EventBus;

import com.torletro.powerdirector.App;

public class ResultCallback2 extends EventBus.Subscriber {
	public final LibraryAdapter owner;

	public ResultCallback2(final LibraryAdapter libraryAdapter, final EventBus.EventType eventType) {
		super(eventType);
		owner = libraryAdapter;
	}

	@Override public void onEvent(final Object object) {
		App.runOnMainThread(new CheckResultTask(this, object));
	}
}
