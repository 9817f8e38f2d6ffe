package app.clip.fx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.diagnostics.Size;
import app.editor.EventBus;
import app.editor.items.VideoItem;
import app.editor.preview2.EditorPanel;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.EditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RotateClipCommandTest {

    @Test
    public void flipTurnsTheSelectedClipAQuarterAndUndoTurnsItBack() {
        Intent intent = new Intent(App.getAppContext(), EditorActivity.class);
        intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_NAME", "Rotate");
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditorPanel panel = activity.editorPanel;
        VpTrack track = panel.videoTrack;
        track.insertUnit(new VideoItem(false, "clip.mp4", 4_000_000L, "-1", "/sdcard/DCIM/clip.mp4", "video/avc",
                false, true, true, 1280, 720, Size.getEmpty(), 0), 0);
        shadowOf(Looper.getMainLooper()).idle();

        // A tap on the clip selects it; the toolbar's flip button turns it (FlipClickListener).
        track.notifyClipClicked(track.getContentLayout().getChildAt(0));
        panel.toggleTransitionDirection();
        assertEquals(90, track.getUnitAt(0).getUserRotate());
        panel.toggleTransitionDirection();
        assertEquals(180, track.getUnitAt(0).getUserRotate());

        EventBus.dispatchNow(EventBus.EventType.ACTION_UNDO);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90, track.getUnitAt(0).getUserRotate());
    }
}
