/*
 * Main-thread step posted when a template scan ends. It first lets an editor activity delete a
 * library unit if allowed, then updates the attached binder and invalidates the data set.
 */
package app.library.ui;

import app.editor.BaseActivity;
import app.editor.items.LibraryUnit;
import app.editor.items.StickerItem2;

import com.torletro.powerdirector.EditorActivity;

public class ScanFinishTask implements Runnable {
    public final DirectoryScanTask loader;
    public ScanFinishTask(DirectoryScanTask loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        BaseActivity activity = loader.loader.context;
        if (activity instanceof EditorActivity) {
            ((EditorActivity) activity).deleteLibraryUnitIfAllowed();
        }
        // Marquee, the get-more animation and invalidation apply only while a binder is attached.
        if (loader.loader.binder != null) {
            loader.loader.binder.setMarqueeEnabled(true);
            // Only position 0 is checked for a get-more sticker item to animate.
            LibraryUnit unit = loader.loader.getItem(0);
            if (unit instanceof StickerItem2.GetMoreStickerItem) {
                ((StickerItem2.GetMoreStickerItem)unit).setAnimated(true);
            }
            loader.loader.notifyDataSetInvalidated();
        }
    }
}
