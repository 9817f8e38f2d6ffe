package app.thumbnail;

import android.graphics.Bitmap;

import app.diagnostics.Size;

/**
 * A thumbnail request instance used to generate the bitmaps at specific timestamp.
 *
 * Can use it to fetch frame bitmaps at any interval specified by the
 * arguments and set the listener to a callback instance to deliver the bitmaps.
 *
 * <pre>
 *    ThumbnailRequest thumbRequest = new ThumbnailRequest(
 *              videoPath,
 *              0,
 *              5000000,
 *              1000000,
 *              frameSize,
 *              true);
 *    thumbRequest.setListener(null);
 * </pre>
 *
 * @see ThumbnailDispatcher
 * @see FrameListener
 */
public final class ThumbnailRequest
{
    /**
     * Implementation of this listener receives the frame bitmaps along the way.
     *
     * @see ThumbnailRequest
     */
    public static interface FrameListener
    {
        /**
         * Invoked every time a frame bitmap is available.
         *
         * @param timeUs Timestamp in microseconds.
         * @param bitmap The frame bitmap.
         */
        public void onFrame(long timeUs, Bitmap bitmap);

        /**
         * Invoked when an error occurred in {@link ThumbnailManager}.
         *
         * @param error The exception occurred.
         */
        public void onError(Exception error);

        /**
         * Invoked when all frames of the request have been delivered.
         */
        public void onComplete();
    }

    /** Input path of video file */
    public final String path;

    /** Start time in microseconds. */
    public final long startUs;

    /** End time in microseconds. */
    public final long endUs;

    /** Intended time difference between frames in microseconds. */
    public final long periodUs;

    /** Maximum frame size used for decoding. */
    public final Size frameSize;

    /**
     * Indicates whether frames are snapped to whole seconds.
     * Only then is the disk cache used.
     */
    public final boolean timeInSeconds;

    /**
     * Listener for this request.
     */
    public FrameListener listener;

    /**
     * 构造一个{@code ThumbnailRequest}实例.
     *
     * @param path 输入影片的路径.
     * @param startUs 开始时间 (以微秒(us)为单位).
     * @param endUs 结束时间 (以微秒(us)为单位).
     * @param periodUs 两帧之间的时间差 (以微秒(us)为单位).
     * @param frameSize 解码帧的最大尺寸.
     * @param timeInSeconds true 表示按整秒取帧并使用缓存, 否则按微秒取帧.
     */
    public ThumbnailRequest(String path, long startUs, long endUs, long periodUs, Size frameSize, boolean timeInSeconds)
    {
        this.path = path;
        this.startUs = startUs;
        this.endUs = endUs;
        // With startUs 0, endUs 5000000 and periodUs 1000000, frames come at 0, 1, 2, 3, 4 and 5
        // seconds: endUs is inclusive. periodUs must be positive, or the capture loop may never
        // pass endUs.
        this.periodUs = periodUs;
        this.frameSize = frameSize;
        // In second mode times round half up: 1400000 is fetched at 1000000 and 1500000 at
        // 2000000, while listeners still receive the unrounded time.
        this.timeInSeconds = timeInSeconds;
    }

    /**
     * Returns the listener for this request.
     */
    public FrameListener getListener()
    {
        // Null until setListener is called; callers must check before use.
        return listener;
    }

    @Override
    public String toString()
    {
        final StringBuilder result = new StringBuilder();
        final String segSeparator = ", ";
        final String segStart = " [ ";
        final String segEnd = " ]";

        // Leaves out timeInSeconds and the listener, so requests differing only in those print the
        // same.
        return result.
                append(this.getClass().getSimpleName()).
                append('@').
                append(Integer.toHexString(hashCode())).
                append(segStart).
                append("path = ").
                append(path).
                append(segSeparator).
                append("startUs = ").
                append(startUs).
                append(segSeparator).
                append("endUs = ").
                append(endUs).
                append(segSeparator).
                append("periodUs = ").
                append(periodUs).
                append(segSeparator).
                append("frameSize = ").
                append(frameSize).
                append(segEnd).toString();
    }

    /**
     * Sets the listener for this request.
     *
     * @param l Any implementation of {@link FrameListener}
     */
    public void setListener(FrameListener l)
    {
        // Not synchronized: set the listener before submitting, since the capture thread reads it.
        listener = l;
    }
}
