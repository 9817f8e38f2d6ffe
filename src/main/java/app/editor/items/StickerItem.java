/*
 * Describes a downloadable sticker: where its thumbnail comes from, where its files live on disk,
 * and placement data such as size, offset and rotation. Disk paths come from
 * getStickerRootDirectory, which switches on oneToOne between a dedicated 1:1 directory and the
 * current aspect directory; the sticker's folder and its title template sit under that root, named
 * by fileName. loadDrawable downloads the thumbnail beside that folder on first use and decodes
 * it, while getDisplayDrawable goes through the inherited cache. Layout, animation and download
 * fields are plain state set by callers, and removal callbacks log an add event.
 */
package app.editor.items;

import android.graphics.drawable.Drawable;
import android.util.Log;

import app.iap.Analytics;
import app.iap.ContentItem;
import app.iap.FlurryAnalytics;
import app.iap.ItemUtils;
import app.iap.TemplateParser;
import app.library.ui.ItemBinder;
import app.library.ui.LibraryAdapter4;

import app.download.task.DownloadTask;
import app.diagnostics.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StickerItem extends LibraryUnit implements ItemUtils.ItemListener {

    public static final String TAG = "e";

    public String category;
    public String fileName;
    public int height;
    public int rotation;
    public float offsetX;
    public float offsetY;

    public float sizeX;
    public float sizeY;

    public int width;
    public String name;
    public String rootDirName;

    public String url;
    public ItemBinder.ItemViewHolder<LibraryUnit> itemHolder;
    public String subtitle;
    public String description;
    /**
     * Filled from the constructor's duration argument.
     */
    public long timestamp = 0;
    public LibraryAdapter4.ItemViewHolder viewHolder;
    public boolean featured = false;
    public final boolean portrait;

    /**
     * Chooses the root directory, so set it before any path method or loadDrawable runs.
     */
    public boolean oneToOne = false;
    public ArrayList<ContentItem.RelatedItem> relatedItems;
    /**
     * Ordered entries read back by index through getItem.
     */
    public List<String> items = new ArrayList<>();
    /**
     * Animation length returned by getAnimationDuration; stays 0 until setDuration is called.
     */
    public long duration = 0;
    /** The template's PIPTYPE; 4 is a particle sticker. */
    public int pipType;
    public DownloadTask downloadTask;
    public String downloadUrl;
    public String previewKey;
    public long mkId;

    public StickerItem(boolean portrait, String url, String name, String fileName,
                       String category, ArrayList<ContentItem.RelatedItem> relatedItemList,
                       String title, long duration, boolean featured, String sku, String description) {
        // The title goes to LibraryUnit with a fixed 5000000, while the name argument is kept
        // separately for getName.
        super(title, 5000000);
        this.name = name;
        this.category = category;
        this.relatedItems = relatedItemList;
        this.url = url;
        this.fileName = fileName;
        // The duration argument lands in timestamp, so getTimestamp returns it and
        // getAnimationDuration stays 0 until setDuration.
        this.timestamp = duration;
        this.featured = featured;

        // This class has no sku field; the sku argument is what getSubtitle returns.
        this.subtitle = sku;
        this.description = description;
        this.portrait = portrait;
    }

    public void addItem(String item) {
        this.items.add(item);
    }

    public String getItem(int i) {
        // Throws IndexOutOfBoundsException for indexes outside 0 to getItemCount() - 1.
        return this.items.get(i);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getAnimationDuration() {
        return this.duration;
    }

    public int getItemCount() {
        return this.items.size();
    }

    public boolean isStickerDownloaded() {
        File dir = new File(getStickerDirectory());
        // Only the folder's existence is checked, not what is inside it.
        return dir.exists();
    }

    public String getName() {
        return this.name;
    }

    public String getFileName() {
        return this.fileName;
    }

    /** The content id names the sticker's folder, so it is the file name. */
    public String getContentId() {
        return this.fileName;
    }

    public String getUrl() {
        return this.url;
    }

    public String getDownloadUrl() {
        return this.downloadUrl;
    }

    public String getPreviewKey() {
        return this.previewKey;
    }

    public long getMkId() {
        return this.mkId;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public String getRootDirName() {
        return this.rootDirName;
    }

    public String getStickerRootDirectory() {
        if (oneToOne) {
            // 1:1 stickers use the "_1_1" directory from TemplateParser; all others use the
            // directory for the current aspect.
            return TemplateParser.getOrCreateDir("_1_1");
        } else {
            return TemplateParser.getAspectSuffixDir();
        }
    }

    public String getStickerDirectory() {
        // For example with root R and fileName heart, the folder is R/heart and
        // getTitleTemplatePath gives R/heart/TitleTemplate.xml.
        return getStickerRootDirectory() + File.separator + this.getFileName();
    }

    public String getTitleTemplatePath() {
        return getStickerDirectory() + File.separator + "TitleTemplate.xml";
    }

    public void setRootDirName(String name) {
        this.rootDirName = name;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public int getPipType() {
        return this.pipType;
    }

    public void setPipType(int pipType) {
        this.pipType = pipType;
    }

    public int getRotation() {
        return this.rotation;
    }

    public float getOffsetX() {
        return this.offsetX;
    }

    public float getOffsetY() {
        return this.offsetY;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setOffset(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public void setSize(float x, float y) {
        this.sizeX = x;
        this.sizeY = y;
    }

    public String getCategory() {
        return this.category;
    }

    public ArrayList<ContentItem.RelatedItem> getRelatedItems() {
        return this.relatedItems;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public float getSizeX() {
        return this.sizeX;
    }

    public float getSizeY() {
        return this.sizeY;
    }

    @Override
    public Drawable loadDrawable() {
        InputStream is = null;
        FileOutputStream fos = null;

        File thumbFile = new File(getStickerRootDirectory() + File.separator + fileName + ".png");
        if (!thumbFile.exists()) {
            File tempThumbFile = new File(getStickerRootDirectory() + File.separator + fileName + ".pngtemp");
            try {
                // Remove a leftover temp file
                if (tempThumbFile.exists()) {
                    tempThumbFile.delete();
                }

                // Download thumbnail
                URL thumbnailUrl = new URL(this.url);
                is = (InputStream) thumbnailUrl.getContent();
                fos = new FileOutputStream(tempThumbFile);
                byte fileByteBuffer[] = new byte[1024];
                int readCnt;
                while ((readCnt = is.read(fileByteBuffer)) != -1) {
                    fos.write(fileByteBuffer, 0, readCnt);
                }
                // Both reporting calls receive the temp file, before it is renamed.
                Analytics.uploadFile(tempThumbFile, "StickerThumb");
                FlurryAnalytics.logDownloadEvent("StickerThumb", tempThumbFile, fileName, "fetch_thumbnail_complete", "");
                tempThumbFile.renameTo(thumbFile);

            } catch (Exception e) {
                FlurryAnalytics.logDownloadEvent("StickerThumb", tempThumbFile, fileName, "fetch_thumbnail_failed", e.getMessage());
                Log.e(TAG, e.toString());
            } finally {
                // Streams are closed whether or not the copy succeeded.
                IoUtils.closeQuietly(fos);
                IoUtils.closeQuietly(is);
            }
        }

        // Decodes whatever is at the .png path now; null if the download failed and no file exists
        // there.
        return Drawable.createFromPath(thumbFile.getAbsolutePath());
    }

    @Override
    public Drawable getDisplayDrawable() {
        return getCachedDrawable();
    }

    public int getSortOrder() {
        // Fixed values: every sticker sorts as 0 and reports the image/sticker MIME type.
        return 0;
    }

    public String getMimeType() {
        return "image/sticker";
    }

    public void setOneToOne(boolean isOneToOne) {
        oneToOne = isOneToOne;
    }

    @Override
    public void onItemsAdded(Object[] items) {
    }

    @Override
    public void onItemsRemoved(Object[] items) {
        // Expects a non-empty array whose first element is non-null, since items[0].toString() is
        // called.
        Map<String, String> eventParams = new HashMap<>();
        eventParams.put("type", "sticker");
        eventParams.put("name", items[0].toString());
        FlurryAnalytics.logEventWithParams("edit_add", eventParams);
    }
}
