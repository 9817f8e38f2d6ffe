/*
 * Displays images and GIFs by wrapping a PlaybackSession obtained from MediaFactory. A path ending
 * in .gif, in any case, gets a file source; any other single path, or a list of paths, becomes a
 * sequence. Frames reach the FrameCallback registered as a sink on the session, while load and
 * seekTo only ask the session for a frame.
 */
package app.slots;

import media.playback.MediaFactory;
import media.playback.PlaybackSession;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public class FileSlot implements Slot
{
    public final PlaybackSession decoder;
    public FrameCallback frameCallback;

    public FileSlot(String path, int framewidth)
    {
        // A non-positive frame width falls back to 1920.
        int maxSize = 1920;
        if (framewidth > 0)
            maxSize = framewidth;

        // GIFs get their own source, other images are a one-item sequence
        String ext = null;
        int lastDot = path.lastIndexOf('.');
        // Without a dot the extension stays null and the path is treated as a non-GIF image. A
        // path such as "photo.GIF" yields ".GIF", which matches.
        if (-1 != lastDot)
            ext = path.substring(lastDot);
        if (null != ext && ext.equalsIgnoreCase(".gif"))
            decoder = MediaFactory.createFileSource(path, maxSize);
        else
            decoder = MediaFactory.createSequence(Collections.singletonList(path), maxSize, 100000);
    }

    public void setFrameCallback(FrameCallback callback)
    {
        frameCallback = callback;
        // Registers the callback with the session, which delivers the frames, rather than only
        // storing it in the field.
        decoder.addSink(frameCallback);
    }

    @Override
    public Callable<Boolean> createTask()
    {
        return new FileSlotTask(this);
    }

    public void stop()
    {
        decoder.stop();
    }

    @Override
    public void release()
    {
        stop();
        decoder.release();
        frameCallback = null;
    }

    @Override
    public boolean load()
    {
        decoder.requestFrame(0);
        // Always returns false, whatever requestFrame reports.
        return false;
    }

    public FileSlot(List<String> list, final int maxSizeIn, final long frameDurationIn)
    {
        int maxSize = 1920;
        if (maxSizeIn > 0)
            maxSize = maxSizeIn;

        // frameDurationIn goes straight to the sequence, whereas the single-path constructor
        // passes 100000 for its one item.
        decoder = MediaFactory.createSequence(list, maxSize, frameDurationIn);
    }

    public boolean seekTo(long timeUs)
    {
        return decoder.requestFrame(timeUs);
    }
}
