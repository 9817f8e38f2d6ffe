/*
 * Snapshot listener that builds a clip's thumbnail strip frame by frame and then tiles the last
 * frame as the host background. While the host status is EXTRACTING, each frame is posted as an
 * AddThumbnailRunnable, and every frame also replaces pendingBitmap. onComplete posts
 * ApplyThumbnailRunnable, which reads and clears pendingBitmap on the main thread. It then marks
 * the host EXTRACTED, or clears its views if the status is EMPTY; onError only does that clearing.
 */
package app.clip.fx;

import android.graphics.Bitmap;

import app.editor.preview2.FrameSnapshotter;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.widget.TLClipThumbnailHostView;

public class ThumbnailExtractCallback implements FrameSnapshotter.SnapshotListener {

  /**
   * Written here in onFrame and cleared by ApplyThumbnailRunnable, so it is shared between this
   * callback and the main thread.
   */
  public Bitmap pendingBitmap;
  public final VpTrack track;
  public final TLClipThumbnailHostView host;
  public final int thumbHeight;
  public ThumbnailExtractCallback(VpTrack p_track, TLClipThumbnailHostView p_host, int p_thumbHeight) {
    track = p_track;
    host = p_host;
    thumbHeight = p_thumbHeight;
    pendingBitmap = null;
  }

  @Override
  public void onFrame(long ptsUs, Bitmap bitmap, int rotation) {
    // Stored before the status check, so a frame skipped below while the host is not EXTRACTING
    // still becomes the background candidate.
    pendingBitmap = bitmap;

    if (host.getStatus() != TLClipThumbnailHostView.ThumbnailStatus.EXTRACTING) {
      return;
    }

    App.runOnMainThread(new AddThumbnailRunnable(this, bitmap));
  }

  @Override
  public void onComplete() {
    applyBitmap();

    if (host.getStatus() == TLClipThumbnailHostView.ThumbnailStatus.EXTRACTING) {
      host.setStatus(TLClipThumbnailHostView.ThumbnailStatus.EXTRACTED);
    } else if (host.getStatus() == TLClipThumbnailHostView.ThumbnailStatus.EMPTY) {
      App.runOnMainThread(host::removeAllViews);
    }
  }

  @Override
  public void onError(Exception e) {
    if (host.getStatus() == TLClipThumbnailHostView.ThumbnailStatus.EMPTY) {
      App.runOnMainThread(host::removeAllViews);
    }
  }

  @Override
  public void onDualFrame(long ptsUs, long diffPtsUs, Bitmap bitmap1, Bitmap bitmap2, int diffScore) {
  }

  /**
   * The null check happens on the callback side; ApplyThumbnailRunnable reads the field again
   * later, when the main thread runs it.
   */
  public final void applyBitmap() {
    if (pendingBitmap != null) {
      App.runOnMainThread(new ApplyThumbnailRunnable(this));
    }
  }
}
