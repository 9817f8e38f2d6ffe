package com.torletro.powerdirector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.clip.fx.TimelineTrack;
import app.clip.fx.VpTrack;
import app.diagnostics.Size;
import app.editor.EventBus;
import app.editor.items.AudioUnit;
import app.editor.items.PhotoUnit;
import app.editor.items.VideoItem;
import app.editor.preview.PreviewPlayTest;
import app.editor.preview2.EditorPanel;
import app.iap.TextFitUtil;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.notification.activity.NoticeActivity;
import com.torletro.powerdirector.produce.ProduceActivity;
import com.torletro.powerdirector.project.HelpsActivity;
import com.torletro.powerdirector.project.ProjectActivity;
import com.torletro.powerdirector.project.SelectedProjectActivity;
import com.torletro.powerdirector.widget.MovieView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

/** The editor's edits reach the project's timeline, its saved file and its undo history. */
@RunWith(RobolectricTestRunner.class)
public class EditorTimelineTest {
    @Rule
    public final EditorHost host = new EditorHost();
    EditorActivity activity;

    @Before
    public void openNewProject() throws Exception {
        EditorHost.mountStorage();
        EditorHost.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProjectManager.getInstance().ensureProjectDir();
        activity = host.open(EditorHost.newProject("My Video")
                .putExtra("com.torletro.powerdirector.BASIC_PROJECT_ASPECT_RATIO", 0)).get();
        drain();
    }

    /** Runs the event bus, the project store's queue, the compose thread and the main looper until they rest. */
    public static void drain() throws Exception {
        for (int i = 0; i < 3; i++) {
            shadowOf(EventBus.handler.getLooper()).idle();
            // Long enough for the toolbar's fades.
            EditorHost.drain(1, 50, 1000);
        }
    }

    static VideoItem video(String name, long durationUs) {
        return new VideoItem(false, name, durationUs, "1", "/sdcard/DCIM/" + name, "video/mp4", false, true, true,
                640, 480, new Size(640, 480), 0);
    }

    static PhotoUnit pipPhoto(String name, long durationUs) {
        return new PhotoUnit(true, name, durationUs, "7", "/sdcard/DCIM/" + name, "image/jpeg", true, 640, 480, 0);
    }

    /** The video track's units in the project file. */
    JSONArray savedVideoUnits() throws Exception {
        return savedUnits(TimelineEditor.getFirstIndex());
    }

    /** That track's units in the project file. */
    JSONArray savedUnits(int trackId) throws Exception {
        File saved = new File(ProjectManager.getProjectDir(ProjectManager.getInstance()), activity.projectInfo.getFilename());
        String json = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        return new JSONObject(json).getJSONArray("tracks").getJSONObject(trackId).getJSONArray("timelineUnit");
    }

    @Test
    public void addedClipsAreSavedAndUndone() throws Exception {
        // The step the library's add takes (ApplyEffectRunnable): each item lands on the video track.
        VpTrack track = activity.editorPanel.videoTrack;
        track.insertUnit(video("a.mp4", 4_000_000L), 0);
        track.appendUnit(video("b.mp4", 2_000_000L), -1);
        drain();
        assertEquals(6_000_000L, activity.editorPanel.getTimelineState().getLatestEndTime());

        // Each edit is saved as it happens.
        JSONArray units = savedVideoUnits();
        assertEquals(2, units.length());
        assertEquals("/sdcard/DCIM/b.mp4", units.getJSONObject(1).getJSONObject("timelineClip").getString("filePath"));

        // Undo takes the last add back from the track and from the project alike.
        tap(activity.findViewById(R.id.btn_undo));
        assertEquals(1, track.getUnitCount());
        units = savedVideoUnits();
        assertEquals(1, units.length());
        assertEquals("/sdcard/DCIM/a.mp4", units.getJSONObject(0).getJSONObject("timelineClip").getString("filePath"));

        // The Save button saves the clips with their times, tells the user, and can be tapped again.
        track.appendUnit(video("c.mp4", 2_000_000L), -1);
        drain();
        View save = activity.findViewById(R.id.btn_save);
        tap(save);
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.save_completed)));
        assertTrue(save.isEnabled());
        units = savedVideoUnits();
        assertEquals("/sdcard/DCIM/c.mp4", units.getJSONObject(1).getJSONObject("timelineClip").getString("filePath"));
        assertEquals(4_000_000L, units.getJSONObject(1).getLong("beginUs"));
        assertEquals(6_000_000L, units.getJSONObject(1).getLong("endUs"));
    }

    /** The rows a popup of the editor's menu shows. */
    static String shownRows(View list) {
        StringBuilder rows = new StringBuilder();
        ViewGroup group = (ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                rows.append(rows.length() > 0 ? "," : "").append(activityIdName(group.getChildAt(i)));
            }
        }
        return rows.toString();
    }

    /** Taps a menu button and answers the rows of the popup it shows. */
    View openMenu(int button) throws Exception {
        tap(activity.findViewById(button));
        View anchor = activity.findViewById(button);
        PopupWindow popup = ((EditorActivity.SettingsPopup) shadowOf(anchor).getOnClickListener()).popupWindow;
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.popup_window_setting_list);
    }

    static String activityIdName(View view) {
        return view.getResources().getResourceEntryName(view.getId()).replace("item_setting_", "");
    }

    @Test
    public void saveMenuSavesAndProduces() throws Exception {
        activity.editorPanel.videoTrack.insertUnit(video("a.mp4", 4_000_000L), 0);
        drain();
        View list = openMenu(R.id.btn_save_menu);
        // Backup shows once backup is on (after a Drive sign-in).
        assertEquals("save_project,save_and_produce_project", shownRows(list));

        new File(ProjectManager.getProjectDir(ProjectManager.getInstance()), activity.projectInfo.getFilename()).delete();
        tap(list.findViewById(R.id.item_setting_save_project));
        assertEquals(1, savedVideoUnits().length());
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.save_completed)));

        list = openMenu(R.id.btn_save_menu);
        tap(list.findViewById(R.id.item_setting_save_and_produce_project));
        Intent produce = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProduceActivity.class.getName(), produce.getComponent().getClassName());

        list = openMenu(R.id.btn_setting);
        assertEquals("activate,notices,help,help_videos,sound_mixing,rate_this_app,send_feedback,about,settings,pdr_for_windows",
                shownRows(list));

        // The notices row opens the notices page, the tutorial row the help page's videos.
        tap(list.findViewById(R.id.item_setting_notices));
        Intent notices = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoticeActivity.class.getName(), notices.getComponent().getClassName());
        NoticeActivity noticePage = Robolectric.buildActivity(NoticeActivity.class, notices).setup().get();
        assertTrue(noticePage.findViewById(R.id.noticeExpandableListView).isShown());
        list = openMenu(R.id.btn_setting);
        tap(list.findViewById(R.id.item_setting_help_videos));
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpsActivity.class.getName(), help.getComponent().getClassName());
        HelpsActivity helpPage = Robolectric.buildActivity(HelpsActivity.class, help).setup().get();
        assertTrue(helpPage.findViewById(R.id.help_video_gridView).isShown());
    }

    @Test
    public void timelineButtonsHideAndShowTheTimeline() throws Exception {
        View timeline = activity.findViewById(R.id.layout_timeline_container);
        tap(activity.findViewById(R.id.btnHideTimeLine));
        assertFalse(timeline.isShown());
        tap(activity.findViewById(R.id.btnShowTimeLine));
        assertTrue(timeline.isShown());
        assertTrue(activity.findViewById(R.id.timeline_horizontal_scroll_view).isShown());
    }

    @Test
    public void tappingAClipSelectsItAlone() throws Exception {
        VpTrack track = activity.editorPanel.videoTrack;
        track.insertUnit(video("a.mp4", 4_000_000L), 0);
        TimelineTrack pip = activity.editorPanel.pipTrackAt(0);
        pip.insertUnit(new VideoItem(true, "p.mp4", 3_000_000L, "3", "/sdcard/DCIM/p.mp4", "video/mp4", false, true,
                true, 640, 480, new Size(640, 480), 0), 0);
        drain();
        View clip = track.getContentLayout().getChildAt(0);
        clip.performClick();
        drain();
        assertTrue(clip.isSelected());
        assertSame(clip, activity.editorPanel.findClipView());

        // A clip on another track takes the selection over.
        View overlay = pip.findViewAt(0);
        overlay.performClick();
        drain();
        assertFalse(clip.isSelected());
        assertSame(overlay, activity.editorPanel.findClipView());

        // Tapping the selected clip again lets it go.
        overlay.performClick();
        drain();
        assertNull(activity.editorPanel.findClipView());
    }

    void tap(View view) throws Exception {
        assertTrue(view.isShown());
        view.performClick();
        drain();
    }

    /** Taps a clip until it is selected (a tap on a selected clip lets it go). */
    void select(View clip) throws Exception {
        if (clip.isSelected()) {
            tap(clip);
        }
        tap(clip);
    }

    /** Taps the item of the floating menu that shows the label. */
    void tapMenuItem(int label) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(label), View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.getId() == R.id.popup_menu_label) {
                tap((View) view.getParent());
                return;
            }
        }
        throw new AssertionError("no menu item " + activity.getString(label));
    }

    /** Drags the right trim handle of the selected clip by px pixels and lets go. */
    void dragRightTrim(TimelineTrack track, int px) throws Exception {
        touchTrim(track, true, px);
        drain();
    }

    /**
     * A finger on the selected clip's end (or start) handle moves px pixels in 2-px steps, a frame apart, and lifts: each event goes to
     * the window's root. The timeline does not scroll under it.
     */
    void touchTrim(TimelineTrack track, boolean end, int px) {
        int[] at = new int[2];
        track.trimView.getLocationInWindow(at);
        float x = at[0] + (end ? track.trimView.getWidth() - 2 : 2);
        float y = at[1] + track.trimView.getHeight() / 2f;
        View root = activity.getWindow().getDecorView();
        int scrollX = root.findViewById(R.id.timeline_horizontal_scroll_view).getScrollX();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= Math.abs(px) / 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x + Integer.signum(px) * 2 * i, y, 0));
        }
        assertEquals(scrollX, root.findViewById(R.id.timeline_horizontal_scroll_view).getScrollX());
        if (!root.findViewById(R.id.library_rooms).isShown()) { // (an open library stands in the movie's place)
            EditorHost.movieShows(activity); // the in/out marks show over it
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * Math.abs(px), MotionEvent.ACTION_UP, x + px, y, 0));
    }

    /** Begin and end of each unit on the video track of the project's timeline, in ms. */
    String videoUnits() {
        return units(TimelineEditor.getFirstIndex());
    }

    /** Begin and end of each unit on that track of the project's timeline, in ms. */
    String units(int trackId) {
        TimelineEditor state = activity.editorPanel.getTimelineState();
        StringBuilder units = new StringBuilder();
        for (int i = 0; i < state.getEffectCount(trackId); i++) {
            TrackClip unit = state.getEffect(trackId, i);
            units.append(units.length() > 0 ? " " : "").append(unit.getBeginUs() / 1000).append('-').append(unit.getEndUs() / 1000);
        }
        return units.toString();
    }

    /**
     * The system's part of a drag: each event goes to the window's root, from the dragged view's middle (where the finger
     * holds it, over its track) to the window's point over x of that track's content (the finger held there, inside the
     * timeline and off its auto-scroll strips), and the root routes it.
     */
    static void dragTo(TimelineTrack track, View dragged, int x) throws Exception {
        int[] at = new int[2];
        track.getContentLayout().getLocationInWindow(at);
        View strip = track.getContentLayout().getRootView().findViewById(R.id.right_scroll_controller);
        assertTrue(at[0] + x > strip.getWidth() && at[0] + x < strip.getLeft());
        View playhead = strip.getRootView().findViewById(R.id.timeline_playhead_container);
        int[] on = new int[2];
        dragged.getLocationInWindow(on);
        float fingerX = on[0] + dragged.getWidth() / 2f;
        for (int action : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DRAG_LOCATION,
                DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            track.getContentLayout().getViewRootImpl().dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action)
                    .setX(fingerX).setY(at[1] + 10).setResult(true).setLocalState(dragged).build());
            drain();
            fingerX = action == DragEvent.ACTION_DRAG_LOCATION ? at[0] + x : fingerX;
        }
        // Letting go puts the playhead back in the middle, which the drop border had moved.
        assertEquals(strip.getRootView().getWidth() / 2f, playhead.getX() + playhead.getWidth() / 2f, 1f);
    }

    /**
     * Selects the clip at that place of the track, swipes the timeline back to its start and then 150 px on (the tracks begin
     * under the playhead in the middle: their first 470 px then lie between the auto-scroll strips), long-presses the clip and
     * lets it go at x.
     */
    void moveClip(TimelineTrack track, int index, int x) throws Exception {
        View clip = track.getContentLayout().getChildAt(index);
        select(clip);
        slide(100, 700);
        slide(600, -150);
        assertTrue(clip.performLongClick());
        dragTo(track, clip, x);
    }

    /** Each unit of that track in the project file: its file's name, begin and end in ms. */
    String saved(int trackId) throws Exception {
        JSONArray units = savedUnits(trackId);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < units.length(); i++) {
            JSONObject unit = units.getJSONObject(i);
            out.append(i > 0 ? " " : "").append(new File(unit.getJSONObject("timelineClip").getString("filePath")).getName())
                    .append(' ').append(unit.getLong("beginUs") / 1000).append('-').append(unit.getLong("endUs") / 1000);
        }
        return out.toString();
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land") // a phone held sideways
    public void aClipLongPressedAndDraggedAlongTheVideoTrackMovesThere() throws Exception {
        VpTrack track = activity.editorPanel.videoTrack;
        track.insertUnit(video("a.mp4", 4_000_000L), 0);
        track.appendUnit(video("b.mp4", 2_000_000L), -1);
        track.appendUnit(video("c.mp4", 3_000_000L), -1);
        drain();
        activity.onBackPressed(); // the media page a new project opens on
        drain();
        // 20 ms a pixel: c lies at 300-450 px; a is let go past its middle.
        moveClip(track, 0, 420);
        assertEquals("0-2000 2000-5000 5000-9000", videoUnits());
        // The save waits for the move's compose: the file holds the times the timeline shows.
        assertEquals("b.mp4 0-2000 c.mp4 2000-5000 a.mp4 5000-9000", saved(TimelineEditor.getFirstIndex()));
        // a let go over the left part of b (0-100 px) goes before it; over the right part of b
        // (now 200-300 px), after it; over its own middle, it stays.
        moveClip(track, 2, 20);
        assertEquals("a.mp4 0-4000 b.mp4 4000-6000 c.mp4 6000-9000", saved(TimelineEditor.getFirstIndex()));
        moveClip(track, 0, 280);
        assertEquals("b.mp4 0-2000 a.mp4 2000-6000 c.mp4 6000-9000", saved(TimelineEditor.getFirstIndex()));
        moveClip(track, 1, 200);
        assertEquals("0-2000 2000-6000 6000-9000", videoUnits());
        assertEquals("b.mp4 0-2000 a.mp4 2000-6000 c.mp4 6000-9000", saved(TimelineEditor.getFirstIndex()));
        // c let go over the empty space before time 0 (100 px before the tracks begin) goes first.
        moveClip(track, 2, -100);
        assertEquals("c.mp4 0-3000 b.mp4 3000-5000 a.mp4 5000-9000", saved(TimelineEditor.getFirstIndex()));

        // A PiP track keeps gaps: r let go 20 px in, over the left part of p, lands there and
        // pushes p and q on; let go over the right part of q (370-470 px), it follows q.
        TimelineTrack pip = activity.editorPanel.pipTrackAt(0);
        pip.insertUnit(pipPhoto("p.jpg", 4_000_000L), 0);
        pip.appendUnit(pipPhoto("q.jpg", 2_000_000L), -1);
        pip.appendUnit(pipPhoto("r.jpg", 3_000_000L), -1);
        drain();
        moveClip(pip, 2, 20);
        assertEquals("400-3400 3400-7400 7400-9400", units(TimelineEditor.getPipId(0)));
        assertEquals("r.jpg 400-3400 p.jpg 3400-7400 q.jpg 7400-9400", saved(TimelineEditor.getPipId(0)));
        moveClip(pip, 1, 450);
        assertEquals("p.jpg 3400-7400 q.jpg 7400-9400 r.jpg 9400-12400", saved(TimelineEditor.getPipId(0)));

        // On a music track, which keeps gaps too, n let go 20 px in, over the left part of m, lands there.
        TimelineTrack music = activity.editorPanel.audioTracks.get(0);
        for (String name : new String[] {"m.mp3", "n.mp3"}) {
            music.appendUnit(new AudioUnit(name, 2_000_000L, "9", "/sdcard/Music/" + name, "audio/mpeg", true, "", -1L, false),
                    -1);
        }
        drain();
        moveClip(music, 1, 20);
        assertEquals("n.mp3 400-2400 m.mp3 2400-4400", saved(TimelineEditor.getAudioId(0)));
        // The window lays the moved views out at their times (20 ms a pixel).
        assertEquals(20, music.getContentLayout().getChildAt(1).getLeft());
        assertEquals(470, pip.getContentLayout().getChildAt(3).getLeft());
        assertEquals(250, track.getContentLayout().getChildAt(2).getLeft());
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land") // a phone held sideways
    public void aClipHeldInTheTimelinesLeftStripScrollsItBackAndLandsBeforeAClipThatWasOffScreen() throws Exception {
        host.close();
        String[] paths = new String[6];
        for (int i = 0; i < 6; i++) {
            paths[i] = PreviewPlayTest.clip((char) ('a' + i) + ".mp4", (byte) (i + 1));
        }
        activity = host.open(EditorHost.savedProject(EditorHost.saveProject("Kelp Beds", 0, 2_000_000L, paths), "Kelp Beds")).get();
        drain();
        // The timeline slid on until a (0-100 px) is off screen; e, under the playhead, tapped and moved by a finger for 150 ms: it drags.
        slide(850, -300);
        slide(850, -300);
        frames();
        ViewGroup clips = activity.editorPanel.videoTrack.getContentLayout();
        View a = clips.getChildAt(0), e = clips.getChildAt(4), scroll = activity.findViewById(R.id.timeline_horizontal_scroll_view);
        int[] at = new int[2];
        a.getLocationInWindow(at);
        assertTrue(at[0] + a.getWidth() < 0);
        EditorHost.tap(activity, e);
        frames();
        View root = activity.getWindow().getDecorView();
        e.getLocationInWindow(at);
        float y = at[1] + 10;
        long t = SystemClock.uptimeMillis();
        for (int m = 0; m <= 11; m++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(m > 0 ? 16 : 0));
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * m, m == 0 ? MotionEvent.ACTION_DOWN : m < 11
                    ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_CANCEL, at[0] + e.getWidth() / 2f - m, y, 0));
        }
        assertSame(e, activity.editorPanel.videoTrack.dragView);
        BiConsumer<Integer, Float> finger = (action, x) -> root.getViewRootImpl().dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(action).setX(x).setY(y).setResult(true).setLocalState(e).build());
        finger.accept(DragEvent.ACTION_DRAG_STARTED, at[0] + e.getWidth() / 2f - 11);
        finger.accept(DragEvent.ACTION_DRAG_LOCATION, at[0] + e.getWidth() / 2f - 11);
        // The system's drag goes on: the finger is held in the left strip, 2 px from its inner edge, the strip topmost there, a frame
        // (and 20 ms) apart: the timeline scrolls back until a shows beside the strip.
        View strip = activity.findViewById(R.id.left_scroll_controller);
        strip.getLocationInWindow(at);
        float x = at[0] + strip.getWidth() - 2;
        // Topmost there: what its ancestors draw after it holds no leaf or background at the finger (the Hide timeline button ends above).
        Rect over = new Rect();
        assertTrue(strip.getGlobalVisibleRect(over) && over.contains((int) x, (int) y));
        ArrayDeque<View> later = new ArrayDeque<>();
        for (View v = strip; v.getParent() instanceof ViewGroup; v = (View) v.getParent()) {
            for (int i = ((ViewGroup) v.getParent()).indexOfChild(v) + 1; i < ((ViewGroup) v.getParent()).getChildCount(); i++) {
                later.add(((ViewGroup) v.getParent()).getChildAt(i));
            }
        }
        for (View v = later.poll(); v != null; v = later.poll()) {
            if (v.getGlobalVisibleRect(over) && over.contains((int) x, (int) y)) {
                assertTrue(v + " over the strip", v instanceof ViewGroup && v.getBackground() == null);
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    later.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        int from = scroll.getScrollX();
        for (int i = 0; i < 100 && (i == 0 || at[0] < x + 50); i++) {
            finger.accept(DragEvent.ACTION_DRAG_LOCATION, x);
            Thread.sleep(20);
            EditorHost.frames(activity, 1);
            a.getLocationInWindow(at);
        }
        assertTrue(at[0] >= x + 50 && scroll.getScrollX() < from - 100);
        // The finger leaves the strip for a's left part: the timeline stops there (its timer would have ticked 5 times).
        finger.accept(DragEvent.ACTION_DRAG_LOCATION, at[0] + a.getWidth() / 4f);
        EditorHost.frames(activity, 30);
        int stopped = scroll.getScrollX();
        Thread.sleep(500);
        EditorHost.frames(activity, 30);
        assertEquals(stopped, scroll.getScrollX());
        // Let go there: e goes before a, saved.
        a.getLocationInWindow(at);
        for (int action : new int[] {DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            finger.accept(action, at[0] + a.getWidth() / 4f);
            drain();
        }
        assertEquals("e.mp4 0-2000 a.mp4 2000-4000 b.mp4 4000-6000 c.mp4 6000-8000 d.mp4 8000-10000 f.mp4 10000-12000",
                saved(TimelineEditor.getFirstIndex()));
    }

    /** The buttons of the editor's left panel a user sees. */
    String leftPanel() throws Exception {
        frames();
        ArrayList<String> shown = new ArrayList<>();
        ViewGroup panel = activity.findViewById(R.id.editor_control_panel_left);
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i).isShown() && panel.getChildAt(i) instanceof TextView) {
                shown.add(((TextView) panel.getChildAt(i)).getText().toString());
            }
        }
        return shown.toString();
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land") // a phone held sideways
    public void trimSplitDuplicateAndDeleteAreUndone() throws Exception {
        VpTrack track = activity.editorPanel.videoTrack;
        track.insertUnit(video("a.mp4", 4_000_000L), 0);
        track.appendUnit(video("b.mp4", 2_000_000L), -1);
        drain();
        select(track.getContentLayout().getChildAt(0));
        // 40 px at 20 ms a pixel: 4.0 s trimmed to 3.2 s.
        dragRightTrim(track, -40);
        assertEquals("0-3200 3200-5200", videoUnits());

        activity.editorPanel.seekTo(1_500_000L);
        tap(activity.findViewById(R.id.btn_split));
        assertEquals("0-1500 1500-3200 3200-5200", videoUnits());
        tap(activity.findViewById(R.id.btn_undo));
        assertEquals("0-3200 3200-5200", videoUnits());

        select(track.getContentLayout().getChildAt(0));
        tap(activity.findViewById(R.id.btn_edit));

        tapMenuItem(R.string.menu_duplicate);
        assertEquals("0-3200 3200-6400 6400-8400", videoUnits());
        tap(activity.findViewById(R.id.btn_undo));
        assertEquals("0-3200 3200-5200", videoUnits());

        select(track.getContentLayout().getChildAt(1));
        View playhead = activity.findViewById(R.id.timeline_playhead_container);
        float x = playhead.getX();
        tap(activity.findViewById(R.id.btn_delete));
        assertEquals("0-3200", videoUnits());
        // The delete leaves the playhead where it stood.
        assertEquals(x, playhead.getX(), 0f);
        tap(activity.findViewById(R.id.btn_undo));
        assertEquals("0-3200 3200-5200", videoUnits());
        tap(activity.findViewById(R.id.btn_undo));
        assertEquals("0-4000 4000-6000", videoUnits());
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land") // a phone held sideways
    public void aLeftTrimTakesThePlayheadToTheTrimmedClipsStart() throws Exception {
        VpTrack track = activity.editorPanel.videoTrack;
        track.insertUnit(video("a.mp4", 2_000_000L), 0);
        track.appendUnit(video("b.mp4", 4_000_000L), -1);
        drain();
        select(track.getContentLayout().getChildAt(1));
        // b's start 40 px in (at 20 ms a pixel): b keeps its place and is 0.8 s shorter, the playhead at its start.
        touchTrim(track, false, 40);
        drain();
        assertEquals("0-2000 2000-5200", videoUnits());
        assertEquals(2_000_000L, activity.editorPanel.playbackClock.getPlayheadTime());
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land") // a phone held sideways
    public void trimIsKeptWhenTheProjectIsLeftAndReopenedFromHome() throws Exception {
        ShadowStatFs.registerStats(ProjectManager.createProjectDir(), 262144, 262144, 262144);
        // Only this test's project is in the shared store.
        for (File f : ProjectManager.getInstance().projectDir.listFiles()) {
            f.delete();
        }
        ProjectManager.getInstance().refreshProjectList();
        TextFitUtil.lastClickTime = 0;
        ActivityController<ProjectActivity> home = Robolectric.buildActivity(ProjectActivity.class).setup();
        drain();
        home.get().findViewById(R.id.empty_project_panel).findViewById(R.id.tile_new_timeline_project).performClick();
        drain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.text_edit_dialog_editbox)).setText("Trim kept");
        dialog.findViewById(R.id.project_16_9).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home.get()).getNextStartedActivityForResult();
        activity = host.open(started.intent).get();
        drain();

        VpTrack track = activity.editorPanel.videoTrack;
        String[] names = {"a.mp4", "b.mp4"};
        long[] durations = {4_000_000L, 2_000_000L};
        for (int i = 0; i < 2; i++) {
            File clip = new File(App.getAppContext().getExternalFilesDir(null), names[i]);
            new FileOutputStream(clip).close();
            track.appendUnit(new VideoItem(false, names[i], durations[i], "1", clip.getPath(), "video/mp4", false, true,
                    true, 640, 480, new Size(640, 480), 0), -1);
        }
        drain();
        select(track.getContentLayout().getChildAt(0));
        // The compose thread is slow to get the tracks (a busy device): it gets them only once the editors' close waits
        // on the bus (onDestroy), and the save after the trim waits for it.
        final EditorPanel panel = activity.editorPanel;
        final Thread test = Thread.currentThread();
        final CountDownLatch closing = new CountDownLatch(1);
        Thread busy = new Thread(new Runnable() {
            @Override
            public void run() {
                panel.trackLock.lock();
                try {
                    closing.await(20, TimeUnit.SECONDS);
                    while (test.getState() != Thread.State.WAITING) {
                        Thread.sleep(5);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                panel.trackLock.unlock();
            }
        });
        busy.start();
        while (!panel.trackLock.isLocked()) {
            Thread.sleep(5);
        }
        touchTrim(track, true, -40);
        // Back at once lets the clip go, closes the media library and leaves; the editor goes while the compose runs.
        for (int i = 0; i < 5 && !activity.isFinishing(); i++) {
            activity.onBackPressed();
            EditorHost.idle();
        }
        assertTrue(activity.isFinishing() && panel.composeThread.isAlive());
        closing.countDown();
        host.close();
        // The bus's thread lives on and runs what comes after the close (the compose's end ran before the trim's views went).
        CountDownLatch ran = new CountDownLatch(1);
        EventBus.handler.post(ran::countDown);
        assertTrue(ran.await(20, TimeUnit.SECONDS));
        shadowOf(home.get()).receiveResult(started.intent, shadowOf(activity).getResultCode(), null);
        home.pause().resume();
        drain();

        // Its card opens it twice. The first editor is left as soon as the clips show, before the refresh that their load
        // posts (through the bus's thread, slow on a busy device, to the app's handler) has run: the home screen again.
        for (int pass = 0; pass < 2; pass++) {
            ViewGroup list = (ViewGroup) home.get().findViewById(R.id.exist_project_panel).findViewById(R.id.projects_list);
            View card = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                Object tag = list.getChildAt(i).getTag(R.id.basic_project_info);
                if (tag instanceof ClipInfo && "Trim kept".equals(((ClipInfo) tag).getName())) {
                    card = list.getChildAt(i);
                }
            }
            // The card reads the saved project: 3.2 s + 2.0 s.
            assertEquals("00:05", ((TextView) card.findViewById(R.id.item_duration)).getText().toString());
            card.performClick();
            SelectedProjectActivity selected = Robolectric.buildActivity(SelectedProjectActivity.class,
                    shadowOf(home.get()).getNextStartedActivity()).setup().get();
            drain();
            TextFitUtil.lastClickTime = 0; // the user's tap on Edit comes more than 0.7 s after the last one
            selected.findViewById(R.id.btn_edit_project).performClick();
            CountDownLatch slowBus = new CountDownLatch(1 - pass);
            EventBus.handler.post(() -> { try { slowBus.await(); } catch (InterruptedException e) { } });
            ActivityController<EditorActivity> editor = host.open(shadowOf(selected).getNextStartedActivity());
            activity = editor.get();
            EditorHost.waitFor(() -> "0-3200 3200-5200".equals(videoUnits()));
            if (pass == 0) {
                activity.editorPanel.composeThread.join();
                slowBus.countDown();
                shadowOf(EventBus.handler.getLooper()).idle();
                editor.pause().stop().destroy();
                home.pause().resume();
            }
            drain();
        }
        // The next editor's edits are saved too.
        track = activity.editorPanel.videoTrack;
        select(track.getContentLayout().getChildAt(0));
        dragRightTrim(track, -40);
        assertEquals(2_400_000L, savedVideoUnits().getJSONObject(1).getLong("beginUs"));
        // Undo, and the editor left at once, before the bus's thread (slow again) has handed the selection the undo dropped
        // to the app's handler: no exception, the trim undone in the saved project.
        CountDownLatch slowBus = new CountDownLatch(1);
        EventBus.handler.post(() -> { try { slowBus.await(); } catch (InterruptedException e) { } });
        try {
            EditorHost.tap(activity, activity.findViewById(R.id.btn_undo));
            EditorHost.idle(); // the click
            activity.editorPanel.composeThread.join(); // the undone timeline laid out again
            assertEquals("0-3200 3200-5200", videoUnits());
        } finally {
            slowBus.countDown();
        }
        host.close();
        drain();
        assertEquals(3_200_000L, savedVideoUnits().getJSONObject(1).getLong("beginUs"));
    }

    /** The window's x of the playhead's line. */
    int playheadX() {
        View playhead = activity.findViewById(R.id.timeline_playhead_container);
        int[] at = new int[2];
        playhead.getLocationInWindow(at);
        return at[0] + playhead.getWidth() / 2;
    }

    /** The time of the video track under the playhead's line: its pixels from the track's start at 20 ms a pixel. */
    long timeUnderPlayhead() {
        int[] at = new int[2];
        activity.editorPanel.videoTrack.getContentLayout().getLocationInWindow(at);
        return (playheadX() - at[0]) * 20_000L;
    }

    /** The playhead's line stands in the middle of the window over the time it holds (to half a pixel) and its label shows; answers that time. */
    long playheadInTheMiddle() {
        assertEquals(activity.getWindow().getDecorView().getWidth() / 2f, playheadX(), 1f);
        long held = activity.editorPanel.playbackClock.getPlayheadTime();
        long under = timeUnderPlayhead();
        assertEquals(held, under, 10_000L);
        long shown = 0;
        EditorHost.labelBesideTheLine(activity);
        for (String field : ((TextView) activity.findViewById(R.id.timeline_playhead_label)).getText().toString().split(":")) {
            shown = shown * 60 + Long.parseLong(field);
        }
        assertEquals(held / 1_000_000L, shown);
        return under;
    }

    /** The preview shows the playhead's time: its seek bar at that millisecond and its label at that second. */
    void previewAtThePlayhead() throws Exception {
        long held = activity.editorPanel.playbackClock.getPlayheadTime();
        EditorHost.waitFor(() -> ((SeekBar) activity.findViewById(R.id.movie_seekbar)).getProgress() == held / 1000);
        String shown = ((TextView) activity.findViewById(R.id.current_position)).getText().toString();
        assertEquals(held / 1_000_000L, Long.parseLong(shown.substring(6, 8)));
    }

    /** The system draws the window at each frame (16 ms apart), which runs the timeline's scroll animation. */
    void frames() throws Exception {
        EditorHost.frames(activity, 60);
        drain();
    }

    /** A finger laid on the ruler's row at x slides dx pixels over a second and lifts. */
    void slide(int x, int dx) throws Exception {
        int[] at = new int[2];
        activity.findViewById(R.id.track_of_ruler).getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x + i * dx / 10, at[1] + 5, 0));
        }
        drain();
    }

    /** A saved project of 2 s clips in that aspect ratio, opened with the preview on its surface and its length shown. */
    ActivityController<EditorActivity> openOnSurface(String name, int aspectRatio, int clips) throws Exception {
        EditorHost.addAvcDecoder((in, out) -> { });
        host.close();
        String[] paths = new String[clips];
        for (int i = 0; i < clips; i++) {
            paths[i] = PreviewPlayTest.clip((char) ('a' + i) + ".mp4", (byte) (i + 1));
        }
        ActivityController<EditorActivity> editor = host.open(EditorHost.savedProject(
                EditorHost.saveProject(name, aspectRatio, 2_000_000L, paths), name));
        activity = editor.get();
        drain();
        ((MovieView) activity.findViewById(R.id.movie_view)).getTextureView().getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), aspectRatio == 2 ? 360 : 640, aspectRatio == 2 ? 640 : 360);
        TextView label = activity.findViewById(R.id.current_position);
        EditorHost.waitFor(() -> label.getText().toString().endsWith("/00:00:0" + 2 * clips));
        frames();
        return editor;
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land", shadows = PreviewPlayTest.FramedExtractor.class) // a phone held sideways
    public void thePlayheadStandsInTheMiddleOverTheTimeItShows() throws Exception {
        openOnSurface("Three Bays", -1, 3);
        TextView preview = activity.findViewById(R.id.current_position);
        // At 0 s the tracks begin under the playhead (x 446 of 891; they began at x 49, 7.9 s away).
        assertEquals(0, playheadInTheMiddle());

        // The seek bar to 2 s scrolls the timeline 100 px: 2 s comes under the playhead.
        PreviewPlayTest.seekBarTo(activity, 2000);
        frames();
        assertEquals(2_000_000L, playheadInTheMiddle());
        assertEquals(100, activity.findViewById(R.id.timeline_horizontal_scroll_view).getScrollX());

        // A finger slides the timeline on: the playhead holds the time that comes under it.
        slide(700, -100);
        frames();
        assertTrue(playheadInTheMiddle() > 2_500_000L);

        // b's right end trimmed 20 px in (the edge takes the playhead along): at the end it stands in the middle again, at b's start.
        VpTrack track = activity.editorPanel.videoTrack;
        select(track.getContentLayout().getChildAt(1));
        frames();
        dragRightTrim(track, -20);
        frames();
        assertEquals("0-2000 2000-3600 3600-5600", videoUnits());
        assertEquals(2_000_000L, playheadInTheMiddle());
        previewAtThePlayhead();

        // a, tapped with the line after it (the line and the preview go to its start), dragged over b's right part (the drop
        // border takes the playhead along): let go, it stands in the middle again, at a's new start as a tap before a takes it.
        View a = track.getContentLayout().getChildAt(0);
        select(a);
        frames();
        assertTrue(a.performLongClick());
        dragTo(track, a, 160);
        frames();
        assertEquals("b.mp4 0-1600 a.mp4 1600-3600 c.mp4 3600-5600", saved(TimelineEditor.getFirstIndex()));
        assertEquals(1_600_000L, playheadInTheMiddle());
        previewAtThePlayhead();

        // Played and paused inside a: Split cuts a where the playhead stands.
        ViewSwitcher play = activity.findViewById(R.id.btn_play);
        ShadowAudioTrack.addAudioDataListener(PreviewPlayTest.REAL_TIME);
        try {
            play.getCurrentView().performClick();
            EditorHost.waitFor(() -> activity.clipPanel.isPlayingState() && activity.editorPanel.playbackClock.getPlayheadTime() > 2_100_000L
                    && activity.editorPanel.playbackClock.getPlayheadTime() < 3_000_000L);
            play.getCurrentView().performClick();
            EditorHost.waitFor(() -> !activity.clipPanel.isPlayingState());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(PreviewPlayTest.REAL_TIME);
        }
        frames();
        long at = playheadInTheMiddle();
        assertTrue(at > 2_000_000L && at < 3_400_000L);
        tap(activity.findViewById(R.id.btn_split));
        frames();
        assertEquals("0-1600 1600-" + at / 1000 + " " + at / 1000 + "-3600 3600-5600", videoUnits());
        assertEquals(at / 20_000L, track.getContentLayout().getChildAt(2).getLeft());
        assertEquals(at, playheadInTheMiddle());

        // Tapping c (the preview then shows c from its start) takes the line and its label to 3.6 s. With c selected the seek bar
        // to 4.6 s lets c go and takes the line there; Ctrl+T (the Split button goes with the selection) cuts c there.
        select(track.getContentLayout().getChildAt(3));
        frames();
        assertEquals(3_600_000L, playheadInTheMiddle());
        PreviewPlayTest.seekBarTo(activity, 4600);
        frames();
        assertEquals(4_600_000L, playheadInTheMiddle());
        for (int key : new int[] {KeyEvent.KEYCODE_CTRL_LEFT, KeyEvent.KEYCODE_T}) {
            activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        drain();
        assertEquals("0-1600 1600-" + at / 1000 + " " + at / 1000 + "-3600 3600-4600 4600-5600", videoUnits());

        // c's tail, the last clip, has its end trimmed 20 px in: the preview shows the time under the line, and Play starts there.
        select(track.getContentLayout().getChildAt(4));
        frames();
        dragRightTrim(track, -20);
        frames();
        assertEquals("4600-5200", videoUnits().substring(videoUnits().lastIndexOf(' ') + 1));
        long from = playheadInTheMiddle();
        previewAtThePlayhead();
        ShadowAudioTrack.addAudioDataListener(PreviewPlayTest.REAL_TIME);
        try {
            // Play starts under the line and runs the 0.6 s to the movie's end (read as it starts: a poll that came late would miss those 0.6 s).
            play.getCurrentView().performClick();
            EditorHost.waitFor(activity.clipPanel::isPlayingState);
            long started = activity.editorPanel.playbackClock.getPlayheadTime();
            assertTrue(started >= from && started < from + 500_000L);
            EditorHost.waitFor(() -> !activity.clipPanel.isPlayingState() && activity.editorPanel.playbackClock.getPlayheadTime() > from);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(PreviewPlayTest.REAL_TIME);
        }

        // c's head, a middle clip, has its start trimmed 20 px in by a finger: the line, its label and the preview agree.
        select(track.getContentLayout().getChildAt(3));
        frames();
        touchTrim(track, false, 20);
        frames();
        assertEquals("3600-4200 4200-4800", videoUnits().substring(videoUnits().indexOf(" 3600-") + 1));
        playheadInTheMiddle();
        previewAtThePlayhead();
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land", shadows = PreviewPlayTest.FramedExtractor.class) // a phone held sideways
    public void aTallProjectsFullScreenTurnsTheSameEditorUprightAndBack() throws Exception {
        ActivityController<EditorActivity> editor = openOnSurface("Tall Cliffs", 2, 2);
        // An edit left unsaved (b duplicated), then the playhead taken to 2.2 s.
        VpTrack track = activity.editorPanel.videoTrack;
        select(track.getContentLayout().getChildAt(1));
        tap(activity.findViewById(R.id.btn_edit));
        tapMenuItem(R.string.menu_duplicate);
        PreviewPlayTest.seekBarTo(activity, 2200);
        frames();
        long at = playheadInTheMiddle();
        assertEquals(2_200_000L, at, 40_000L);
        // Full screen asks for the upright screen; the system turns it and applies the change to the same editor.
        tap(activity.findViewById(R.id.btn_fullscreen_portrait_preview));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("w411dp-h891dp-port");
        assertSame(activity, editor.configurationChange().get());
        drain();
        // Full screen in the upright window: the editor's black background.
        assertEquals(Configuration.ORIENTATION_PORTRAIT, activity.getResources().getConfiguration().orientation);
        assertEquals(411, activity.getWindow().getDecorView().getWidth());
        assertEquals(Color.BLACK, ((ColorDrawable) activity.findViewById(R.id.root_resized_screen).getBackground()).getColor());
        // The system's Back leaves it and asks for the landscape screen back: the editing screen, its clips and playhead as they were.
        View window = activity.getWindow().getDecorView();
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        drain();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("w891dp-h411dp-land");
        assertSame(activity, editor.configurationChange().get());
        frames();
        assertTrue(activity.findViewById(R.id.movie_view).isShown() && activity.findViewById(R.id.layout_timeline_container).isShown());
        assertEquals("0-2000 2000-4000 4000-6000", videoUnits());
        assertEquals(at, playheadInTheMiddle());
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land", shadows = PreviewPlayTest.FramedExtractor.class) // a phone held sideways
    public void aClipTappedBringsTheLineAndThePreviewToOneTimeWherePlayStarts() throws Exception {
        openOnSurface("Pier Lights", -1, 3);
        // Reopened, nothing selected: the left panel shows Media, Layer and FX, none of Edit, Split or Delete.
        assertEquals("[Media, Layer, FX]", leftPanel());
        slide(700, -150);
        frames();
        long inside = playheadInTheMiddle();
        assertTrue(inside > 2_000_000L && inside < 4_000_000L);
        // A finger taps b with the line inside it (the line and the preview stay), then c with the line before it and a with
        // the line after it (both go to the clip's start); Play starts there. Then c is tapped (the line to its start, 4 s),
        // dragged by a finger and let go 50 px before time 0 (the timeline at 200 px): it goes first, and the line with it to 0 s.
        // Last b, now last, the same, let go 30 px after time 0 (the drop border, which the preview follows, inside b's new span).
        VpTrack track = activity.editorPanel.videoTrack;
        ViewGroup clips = track.getContentLayout();
        ViewSwitcher play = activity.findViewById(R.id.btn_play);
        int[] tapped = {1, 2, 0, 2, 2};
        long[] at = {inside, 4_000_000L, 0, 0, 0};
        for (int i = 0; i < 5; i++) {
            View clip = clips.getChildAt(tapped[i]);
            EditorHost.tap(activity, clip);
            frames();
            if (i >= 3) {
                // The finger moves on the selected clip, a px a frame, past 150 ms: the drag starts; the system cancels the touch.
                View root = activity.getWindow().getDecorView();
                int[] on = new int[2];
                clip.getLocationInWindow(on);
                long t = SystemClock.uptimeMillis();
                for (int m = 0; m <= 11; m++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(m > 0 ? 16 : 0));
                    root.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * m, m == 0 ? MotionEvent.ACTION_DOWN : m < 11
                            ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_CANCEL, on[0] + clip.getWidth() / 2f - m, on[1] + 10, 0));
                }
                assertSame(clip, track.dragView);
                dragTo(track, clip, i == 3 ? -50 : 30);
                frames();
                assertEquals(i == 3 ? "c.mp4 0-2000 a.mp4 2000-4000 b.mp4 4000-6000" : "b.mp4 0-2000 c.mp4 2000-4000 a.mp4 4000-6000",
                        saved(TimelineEditor.getFirstIndex()));
            }
            assertTrue(clip.isSelected());
            assertEquals(at[i], playheadInTheMiddle());
            previewAtThePlayhead();
            long from = at[i];
            ShadowAudioTrack.addAudioDataListener(PreviewPlayTest.REAL_TIME);
            try {
                EditorHost.tap(activity, play);
                EditorHost.waitFor(() -> activity.clipPanel.isPlayingState() && activity.editorPanel.playbackClock.getPlayheadTime() > from);
                assertTrue(activity.editorPanel.playbackClock.getPlayheadTime() < from + 500_000L);
                if (i == 0) {
                    // b, played on, stops at its end: the line there, the preview on b's last frame 40 ms before it (not the
                    // movie's end). Play again plays b from its start, the line with it.
                    EditorHost.waitFor(() -> !activity.clipPanel.isPlayingState());
                    frames();
                    assertEquals(4_000_000L, playheadInTheMiddle());
                    assertEquals(3960, ((SeekBar) activity.findViewById(R.id.movie_seekbar)).getProgress());
                    assertEquals("00:00:03/00:00:06", ((TextView) activity.findViewById(R.id.current_position)).getText().toString());
                    assertEquals(3_960_000L, activity.clipPanel.getCurrentPosition());
                    EditorHost.tap(activity, play);
                    EditorHost.waitFor(() -> activity.clipPanel.isPlayingState() && activity.editorPanel.playbackClock.getPlayheadTime() > 2_000_000L);
                    assertTrue(activity.editorPanel.playbackClock.getPlayheadTime() < 2_500_000L);
                }
                EditorHost.tap(activity, play);
                EditorHost.waitFor(() -> !activity.clipPanel.isPlayingState());
            } finally {
                ShadowAudioTrack.removeAudioDataListener(PreviewPlayTest.REAL_TIME);
            }
            frames();
        }
        // Ctrl+Z, then Ctrl+Y: each leaves nothing selected and the panel as it opened. Then a finger on c shows Edit, whose
        // menu opens, and Delete deletes c.
        for (int key : new int[] {KeyEvent.KEYCODE_Z, KeyEvent.KEYCODE_Y}) {
            for (int k : new int[] {KeyEvent.KEYCODE_CTRL_LEFT, key}) {
                activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k));
            }
            drain();
            assertEquals(key == KeyEvent.KEYCODE_Z ? "c.mp4" : "b.mp4", saved(TimelineEditor.getFirstIndex()).substring(0, 5));
            assertNull(activity.editorPanel.findClipView());
            assertEquals("[Media, Layer, FX]", leftPanel());
        }
        EditorHost.tap(activity, clips.getChildAt(1));
        frames();
        assertEquals("[Edit, Split, Delete]", leftPanel());
        EditorHost.tap(activity, activity.findViewById(R.id.btn_edit));
        assertTrue(EditorHost.menuInWindow(activity).contains(activity.getString(R.string.menu_duplicate)));
        EditorHost.tap(activity, activity.findViewById(R.id.btn_delete));
        drain();
        assertEquals("b.mp4 a.mp4", saved(TimelineEditor.getFirstIndex()).replaceAll(" [0-9-]+", ""));
    }
}
