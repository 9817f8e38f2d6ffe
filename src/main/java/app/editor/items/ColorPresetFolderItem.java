/*
 * Models a folder of color presets whose checked state is kept on disk as a marker file named by
 * CHECK_FILE_NAME inside the folder, and whose icon is the folder's Thumb.png. folder must be set
 * before any of these methods run, since each builds its path from it.
 */
package app.editor.items;

import android.graphics.drawable.Drawable;
import android.util.Log;

import app.iap.FlurryAnalytics;
import app.iap.ItemUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ColorPresetFolderItem extends LibraryUnit implements ItemUtils.ItemListener {

	public static final String TAG = "g";

	/**
	 * Not final, so changing it moves where both setChecked and isUnchecked look.
	 */
	public static String CHECK_FILE_NAME = "checked.tmp";
	public String folder;

	protected ColorPresetFolderItem() {
		super(null, 0L);
	}

	// The marker file exists while the folder is unchecked
	public void setChecked(boolean checked) {
		// Each call does file I/O; a failure to create the marker is logged and otherwise ignored,
		// and the delete result is not checked.
		File check = new File(folder + File.separator + CHECK_FILE_NAME);

		if (checked) {
			if (check.exists()) {
				check.delete();
			}
		} else {
			if (!check.exists()) {
				try {
					check.createNewFile();
				} catch (IOException e) {
					Log.e(TAG, e.toString());
				}
			}
		}
	}

	public boolean isUnchecked() {
		// Rebuilds the same marker path as setChecked and returns true when that file is absent.
		File check = new File(folder + File.separator + CHECK_FILE_NAME);
		return !check.exists();
	}

	@Override
	public void onItemsAdded(Object[] items) {
	}

	@Override
	public void onItemsRemoved(Object[] items) {
		Map<String, String> eventParams = new HashMap<>();
		eventParams.put("type", "color_preset");
		eventParams.put("name", items[0].toString());
		FlurryAnalytics.logEventWithParams("edit_add", eventParams);
	}

	@Override
	public Drawable loadDrawable() {
		// Returns null when Thumb.png is missing or cannot be decoded; getDisplayDrawable goes
		// through the inherited cache instead.
		return Drawable.createFromPath(folder + "/Thumb.png");
	}

	@Override
	public Drawable getDisplayDrawable() {
		return getCachedDrawable();
	}
}
