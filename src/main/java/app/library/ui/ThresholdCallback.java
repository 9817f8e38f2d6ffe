/*
 * Raises the new-sound flag when a sound clip list reports a publish date later than the stored
 * one. In that case it saves the new date and sets the flag. Only when the flag turns on does it
 * record the current time for the red dot. Errors and cancellation are ignored.
 */
package app.library.ui;

import android.util.Log;

import app.core.ActionPreferences;
import app.net.fonts.ApiError;
import app.net.fonts.ContentListResponse;
import app.net.fonts.SoundClipTask;
import app.util.SettingsStore;

import com.torletro.powerdirector.App;

public class ThresholdCallback implements SoundClipTask.SoundClipCallback {
	public final ActionPreferences owner;

	public ThresholdCallback(final ActionPreferences actionPreferences) {
		owner = actionPreferences;
	}

	@Override public void onResult(final ContentListResponse contentListResponse) {
		// Locking the preferences object keeps the read, compare and write together against other
		// code locking it.
		synchronized (owner) {
			// A stored date that does not parse as a long is logged and changes nothing.
			try {
				final long publishDate = contentListResponse.getPublishDate();
				if (publishDate > Long.parseLong(owner.soundDateStore.get())) {
					// Stored 100 and published 200 updates; the red dot time is kept if already
					// flagged.
					if (!owner.soundNew.get()) {
						SettingsStore.setRedDotSoundTimeMs(App.getAppContext(), System.currentTimeMillis());
					}
					ActionPreferences.setSoundDate("" + publishDate);
					owner.soundNew.set(true);
				}
			} catch (final Exception ex) {
				Log.e(SoundClipLibraryFragment.accessTag(), ex.toString());
			}
		}
	}

	@Override public void error(ApiError apiError) {
	}

	@Override public void onCancel(final Void aVoid) {
	}
}
