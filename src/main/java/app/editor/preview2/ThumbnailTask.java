/*
 * A one-shot Callable that decodes the frame of the video at filePath nearest timeUs and hands it
 * to the SnapshotListener through onFrame and then onComplete. The requested time is clamped to
 * the decoder's duration, and the frame is rescaled to the size MediaFiles reports for the file.
 * An interrupt is logged and rethrown. Any other failure is logged, reported through onError if it
 * is an Exception, and ends with false. The decoder is released in every case.
 */
package app.editor.preview2;

import android.graphics.Bitmap;
import android.util.Log;

import app.iap.MediaFiles;
import app.player.surface.VideoFrameFetcher;

import java.io.File;
import java.util.concurrent.Callable;

public class ThumbnailTask implements Callable<Boolean>
{
    /**
     * Kept but not read by the code shown.
     */
    public final FrameSnapshotter owner;
    public final FrameSnapshotter.SnapshotListener callback;
    public final String filePath;
    public final int width;
    public final int height;
    public final long timeUs;
    /**
     * Opened lazily by openDecoder and set back to null by releaseDecoder.
     */
    public VideoFrameFetcher decoder;

    public ThumbnailTask(FrameSnapshotter owner, FrameSnapshotter.SnapshotListener callback, String filePath, int width, int height, long timeUs)
    {
        this.owner = owner;
        this.callback = callback;
        this.filePath = filePath;
        this.width = width;
        this.height = height;
        this.timeUs = timeUs;
    }


    public Bitmap decodeFrame(String filePath, long timeUs) throws InterruptedException
    {
        // A cancelled task (its thread interrupted) decodes nothing more.
        if (Thread.interrupted())
        {
            throw new InterruptedException();
        }
        // width and height only cap the decoder's output; the returned bitmap is then scaled to
        // the file's own width and height with filtering.
        Bitmap bitmap = decoder.getFrameAt(timeUs, VideoFrameFetcher.SeekMode.CLOSEST);

        int targetWidth = MediaFiles.getWidth (filePath);
        int targetHeight = MediaFiles.getHeight (filePath);

        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
    }

    @Override
    public Boolean call() throws InterruptedException
    {
        // Without a listener there is nowhere to deliver the frame, so nothing is decoded.
        if (callback==null)
        {
            return false;
        }

        try
        {
            openDecoder(filePath, width, height);
            // A time past the end is clamped to the duration: asking for 12000000 on a 10000000
            // clip seeks to 10000000 and reports that time.
            long seekTime = (timeUs > decoder.getDuration()? decoder.getDuration() : timeUs);
            Bitmap bitmap = decodeFrame(filePath, seekTime);
            // onFrame is always called before onComplete.
            callback.onFrame(seekTime, bitmap, 1);
            callback.onComplete();
            return true;
        }
        catch (InterruptedException ugh)
        {
            Log.d(FrameSnapshotter.getTag(), "Task interrupted: " + filePath);
            // Rethrown so the executor sees the cancellation; the finally block still releases the
            // decoder.
            throw ugh;
        }
        catch (Throwable ugh)
        {
            Log.e(FrameSnapshotter.getTag(), "Task failed " + filePath, ugh);
            // Throwables that are not Exceptions, such as Errors, are logged but not reported to
            // the listener.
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
            // Runs on success, interrupt and failure alike, so the decoder never outlives the
            // call.
            releaseDecoder();
        }

        return false;
    }

    public void openDecoder(String filePath, int width, int height)
    {
        // Builds a decoder only if none is open; it uses hardware decoding capped at width by
        // height and starts at time 0.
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
        // Safe to call twice, because the field is set to null after release.
        if (decoder != null)
        {
            decoder.releaseResources();
            decoder = null;
        }
    }


}
