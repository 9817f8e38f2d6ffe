/*
 * Describes a lockable color preset: its plan, preset name, list of clips and the path, relative
 * to the template temp directory, where its files are expected. The layout fields (position, size,
 * pixel size, slot, timestamp, names) are plain state filled in by callers through setters, with
 * no checks. isPresetDownloaded reads the file system on each call, while isPresetApplied returns
 * the stored applied field. Removal callbacks log an apply event carrying the preset name.
 */
package app.editor.items;

import android.graphics.drawable.Drawable;

import app.download.task.DownloadTask;
import app.iap.Clip;
import app.iap.FlurryAnalytics;
import app.iap.ItemUtils;
import app.iap.TemplateParser;
import app.library.ui.ItemBinder;
import app.library.ui.LibraryAdapter3;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ColorPresetItem extends LockableItem implements ItemUtils.ItemListener {

	public LibraryAdapter3.ItemViewHolder viewHolder;
	
	public String plan;
	public String presetName;
	public String downloadPath;
	public String presetPath;

	public ArrayList<Clip> clips;

	public float sizeX;
	public float sizeY;

	public float posX;
	public float posY;

	public int width;
	public int height;

	public int slot;
	public List<String> names = new ArrayList<>();

	public long timestamp = 0;
	public ItemBinder.ItemViewHolder<LibraryUnit> itemHolder;
	public boolean applied = false;

	public DownloadTask downloadTask;

	public ColorPresetItem(String name, ArrayList<String> thumbnailUrlList, String key, String label, String sku, String description,
						   String plan, String presetName, ArrayList<Clip> clips, String presetPath, boolean applied) {
		// Name, thumbnails, key, label, SKU and description are kept by LockableItem; the getters
		// below read them back from there.
		super(name, thumbnailUrlList, key, label, sku, description);
		this.plan = plan;
		this.presetName = presetName;
		this.clips = clips;
		this.presetPath = presetPath;
		this.applied = applied;
	}

	@Override
	public Drawable getDisplayDrawable() {
		return getCachedDrawable();
	}

	public String getPresetPath() {
		return this.presetPath;
	}

	public String getDisplayName() {
		return super.getName();
	}

	public String getSkuCode() {
		return super.getSku();
	}

	public String getKeyName() {
		return super.getKey();
	}

	public boolean isPresetDownloaded() {
		// Checks only that the path exists under TemplateParser.getTempDir(), not what it
		// contains; a null presetPath turns the last segment into "null".
		return new File(TemplateParser.getTempDir() + File.separator + this.getPresetPath()).exists();
	}

	public boolean isPresetApplied() {
		return this.applied;
	}

	public boolean isFreePreset() {
		// Case-sensitive match against "free"; throws NullPointerException when plan is null.
		return this.plan.equals("free");
	}

	public String getPresetName() {
		return this.presetName;
	}

	public Clip getClip(int clipIndex) {
		// Out-of-range indexes, negatives included, give null instead of throwing; clips must be
		// non-null because getClipCount reads its size.
		if (clipIndex >= 0 && clipIndex < getClipCount()) {
			return this.clips.get(clipIndex);
		}
		return null;
	}

	public int getClipCount() {
		return this.clips.size();
	}

	public void setPosition(float x, float y) {
		this.posX = x;
		this.posY = y;
	}

	public void setSize(float x, float y) {
		this.sizeX = x;
		this.sizeY = y;
	}

	public void setPixelSize(int x, int y) {
		this.width = x;
		this.height = y;
	}

	public void setDownloadPath(String path) {
		this.downloadPath = path;
	}

	public void setSlot(int value) {
		this.slot = value;
	}

	public void setTimestamp(long value) {
		this.timestamp = value;
	}

	public void addName(String name) {
		this.names.add(name);
	}

	@Override
	public void onItemsAdded(Object[] items) {
	}

	@Override
	public void onItemsRemoved(Object[] items) {
		// Expects a non-empty array; unlike the other items this event carries only the name, with
		// no type entry.
		Map<String, String> eventParams = new HashMap<>();
		eventParams.put("name", items[0].toString());
		FlurryAnalytics.logEventWithParams("edit_apply_color_preset", eventParams);
	}
}
