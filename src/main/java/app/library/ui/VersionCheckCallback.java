/*
 * Reads the publish date of the first folder and removes its slashes to get digits, which are
 * compared as an int with the stored sticker date. A newer value stores the new date and turns on
 * the sticker-new flag. The callback then gets success with the stored wide key. Errors and
 * cancellation report failure with an empty key.
 */
package app.library.ui;

import android.util.Log;

import com.torletro.powerdirector.App;

import app.core.ActionPreferences;
import app.net.fonts.FolderItem;
import app.net.fonts.EffectListTask;
import app.net.fonts.FolderItemResult;
import app.net.fonts.ApiError;
import app.util.SettingsStore;

import java.util.ArrayList;

/**
 * Task to compare the existing and
 * given version and update it if
 * needed.
 */
public class VersionCheckCallback implements EffectListTask.EffectListCallback
{
	public final ActionPreferences settings;
	public final CloudStickerLibrary.ResultCallback2 callback;

	@SuppressWarnings("WeakerAccess") public VersionCheckCallback(ActionPreferences settings, CloudStickerLibrary.ResultCallback2 callback) {
		this.settings = settings;
		this.callback = callback;
	}

	@Override
	public void onResult(FolderItemResult result)
	{
		ArrayList<FolderItem> items = result.getFolderItems();

		if (items != null && items.size() > 0)
		{
			// Only the first item is read; "12/34" becomes "1234".
			String newValuesString = items.get(0).publishDate.replace("/", "");

			try
			{
				// A value that fails to parse, or is beyond int range, throws; the exception is
				// logged and the settings stay unchanged, but the callback still gets success.
				int newValues = Integer.parseInt(newValuesString);
				int recordedValues = Integer.parseInt(settings.stickerDateStore.get());

				// The check is strict, so an equal date changes nothing.
				if (newValues > recordedValues) // cloud folder has updated
				{
					// The red-dot time is stamped only when the flag was off, so later updates
					// while the flag is set keep the first time.
					if (!settings.stickerNew.get())
					{
						SettingsStore.setRedDotStickerTimeMs(App.getAppContext(), System.currentTimeMillis());
					}
					ActionPreferences.setStickerDate(newValuesString);
					settings.stickerNew.set(true);
				}
			}
			catch (Exception e)
			{
				Log.e(CloudStickerLibrary.getTag(), e.toString());
			}
		}

		if (callback != null)
			callback.onResult(true, CloudStickerLibrary.getWideKey());
	}

	@Override
	public void error(ApiError error)
	{
		if (callback != null)
			callback.onResult(false, "");
	}

	@Override
	public void onCancel(Void param)
	{
		if (callback != null)
			callback.onResult(false, "");
	}
}
