/*
 * Handles a paged item list by joining the item names into a comma-separated string and comparing
 * it with the stored visited sticker ids. A difference turns on the cloud-sticker flag. The joined
 * string is then stored as the pip key, and the callback gets success with the stored pip key.
 * Errors and cancellation report failure with an empty key.
 */
package app.library.ui;

import android.content.Context;

import app.diagnostics.StringUtils;
import app.iap.ContentItem;
import app.net.fonts.ApiError;
import app.net.fonts.ItemListResponse;
import app.net.fonts.PagedEffectTask;
import app.util.SettingsStore;

import java.util.ArrayList;
import java.util.Iterator;

public class CategorySyncCallback implements PagedEffectTask.PagedEffectCallback
{
	public final Context context;
	public final CloudStickerLibrary.ResultCallback2 callback;

	@SuppressWarnings("WeakerAccess") public CategorySyncCallback(Context context, CloudStickerLibrary.ResultCallback2 callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void onResult(ItemListResponse response)
	{
		ArrayList<ContentItem> items = response.getItems();

		// An empty list, or a null first item, skips the update, but the callback below still gets
		// success with the pip key stored earlier.
		if (items.size() > 0 && items.get(0) != null)
		{
			String newValues = "";
			Iterator<ContentItem> i = items.iterator();
			while (i.hasNext())
			{
				ContentItem item = i.next();
				// Only the first name goes in without a separator, so names a, b, c give "a,b,c".
				if (StringUtils.isEmpty((CharSequence) newValues))
					newValues += item.name;
				else
					newValues += "," + item.name;
			}
			String recordedValues = SettingsStore.getVisitedStickerIds(context);
			// The comparison is exact, so the same names in a different order also count as a
			// change.
			if (!recordedValues.equals(newValues))
			{
				SettingsStore.setCloudSticker(context, true);
			}
			CloudStickerLibrary.setPipKey(newValues);
		}

		if (callback != null)
			callback.onResult(true, CloudStickerLibrary.getPipKey());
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
