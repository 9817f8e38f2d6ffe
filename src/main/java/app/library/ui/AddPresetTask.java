/*
 * Runnable that appends one scanned sticker preset to the cloud sticker library reached through
 * the scan task. DirectoryScanTask posts it to the main thread.
 */
package app.library.ui;

import app.editor.items.StickerItem2;

public class AddPresetTask implements Runnable {
    public final DirectoryScanTask loader;
    public final StickerItem2 preset;
    public AddPresetTask(DirectoryScanTask loader, StickerItem2 preset) {
        this.loader = loader;
        this.preset = preset;
    }

    @Override
    public void run() {
        this.loader.loader.add(preset);
    }
}
