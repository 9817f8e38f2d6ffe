package com.torletro.powerdirector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.clip.fx.VpTrack;
import app.editor.EventBus;
import app.project.ui.ClipInfo;
import app.timeline.Clip;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    @Rule
    public final EditorHost host = new EditorHost();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the host draws the window into a bitmap
    @Config(qualifiers = "w891dp-h411dp-land") // the editor's landscape phone
    public void newProjectOpensWithItsTimeline() throws Exception {
        int busUsers = EventBus.refCount.get();
        ActivityController<EditorActivity> editor = host.open(EditorHost.newProject("My Video")
                .putExtra("com.torletro.powerdirector.BASIC_PROJECT_ASPECT_RATIO", 0));
        EditorActivity activity = editor.get();
        EditorHost.drain(3, 0, 0);

        View videoTrack = activity.findViewById(R.id.track_of_vp);
        assertNotNull(videoTrack);
        assertSame(videoTrack, activity.editorPanel.videoTrack.getTrackView());
        assertEquals("My Video", activity.getTimelineEditor().trackList.getProjectName());

        // The library closed, the editor is dark; a finger takes it to full screen and back, and it is dark as it was.
        View root = activity.getWindow().getDecorView();
        EditorHost.fingerOn(root, activity.findViewById(R.id.close_libraries));
        looksDark(activity);
        // Each track's header stands beside its row: the ruler's, the video track's and each of the others'.
        ViewGroup headers = activity.findViewById(R.id.header_container_of_not_main);
        ViewGroup tracks = activity.findViewById(R.id.tracks_container_of_not_main);
        assertEquals(top(activity.findViewById(R.id.track_of_ruler)), top(activity.findViewById(R.id.timeline_header_ruler)));
        assertEquals(top(activity.findViewById(R.id.track_of_vp)), top(activity.findViewById(R.id.timeline_header_video)));
        for (int i = 0; i < tracks.getChildCount(); i++) {
            assertEquals(top(tracks.getChildAt(i)), top(headers.getChildAt(i)));
        }
        EditorHost.fingerOn(root, activity.findViewById(R.id.btn_fullScreen));
        assertEquals(View.GONE, activity.findViewById(R.id.editor_timeline_switcher).getVisibility());
        // Once the controls have hidden (the app's 3 s), a finger on the movie shows them and one on Exit full screen leaves.
        View leave = activity.findViewById(R.id.leave_fullscreen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0f, leave.getAlpha(), 0);
        EditorHost.fingerOn(root, activity.findViewById(R.id.movie_view));
        EditorHost.frames(activity, 30);
        assertEquals(1f, leave.getAlpha(), 0);
        EditorHost.fingerOn(root, leave);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editor_timeline_switcher).getVisibility());
        looksDark(activity);

        // Leaving the editor releases its panels and the event bus.
        editor.pause().stop().destroy();
        assertEquals(busUsers, EventBus.refCount.get());
    }

    /**
     * The window drawn: the editor's dark colour behind most of the ruler and the playhead's label (their white text), black
     * beside the movie, and the Hide timeline (on two lines), Settings and Produce labels inside their buttons' grey shapes (the
     * box of a button's most frequent colour but the one around it).
     */
    static void looksDark(EditorActivity activity) {
        EditorHost.frames(activity, 30);
        View root = activity.getWindow().getDecorView();
        Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(window));
        for (int id : new int[] {R.id.timeline_ruler, R.id.timeline_playhead_label}) {
            Rect shown = new Rect();
            assertTrue(activity.findViewById(id).getGlobalVisibleRect(shown));
            int dark = 0;
            for (int x = shown.left; x < shown.right; x++) {
                for (int y = shown.top; y < shown.bottom; y++) {
                    dark += window.getPixel(x, y) == 0xFF202020 ? 1 : 0;
                }
            }
            assertTrue(dark + " of " + shown.width() * shown.height() + " px dark", dark * 2 > shown.width() * shown.height());
        }
        Rect movie = new Rect();
        activity.findViewById(R.id.water_mark_preview_view).getGlobalVisibleRect(movie);
        assertEquals(Color.BLACK, window.getPixel(movie.right - 2, movie.centerY()));

        for (int id : new int[] {R.id.btnHideTimeLine, R.id.btn_setting, R.id.btn_produce}) {
            TextView button = activity.findViewById(id);
            int[] at = new int[2];
            button.getLocationInWindow(at);
            Map<Integer, Integer> counts = new HashMap<>();
            for (int x = at[0]; x < at[0] + button.getWidth(); x++) {
                for (int y = at[1]; y < at[1] + button.getHeight(); y++) {
                    counts.merge(window.getPixel(x, y), 1, Integer::sum);
                }
            }
            counts.remove(window.getPixel(at[0], at[1])); // what shows around the shape
            int grey = Collections.max(counts.entrySet(), Map.Entry.comparingByValue()).getKey();
            Rect shape = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
            for (int x = at[0]; x < at[0] + button.getWidth(); x++) {
                for (int y = at[1]; y < at[1] + button.getHeight(); y++) {
                    if (window.getPixel(x, y) == grey) {
                        shape.union(x, y);
                    }
                }
            }
            shape.right++;
            shape.bottom++;
            Layout text = button.getLayout();
            int left = at[0] + button.getTotalPaddingLeft(), top = at[1] + button.getTotalPaddingTop();
            Rect label = new Rect(Integer.MAX_VALUE, top, Integer.MIN_VALUE, top + text.getHeight()); // across its widest line
            for (int line = 0; line < text.getLineCount(); line++) {
                label.left = Math.min(label.left, left + (int) text.getLineLeft(line));
                label.right = Math.max(label.right, left + (int) Math.ceil(text.getLineRight(line)));
            }
            assertTrue("\"" + button.getText() + "\" at " + label + " outside its shape at " + shape, shape.contains(label));
        }
        assertEquals(2, ((TextView) activity.findViewById(R.id.btnHideTimeLine)).getLineCount());
    }

    static int top(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return at[1];
    }

    @Test
    public void savedProjectOpensWithItsClipOnTheVideoTrack() throws Exception {
        EditorHost.mountStorage();
        File file = new File(App.getAppContext().getExternalFilesDir(null), "clip.mp4");
        new FileOutputStream(file).close();
        ClipInfo info = EditorHost.saveProject("Trip", 3_000_000L, file.getPath());
        EditorHost.drain(3, 0, 0);

        EditorActivity activity = host.open(EditorHost.savedProject(info, "Trip")).get();
        EditorHost.drain(3, 0, 0);

        VpTrack track = activity.editorPanel.videoTrack;
        assertEquals(1, track.getUnitCount());
        assertEquals(file.getPath(), ((Clip) track.getUnitAt(0).getTimelineClip()).getPath());
        assertEquals(3_000_000L, track.getUnitAt(0).getEndUs());
        // A timeline shorter than the screen keeps the playhead at its start (it fell below 0).
        assertEquals(0L, activity.editorPanel.playbackClock.getPlayheadTime());
    }
}
