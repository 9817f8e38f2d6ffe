package com.torletro.powerdirector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.EditorToolbarController;
import app.editor.EventBus;
import app.iap.DeviceCapabilityManager;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;
import app.timeline.Clip;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.ProjectActivity;
import com.torletro.powerdirector.widget.MovieView;
import com.torletro.service.VideoConverterService;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Test helper: the host's part of the editor tests (the converter service bound as the system binds it,
 * storage mounted and granted, an AVC decoder in the codec list, a saved project), runs of the app's queues,
 * and the editors a test opens. As a rule it binds the converter before the test (a device binds the editor's
 * converter client to the service), closes the editors it opened after the test, and puts back the process-wide
 * state an editor sets: the bus keeps only the subscribers it had before the test (an editor's hot keys
 * stay subscribed after it is destroyed, and a bus the home screen keeps acquired handed them later tests' events),
 * and the preview orientation is a fresh process's.
 */
public class EditorHost extends ExternalResource {
    /** COLOR_FormatSurface. */
    public static final int COLOR_FORMAT = 0x7f000789;
    private final List<ActivityController<EditorActivity>> editors = new ArrayList<>();
    public VideoConverterService converter;
    private final Set<EventBus.Subscriber> subscribed = new HashSet<>();

    /** The system hands the editor's converter client the service's binder. */
    @Override
    protected void before() {
        subscribed.addAll(subscribers());
        // The track layout is set once a process, by the first timeline made: an earlier test's 1 PiP and 1 audio
        // track stood where the editor sets the device's.
        TimelineEditor.initialized = false;
        TimelineEditor.init(DeviceCapabilityManager.getMaxPipTrackCount(), DeviceCapabilityManager.getMaxAudioTrackCount());
        converter = Robolectric.buildService(VideoConverterService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(App.getAppContext(), VideoConverterService.class), converter.onBind(null));
    }

    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The device is on Wi-Fi: downloads start without the metered-network warning. */
    public static void onWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The device's AVC decoder, handing each input buffer to codec. */
    public static void addAvcDecoder(ShadowMediaCodec.CodecConfig.Codec codec) {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080))
                        .setColorFormats(new int[]{COLOR_FORMAT}).build()).build());
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(1024, 1024, codec));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rounds of: the project store's queue run, sleepMs waited, the main looper run (idleMs of its clock when given). */
    public static void drain(int rounds, long sleepMs, long idleMs) throws Exception {
        for (int i = 0; i < rounds; i++) {
            ProjectManager.EXECUTOR.submit(() -> { }).get();
            Thread.sleep(sleepMs);
            if (idleMs > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(idleMs));
            } else {
                idle();
            }
        }
    }

    /** Runs the main looper until the condition holds (20 s at the most: playback and recording run in real time, slower on a loaded machine). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.call());
    }

    /** The system draws the window at each of that many frames (16 ms apart), which runs the views' animations. */
    public static void frames(Activity activity, int count) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** The system draws the window's frames (a timeline's scroll runs to its end), then a finger taps the view's centre through the window's root. */
    public static void tap(Activity activity, View view) {
        frames(activity, 30);
        View root = activity.getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * action, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
    }

    /** A finger swipes the window's rows up until the view lies inside the window, then taps it through the window's root, the view topmost there. */
    public static void fingerOn(View root, View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int swipe = 0; at[1] + view.getHeight() > root.getHeight() && swipe < 10; swipe++) {
            long t = SystemClock.uptimeMillis();
            for (int i = 0; i <= 6; i++) { // down, moves 100 px up, a rest (no fling) and up
                root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30 + (i == 6 ? 900 : 0), i == 0 ? MotionEvent.ACTION_DOWN
                        : MotionEvent.ACTION_MOVE, root.getWidth() / 2f, root.getHeight() / 2f - Math.min(i, 5) * 20, 0));
            }
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, root.getWidth() / 2f, root.getHeight() / 2f - 100, 0));
            drain(5, 20, 300);
            view.getLocationInWindow(at);
        }
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        assertTopmost(root, view, x, y);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        drain(5, 20, 300);
    }

    /** No view shown in the window offers a finger a press that nothing answers (a text box takes it for typing). */
    public static void assertNoDeadButton(View view) {
        assertTrue(view + " is shown clickable and answers nothing", !view.isShown() || !view.isClickable()
                || view.onCheckIsTextEditor() || view.hasOnClickListeners());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            assertNoDeadButton(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The view is the topmost one under a finger at x,y of the window (children where they are drawn: the floating menu places its items by translation). */
    public static void assertTopmost(View root, View view, float x, float y) {
        View under = root;
        for (float ux = x, uy = y; under instanceof ViewGroup; ) {
            ViewGroup group = (ViewGroup) under;
            for (int i = group.getChildCount() - 1; under == group && i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = ux + group.getScrollX() - child.getX(), cy = uy + group.getScrollY() - child.getY();
                if (child.getVisibility() == View.VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth() && cy < child.getHeight()) {
                    under = child;
                    ux = cx;
                    uy = cy;
                }
            }
            if (under == group) {
                break;
            }
        }
        for (View v = under; v != view; v = (View) v.getParent()) {
            assertTrue(view + " is not under the finger at " + x + "," + y + " of " + root.getWidth() + "x" + root.getHeight() + " px (" + under + ")",
                    v.getParent() instanceof View);
        }
    }

    /** Once the open floating menu has slid in, each of its items lies inside the window, topmost under a finger. Their labels. */
    public static String menuInWindow(EditorActivity activity) {
        View root = activity.getWindow().getDecorView();
        frames(activity, 30);
        ViewGroup panel = EditorToolbarController.getPopupMenu(activity.clipEditor).panelLayout;
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) {
            View item = panel.getChildAt(i);
            labels.add(((TextView) item.findViewById(R.id.popup_menu_label)).getText().toString());
            int[] at = new int[2];
            item.getLocationInWindow(at);
            assertTrue(labels.get(i) + " at " + at[0] + "," + at[1] + " " + item.getWidth() + "x" + item.getHeight() + " outside the window "
                    + root.getWidth() + "x" + root.getHeight(), at[0] >= 0 && at[1] >= 0 && at[0] + item.getWidth() <= root.getWidth()
                    && at[1] + item.getHeight() <= root.getHeight());
            assertTopmost(root, item, at[0] + item.getWidth() / 2f, at[1] + item.getHeight() / 2f);
        }
        return labels.toString();
    }

    /** The window drawn, the movie (water_mark_preview_view) shows with a positive size, its picture centred in it; answers it, "w x h". */
    public static String movieShows(Activity activity) {
        frames(activity, 2);
        View movie = activity.findViewById(R.id.water_mark_preview_view), picture = activity.findViewById(R.id.movie_view);
        String size = movie.getWidth() + " x " + movie.getHeight();
        assertTrue("the movie is " + size, movie.isShown() && movie.getWidth() > 0 && movie.getHeight() > 0);
        String at = picture.getWidth() + " x " + picture.getHeight() + " at " + picture.getLeft() + "," + picture.getTop() + " in " + size;
        assertTrue("the picture is " + at, Math.abs(movie.getWidth() - picture.getRight() - picture.getLeft()) <= 1
                && Math.abs(movie.getHeight() - picture.getBottom() - picture.getTop()) <= 1);
        return size;
    }

    /**
     * The playhead's label is readable beside the line: its text drawn on one line inside the label and the window, the
     * label topmost at the text's centre and corners (nothing covers it), the text's near edge within 24 px of the line.
     */
    public static void labelBesideTheLine(Activity activity) {
        TextView label = activity.findViewById(R.id.timeline_playhead_label);
        View line = activity.findViewById(R.id.timeline_playhead_container), root = label.getRootView();
        int[] at = new int[2];
        line.getLocationInWindow(at);
        float lineX = at[0] + line.getWidth() / 2f;
        label.getLocationInWindow(at);
        Layout text = label.getLayout();
        float left = at[0] + label.getTotalPaddingLeft() + text.getLineLeft(0), right = at[0] + label.getTotalPaddingLeft() + text.getLineRight(0);
        float top = at[1] + label.getTotalPaddingTop(), bottom = top + text.getLineBottom(0);
        String bounds = "\"" + label.getText() + "\" at " + left + "-" + right + " x " + top + "-" + bottom + " (label " + at[0] + "," + at[1]
                + " " + label.getWidth() + " x " + label.getHeight() + "), line at " + lineX;
        assertTrue(bounds, label.isShown() && text.getLineCount() == 1 && left >= Math.max(0, at[0]) && top >= Math.max(0, at[1])
                && right <= Math.min(root.getWidth(), at[0] + label.getWidth()) && bottom <= Math.min(root.getHeight(), at[1] + label.getHeight()));
        assertTrue(bounds, left >= lineX ? left - lineX < 24 : right <= lineX && lineX - right < 24);
        for (float[] p : new float[][] {{0.5f, 0.5f}, {0, 0}, {1, 0}, {0, 1}, {1, 1}}) {
            float x = left + 1 + p[0] * (right - left - 2), y = top + 1 + p[1] * (bottom - top - 2);
            assertTopmost(root, label, x, y);
        }
    }

    /** The floating menu's item of that label, as shown on screen (one). */
    public static View menuItem(EditorActivity activity, String label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "[AID]FloatingMenu_" + label,
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(label, 1, found.size());
        return found.get(0);
    }

    public static View menuItem(EditorActivity activity, int label) {
        return menuItem(activity, activity.getString(label));
    }

    /** Saves the project with the Save button and reads its file. */
    public static JSONObject save(EditorActivity activity) throws Exception {
        activity.findViewById(R.id.btn_save).performClick();
        ProjectManager.EXECUTOR.submit(() -> { }).get();
        idle();
        File file = new File(ProjectManager.getProjectDir(ProjectManager.getInstance()), activity.projectInfo.getFilename());
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** The user's saved project: the files' clips of clipUs each, one after another on the video track. */
    public static ClipInfo saveProject(String name, long clipUs, String... paths) {
        return saveProject(name, -1, clipUs, paths);
    }

    /** The same, made in that aspect ratio (0 16:9, 2 9:16, 4 1:1; -1 as a new timeline has it). */
    public static ClipInfo saveProject(String name, int aspectRatio, long clipUs, String... paths) {
        ProjectManager.getInstance().ensureProjectDir();
        TimelineEditor saved = TimelineEditor.create(TimelineEditor.pipCount, TimelineEditor.audioCount);
        saved.setProjectName(name);
        if (aspectRatio >= 0) {
            saved.setSelectionIndex(aspectRatio);
        }
        long at = 0;
        for (String path : paths) {
            Clip video = new Clip(path, null);
            video.setOutTimeUs(clipUs);
            TrackClip unit = new TrackClip();
            unit.setTimelineClip(video);
            unit.setBeginUs(at);
            unit.setEndUs(at + clipUs);
            saved.insertEffect(TimelineEditor.getFirstIndex(), -1, unit);
            at += clipUs;
        }
        return ProjectManager.createProjectInfo(null, saved);
    }

    /** The editor of a new project, as the project screen opens it (ProjectActivity.openEditor). */
    public static Intent newProject(String name) {
        return new Intent(App.getAppContext(), EditorActivity.class)
                .putExtra("com.torletro.powerdirector.BASIC_PROJECT_NAME", name);
    }

    /** The editor of a saved project, as the selected-project screen opens it (SelectedProjectActivity.startEditor). */
    public static Intent savedProject(ClipInfo info, String name) {
        return newProject(name).putExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO", info);
    }

    /** Opens the editor; it is closed after the test unless the test closed it. */
    public ActivityController<EditorActivity> open(Intent intent) {
        ActivityController<EditorActivity> editor = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        editors.add(editor);
        return editor;
    }

    @Override
    protected void after() {
        close();
        for (EventBus.Subscriber subscriber : subscribers()) {
            if (!subscribed.contains(subscriber)) {
                EventBus.unregister(subscriber);
            }
        }
    }

    private static List<EventBus.Subscriber> subscribers() {
        List<EventBus.Subscriber> all = new ArrayList<>();
        synchronized (EventBus.class) {
            for (int i = 0; EventBus.subscribers != null && i < EventBus.subscribers.size(); i++) {
                all.addAll(EventBus.subscribers.valueAt(i));
            }
        }
        return all;
    }

    /** The saved project's card on the home screen, once the project manager has loaded the list. */
    public static View homeCard(ProjectActivity home, ClipInfo info) throws Exception {
        ViewGroup cards = home.findViewById(R.id.exist_project_panel).findViewById(R.id.projects_list);
        View[] card = new View[1];
        waitFor(() -> {
            for (int i = 0; i < cards.getChildCount(); i++) {
                Object shown = cards.getChildAt(i).getTag(R.id.basic_project_info);
                if (shown instanceof ClipInfo && info.getFilename().equals(((ClipInfo) shown).getFilename())) {
                    card[0] = cards.getChildAt(i);
                }
            }
            return card[0] != null;
        });
        return card[0];
    }

    /** Closes the editors the test opened (after the test, or earlier when the test's own reset needs them gone). */
    public void close() {
        for (ActivityController<EditorActivity> editor : editors) {
            try {
                if (!editor.get().isDestroyed()) {
                    editor.pause().stop().destroy();
                }
            } finally {
                // Editors that other tests leave open keep the bus alive: this one's subscribers go with it.
                EventBus.unregisterAll(editor.get().eventSubscribers);
            }
        }
        editors.clear();
        MovieView.setMode(MovieView.Orientation.PORTRAIT);
    }

}
