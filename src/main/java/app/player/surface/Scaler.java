package app.player.surface;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Produces a bitmap for a source frame.
 */
public interface Scaler {

    /**
     * Releases the resources held by the scaler.
     */
    void release();

    /**
     * @param data - the source image
     * @return the target image
     */
    Bitmap scale2(ByteBuffer data);
}
