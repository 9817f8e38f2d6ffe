// Stand-in for the vendor media SDK's GLMoreUtils pixel locking: lockPixels hands out a direct
// buffer holding the bitmap's pixels, and unlockPixels copies that buffer back into the bitmap.
package com.torletro.media.opengl;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.WeakHashMap;

public final class GLMoreUtils {
    private static final Map<Bitmap, ByteBuffer> locked = new WeakHashMap<>();

    private GLMoreUtils() {
    }

    public static synchronized ByteBuffer lockPixels(Bitmap bitmap) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getByteCount()).order(ByteOrder.nativeOrder());
        bitmap.copyPixelsToBuffer(buffer);
        buffer.rewind();
        locked.put(bitmap, buffer);
        return buffer;
    }

    public static synchronized void unlockPixels(Bitmap bitmap) {
        ByteBuffer buffer = locked.remove(bitmap);
        if (buffer != null) {
            buffer.rewind();
            bitmap.copyPixelsFromBuffer(buffer);
        }
    }
}
