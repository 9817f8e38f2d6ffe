package app.editor.preview2;

import android.graphics.Bitmap;
import android.util.Log;

import app.iap.MediaFiles;
import app.player.surface.VideoFrameFetcher;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Decodes the frames at both ends of a range and reports them together through onDualFrame. It
 * returns true on success, or false when there is no listener or decoding fails.
 */
public class RangeThumbnailTask implements Callable<Boolean>
{
    public final FrameSnapshotter owner;
    public final FrameSnapshotter.SnapshotListener callback;
    public final String filePath;
    public final int width;
    public final int height;
    public final long startUs;
    public final long endUs;
    public VideoFrameFetcher decoder;

    public RangeThumbnailTask(FrameSnapshotter owner, FrameSnapshotter.SnapshotListener callback, String filePath, int width, int height, long startUs, long endUs)
    {
        this.owner = owner;
        this.callback = callback;
        this.filePath = filePath;
        this.width = width;
        this.height = height;
        this.startUs = startUs;
        this.endUs = endUs;
    }


    public Bitmap decodeFrame(String filePath, long timeUs) throws InterruptedException
    {
        // A cancelled task (its thread interrupted) decodes nothing more.
        if (Thread.interrupted())
        {
            throw new InterruptedException();
        }
        // width and height cap the decoder, which keeps the frame's aspect. Each bitmap is
        // returned at the decoder's size.
        return decoder.getFrameAt(timeUs, VideoFrameFetcher.SeekMode.CLOSEST);
    }

    @Override
    public Boolean call() throws InterruptedException
    {
        if (callback == null)
        {
            return false;
        }

        try
        {
            openDecoder(filePath, width, height);

            // Each end is clamped to the duration separately. For example, 8 s to 14 s on a 10 s
            // file fetches 8 s and 10 s.
            long seekStartTime = (startUs > decoder.getDuration() ? decoder.getDuration() : startUs);
            long seekEndTime = (endUs > decoder.getDuration() ? decoder.getDuration() : endUs);

            // Both frames come from the same decoder, with the start frame first.
            Bitmap bitmapA = decodeFrame(filePath, seekStartTime);
            Bitmap bitmapB = decodeFrame(filePath, seekEndTime);

            callback.onDualFrame(seekStartTime, seekEndTime, bitmapA, bitmapB, 1);
            callback.onComplete();

            return true;
        }
        catch (InterruptedException ugh)
        {
            Log.d(FrameSnapshotter.getTag(), "Task interrupted: " + filePath);
            throw ugh;
        }
        catch (Throwable ugh)
        {
            Log.e(FrameSnapshotter.getTag(), "Task failed " + filePath, ugh);
            // Throwables that are not Exceptions reach no callback.
            if (ugh instanceof Exception)
            {
                callback.onError((Exception) ugh);
            }

            // After any other failure, what was probed of the video at filePath is forgotten.
            File file = new File(filePath);
            MediaFiles.removeMediaFile(file, MediaFiles.MediaFileType.VIDEO);
        }
        finally
        {
            releaseDecoder();
        }

        return false;
    }

    /**
     * Builds the decoder only once per task, starting at time 0.
     */
    public void openDecoder(String filePath, int width, int height)
    {
        if (decoder == null)
        {
            VideoFrameFetcher.Builder builder = new VideoFrameFetcher.Builder(filePath);
            builder.enableHardwareDecode();
            builder.setMaxWidth(width);
            builder.setMaxHeight(height);

            decoder = builder.build();
            decoder.start(0);
        }
    }

    public final void releaseDecoder()
    {
        if (decoder != null)
        {
            decoder.releaseResources();
            decoder = null;
        }
    }
}
