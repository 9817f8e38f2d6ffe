/*
 * Checks that splitting the only clip at the playhead gives two clips that meet at the playhead
 * time. It checks both the track units and the timeline clips behind them, then checks that one
 * undo restores a single clip with its original bounds.
 */
package app.clip.fx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.diagnostics.Size;
import app.editor.EventBus;
import app.editor.items.VideoItem;
import app.editor.preview2.EditorPanel;
import app.timeline.TrackClip;

import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.EditorHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplitClipCommandTest {
    @Rule
    public final EditorHost host = new EditorHost();

    @Test
    public void splitAtThePlayheadThenUndoRestoresTheClip() {
        EditorActivity activity = host.open(EditorHost.newProject("Split")).get();
        shadowOf(Looper.getMainLooper()).idle();
        EditorPanel panel = activity.editorPanel;
        VpTrack track = panel.videoTrack;

        // A 4 s video from the library, added to the video track as one undoable edit.
        track.insertUnit(new VideoItem(false, "clip.mp4", 4_000_000L, "-1", "/sdcard/DCIM/clip.mp4", "video/avc",
                false, true, true, 1280, 720, Size.getEmpty(), 0), 0);
        // The 4 s item gives one unit ending at 4,000,000 µs, which is the range the split
        // divides.
        assertEquals(1, track.getUnitCount());
        assertEquals(4_000_000L, track.getUnitAt(0).getEndUs());

        // The split uses the playhead, so after seeking to 1.5 s the head covers 0 to 1,500,000 µs
        // and the tail starts at 1,500,000 µs.
        panel.seekTo(1_500_000L);
        panel.splitAtPlayhead();
        assertEquals(2, track.getUnitCount());
        TrackClip head = track.getUnitAt(0);
        TrackClip tail = track.getUnitAt(1);
        assertEquals(1_500_000L, head.getEndUs());
        // The timeline clip's out and in times are checked along with the track units, so both
        // sides of the split must be updated.
        assertEquals(1_500_000L, head.getTimelineClip().outTimeUs);
        assertEquals(1_500_000L, tail.getBeginUs());
        assertEquals(1_500_000L, tail.getTimelineClip().inTimeUs);

        // The toolbar's undo button.
        EventBus.dispatchNow(EventBus.EventType.ACTION_UNDO);
        // Idling runs any main-thread work the undo queued before the track is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, track.getUnitCount());
        TrackClip unit = track.getUnitAt(0);
        // Undo restores the span 0 to 4,000,000 µs, and it also resets the timeline clip's out
        // time to 4 s.
        assertEquals(0L, unit.getBeginUs());
        assertEquals(4_000_000L, unit.getEndUs());
        assertEquals(4_000_000L, unit.getTimelineClip().outTimeUs);
    }
}
