/*
 * Forwards thumbnail frame events to a SnapshotListener, shifting each frame time so it is
 * relative to startTime: a frame at 5000000 with startTime 2000000 is reported at 3000000.
 * Completion and errors pass through unchanged, and with a null listener every event is dropped.
 */
package app.editor.preview2;

import android.graphics.Bitmap;

import app.thumbnail.ThumbnailRequest;

public class ProgressForwarder implements ThumbnailRequest.FrameListener
{
    public final FrameSnapshotter owner;
    public final FrameSnapshotter.SnapshotListener callback;
    public final long startTime;


    public ProgressForwarder(FrameSnapshotter owner, FrameSnapshotter.SnapshotListener callback, long startTime)
    {

        this.owner = owner;
        this.callback = callback;
        this.startTime = startTime;
    }

    @Override
    public void onFrame(long timeUs, Bitmap bitmap)
    {
        if (callback==null)
        {
            return;
        }
        callback.onFrame (timeUs - startTime, bitmap, 1);
    }

    @Override
    public void onComplete()
    {
        if (callback==null)
        {
            return;
        }
        callback.onComplete();
    }

    @Override
    public void onError(Exception e)
    {
        if (callback==null)
        {
            return;
        }

        callback.onError(e);
    }
}
