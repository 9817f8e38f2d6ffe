/*
 * One-shot layout listener that measures the track's thumbnail height. Layouts with zero or
 * negative height are ignored and it keeps listening. On the first positive height it stores that
 * height, unregisters itself, and removes the dummy item view after recording its thumbnail host's
 * height as the pending height.
 */
package app.clip.fx;

import android.view.View;

import com.torletro.powerdirector.DRA140414_02.R;

public class ThumbnailLayoutListener implements View.OnLayoutChangeListener {
  public final VpTrack track;

  public ThumbnailLayoutListener(VpTrack p_track) {
    track = p_track;
  }

  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    if (bottom - top <= 0) {
      return;
    }

    VpTrack.setThumbHeight(track, bottom - top);
    v.removeOnLayoutChangeListener(this);

    final View viewToBeRemoved = track.contentLayout.findViewById(R.id.track_dummy_item_view);
    if (viewToBeRemoved != null) {
      final View thumnailView = viewToBeRemoved.findViewById(R.id.item_view_thumbnail_host);
      if (thumnailView != null) {
        VpTrack.setPendingHeight(track, thumnailView.getHeight());
      }
      track.contentLayout.removeView(viewToBeRemoved);
    }
  }
}
