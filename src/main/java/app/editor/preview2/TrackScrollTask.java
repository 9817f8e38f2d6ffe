/*
 * Completion callback for adding a unit to a track through the undo manager. On success it runs
 * the handler's insert action with the added unit and the settings held by the starting runnable,
 * then posts a scroll step. The scroll step finds the non-main tracks that are fully on screen.
 * Unless the target track is one of them and not the last, it scrolls toward the target index. On
 * error it only tells the handler the add has finished.
 */
package app.editor.preview2;

import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import app.diagnostics.AsyncCallback;
import app.editor.items.LibraryUnit;
import app.iap.DeviceCapabilityManager;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.ObservableScrollView;

import java.util.ArrayList;

public class TrackScrollTask extends AsyncCallback<LibraryUnit, Void> {
    public final ApplyTrackRunnable adapter;
    public final boolean scrollToPrevious;
    public final int targetIndex;

    /**
     * @param adapter The runnable that started the add
     * @param scrollToPrevious Whether to scroll the track list after the add
     * @param targetIndex The index of the target track
     */
    public TrackScrollTask(final ApplyTrackRunnable adapter, final boolean scrollToPrevious, final int targetIndex) {
        this.adapter = adapter;
        this.scrollToPrevious = scrollToPrevious;
        this.targetIndex = targetIndex;
    }

    public static void scrollToTrackOf(TrackScrollTask task) {
        task.scrollToTrack();
    }

    @Override
    public void onComplete(LibraryUnit result) {
        AutoAddHandler.accessCreateInsertAction(
                this.adapter.owner,
                this.adapter.track,
                this.adapter.scrollFlag,
                result,
                this.adapter.index)
                .run();
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one; the scroll happens 125 ms later, not inline.
        new Handler().postDelayed(new ScrollDelayTask(this), 125);
    }

    public final ArrayList<View> findVisibleTracks() {
        ArrayList<View> tracks = new ArrayList<View>();
        ObservableScrollView tracksScroll = (ObservableScrollView) EditorPanel.scrollViewOf(adapter.owner.editor)
                .findViewById(R.id.tracks_of_not_main);
        Rect rect = new Rect();
        tracksScroll.getHitRect(rect);
        LinearLayout container = (LinearLayout) EditorPanel.scrollViewOf(this.adapter.owner.editor)
                .findViewById(R.id.tracks_container_of_not_main);
        // A child counts only if its visible rect is at least its full height, so partly clipped
        // tracks are left out; each getLocalVisibleRect call overwrites rect.
        for (int i = 0; i < container.getChildCount(); ++i) {
            View child = container.getChildAt(i);
            if (
                    child != null &&
                    child.getVisibility() == View.VISIBLE &&
                    child.getLocalVisibleRect(rect) &&
                    rect.height() >= child.getHeight()
            ) {
                tracks.add(child);
            }
        }
        return tracks;
    }

    public final void scrollToTrack() {
        if (this.scrollToPrevious) {
            ArrayList<View> visibleTracks = this.findVisibleTracks();
            if (visibleTracks.size() == 0) {
                return;
            }
            boolean isVisible = visibleTracks.contains(this.adapter.track.getTrackView());
            // For example, with visible tracks A, B, C: a target of B means no scroll, while a
            // target of C or a target not shown causes a scroll.
            if (
                    isVisible &&
                    !this.adapter.track.getTrackView().equals(visibleTracks.get(visibleTracks.size() - 1))
            ) {
                return;
            }
            ObservableScrollView tracksScroll =
                    (ObservableScrollView) EditorPanel.scrollViewOf(this.adapter.owner.editor)
                            .findViewById(R.id.tracks_of_not_main);
            LinearLayout container =
                    (LinearLayout) EditorPanel.scrollViewOf(this.adapter.owner.editor)
                            .findViewById(R.id.tracks_container_of_not_main);
            Rect rect = new Rect();
            tracksScroll.getHitRect(rect);
            int targetY = 0;
            // Index 0 or 1 scrolls to the top, and the last allowed index scrolls to the bottom.
            // Any other index uses the first child's height times index minus one; for example,
            // 120 px and index 3 give 240.
            if (this.targetIndex > 1) {
                if (this.targetIndex == DeviceCapabilityManager.getMaxPipTrackCount() - 1) {
                    targetY = container.getHeight() - rect.height();
                } else {
                    targetY = container.getChildAt(0).getHeight() * (this.targetIndex - 1);
                }
            }
            tracksScroll.setScrollY(targetY);
        }
    }

    @Override
    public void onError(Void result) {
        AutoAddHandler.finishAdd(this.adapter.owner);
    }
}
