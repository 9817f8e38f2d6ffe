/*
 * Runnable that, for a sticker item only, checks whether the sticker's root directory ends in the
 * "_9_16" marker and refreshes the current library page when that agrees with the preview
 * orientation.
 */
package app.editor;

import app.editor.items.StickerItem;

import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.MovieView;

public class AspectRatioCheckRunnable implements Runnable {

    public final PostEventHandler owner;
    public final Object item;

    public AspectRatioCheckRunnable(PostEventHandler owner, Object item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        // Refresh the library page when the item's "_9_16" suffix matches the current orientation
        if (item instanceof StickerItem) {
            StickerItem stickerItem = (StickerItem) item;

            String stickerPath = stickerItem.getStickerRootDirectory();
            // Holds only when the first "_9_16" is the last five characters: "set_9_16" has length
            // 8 and its marker at index 3, which equals 8 - 5.
            boolean is9_16 = stickerPath.indexOf("_9_16") != -1 && stickerPath.indexOf("_9_16") == stickerPath.length() - 5;

            if ((MovieView.isPortrait() && is9_16) || (!MovieView.isPortrait() && !is9_16)) {
                EditorActivity.getLibrary(owner.activity).refreshCurrent();
            }
        }
    }
}
