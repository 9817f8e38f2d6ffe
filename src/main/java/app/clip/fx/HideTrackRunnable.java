/*
 * Deferred thumbnail load for one clip view: it refreshes the track's thumbnails and loads that
 * view's video thumbnail, but only while the editor still exists and reports the view as visible.
 */
package app.clip.fx;

import android.view.View;

import app.editor.preview2.EditorPanel;

public class HideTrackRunnable implements Runnable {

  public final VpTrack track;
  public final View view;

  public HideTrackRunnable(VpTrack p_track, View p_views) {
    track = p_track;
    view = p_views;
  }

  @Override
  public void run() {
    final EditorPanel editor = track.sessionRef.get();
    if (editor != null && editor.isViewVisible(view)) {
      track.refreshThumbnails();
      VpTrack.loadVideoThumbnailOf(track, view);
    }
  }
}
