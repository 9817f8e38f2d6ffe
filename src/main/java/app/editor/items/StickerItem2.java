/*
 * Describes one sticker pack kept in a folder on disk: its ratios, scale, offset, label, sort
 * order and the file names added to it, with a thumbnail read from Thumb.png in that folder. A
 * marker file in the same folder is written and removed by setCheckedFlag and tested by isMissing.
 * The nested GetMoreStickerItem is one shared entry that shows a download icon and a localized
 * title instead of a pack.
 */
package app.editor.items;

import android.graphics.drawable.Drawable;
import android.util.Log;

import app.editor.BaseActivity;
import app.iap.FlurryAnalytics;
import app.iap.ItemUtils;
import app.util.SettingsStore;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerItem2 extends LibraryUnit implements ItemUtils.ItemListener
{
	/**
	 * Set once in the static block at the end of the class and used as the log tag when the marker
	 * file can't be created.
	 */
	public static final String TAG;

	public final boolean installed;

	public int kind;
	public float widthRatio, heightRatio;
	public float scale, offset;
	public String name, label;
	public String folderPath;
	/**
	 * File names in the order addItem appended them; getItem reads by that index, so any index
	 * outside 0 to getItemCount() - 1 throws.
	 */
	public List<String> items = new ArrayList<String>();
	public int sortOrder;
	/**
	 * Not final, so changing it moves the file that both setCheckedFlag and isMissing look at.
	 */
	public static String CHECK_FILE_NAME = "checked.tmp";

	public long animationDuration = 0;

	public StickerItem2(
			boolean installed,
			String folder,
			String name,
			float widthRatio, float heightRatio,
			int order,
			int kind,
			float scale, float offset,
			String format, String label)
	{
		// The base class gets this fixed duration. animationDuration is kept separately and starts at 0.
		super(format, 5000000L);
		this.folderPath = folder;
		this.name = name;
		this.widthRatio = widthRatio;
		this.heightRatio = heightRatio;
		this.sortOrder = order;
		this.kind = kind;
		this.scale = scale;
		this.offset = offset;
		this.label = label;

		this.installed = installed;
	}

	/**
	 * Every call returns the same shared GetMoreStickerItem.
	 */
	public static GetMoreStickerItem getMoreItem()
	{
		return GetMoreStickerItem.INSTANCE;
	}

	public String getMimeType()
	{
		return "image/sticker";
	}

	public void setCheckedFlag(boolean checked)
	{
		// Passing true deletes the marker file, after which isMissing reports true; passing false
		// creates it if absent, after which isMissing reports false. A failed delete is ignored
		// and a failed create is only logged.
		File f = new File(this.folderPath + File.separator + CHECK_FILE_NAME);
		if(checked)
		{
			// try a delete
			if(f.exists()) f.delete();
		}
		else
		{
			if(!f.exists())
			{
				try { f.createNewFile(); }
				catch (IOException err) { Log.e(TAG, err.toString()); }
			}
		}
	}

	@Override
	public Drawable getDisplayDrawable()
	{
		return getCachedDrawable();
	}

	@Override
	public Drawable loadDrawable()
	{
		// Read from disk on each call; Drawable.createFromPath returns null when the file is
		// absent or can't be decoded, and getDisplayDrawable goes through getCachedDrawable rather
		// than calling this directly.
		return Drawable.createFromPath(this.folderPath + "/Thumb.png");
	}

	public int getKind()
	{
		return this.kind;
	}

	public String getName()
	{
		return this.name;
	}

	public float getWidthRatio()
	{
		return this.widthRatio;
	}

	public float getHeightRatio()
	{
		return this.heightRatio;
	}

	public String getLabel() { return label; }

	public float getScale()
	{
		return this.scale;
	}

	public float getOffset()
	{
		return this.offset;
	}

	public String getFolderPath()
	{
		return this.folderPath;
	}

	public int getSortOrder()
	{
		return this.sortOrder;
	}

	public void addItem(String filename)
	{
		this.items.add(filename);
	}

	public int getItemCount()
	{
		return this.items.size();
	}

	public int getRevision()
	{
		return 0;
	}

	public String getItem(int i)
	{
		return this.items.get(i);
	}

	public long getAnimationDuration()
	{
		return this.animationDuration;
	}

	/**
	 * This writes only animationDuration, not the duration given to the base class.
	 */
	public void setDuration(long duration)
	{
		this.animationDuration = duration;
	}

	public boolean isSupportedBy(BaseActivity activity)
	{
		// With no activity there is nothing to ask, so the pack counts as unsupported. A pack
		// still locked behind its SKU (unpaid, not unlocked by a rewarded ad) is the one the scan
		// leaves out.
		if(activity == null) return false;
		return activity.isItemLocked(label);
	}

	public boolean isMissing()
	{
		File f = new File(this.folderPath + File.separator + CHECK_FILE_NAME);
		return !f.exists();
	}

	@Override
	public void onItemsAdded(Object[] items)
	{
	}

	@Override
	public void onItemsRemoved(Object[] items)
	{
		// Only items[0] is read, so an empty array throws and a null first element fails in
		// toString; the event is logged under edit_add.
		Map<String, String> object = new HashMap<String, String>();
		object.put("type", "sticker");
		object.put("name", items[0].toString());
		FlurryAnalytics.logEventWithParams("edit_add", object);
	}

	public static class GetMoreStickerItem extends AnimatableUnit
	{
		/**
		 * Created when the nested class is first initialized, then handed out by getMoreItem.
		 */
		public static final GetMoreStickerItem INSTANCE = new GetMoreStickerItem();

		public GetMoreStickerItem()
		{
			super(null, 0L);
		}

		@Override
		public Drawable loadDrawable()
		{
			// With animation enabled this returns the inherited getMoreIcon; otherwise it loads
			// the download icon from app resources on every call, since getDisplayDrawable calls
			// this without caching.
			return isAnimationEnabled()?
					getMoreIcon :
					androidx.core.content.ContextCompat.getDrawable(App.getAppContext(), R.drawable.icon_btn_sticker_download);
		}

		@Override
		public Drawable getDisplayDrawable()
		{
			return loadDrawable();
		}

		public boolean isStoreAvailable()
		{
			// True when either of the two cloud sticker settings flags is set.
			return SettingsStore.getCloudStickerNew(App.getAppContext()) || SettingsStore.getCloudStickerFolderNew(App.getAppContext());
		}

		@Override
		public String getTitle()
		{
			return App.getStringRes(R.string.btn_get_more);
		}
	}

	static
	{
		TAG = "p";
	}
}
