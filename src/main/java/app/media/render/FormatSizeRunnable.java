/*
 * Reads the media format of one slot from the owner's media engine and sizes an OES texture to
 * match it. The cancel flag's current value is read twice: once to choose frame-buffer use and
 * once for the crop calculation. A missing format, width or height ends run before setTextureSize
 * is called.
 */
package app.media.render;

import android.graphics.RectF;
import android.media.MediaFormat;

import glfx.param.OesTexture;
import app.render.StorageUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class FormatSizeRunnable implements Runnable {

    public final CutLoader owner;
    public final OesTexture output;
    public final AtomicBoolean cancelFlag;
    public final int slotId;

    public FormatSizeRunnable(CutLoader owner, OesTexture output,
                              AtomicBoolean cancelFlag, int slotId) {
        this.owner = owner;
        this.output = output;
        this.cancelFlag = cancelFlag;
        this.slotId = slotId;
    }

    @Override
    public void run() {
        // Runs before any early return, so the frame-buffer choice is applied even when no format
        // exists yet.
        output.setUseFrameBufferTexture(cancelFlag.get());
        MediaFormat format = CutLoader.getMediaEngine(owner).getFormat(slotId);
        if (format == null) {
            return;
        }

        int width = 0;
        int height = 0;
        int displayWidth = 0;
        int displayHeight = 0;

        if (format.containsKey(MediaFormat.KEY_WIDTH)) {
            width = format.getInteger(MediaFormat.KEY_WIDTH);
        } else {
            // Without a width, and likewise without a height below, setTextureSize is skipped
            // entirely.
            return;
        }

        if (format.containsKey(MediaFormat.KEY_HEIGHT)) {
            height = format.getInteger(MediaFormat.KEY_HEIGHT);
        } else {
            return;
        }

        if (format.containsKey("display-width")) {
            displayWidth = format.getInteger("display-width");
        }
        // A missing or non-positive display width falls back to the coded width; e.g. width 1920
        // with no "display-width" key gives displayWidth 1920.
        if (displayWidth <= 0) {
            displayWidth = width;
        }
        if (format.containsKey("display-height")) {
            displayHeight = format.getInteger("display-height");
        }
        if (displayHeight <= 0) {
            displayHeight = height;
        }

        // The crop is computed from the coded size, not the display size.
        RectF crop = StorageUtils.calculateCropRect(width, height, cancelFlag.get());
        output.setTextureSize(width, height, displayWidth, displayHeight, crop);
    }
}
