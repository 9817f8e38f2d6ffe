/*
 * Drives the editor through its floating edit menu to check the rotation of a video clip. Rotate
 * sets 90, the first flip turns 90 into 272 and a second flip restores 90, and each undo steps
 * back one command. pick opens the menu, clicks an item found by content description, then waits
 * for the bus thread and the main looper in turn.
 */
package app.clip.fx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.diagnostics.Size;
import app.editor.EventBus;
import app.editor.items.VideoItem;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.EditorHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RotateClipCommandTest {
    @Rule
    public final EditorHost host = new EditorHost();

    /** Opens the selected clip's edit menu (unless it is open) and picks the item with the given label. */
    static void pick(EditorActivity activity, String label) throws InterruptedException {
        // The menu is opened only when the edit button is not already selected, so repeated picks
        // reuse the open menu.
        if (!activity.findViewById(R.id.btn_edit).isSelected()) {
            activity.findViewById(R.id.btn_edit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Items are matched by their content description prefix. Exactly one match is required,
        // and the label serves as the failure message.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "[AID]FloatingMenu_" + label,
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(label, 1, found.size());
        found.get(0).performClick();
        // Rotate goes through the bus's thread, then back to the main thread.
        CountDownLatch busDone = new CountDownLatch(1);
        // Handler messages run in order, so once this posted task runs, the rotate work queued on
        // the bus thread before it has also run.
        EventBus.handler.post(busDone::countDown);
        assertTrue(busDone.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rotateTurnsTheSelectedClipAQuarterFlipMirrorsItAndUndoTakesEachBack() throws Exception {
        EditorActivity activity = host.open(EditorHost.newProject("Rotate")).get();
        shadowOf(Looper.getMainLooper()).idle();
        VpTrack track = activity.editorPanel.videoTrack;
        track.insertUnit(new VideoItem(false, "clip.mp4", 4_000_000L, "-1", "/sdcard/DCIM/clip.mp4", "video/avc",
                false, true, true, 1280, 720, Size.getEmpty(), 0), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Selecting the clip gives the edit menu a target for the commands that follow.
        track.getContentLayout().getChildAt(0).performClick(); // a tap selects the clip

        // Rotate turns the clip a quarter; flip mirrors it (the ones digit 2), turning the other way.
        pick(activity, "Rotate");
        assertEquals(90, track.getUnitAt(0).getUserRotate());
        pick(activity, "Flip");
        // Worked case: from 90 the flip gives 272, and the next flip gives 90 again, so a flip is
        // its own inverse here.
        assertEquals(272, track.getUnitAt(0).getUserRotate());
        pick(activity, "Flip");
        assertEquals(90, track.getUnitAt(0).getUserRotate());

        EventBus.dispatchNow(EventBus.EventType.ACTION_UNDO);
        shadowOf(Looper.getMainLooper()).idle();
        // One undo reverses the second flip, leaving the 272 from the first.
        assertEquals(272, track.getUnitAt(0).getUserRotate());
        EventBus.dispatchNow(EventBus.EventType.ACTION_UNDO);
        // Two more undos reverse the first flip and then the rotate, bringing the value back to 0.
        EventBus.dispatchNow(EventBus.EventType.ACTION_UNDO);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, track.getUnitAt(0).getUserRotate());
    }
}
