package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.FragmentManager;
import android.os.Looper;
import android.view.KeyEvent;

import app.clip.fx.VpTrack;
import app.timeline.TimelineEditor;
import app.diagnostics.Size;
import app.editor.hint.HintManager;
import app.editor.items.VideoItem;

import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.EditorHost;

import org.junit.Test;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w891dp-h411dp-land") // the editor's landscape phone
public class HotKeyHandlerTest {
    @Rule
    public final EditorHost host = new EditorHost();

    /** Presses the keys together, as a keyboard does within the 125 ms window, and runs what they fire. */
    private static void press(EditorActivity activity, int... keyCodes) throws Exception {
        for (int keyCode : keyCodes) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(125));
        // The hot key goes through the bus's thread, then back to the main thread.
        CountDownLatch busDone = new CountDownLatch(1);
        EventBus.handler.post(busDone::countDown);
        assertTrue(busDone.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editorHotKeysSplitUndoRedoDeleteAndOpenTipsSettingsAndMixing() throws Exception {
        // The home screen had the storage permission granted before the editor opens (without it
        // BaseActivity finishes the editor in onCreate, and the tips and settings never show).
        EditorHost.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditorActivity activity = host.open(EditorHost.newProject("Keys")).get();
        EditorHost.idle();
        VpTrack track = activity.editorPanel.videoTrack;
        track.insertUnit(new VideoItem(false, "clip.mp4", 4_000_000L, "-1", "/sdcard/DCIM/clip.mp4", "video/avc",
                false, true, true, 1280, 720, Size.getEmpty(), 0), 0);
        shadowOf(Looper.getMainLooper()).idle();
        activity.editorPanel.seekTo(2_000_000L);

        press(activity, KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_T);
        assertEquals(2, track.getUnitCount());

        press(activity, KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_Z);
        assertEquals(1, track.getUnitCount());

        // Ctrl+Y redoes the split, on the track and in the project's timeline.
        press(activity, KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_Y);
        assertEquals(2, track.getUnitCount());
        assertEquals(2, activity.editorPanel.getTimelineState().getEffectCount(TimelineEditor.getFirstIndex()));
        assertEquals(2_000_000L, track.getUnitAt(1).getBeginUs());
        press(activity, KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_Z);

        // Three keys at once are no shortcut.
        activity.editorPanel.seekTo(2_000_000L);
        press(activity, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_T);
        assertEquals(1, track.getUnitCount());

        // Ctrl+Del deletes the selected clip.
        track.getContentLayout().getChildAt(0).performClick();
        press(activity, KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_DEL);
        assertEquals(0, track.getUnitCount());
        assertEquals(0, activity.editorPanel.getTimelineState().getEffectCount(TimelineEditor.getFirstIndex()));

        // Ctrl+1 shows the tips, Alt+C the settings page, Ctrl+0 the sound mixing.
        FragmentManager pages = activity.getFragmentManager();
        press(activity, KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_1);
        assertNotNull(pages.findFragmentByTag(HintManager.class.getName()));
        press(activity, KeyEvent.KEYCODE_ALT_LEFT, KeyEvent.KEYCODE_C);
        assertNotNull(pages.findFragmentByTag("SettingsFragment"));
        press(activity, KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_0);
        assertNotNull(pages.findFragmentByTag("Audio Mixing dialog"));
    }
}
