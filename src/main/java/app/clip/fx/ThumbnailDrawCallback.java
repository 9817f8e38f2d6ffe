/*
 * Snapshot listener that turns one decoded frame into a tiled background for a clip's thumbnail
 * host. onFrame scales and rotates the frame, or uses the highlight drawable when no bitmap
 * arrived, and posts the result through SetDrawableRunnable. onError posts ResetBackgroundRunnable
 * with the same fallback. Dual frames and completion are ignored.
 */
package app.clip.fx;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.iap.BitmapUtil;
import app.editor.preview2.FrameSnapshotter;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.widget.TLClipThumbnailHostView;

public class ThumbnailDrawCallback implements FrameSnapshotter.SnapshotListener {

  public final VpTrack track;
  public final int targetSize;
  public final TLClipThumbnailHostView host;

  public ThumbnailDrawCallback(VpTrack p_track, int p_targetSize, TLClipThumbnailHostView p_host) {
    track = p_track;
    targetSize = p_targetSize;
    host = p_host;
  }

  @Override
  public void onFrame(long ptsUs, Bitmap p_bitmap, int rotation) {
    // exifToDegrees converts the rotation before scaling to targetSize; scaling runs before the
    // null test below, which decides whether the scaled result is used.
    Bitmap scaledBitmap = BitmapUtil.scaleBitmap(p_bitmap, BitmapUtil.exifToDegrees(rotation), targetSize);
    Drawable drawable = p_bitmap == null
        ? TimelineTrack.HIGHLIGHT_DRAWABLE : new BitmapDrawable(App.getAppResources(), scaledBitmap);

    App.runOnMainThread(new SetDrawableRunnable(this, drawable));
  }

  @Override
  public void onDualFrame(long ptsUs, long diffPtsUs, Bitmap bitmap1, Bitmap bitmap2, int diffScore) {
  }

  @Override
  public void onComplete() {

  }

  @Override
  public void onError(Exception e) {
    App.runOnMainThread(new ResetBackgroundRunnable(this));
  }
}
