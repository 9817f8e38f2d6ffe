/*
 * Loads an animated image through a native decoder and returns its frames as Bitmaps, along with
 * per-frame delays. loadScaled opens a native handle and stores the size, frame count, loop count
 * and delays in public fields, and it can choose a smaller even output size. getFrame and the
 * duration methods read those fields and wrap frame indices by frameCount. While frameCount is 0,
 * getFrame returns null and getFrameDuration returns -1. release frees the handle, and a later
 * load closes any handle that is still open.
 */
package com.torletro.cesar.media.animationGIF;

import android.graphics.Bitmap;

public class GifDecoder {
    static {
        System.loadLibrary("GIFDecoder");
    }

    public static final String TAG = GifDecoder.class.getSimpleName();

    public int originalWidth = 0;
    public int originalHeight = 0;
    public int width = 0;
    public int height = 0;
    public int frameCount;
    public int loopCount;
    public String filePath;
    public int[] frameDelays = new int[0];

    /**
     * Pointer to the native decoder state; 0 means none is open, and the native getters and close
     * take it back.
     */
    public long nativeHandle;

    public final native long nativeInit();
    public final native void nativeClose(long handle);
    public final native boolean nativeLoad(long handle, String fileName);
    public final native Bitmap nativeGetFrame(long handle, int reqFrameId);
    public final native int nativeGetDelay(long handle, int reqFrameId);
    public final native int nativeGetLoopCount(long handle);
    public final native int nativeGetFrameCount(long handle);
    public final native int nativeGetWidth(long handle);
    public final native int nativeGetHeight(long handle);


    public boolean loadPath(String fileName) {
        // -1 turns off scaling, so width and height stay at the decoded size.
        return loadScaled(fileName, -1);
    }

    public boolean loadScaled(String fileName, int scaledLongSide)
    {
        log("load(%s)", fileName);

        filePath = fileName;
        // Closing the earlier handle lets one decoder load another file without keeping the old
        // native state open.
        if (nativeHandle != 0) {
            nativeClose(nativeHandle);
        }
        nativeHandle = nativeInit();
        boolean success = nativeLoad(nativeHandle, fileName);
        // On failure, the fields besides filePath, nativeHandle and frameCount keep whatever they held before.
        if (!success) {
            nativeClose(nativeHandle);
            nativeHandle = 0;
            frameCount = 0;
            return false;
        }
        originalWidth = width = nativeGetWidth(nativeHandle);
        originalHeight = height = nativeGetHeight(nativeHandle);

        int longSide = Math.max(width, height);
        // Scaling only reduces the size, and only when a positive limit is smaller than the longer
        // side. Example: 500x303 with a limit of 250 gives a scale of 0.5, width 250 and height
        // 151, which clearing the lowest bit turns into 150.
        if (scaledLongSide > 0 && longSide > scaledLongSide) {
            float scale = (float)scaledLongSide / longSide;

            // Round the scaled size down to even values
            width = (int)(originalWidth * scale) & (~1);
            height = (int)(originalHeight * scale) & (~1);
        }

        frameCount = nativeGetFrameCount(nativeHandle);
        loopCount = nativeGetLoopCount(nativeHandle);


        frameDelays = new int[frameCount];
        for (int i = 0; i < frameCount; i++) {
            frameDelays[i] = nativeGetDelay(nativeHandle, i);
            // A delay of zero or below becomes 100, so every stored frame delay is positive.
            if (frameDelays[i] <= 0)
                frameDelays[i] = 100;
            log("  Frame %d, delay %d", i, frameDelays[i]);
        }

        log("load(%s), done", filePath);


        return true;
    }

    public Bitmap getFrame(int frameId)
    {
        // frameCount is 0 after a failed load or a load with no frames; either way there is no
        // frame to decode.
        if (frameCount == 0) {
            return null;
        }

        log("getFrame(%d)", frameId);

        // Wrap the requested frame ID so the animation loops.
        int reqFrameId = frameId % frameCount;

        Bitmap bm = nativeGetFrame(nativeHandle, reqFrameId);

        // Resize
        int bmWidth = bm.getWidth();
        int bmHeight = bm.getHeight();
        // A frame is rescaled only when its decoded size differs from width and height, as after a
        // scaled load; filtering is off for the copy.
        if (bmWidth != width || bmHeight != height) {
            log("getFrame(%d), resize from %dx%d to %dx%d", frameId, bmWidth, bmHeight, width, height);

            bm = Bitmap.createScaledBitmap(bm, width, height, false);
        }

        log("getFrame(%d), done", frameId);

        // Memory
        Runtime rt = Runtime.getRuntime();
        // maxMem - totalMem + freeMem is the heap the runtime can still provide: the space not yet
        // reserved plus the free part of the reserved heap.
        long freeMem = rt.freeMemory();
        long totalMem = rt.totalMemory();
        long maxMem = rt.maxMemory();
        log("Memory: %d/%d", maxMem - totalMem + freeMem, maxMem);

        return bm;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public long getFrameDuration(int frame) {
        if (frameCount == 0) {
            return -1;
        }
        // Wraps like getFrame. The cast to long happens before multiplying by 1000, so large
        // delays cannot overflow int.
        return (long) frameDelays[frame % frameCount] * 1000;
    }

    public long getTotalDuration() {
        // Sums each delay times 1000 using long arithmetic, so delays of 100, 50 and 100 give
        // 250000; the result is 0 when frameCount is 0.
        long duration = 0;
        for (int i = 0; i < frameCount; i++) {
            duration += frameDelays[i] * 1000L;
        }
        return duration;
    }

    public void release() {
        // The zero check makes repeat release calls do nothing, matching the handle check in
        // loadScaled.
        if (nativeHandle != 0) {
            nativeClose(nativeHandle);
            nativeHandle = 0;
        }
    }

    public final void log(String fmt, Object... args) {
    }
}
