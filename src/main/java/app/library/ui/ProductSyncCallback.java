/*
 * Handles a folder list by joining the folder ids into a comma-separated string and comparing it
 * with the stored visited sticker folder ids. A difference turns on the new-folder flag. The
 * joined string is then stored as the wide key, and the callback gets success with the stored wide
 * key. Errors and cancellation report failure with an empty key.
 */
package app.library.ui;

import android.content.Context;

import app.diagnostics.StringUtils;
import app.net.fonts.FolderItem;
import app.net.fonts.ApiError;
import app.net.fonts.EffectListTask;
import app.net.fonts.FolderItemResult;
import app.util.SettingsStore;

import java.util.ArrayList;
import java.util.Iterator;

public class ProductSyncCallback implements EffectListTask.EffectListCallback
{
	public final Context context;
	public final CloudStickerLibrary.ResultCallback2 callback;

	@SuppressWarnings("WeakerAccess") public ProductSyncCallback(Context context, CloudStickerLibrary.ResultCallback2 callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void onResult(FolderItemResult result)
	{
		ArrayList<FolderItem> items = result.getFolderItems();

		// A null or empty list skips the update, but the callback below still gets success with
		// the wide key stored earlier.
		if (items != null && items.size() > 0)
		{
			String newValues = "";
			Iterator<FolderItem> i = items.iterator();
			while (i.hasNext())
			{
				FolderItem item = i.next();
				// Only the first id goes in without a separator, so ids 3, 7 give "3,7".
				if (StringUtils.isEmpty((CharSequence) newValues))
					newValues += item.folderId;
				else
					newValues += "," + item.folderId;
			}
			String recordedValues = SettingsStore.getVisitedStickerFolderIds(context);
			// The comparison is exact, so reordered ids also count as new.
			if (!recordedValues.equals(newValues))
			{
				SettingsStore.setCloudStickerFolderNew(context, true);
			}
			CloudStickerLibrary.setWideKey(newValues);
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
