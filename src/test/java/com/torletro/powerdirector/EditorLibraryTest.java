package com.torletro.powerdirector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import app.converter.stabilize.model.ConverterFiles;
import app.editor.preview2.ClipToolsTest;
import app.iap.DeviceCapabilityManager;
import app.ui.dialog.ReverseDialog;
import com.torletro.service.VideoConverterService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import app.clip.fx.TimelineTrack;
import app.clip.fx.VpTrack;
import app.thumbnail.ThumbnailManager;
import app.editor.preview2.EditorPanel;
import app.editor.EventBus;
import app.editor.preview.PreviewPlayTest;
import app.editor.items.DriveUnit;
import app.iap.TextFitUtil;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;
import app.editor.items.StickerItem2;
import app.timeline.AudioClip;
import app.timeline.Clip;
import app.timeline.MediaClip2;
import app.timeline.TextClip;
import app.timeline.TrackClip;
import app.ui.dialog.TransitionOptionsDialog;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.ProjectActivity;
import com.torletro.powerdirector.widget.MovieView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The editor's library: its pages open from the editor's buttons, and their items reach the timeline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w891dp-h411dp-land") // the editor's landscape phone
public class EditorLibraryTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    @Rule
    public final EditorHost host = new EditorHost();

    /** The device's media store: rows of a table (uri) with the columns a query asks for. */
    public static class MediaStoreRows extends ContentProvider {
        static final Map<Uri, List<Map<String, Object>>> tables = new HashMap<>();

        static void add(Uri table, long id, File file, String mime, long durationMs) {
            add(table, id, file, mime, durationMs, 640, 480);
        }

        /** The same, a picture of width x height. */
        static void add(Uri table, long id, File file, String mime, long durationMs, int width, int height) {
            // What the system's media framework reads from the file.
            DataSource source = DataSource.toDataSource(file.getPath());
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, mime.startsWith("video") ? "yes" : null);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
            Map<String, Object> row = new HashMap<>();
            row.put("_id", id);
            row.put("_data", file.getPath());
            row.put("_display_name", file.getName());
            row.put("title", file.getName());
            row.put("mime_type", mime);
            row.put("duration", durationMs);
            row.put("width", width);
            row.put("height", height);
            row.put("_size", 1000L);
            if (!tables.containsKey(table)) {
                tables.put(table, new ArrayList<Map<String, Object>>());
            }
            tables.get(table).add(row);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Uri table : tables.keySet()) {
                for (Map<String, Object> row : tables.get(table)) {
                    if (!uri.equals(table) && !uri.equals(ContentUris.withAppendedId(table, (Long) row.get("_id")))) {
                        continue; // a row is read by its table or its own uri
                    }
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        values[i] = row.containsKey(projection[i]) ? row.get(projection[i]) : 0;
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The host's EGL under a GLSurfaceView's thread: its context and window surface are made and current, its frames swapped. */
    @Implements(className = "android.opengl.GLSurfaceView$EglHelper", isInAndroidSdk = false)
    public static class HostEgl {
        @Implementation
        protected void start() {
        }

        @Implementation
        protected boolean createSurface() {
            return true;
        }

        @Implementation
        protected javax.microedition.khronos.opengles.GL createGL() {
            return null;
        }

        @Implementation
        protected int swap() {
            return javax.microedition.khronos.egl.EGL10.EGL_SUCCESS;
        }

        @Implementation
        protected void destroySurface() {
        }

        @Implementation
        protected void finish() {
        }
    }

    @Before
    public void host() {
        EditorHost.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreRows.tables.clear();
        Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
        // The preview orientation is process-wide: start from a fresh process's, whatever an earlier test opened.
        com.torletro.powerdirector.widget.MovieView.setMode(com.torletro.powerdirector.widget.MovieView.Orientation.PORTRAIT);
    }

    private static void drain() throws Exception {
        EditorHost.drain(5, 20, 300);
    }

    private EditorActivity openNewProject() throws Exception {
        EditorActivity activity = host.open(EditorHost.newProject("My Video")
                .putExtra("com.torletro.powerdirector.BASIC_PROJECT_ASPECT_RATIO", 0)).get();
        drain();
        return activity;
    }

    @Test
    public void libraryPagesOpenFromTheirButtonsSwitchTabsAndCloseWithBack() throws Exception {
        File photo = new File(storage.newFolder("DCIM"), "a.jpg");
        photo.createNewFile();
        MediaStoreRows.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, photo, "image/jpeg", 0);
        EditorActivity activity = openNewProject();
        View library = activity.findViewById(R.id.library_rooms);
        View preview = activity.findViewById(R.id.water_mark_preview_view);
        // A new project opens on the media library, in the place of the preview.
        assertTrue(activity.activeStage instanceof EditorActivity.MediaTab);
        assertEquals(View.VISIBLE, library.getVisibility());
        assertEquals(View.GONE, preview.getVisibility());

        activity.findViewById(R.id.tab_photo).performClick();
        drain();
        AdapterView<?> grid = activity.findViewById(R.id.library_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(photo.getParent(), ((DriveUnit) grid.getAdapter().getItem(1)).getLabel());

        activity.onBackPressed();
        drain();
        assertNull(activity.activeStage);
        assertEquals(View.GONE, library.getVisibility());
        assertEquals(View.VISIBLE, preview.getVisibility());

        // A later page opens: the FX button shows the effects tab, and Back closes it too.
        activity.findViewById(R.id.btn_effectFx).performClick();
        drain();
        assertEquals(View.VISIBLE, library.getVisibility());
        assertEquals(R.id.tab_effect, activity.panelManager.getSelectedTabId());
        activity.onBackPressed();
        drain();
        assertNull(activity.activeStage);
        assertEquals(View.GONE, library.getVisibility());
    }

    /** The device's media scanner: once let go (a scan takes its time), a photo it is handed is indexed, and it answers on its own thread. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        static final java.util.concurrent.Semaphore scans = new java.util.concurrent.Semaphore(0);

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            new Thread(() -> {
                scans.acquireUninterruptibly();
                if (paths[0].endsWith(".jpg")) {
                    MediaStoreRows.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 9, new File(paths[0]), "image/jpeg", 0);
                }
                callback.onScanCompleted(paths[0], null);
            }).start();
        }
    }

    @Test
    @Config(shadows = MediaScanner.class)
    public void aCaptureFromTheLibraryShowsThereSelectedAndAddsToTheTimeline() throws Exception {
        // As on a device, the public folders (DCIM) are on the external storage.
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        // The home screen, which keeps the bus acquired, opens the editor. A busy device: the bus's thread takes the
        // library's last hint only once the leaving editor is gone.
        Robolectric.buildActivity(com.torletro.powerdirector.project.ProjectActivity.class).setup();
        final EditorActivity[] leaving = new EditorActivity[1];
        EventBus.register(EventBus.newSubscriber(EventBus.EventType.LIBRARY_UNIT_UN_SELECTED, args -> {
            for (int i = 0; i < 500 && leaving[0] != null && !leaving[0].isDestroyed(); i++) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }));
        EditorActivity activity = openNewProject();
        activity.findViewById(R.id.tab_video).performClick();
        drain();
        tapItem(activity, 0); // the video capture item
        ShadowActivity.IntentForResult capture = camera(activity);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        // The host's camera records a video of ours next to an earlier one, indexes it and answers with its row.
        File older = new File(storage.newFolder("Camera"), "VID_0301.mp4");
        File video = new File(older.getParentFile(), "VID_0412.mp4");
        older.createNewFile();
        video.createNewFile();
        MediaStoreRows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 7, older, "video/mp4", 2000);
        MediaStoreRows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 8, video, "video/mp4", 3000);
        MediaScanner.scans.release();
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 8)));
        addSelected(activity, 1, video.getPath());

        // A photo: the camera is cancelled once (nothing changes), then writes the file it is handed.
        activity.onBackPressed();
        activity.findViewById(R.id.tab_photo).performClick();
        drain();
        tapItem(activity, 0); // the photo capture item
        capture = camera(activity);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        drain();
        assertTrue(activity.panelManager.currentItem instanceof app.library.ui.LibraryTabs);
        assertEquals(1, activity.editorPanel.videoTrack.getUnitCount());
        tapItem(activity, 0);
        capture = camera(activity);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera writes the file the app's provider names under the external storage (external-path ".").
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(android.os.Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("/external/", ""));
        try (java.io.OutputStream out = new java.io.FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // While the scan runs, the photo's folder is listed without it; the finished scan shows it there.
        AdapterView<?> grid = activity.findViewById(R.id.library_gridview);
        EditorHost.waitFor(() -> grid.getAdapter() instanceof app.library.ui.MediaLibraryAdapter
                && ((app.library.ui.MediaLibraryAdapter<?>) grid.getAdapter()).itemLoader.task == null);
        assertEquals(0, grid.getAdapter().getCount());
        MediaScanner.scans.release();
        addSelected(activity, 0, photo.getPath());
        // The editor goes with the photo selected again: the bus's thread lives on for the next editor, whose leave waits on it.
        tapItem(activity, 0);
        assertTrue(activity.panelManager.currentItem.isLoading());
        leaving[0] = activity;
        host.close();
        CountDownLatch dispatched = new CountDownLatch(1);
        EventBus.handler.post(dispatched::countDown);
        assertTrue(dispatched.await(20, TimeUnit.SECONDS));
    }

    /** The camera a capture item started (the item's RECORD_VIDEO or TAKE_PICTURE goes through the bus's thread first). */
    private static ShadowActivity.IntentForResult camera(EditorActivity activity) throws Exception {
        EditorHost.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Waits for the page to show the captured file selected at that position, and adds it with + Add: it ends the video track. */
    private static void addSelected(EditorActivity activity, int position, String file) throws Exception {
        AdapterView<?> grid = activity.findViewById(R.id.library_gridview);
        EditorHost.waitFor(() -> grid.getChildCount() > position && ((app.library.ui.LibraryAdapter<?>) grid.getAdapter()).selectedPosition == position);
        assertEquals(new File(file).getName(), ((app.editor.items.LibraryUnit) grid.getAdapter().getItem(position)).getTitle());
        View add = grid.getChildAt(position).findViewById(R.id.library_unit_add);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        drain();
        VpTrack video = activity.editorPanel.videoTrack;
        assertEquals(file, path(video.getUnitAt(video.getUnitCount() - 1)));
    }

    @Test
    public void backFromAnOpenedFolderShowsTheFolderListAndThenClosesThePage() throws Exception {
        File song = new File(storage.newFolder("Music"), "d.mp3");
        song.createNewFile();
        MediaStoreRows.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1, song, "audio/mpeg", 7000);
        EditorActivity activity = openNewProject();
        activity.findViewById(R.id.tab_audio).performClick();
        drain();
        AdapterView<?> grid = activity.findViewById(R.id.library_gridview);
        assertEquals(song.getParent(), ((DriveUnit) grid.getAdapter().getItem(2)).getLabel());
        tapItem(activity, 0); // the sound clip entry opens its page
        assertTrue(activity.panelManager.currentItem instanceof app.library.ui.SoundClipLibraryFragment);

        activity.onBackPressed();
        drain();
        grid = activity.findViewById(R.id.library_gridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(song.getParent(), ((DriveUnit) grid.getAdapter().getItem(2)).getLabel());
        assertTrue(activity.activeStage instanceof EditorActivity.MediaTab);
        activity.onBackPressed();
        drain();
        assertNull(activity.activeStage);
        assertEquals(View.GONE, activity.findViewById(R.id.library_rooms).getVisibility());
    }

    @Test
    public void layerMenuOpensTheTitlePageOnceALibraryPageHasClosed() throws Exception {
        EditorActivity activity = openNewProject();
        activity.onBackPressed();
        drain();
        // With no clip on the timeline, nothing is selected, and the Layer tap shows its menu.
        activity.findViewById(R.id.btn_layer).performClick();
        drain();
        assertTrue(activity.findViewById(R.id.btn_layer).isSelected());
        EditorHost.menuItem(activity, R.string.menu_title).performClick();
        drain();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.library_rooms).getVisibility());
        assertEquals(R.id.tab_title, activity.panelManager.getSelectedTabId());
    }

    /** Opens the media library's tab, taps the folder at that position, adds its first items, and goes Back twice. */
    static void addFromFolder(EditorActivity activity, int tab, int folder, int items) throws Exception {
        activity.findViewById(tab).performClick();
        drain();
        AdapterView<?> grid = activity.findViewById(R.id.library_gridview);
        grid.performItemClick(grid.getChildAt(folder), folder, grid.getItemIdAtPosition(folder));
        drain();
        AdapterView<?> rows = activity.findViewById(tab == R.id.tab_audio ? R.id.library_listview : R.id.library_gridview);
        EditorHost.waitFor(() -> rows.getChildCount() >= items); // the folder's rows are listed on a background thread
        for (int i = 0; i < items; i++) {
            View cell = rows.getChildAt(i);
            assertTrue("row " + i + " is not laid out", cell != null && cell.getHeight() > 0);
            rows.performItemClick(cell, i, rows.getItemIdAtPosition(i));
            drain();
            if (tab != R.id.tab_audio) { // a tap on a song adds it; other items show their add button (in the row laid out anew)
                rows.getChildAt(i).findViewById(R.id.library_unit_add).performClick();
                drain();
            }
        }
        activity.onBackPressed();
        activity.onBackPressed();
        drain();
        assertNull(activity.activeStage);
    }

    private static String path(TrackClip unit) {
        return unit.getTimelineClip() instanceof AudioClip ? ((AudioClip) unit.getTimelineClip()).getPath()
                : unit.getTimelineClip() instanceof MediaClip2 ? ((MediaClip2) unit.getTimelineClip()).getPath()
                : ((Clip) unit.getTimelineClip()).getPath();
    }

    /** Home → New project → the name and that shape's button (R.id.project_16_9, _9_16, _1_1) → the editor it starts. */
    private EditorActivity openFromHome(String name, int shape) throws Exception {
        EditorHost.mountStorage();
        ProjectManager.getInstance().ensureProjectDir();
        ShadowStatFs.registerStats(ProjectManager.createProjectDir(), 262144, 262144, 262144);
        // The home screen offers New project while it holds no project.
        for (File f : ProjectManager.getInstance().projectDir.listFiles()) {
            f.delete();
        }
        ProjectManager.getInstance().refreshProjectList();
        TextFitUtil.lastClickTime = 0;
        ProjectActivity home = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        drain();
        home.findViewById(R.id.empty_project_panel).findViewById(R.id.tile_new_timeline_project).performClick();
        drain();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.text_edit_dialog_editbox)).setText(name);
        dialog.findViewById(shape).performClick();
        EditorActivity activity = host.open(shadowOf(home).getNextStartedActivityForResult().intent).get();
        drain();
        return activity;
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land", shadows = PreviewPlayTest.FramedExtractor.class)
    public void addButtonAndTapPutDeviceVideosPhotosAndMusicOnTheirTracksInOrder() throws Exception {
        File movies = storage.newFolder("Movies");
        File a = new File(movies, "a.mp4");
        File b = new File(movies, "b.mp4");
        File e = new File(movies, "e.mp4");
        File photo = new File(storage.newFolder("DCIM"), "c.jpg");
        File song = new File(storage.newFolder("Music"), "d.mp3");
        for (File file : new File[] {a, b, e, photo, song}) {
            file.createNewFile();
        }
        // Videos of three sizes, with the samples the device's decoder turns into the track's thumbnails.
        EditorHost.addAvcDecoder((in, out) -> { });
        MediaStoreRows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1, a, "video/mp4", 3000, 1280, 720);
        MediaStoreRows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2, b, "video/mp4", 2000, 720, 480);
        MediaStoreRows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 5, e, "video/mp4", 3000, 1920, 1080);
        videoSamples(a, 1280, 720, 3000);
        videoSamples(b, 720, 480, 2000);
        videoSamples(e, 1920, 1080, 3000);
        MediaStoreRows.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 3, photo, "image/jpeg", 0);
        MediaStoreRows.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 4, song, "audio/mpeg", 7000);
        // The pages show their rows in a 16:9 (the default), a 9:16 and a 1:1 project, on a phone's screen.
        int[] shapes = {R.id.project_16_9, R.id.project_9_16, R.id.project_1_1};
        for (int i = 0; i < shapes.length; i++) {
            addVideosPhotoAndMusic(openFromHome("Shape " + i, shapes[i]), a, b, e, photo, song);
            host.close();
        }
    }

    private static void addVideosPhotoAndMusic(EditorActivity activity, File a, File b, File e, File photo, File song) throws Exception {
        activity.onBackPressed();
        activity.findViewById(R.id.btn_videoPhotoAudio).performClick();
        addFromFolder(activity, R.id.tab_video, 1, 3);
        activity.findViewById(R.id.btn_videoPhotoAudio).performClick();
        addFromFolder(activity, R.id.tab_photo, 1, 1);
        activity.findViewById(R.id.btn_videoPhotoAudio).performClick();
        addFromFolder(activity, R.id.tab_audio, 2, 1); // 0 is the sound clip entry, 1 the record item

        VpTrack video = activity.editorPanel.videoTrack;
        assertEquals(4, video.getUnitCount());
        assertEquals(a.getPath(), path(video.getUnitAt(0)));
        assertEquals(b.getPath(), path(video.getUnitAt(1)));
        assertEquals(e.getPath(), path(video.getUnitAt(2)));
        assertEquals(photo.getPath(), path(video.getUnitAt(3)));
        assertEquals(3_000_000L, video.getUnitAt(0).getDurationUs());
        assertEquals(2_000_000L, video.getUnitAt(1).getDurationUs());
        assertEquals(3_000_000L, video.getUnitAt(1).getBeginUs());
        assertEquals(3_000_000L, video.getUnitAt(2).getDurationUs());
        TimelineTrack music = activity.editorPanel.audioTracks.get(0);
        assertEquals(1, music.getUnitCount());
        assertEquals(song.getPath(), path(music.getUnitAt(0)));
        assertEquals(7_000_000L, music.getUnitAt(0).getDurationUs());

        // The timeline swiped back to its start and then on until the three videos are in view (the tracks begin
        // under the playhead, which the editor centres on its landscape width: x 446, past this window's 411 px),
        // each video's thumbnails are its frames in its own shape at the size the track asks (128 on the long side),
        // not turned (a turn changes the shape) nor blown up to the file's size, in tiles of its shape at the track's height.
        swipeToStart(activity);
        slide(activity, 330, 10);
        slide(activity, 100, 10);
        int[][] sizes = {{1280, 720}, {720, 480}, {1920, 1080}};
        List<ViewGroup> hosts = new ArrayList<>();
        for (int i = 0; i < sizes.length; i++) {
            hosts.add(video.getContentLayout().getChildAt(i).findViewById(R.id.item_view_thumbnail_host));
        }
        // The videos' frames are taken one video at a time, on the app's thumbnail thread (its run waited for: decoding
        // takes seconds on a loaded machine); a clip's last frame becomes its background once each of its frames has its tile.
        for (int n = 1; n <= hosts.size(); n++) {
            int done = n;
            ((ThumbnailManager) ThumbnailManager.getInstance()).executor.submit(() -> { }).get();
            EditorHost.waitFor(() -> hosts.stream().filter(host -> host.getBackground() != null).count() >= done);
        }
        for (int i = 0; i < sizes.length; i++) {
            ViewGroup thumbs = hosts.get(i);
            assertTrue(thumbs.getChildCount() > 0);
            for (int j = 0; j < thumbs.getChildCount(); j++) {
                ImageView tile = (ImageView) thumbs.getChildAt(j);
                Bitmap frame = ((BitmapDrawable) tile.getDrawable()).getBitmap();
                assertEquals("128x" + Math.round(128f * sizes[i][1] / sizes[i][0]), frame.getWidth() + "x" + frame.getHeight());
                assertEquals(thumbs.getHeight() * sizes[i][0] / sizes[i][1], tile.getLayoutParams().width);
            }
        }
    }

    /** The user swipes the timeline to its start; the display draws the screen as the finger moves. */
    private static void swipeToStart(EditorActivity activity) throws Exception {
        View timeline = activity.editorPanel.scrollView;
        for (int swipe = 0; swipe < 5 && timeline.getScrollX() > 0; swipe++) {
            slide(activity, 20, 320);
        }
        assertEquals(0, timeline.getScrollX());
    }

    /** The finger slides over the timeline from x to x 'to' and rests before it lifts (no fling); the display draws as it moves. */
    private static void slide(EditorActivity activity, int from, int to) throws Exception {
        View timeline = activity.editorPanel.scrollView;
        View screen = activity.getWindow().getDecorView();
        Canvas display = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        long down = SystemClock.uptimeMillis();
        int step = to > from ? 30 : -30;
        timeline.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, 20, 0));
        for (int i = 1, x = from + step; (to - x) * step >= 0; i++, x += step) {
            timeline.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 30, MotionEvent.ACTION_MOVE, x, 20, 0));
            screen.draw(display);
        }
        timeline.dispatchTouchEvent(MotionEvent.obtain(down, down + 900, MotionEvent.ACTION_MOVE, to, 20, 0));
        timeline.dispatchTouchEvent(MotionEvent.obtain(down, down + 900, MotionEvent.ACTION_UP, to, 20, 0));
        screen.draw(display);
        drain();
    }

    /** The video's samples as the device's extractor reads them from the file: 30 fps, every one a sync frame. */
    private static void videoSamples(File file, int width, int height, long durationMs) {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, EditorHost.COLOR_FORMAT);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, new byte[(int) (1024 * durationMs * 30 / 1000)]);
    }

    @Test
    public void backLetsTheSelectedClipGoAndThenLeavesTheEditor() throws Exception {
        File clip = new File(storage.newFolder("Movies"), "a.mp4");
        clip.createNewFile();
        MediaStoreRows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1, clip, "video/mp4", 3000);
        EditorActivity activity = openNewProject();
        addFromFolder(activity, R.id.tab_video, 1, 1);
        View unit = activity.editorPanel.videoTrack.getContentLayout().getChildAt(0);
        unit.performClick();
        drain();
        assertTrue(activity.editorPanel.hasSelection());
        // The first Back lets the clip go, the next one leaves the editor.
        activity.onBackPressed();
        drain();
        assertFalse(unit.isSelected());
        assertFalse(activity.editorPanel.hasSelection());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Taps the grid's item at that position (a folder opens, an item is selected) once the page shows it (a folder's rows and the stickers are listed on background threads). */
    private static View tapItem(EditorActivity activity, int position) throws Exception {
        AdapterView<?> grid = activity.findViewById(R.id.library_gridview);
        EditorHost.waitFor(() -> grid.getChildCount() > position);
        View cell = grid.getChildAt(position);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        drain();
        return cell;
    }

    /**
     * The transition and FX pages: each row's view type is that of the layout it shows (1 for the shared transition's and the
     * no-effect button's row, 0 for an item's), so the grid hands a recycled row only to a row of its kind.
     */
    @Test
    public void eachRowOfTheTransitionAndFxPagesHasTheViewTypeOfItsLayout() throws Exception {
        EditorActivity activity = openNewProject();
        activity.findViewById(R.id.tab_transition).performClick();
        drain();
        assertEquals("10", rowTypes(activity)); // the shared transition, Get more
        tapItem(activity, 1); // Get more: its folders
        assertEquals("0", rowTypes(activity)); // Transition_Basic
        activity.onBackPressed();
        activity.onBackPressed();
        drain();
        activity.findViewById(R.id.btn_effectFx).performClick();
        drain();
        assertEquals("01", rowTypes(activity)); // Get more, the no-effect button (an unpaid user's)
    }

    /** The open page's rows, all shown: each one's view type matches its layout (an item's row has a frame). Their types in order. */
    private static String rowTypes(EditorActivity activity) throws Exception {
        AdapterView<?> grid = activity.findViewById(R.id.library_gridview);
        EditorHost.waitFor(() -> grid.getChildCount() > 0 && grid.getChildCount() == grid.getAdapter().getCount());
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            int type = grid.getAdapter().getItemViewType(grid.getPositionForView(grid.getChildAt(i)));
            assertEquals("row " + i, grid.getChildAt(i).findViewById(R.id.library_unit_frame) == null ? 1 : 0, type);
            types.append(type);
        }
        return types.toString();
    }

    @Test
    public void titleFromTheTitlePageLandsOnAPipTrack() throws Exception {
        EditorActivity activity = openNewProject();
        activity.onBackPressed();
        activity.findViewById(R.id.btn_layer).performClick();
        drain();
        EditorHost.menuItem(activity, R.string.menu_title).performClick();
        drain();
        tapItem(activity, 0); // Get more
        tapItem(activity, 0); // Title_Basic
        tapItem(activity, 0).findViewById(R.id.library_unit_add).performClick(); // Title_Default
        drain();
        TrackClip title = activity.editorPanel.pipTracks.get(0).getUnitAt(0);
        assertTrue(title.getTimelineClip() instanceof TextClip);
        assertTrue(title.getDurationUs() > 0);
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land", shadows = PreviewPlayTest.FramedExtractor.class)
    public void tapAndAddPutsLayersAndMusicAtThePlayheadBehindABlankAndTheyStayThereReopened() throws Exception {
        File photo = new File(storage.newFolder("DCIM"), "cove.jpg");
        File song = new File(storage.newFolder("Music"), "waves.mp3");
        photo.createNewFile();
        song.createNewFile();
        MediaStoreRows.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, photo, "image/jpeg", 0);
        MediaStoreRows.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 2, song, "audio/mpeg", 3500);
        EditorHost.mountStorage();
        EditorHost.addAvcDecoder((in, out) -> { });
        File movies = storage.newFolder("Movies");
        ClipInfo info = EditorHost.saveProject("Lantern Cove", 6_000_000L, PreviewPlayTest.clip(new File(movies, "a.mp4"), (byte) 1),
                PreviewPlayTest.clip(new File(movies, "b.mp4"), (byte) 2));
        EditorActivity activity = host.open(EditorHost.savedProject(info, "Lantern Cove")).get();
        drain();
        surface(activity);
        TextView label = activity.findViewById(R.id.current_position);
        EditorHost.waitFor(() -> label.getText().toString().endsWith("/00:00:12"));
        EditorPanel panel = activity.editorPanel;

        // At 6 s a sticker, a title and a song tapped + Add land on empty tracks at the playhead, the preview there; the
        // movie shows with the library closed, with one and two PiP tracks and with the song (the timeline's third row) too.
        long at = seekTo(activity, 6000);
        EditorHost.movieShows(activity);
        layerAdd(activity, R.string.menu_sticker, 1);
        EditorHost.movieShows(activity);
        layerAdd(activity, R.string.menu_title, 0, 0, 0); // Get more, Title_Basic, Title_Default
        EditorHost.movieShows(activity);
        activity.findViewById(R.id.btn_videoPhotoAudio).performClick();
        addFromFolder(activity, R.id.tab_audio, 2, 1);
        EditorHost.movieShows(activity);
        assertEquals(at, panel.playbackClock.getPlayheadTime());
        EditorHost.waitFor(() -> label.getText().toString().startsWith("00:00:06/")
                && Math.abs(activity.clipPanel.getCurrentPosition() - at) <= 40_000L);
        // At 11.5 s a PiP photo and the song again land behind a blank after the units that end earlier.
        long later = seekTo(activity, 11500);
        layerAdd(activity, R.string.menu_pip_image, 1, 0); // the DCIM folder, its photo
        activity.findViewById(R.id.btn_videoPhotoAudio).performClick();
        addFromFolder(activity, R.id.tab_audio, 2, 1);
        // At 0.48 s, inside the blank before 6 s on every track, a sticker, the photo and the song begin there, the
        // later units where they were (the bar gives 476 ms, short of its pixel's 480 ms where the sticker begins).
        long first = seekTo(activity, 480);
        layerAdd(activity, R.string.menu_sticker, 1);
        layerAdd(activity, R.string.menu_pip_image, 1, 0);
        activity.findViewById(R.id.btn_videoPhotoAudio).performClick();
        addFromFolder(activity, R.id.tab_audio, 2, 1);
        EditorHost.waitFor(() -> !panel.composeThread.isAlive()); // the units' begins are laid out on the panel's compose thread
        // Each lands on the playhead's pixel: within half a pixel's time of it.
        double halfPixel = EditorPanel.timeScaleOf(panel).getScale() / 2;
        long[][] begins = {{first, at, later}, {first, at}, {first, at, later}};
        EditorActivity shown = activity;
        for (int reopened = 0; reopened < 2; reopened++) {
            List<TimelineTrack> tracks = java.util.Arrays.asList(shown.editorPanel.pipTracks.get(0),
                    shown.editorPanel.pipTracks.get(1), shown.editorPanel.audioTracks.get(0));
            for (int t = 0; t < tracks.size(); t++) {
                ViewGroup content = (ViewGroup) tracks.get(t).getContentLayout();
                assertEquals(2 * begins[t].length, content.getChildCount());
                for (int u = 0; u < begins[t].length; u++) {
                    assertTrue(TimelineTrack.isBlankView(content.getChildAt(2 * u)));
                    assertEquals(begins[t][u], tracks.get(t).getUnitAt(u).getBeginUs(), halfPixel);
                }
            }
            assertEquals(photo.getPath(), path(tracks.get(0).getUnitAt(2)));
            assertEquals(photo.getPath(), path(tracks.get(1).getUnitAt(0)));
            assertTrue(tracks.get(1).getUnitAt(1).getTimelineClip() instanceof TextClip);
            assertEquals(song.getPath(), path(tracks.get(2).getUnitAt(0)));
            if (reopened == 0) { // saved, left and opened again from its card
                EditorHost.save(shown);
                host.close();
                shown = host.open(EditorHost.savedProject(shown.projectInfo, "Lantern Cove")).get();
                drain();
            }
        }
    }

    /** The finger drags the preview's seek bar to ms (within half a pixel of the bar); the playhead's time, once it follows. */
    private static long seekTo(EditorActivity activity, int ms) throws Exception {
        EditorTimelineTest.drain(); // the last edit's events have passed the bus and the preview has taken them in
        long at = PreviewPlayTest.seekBarTo(activity, ms) * 1000L;
        assertEquals(ms * 1000L, at, 45_000L);
        EditorHost.waitFor(() -> activity.editorPanel.playbackClock.getPlayheadTime() == at);
        EditorTimelineTest.drain(); // the seek's unselect has passed the bus
        return at;
    }

    /** Layer → that page; the grid's items at those positions tapped, the last one's + Add; Back to the timeline. */
    private static void layerAdd(EditorActivity activity, int page, int... positions) throws Exception {
        activity.findViewById(R.id.btn_layer).performClick();
        drain();
        EditorHost.menuItem(activity, page).performClick();
        drain();
        View item = null;
        for (int position : positions) {
            item = tapItem(activity, position);
        }
        item.findViewById(R.id.library_unit_add).performClick();
        drain();
        for (int i = 0; i < 3 && activity.activeStage != null; i++) {
            activity.onBackPressed();
            drain();
        }
        assertNull(activity.activeStage);
    }

    /** The device's Movies folder holds three videos of 3, 5 and 7 s. */
    private void threeMovies() throws Exception {
        File movies = storage.newFolder("Movies");
        for (int i = 0; i < 3; i++) {
            File file = new File(movies, "m" + i + ".mp4");
            file.createNewFile();
            MediaStoreRows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, i + 1, file, "video/mp4", 3000 + 2000 * i);
        }
    }

    @Test
    public void transitionFromItsPageLandsAtTheCutUnderThePlayhead() throws Exception {
        threeMovies();
        EditorActivity activity = openNewProject();
        addFromFolder(activity, R.id.tab_video, 1, 3);
        // The last add leaves the playhead at the cut between the second and third clips (8 s).
        assertEquals(8_000_000L, activity.editorPanel.playbackClock.getPlayheadTime());
        addBlizzard(activity);
        drain();
        VpTrack video = activity.editorPanel.videoTrack;
        assertEquals("NoTransition", ((Clip) video.getUnitAt(0).getTimelineClip()).getOutTransition().effect.getName());
        assertEquals("Blizzard", ((Clip) video.getUnitAt(1).getTimelineClip()).getOutTransition().effect.getName());
        assertEquals("Blizzard", ((Clip) video.getUnitAt(2).getTimelineClip()).getInTransition().effect.getName());
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land")
    public void effectFromTheFxPageShowsOnTheClipUnderThePlayhead() throws Exception {
        File clip = new File(storage.newFolder("Movies"), "a.mp4");
        clip.createNewFile();
        EditorHost.addAvcDecoder((in, out) -> { });
        videoSamples(clip, 640, 480, 3000); // its frames, which the page draws
        MediaStoreRows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1, clip, "video/mp4", 3000);
        EditorHost.mountStorage();
        EditorActivity activity = openNewProject();
        addFromFolder(activity, R.id.tab_video, 1, 1);
        activity.findViewById(R.id.btn_effectFx).performClick();
        drain();
        tapItem(activity, 0); // Get more
        tapItem(activity, 0); // Fx_Basic
        tapItem(activity, 1).findViewById(R.id.library_unit_add).performClick(); // Abstractionism
        drain();
        Clip video = (Clip) activity.editorPanel.videoTrack.getUnitAt(0).getTimelineClip();
        assertEquals(1, video.getEffects().length);
        assertEquals("Abstractionism", video.getEffects()[0].effect.getName());
        View clipView = ((ViewGroup) activity.editorPanel.videoTrack.getContentLayout()).getChildAt(0);
        assertNotNull(clipView.findViewById(R.id.fx_effect));
        // BlackAndWhite's + Add; the fx marker → Edit by a finger: the page's names, a choice's with the options it lists, read as words.
        tapItem(activity, 2).findViewById(R.id.library_unit_add).performClick();
        closeLibrary(activity);
        View root = activity.getWindow().getDecorView();
        app.iap.BitmapUtil.maxTextureSize = 2048; // the device's GL limit (the host has no EGL10)
        EditorHost.fingerOn(root, clipView.findViewById(R.id.fx_effect));
        EditorHost.fingerOn(root, activity.findViewById(R.id.btn_edit));
        EditorHost.waitFor(() -> shown(activity, R.id.ea_widget_container) != null);
        EditorHost.frames(activity, 30);
        pageBelowPicture(activity);
        List<View> names = new ArrayList<>();
        collect(shown(activity, R.id.ea_widget_container), R.id.ea_widget_parameter_name, names);
        List<String> shownNames = new ArrayList<>();
        for (View name : names) {
            android.widget.Spinner choice = widgetOf(name).findViewById(R.id.ea_widget_parameter_spinner);
            List<Object> options = new ArrayList<>();
            for (int i = 0; choice != null && i < choice.getCount(); i++) {
                options.add(choice.getItemAtPosition(i));
            }
            shownNames.add(((TextView) name).getText() + (choice == null ? "" : " " + options));
        }
        assertEquals("Degree, Invert effect area, Mask shape [Ellipse, Rectangle, Horizontal band, Vertical band], Depth",
                String.join(", ", shownNames));
        // The choice shows its first option, readable on the page. A finger opens it: each row reads on the drop-down; a finger on
        // the third picks it. Back, and Edit again shows it; the saved project holds it.
        try {
            android.widget.Spinner choice = choiceShows(activity, 0);
            EditorHost.fingerOn(root, choice);
            android.widget.ListPopupWindow drop = org.robolectric.util.ReflectionHelpers.getField(choice, "mPopup");
            ViewGroup rows = drop.getListView();
            assertEquals(4, rows.getChildCount());
            for (int i = 0; i < rows.getChildCount(); i++) {
                readable((TextView) rows.getChildAt(i), ((android.graphics.drawable.GradientDrawable) drop.getBackground()).getColor().getDefaultColor());
            }
            EditorHost.fingerOn(rows.getRootView(), rows.getChildAt(2));
            assertFalse(drop.isShowing());
            choiceShows(activity, 2);
            EditorHost.fingerOn(root, shown(activity, R.id.session_btn_back));
            EditorHost.fingerOn(root, activity.findViewById(R.id.btn_edit));
            choiceShows(activity, 2);
            EditorHost.fingerOn(root, shown(activity, R.id.session_btn_back));
            // Undo twice by a finger (that visit, then the pick): Edit hides; one finger on the fx marker shows it, and Edit opens the page
            // on Ellipse. The third row again and Back, Undo by a finger and Ctrl+Y: the same finger and Edit open it on the third.
            for (int step = 0; step < 2; step++) {
                if (step == 1) {
                    EditorHost.fingerOn(root, choiceShows(activity, 0));
                    rows = ((android.widget.ListPopupWindow) org.robolectric.util.ReflectionHelpers.getField(
                            shown(activity, R.id.ea_widget_parameter_spinner), "mPopup")).getListView();
                    EditorHost.fingerOn(rows.getRootView(), rows.getChildAt(2));
                    EditorHost.fingerOn(root, shown(activity, R.id.session_btn_back));
                }
                EditorHost.fingerOn(root, activity.findViewById(R.id.btn_undo));
                if (step == 0) {
                    EditorHost.fingerOn(root, activity.findViewById(R.id.btn_undo));
                } else {
                    ctrl(root, android.view.KeyEvent.KEYCODE_Y);
                }
                EditorHost.waitFor(() -> shown(activity, R.id.btn_edit) == null);
                EditorHost.fingerOn(root, ((ViewGroup) activity.editorPanel.videoTrack.getContentLayout()).getChildAt(0).findViewById(R.id.fx_effect));
                assertNotNull("Edit after one finger on the marker, " + (step == 0 ? "Undo" : "Redo"), shown(activity, R.id.btn_edit));
                EditorHost.fingerOn(root, activity.findViewById(R.id.btn_edit));
                choiceShows(activity, 2 * step);
            }
            EditorHost.fingerOn(root, shown(activity, R.id.session_btn_back));
            org.json.JSONObject maskType = EditorHost.save(activity).getJSONArray("tracks").getJSONObject(0).getJSONArray("timelineUnit").getJSONObject(0)
                    .getJSONObject("timelineClip").getJSONArray("fx").getJSONObject(0).getJSONObject("glfx").getJSONArray("params").getJSONObject(2);
            assertEquals("IDS_Vi_Param_MaskType_Name HorizontalBand", maskType.getString("name") + " " + maskType.getString("value"));
            // Spotlight, then FishEye + Add from the FX page (a finger swiping the page to it), marker → Edit: the position point shows over
            // the picture's centre; a finger drags it 40 px left. Back keeps the place on the clip; Undo gives back the centre, Ctrl+Y the
            // new place, and the saved project holds it; reopened, Edit shows the point there.
            for (String name : new String[] {"Spotlight", "FishEye"}) {
                activity.findViewById(R.id.btn_effectFx).performClick();
                drain();
                tapItem(activity, 0); // Get more
                tapItem(activity, 0); // Fx_Basic
                AdapterView<?> grid = activity.findViewById(R.id.library_gridview);
                int at = 0;
                while (!name.equals(((app.editor.items.LibraryUnit) grid.getAdapter().getItem(at)).getTitle())) at++;
                int[] g = new int[2];
                grid.getLocationInWindow(g);
                for (int swipe = 0; swipe < 30 && at > grid.getLastVisiblePosition(); swipe++) { // a finger swipes the page left, resting before it lifts
                    long t = SystemClock.uptimeMillis();
                    for (int i = 0; i <= 6; i++) {
                        root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30 + (i == 6 ? 900 : 0), i == 0 ? MotionEvent.ACTION_DOWN : i == 6
                                ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, g[0] + grid.getWidth() * (0.9f - Math.min(i, 5) * 0.15f), g[1] + grid.getHeight() / 2f, 0));
                        EditorHost.frames(activity, 2);
                    }
                }
                for (int tap = 0; tap < 2; tap++) { // the cell by a finger, then its + Add
                    View cell = null;
                    for (int i = 0; i < grid.getChildCount(); i++) {
                        cell = name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.library_unit_caption)).getText().toString()) ? grid.getChildAt(i) : cell;
                    }
                    EditorHost.fingerOn(root, tap == 0 ? cell : cell.findViewById(R.id.library_unit_add));
                }
                closeLibrary(activity);
                float moved = position(activity, 0, -40);
                java.util.concurrent.Callable<String> onClip = () -> {
                    glfx.param.Effect fx = ((Clip) activity.editorPanel.videoTrack.getUnitAt(0).getTimelineClip()).getEffects()[0].effect;
                    return fx.getName() + " " + ((glfx.param.PositionParam) fx.getParameter("IDS_Vi_Param_Position_Name")).getX();
                };
                assertEquals(name + " " + moved, onClip.call());
                EditorHost.fingerOn(root, activity.findViewById(R.id.btn_undo));
                assertEquals(name + " 0.5", onClip.call());
                ctrl(root, android.view.KeyEvent.KEYCODE_Y);
                assertEquals(name + " " + moved, onClip.call());
                org.json.JSONArray params = EditorHost.save(activity).getJSONArray("tracks").getJSONObject(0).getJSONArray("timelineUnit").getJSONObject(0)
                        .getJSONObject("timelineClip").getJSONArray("fx").getJSONObject(0).getJSONObject("glfx").getJSONArray("params");
                double saved = -1;
                for (int i = 0; i < params.length(); i++) {
                    saved = params.getJSONObject(i).getString("name").equals("IDS_Vi_Param_Position_Name") ? params.getJSONObject(i).getJSONObject("value").getDouble("x") : saved;
                }
                assertEquals(moved, saved, 1e-4);
            }
            host.close();
            EditorActivity reopened = openSaved(activity.projectInfo, "My Video");
            EditorHost.waitFor(() -> reopened.editorPanel.videoTrack.getUnitCount() == 1);
            position(reopened, -40, -100); // past the picture's left edge: the point stops at it
            assertEquals(0, ((glfx.param.PositionParam) ((Clip) reopened.editorPanel.videoTrack.getUnitAt(0).getTimelineClip()).getEffects()[0].effect
                    .getParameter("IDS_Vi_Param_Position_Name")).getX(), 0);
        } finally {
            app.iap.BitmapUtil.maxTextureSize = -1;
        }
    }

    /**
     * The fx marker → Edit by a finger: the position point shows over the picture (the page's GL view, which draws the frame), x px
     * right of its centre; a finger drags it by dx px and Back. The finger's new place as a fraction of the picture's width.
     */
    private static float position(EditorActivity activity, float x, float dx) throws Exception {
        View root = activity.getWindow().getDecorView();
        EditorHost.fingerOn(root, ((ViewGroup) activity.editorPanel.videoTrack.getContentLayout()).getChildAt(0).findViewById(R.id.fx_effect));
        EditorHost.fingerOn(root, activity.findViewById(R.id.btn_edit));
        EditorHost.waitFor(() -> shown(activity, R.id.effect_adjust_position_point) != null && shown(activity, R.id.effect_adjust_view) != null);
        EditorHost.frames(activity, 30);
        View picture = activity.findViewById(R.id.effect_adjust_view), point = activity.findViewById(R.id.effect_adjust_position_point);
        int[] p = new int[2], q = new int[2];
        picture.getLocationInWindow(p);
        point.getLocationInWindow(q);
        // The clip's 640 x 480 frame as the GL view draws it: whole, centred.
        float w = Math.min(picture.getWidth(), picture.getHeight() * 640f / 480), left = p[0] + (picture.getWidth() - w) / 2;
        float from = q[0] + point.getWidth() / 2f;
        assertEquals(left + w / 2 + x, from, 1);
        assertEquals(p[1] + picture.getHeight() / 2f, q[1] + point.getHeight() / 2f, 1);
        finger(root, picture, from - p[0], from - p[0] + dx / 2, from - p[0] + dx, from - p[0] + dx);
        EditorHost.fingerOn(root, shown(activity, R.id.session_btn_back));
        return (from + dx - left) / w;
    }

    /** The open Fx page's choice shows the option at that position, readable on the colour behind it. The choice. */
    private static android.widget.Spinner choiceShows(EditorActivity activity, int position) throws Exception {
        EditorHost.waitFor(() -> shown(activity, R.id.ea_widget_parameter_spinner) != null && shown(activity, R.id.effect_adjust_view) != null); // its picture drawn
        EditorHost.frames(activity, 30);
        android.widget.Spinner choice = (android.widget.Spinner) shown(activity, R.id.ea_widget_parameter_spinner);
        TextView value = (TextView) choice.getSelectedView();
        assertEquals(choice.getItemAtPosition(position), value.getText().toString());
        View behind = choice;
        while (!(behind.getBackground() instanceof android.graphics.drawable.ColorDrawable)) {
            behind = (View) behind.getParent();
        }
        readable(value, ((android.graphics.drawable.ColorDrawable) behind.getBackground()).getColor());
        return choice;
    }

    /** The text is shown, in a colour that reads on that background (contrast 4.5:1 at least). */
    private static void readable(TextView text, int background) {
        double contrast = androidx.core.graphics.ColorUtils.calculateContrast(text.getCurrentTextColor(), background);
        assertTrue("\"" + text.getText() + "\" in " + Integer.toHexString(text.getCurrentTextColor()) + " on " + Integer.toHexString(background)
                + ": contrast " + contrast, text.isShown() && text.getWidth() > 0 && contrast >= 4.5);
    }

    /** Media → Transition → Get more → Transition_Basic → Blizzard's + Add (at the playhead's cut). */
    private static void addBlizzard(EditorActivity activity) throws Exception {
        activity.findViewById(R.id.btn_videoPhotoAudio).performClick();
        drain();
        activity.findViewById(R.id.tab_transition).performClick();
        drain();
        tapItem(activity, 1); // Get more
        tapItem(activity, 0); // Transition_Basic
        tapItem(activity, 1).findViewById(R.id.library_unit_add).performClick(); // Blizzard
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land")
    public void transitionTakesTheDefaultDurationSetOnTheSettingsPage() throws Exception {
        threeMovies();
        File photo = new File(storage.newFolder("DCIM"), "a.jpg");
        photo.createNewFile();
        MediaStoreRows.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 4, photo, "image/jpeg", 0);
        EditorActivity activity = openNewProject();
        activity.onBackPressed(); // the media page a new project opens on
        drain();
        // Each row of the editor menu, scrolled to by a finger and tapped, does its job and closes the menu; Settings last.
        int[] rows = {R.id.item_setting_activate, R.id.item_setting_notices, R.id.item_setting_help, R.id.item_setting_help_videos,
                R.id.item_setting_sound_mixing, R.id.item_setting_rate_this_app, R.id.item_setting_send_feedback,
                R.id.item_setting_about, R.id.item_setting_pdr_for_windows, R.id.item_setting_settings};
        for (int row : rows) {
            tap(activity, activity.findViewById(R.id.btn_setting));
            PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            EditorHost.fingerOn(menu.getContentView().getRootView(), menu.getContentView().findViewById(row));
            assertFalse(activity.getResources().getResourceEntryName(row), menu.isShowing());
        }
        // The settings page: default transition duration 0.1 s + 3.9 s * 9 / 39 = 1.0 s; default photo duration 0.5 s + 0.1 s * 20 = 2.5 s.
        android.app.DialogFragment settings = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("SettingsFragment");
        assertTrue(settings.getDialog().isShowing());
        View page = settings.getView(), pageRoot = settings.getDialog().getWindow().getDecorView();
        int[][] durations = {{R.id.settings_default_transition_duration, 9}, {R.id.settings_default_image_duration, 20}};
        for (int[] duration : durations) { // each row by a finger, the picker's bar dragged and its Apply tapped
            EditorHost.fingerOn(pageRoot, page.findViewById(duration[0]));
            assertEquals(duration[1] == 9 ? "2.0 s" : "5.0 s", pickDuration(activity, duration[1], false));
        }
        assertEquals("2.5 s", ((TextView) page.findViewById(R.id.settings_default_image_duration_value)).getText().toString());
        EditorHost.fingerOn(pageRoot, page.findViewById(R.id.back_button));
        assertNull(activity.getFragmentManager().findFragmentByTag("SettingsFragment"));

        activity.findViewById(R.id.btn_videoPhotoAudio).performClick();
        addFromFolder(activity, R.id.tab_video, 1, 3);
        addBlizzard(activity);
        while (activity.activeStage != null) { // Back closes the library
            activity.onBackPressed();
            drain();
        }
        activity.findViewById(R.id.btn_videoPhotoAudio).performClick();
        addFromFolder(activity, R.id.tab_photo, 1, 1);
        Clip third = (Clip) activity.editorPanel.videoTrack.getUnitAt(2).getTimelineClip();
        App.getAppContext().getSharedPreferences("PDR_ANDROID_SETTING", 0).edit().remove("KEY_SETTING_TRANSITION_DURATION").remove("KEY_SETTING_IMAGE_DURATION").commit();
        assertEquals("Blizzard", third.getInTransition().effect.getName());
        assertEquals(1_000_000L, third.getInTransition().getDurationUs());
        assertEquals(photo.getPath(), path(activity.editorPanel.videoTrack.getUnitAt(3)));
        assertEquals(2_500_000L, activity.editorPanel.videoTrack.getUnitAt(3).getDurationUs());
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land")
    public void transitionDurationWithNothingAClipOrATransitionSelectedAndAppliedToAll() throws Exception {
        threeMovies();
        EditorHost.mountStorage();
        EditorActivity activity = openNewProject();
        addFromFolder(activity, R.id.tab_video, 1, 3);
        addBlizzard(activity);
        drain();
        ViewGroup clips = (ViewGroup) activity.editorPanel.videoTrack.getContentLayout();
        dragOnto(activity, pressItem(activity, 2), activity.editorPanel.videoTrack, clips.getChildAt(0).getRight() - 5);
        View duration = activity.findViewById(R.id.btn_show_transition_duration);
        assertEquals(View.GONE, duration.getVisibility()); // not on the library's pages
        while (!activity.taskStack.isEmpty()) { // Back closes the library
            activity.onBackPressed();
            drain();
        }
        View marker = clips.getChildAt(0).findViewById(R.id.item_view_tx_effect_out);
        tap(activity, marker); // the transition page opens with Duration
        assertEquals(View.VISIBLE, duration.getVisibility());
        tap(activity, marker); // unselected: nothing selected
        assertEquals("2.0 s", transitionDuration(activity, 14, true)); // the stored default; 1.5 s applied to all transitions
        tap(activity, marker);
        assertNull(activity.editorPanel.findClipView());
        assertEquals("1.5 s", transitionDuration(activity, 7, false)); // the transition alone selected: its own; 0.8 s to it
        tap(activity, clips.getChildAt(1)); // a clip selected, the line at 0 s (the marker's clip's start), at no cut
        assertEquals("2.0 s", transitionDuration(activity, -1, false)); // the stored default
        EditorHost.save(activity);
        host.close();
        activity = host.open(EditorHost.savedProject(activity.projectInfo, "My Video")).get();
        drain();
        for (int i = 1; i < 3; i++) { // the marker's cut 0.8 s, the other 1.5 s
            assertEquals(i == 1 ? 800_000L : 1_500_000L, ((Clip) activity.editorPanel.videoTrack.getUnitAt(i).getTimelineClip()).getInTransition().getDurationUs());
        }
    }

    /** Duration tapped: the duration its dialog shows; at progress >= 0 (tenths of a second over 0.1 s) a finger drags the bar's thumb there and applies it (to all transitions if all), else cancels. */
    private static String transitionDuration(EditorActivity activity, int progress, boolean all) throws Exception {
        tap(activity, activity.findViewById(R.id.btn_show_transition_duration));
        String shown = pickDuration(activity, progress, all);
        EditorTimelineTest.drain(); // the applied duration's unselect has passed the bus before the next tap
        return shown;
    }

    /** The same in the open duration picker (steps of a tenth over its least duration); Apply tapped through its window's root, the button topmost. */
    private static String pickDuration(EditorActivity activity, int progress, boolean all) throws Exception {
        TransitionOptionsDialog dialog = null;
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            dialog = f instanceof TransitionOptionsDialog && f.isAdded() ? (TransitionOptionsDialog) f : dialog;
        }
        View root = dialog.getDialog().getWindow().getDecorView();
        TextView text = dialog.rootView.findViewById(R.id.durationText);
        String shown = text.getText().toString();
        View button = dialog.rootView.findViewById(progress >= 0 ? R.id.apply : R.id.cancel);
        if (progress >= 0) {
            SeekBar bar = dialog.rootView.findViewById(R.id.durationSeekBar);
            float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
            float from = bar.getPaddingLeft() + track * bar.getProgress() / bar.getMax(), to = bar.getPaddingLeft() + track * progress / bar.getMax();
            finger(root, bar, from, (from + to) / 2, to, to);
            assertEquals(String.format("%.1f s", dialog.minDuration / 1e6 + progress / 10.0), text.getText().toString());
            if (all) {
                View check = dialog.rootView.findViewById(R.id.applyAllTransitionsCheck);
                finger(root, check, check.getWidth() / 2f, check.getWidth() / 2f);
            }
        }
        EditorHost.fingerOn(root, button);
        return shown;
    }

    /** A finger through the window's root along the view's middle: down at the first x (from the view's left), moved over the next, up at the last. */
    private static void finger(View root, View view, float... xs) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, action, at[0] + xs[i], at[1] + view.getHeight() / 2f, 0));
        }
    }

    private static void tap(EditorActivity activity, View view) throws Exception {
        EditorHost.tap(activity, view);
        drain();
    }

    @Test
    public void stickerPageListsTheShippedStickersAndADragPutsOneOnAPipTrack() throws Exception {
        EditorActivity activity = openNewProject();
        activity.onBackPressed();
        activity.findViewById(R.id.btn_layer).performClick();
        drain();
        EditorHost.menuItem(activity, R.string.menu_sticker).performClick();
        stickersListed();
        AdapterView<?> grid = activity.findViewById(R.id.library_gridview);
        assertEquals(R.id.tab_sticker, activity.panelManager.getSelectedTabId());
        List<String> names = new ArrayList<>();
        for (int i = 1; i < grid.getAdapter().getCount(); i++) { // 0 is Get more
            StickerItem2 sticker = (StickerItem2) grid.getAdapter().getItem(i);
            names.add(sticker.getTitle());
            assertTrue(new File(sticker.getFolderPath(), sticker.getName()).isFile());
            assertNotNull(sticker.loadDrawable());
        }
        assertEquals(java.util.Arrays.asList("Camera Focus", "Like", "Photoframe 05", "Road Trip", "Tropical Island"), names);
        // A drag of Like onto the first PiP track puts its picture there.
        StickerItem2 like = (StickerItem2) grid.getAdapter().getItem(2);
        dragOnto(activity, pressItem(activity, 2), activity.editorPanel.pipTracks.get(0));
        assertEquals(1, activity.editorPanel.pipTracks.get(0).getUnitCount());
        assertEquals(new File(like.getFolderPath(), like.getName()).getPath(), path(activity.editorPanel.pipTracks.get(0).getUnitAt(0)));
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land", shadows = {MediaScanner.class, ClipToolsTest.EndingExtractor.class,
            ClipToolsTest.SurfaceEncoder.class, ClipToolsTest.SurfaceEgl.class, HostEgl.class})
    public void eachItemOfTheLayerAndEditMenusStandsInTheWindowUnderAFingerAndDoesItsJob() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        File photo = new File(storage.newFolder("DCIM"), "hill.jpg"), song = new File(storage.newFolder("Music"), "waves.mp3");
        photo.createNewFile();
        song.createNewFile();
        MediaStoreRows.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, photo, "image/jpeg", 0);
        MediaStoreRows.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 2, song, "audio/mpeg", 3000);
        // The host: an H.264 decoder giving YUV 4:2:0 frames, a 4 s video it reads, a device an earlier launch found fit for PiP video.
        EditorHost.mountStorage();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080)).setColorFormats(new int[] {21}).build()).build());
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        File movie = new File(storage.newFolder("Movies"), "trip.mp4");
        movie.createNewFile();
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        format.setLong(MediaFormat.KEY_DURATION, 4_000_000L);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, 21);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(movie.getPath()), format, new byte[1024 * 120]);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(movie.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        DeviceCapabilityManager.getInstance().store.enablePipVideoExtra();
        try {
            ActivityController<EditorActivity> editor = host.open(EditorHost.savedProject(EditorHost.saveProject("Menus", 4_000_000L, movie.getPath()), "Menus"));
            EditorActivity activity = editor.get();
            drain();
            surface(activity);
            EditorHost.waitFor(activity::isPlayerReady);
            View root = activity.getWindow().getDecorView();

            // Layer, Title: Get more, Title_Basic, Title_Default's + Add put a title on the first PiP track.
            assertEquals("[Title, Pip video, Pip image, Sticker]", menu(activity, R.id.btn_layer, R.string.menu_title));
            for (int i = 0; i < 3; i++) {
                EditorHost.fingerOn(root, cell(activity, 0));
            }
            EditorHost.fingerOn(root, cell(activity, 0).findViewById(R.id.library_unit_add));
            closeLibrary(activity);
            // Sticker: Like's + Add puts its picture on a PiP track.
            menu(activity, R.id.btn_layer, R.string.menu_sticker);
            stickersListed();
            StickerItem2 like = (StickerItem2) ((AdapterView<?>) activity.findViewById(R.id.library_gridview)).getAdapter().getItem(2);
            String sticker = new File(like.getFolderPath(), like.getName()).getPath();
            EditorHost.fingerOn(root, cell(activity, 2));
            EditorHost.fingerOn(root, cell(activity, 2).findViewById(R.id.library_unit_add));
            closeLibrary(activity);
            // PiP image: the DCIM folder, its photo's + Add.
            menu(activity, R.id.btn_layer, R.string.menu_pip_image);
            EditorHost.fingerOn(root, cell(activity, 1));
            EditorHost.waitFor(() -> cell(activity, 0) != null); // the folder's rows are listed on a background thread
            EditorHost.fingerOn(root, cell(activity, 0));
            EditorHost.fingerOn(root, cell(activity, 0).findViewById(R.id.library_unit_add));
            closeLibrary(activity);
            // PiP video: its capture item; the host's camera records a video, indexes it and answers with its row; its + Add.
            menu(activity, R.id.btn_layer, R.string.menu_pip_video);
            EditorHost.fingerOn(root, cell(activity, 0));
            ShadowActivity.IntentForResult capture = camera(activity);
            assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
            File shot = new File(storage.newFolder("Camera"), "VID_0412.mp4");
            shot.createNewFile();
            MediaStoreRows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 8, shot, "video/mp4", 3000);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(shot.getPath()), format, new byte[1024 * 120]); // the host reads it as it reads the movie
            MediaScanner.scans.release();
            shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK,
                    new Intent().setData(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 8)));
            int[] selected = new int[1];
            EditorHost.waitFor(() -> (selected[0] = ((app.library.ui.LibraryAdapter<?>) ((AdapterView<?>) activity.findViewById(R.id.library_gridview))
                    .getAdapter()).selectedPosition) >= 0 && cell(activity, selected[0]) != null);
            EditorHost.fingerOn(root, cell(activity, selected[0]).findViewById(R.id.library_unit_add));
            closeLibrary(activity);
            // A photo and a song from the media pages.
            EditorHost.fingerOn(root, activity.findViewById(R.id.btn_videoPhotoAudio));
            addFromFolder(activity, R.id.tab_photo, 1, 1);
            EditorHost.fingerOn(root, activity.findViewById(R.id.btn_videoPhotoAudio));
            addFromFolder(activity, R.id.tab_audio, 2, 1);

            // Each clip's Edit menu: the title's, the sticker's, the PiP photo's, the PiP capture's, the photo's, the song's.
            assertEquals("[Title design, Duplicate]", editMenu(activity, unitOf(activity, null), 0));
            assertEquals("[Opacity, Blending, Flip, Duplicate, Fade]",
                    editMenu(activity, unitOf(activity, sticker), 0));
            assertEquals("[Opacity, Blending, Skin smooth, Chroma key, Flip, Duplicate, Color adj, Sharpness, Duration, Fade]",
                    editMenu(activity, unitOf(activity, photo.getPath()), 0));
            assertEquals("[Volume, Opacity, Blending, Skin smooth, Chroma key, Flip, Duplicate, Color adj, Sharpness, Fade, Reverse]",
                    editMenu(activity, unitOf(activity, shot.getPath()), 0));
            VpTrack video = activity.editorPanel.videoTrack;
            assertEquals(photo.getPath(), path(video.getUnitAt(1)));
            assertEquals("[Ken burns, Crop, Rotate, Flip, Duplicate, Color adj, Sharpness, Skin smooth, Duration]",
                    editMenu(activity, video.getUnitAt(1), 0));
            TimelineTrack music = activity.editorPanel.audioTracks.get(0);
            assertEquals(song.getPath(), path(music.getUnitAt(0)));
            assertEquals("[Volume, Duplicate]", editMenu(activity, music.getUnitAt(0), 0));
            // Each tool's page by a finger: a view of it shows inside the window, topmost under a finger, and its back or cancel closes it.
            app.iap.BitmapUtil.maxTextureSize = 2048; // the device's GL limit (the host has no EGL10)
            Object[][] tools = {{video.getUnitAt(0), R.string.menu_volume, R.id.volume_seekbar, R.id.cancel},
                {music.getUnitAt(0), R.string.menu_volume, R.id.volume_seekbar, R.id.cancel},
                {video.getUnitAt(0), R.string.menu_speed_control, R.id.session_speed_seek_bar, R.id.session_btn_back},
                {video.getUnitAt(1), R.string.menu_ken_burns, R.id.panzoomview_begin_roi, R.id.session_btn_back},
                {null, 0, R.id.radiogroup_kenburns_motion_effect, R.id.cancel}, // Ken burns' Back offers its motions
                {video.getUnitAt(0), R.string.menu_crop, R.id.video_cropping_session_btn_back, R.id.video_cropping_session_btn_back},
                {unitOf(activity, photo.getPath()), R.string.menu_chroma_key, R.id.scroll_view, R.id.session_btn_back, "getChromaKeyEffect",
                    "[Range, Denoise]"}, // the first effect page of the editor
                {video.getUnitAt(1), R.string.menu_color_adj, R.id.colorPresetLists, R.id.session_btn_back, "getColorAdj",
                    "[] [Color temperature, Tint] [Brightness, Contrast, Saturation, Hue]"},
                {video.getUnitAt(0), R.string.menu_sharpness, R.id.scroll_view, R.id.session_btn_back, "getSharpness", "[Strength]"},
                {video.getUnitAt(1), R.string.menu_duration, R.id.durationSeekBar, R.id.cancel},
                {video.getUnitAt(1), R.string.menu_skin_smooth, R.id.scroll_view, R.id.session_btn_back, "getSkinSmoothEffect",
                    "[Skin brightness, Skin smoothness]"}};
            for (Object[] tool : tools) {
                if (tool[0] != null) {
                    editMenu(activity, (TrackClip) tool[0], (Integer) tool[1]);
                }
                EditorHost.waitFor(() -> shown(activity, (Integer) tool[2]) != null && shown(activity, (Integer) tool[3]) != null);
                EditorHost.frames(activity, 30);
                View page = shown(activity, (Integer) tool[2]);
                int[] at = new int[2];
                page.getLocationInWindow(at);
                assertTrue(page + " at " + at[1], at[0] >= 0 && at[1] >= 0
                        && at[0] + page.getWidth() <= page.getRootView().getWidth() && at[1] + page.getHeight() <= page.getRootView().getHeight());
                EditorHost.assertTopmost(page.getRootView(), page, at[0] + page.getWidth() / 2f, at[1] + page.getHeight() / 2f);
                if (tool.length > 4) { // an effect page: its tabs, sliders and session buttons by a finger
                    effectPage(activity, (TrackClip) tool[0], (String) tool[4], (String) tool[5]);
                    continue;
                }
                EditorHost.fingerOn(shown(activity, (Integer) tool[3]).getRootView(), shown(activity, (Integer) tool[3]));
                EditorHost.waitFor(() -> shown(activity, (Integer) tool[2]) == null);
            }
            // Chroma key again: its key colour picked, the straw, the system Back. Chroma key once more, its GL view not yet given
            // its surface again: the straw, and a finger on the picture before the page's frame arrives picks nothing and throws
            // nothing; the straw again, then the page picks the key colour, which the clip holds after Back.
            android.opengl.GLSurfaceView gl = activity.findViewById(R.id.effect_adjust_view);
            for (int page = 0; page < 2; page++) {
                gl.surfaceDestroyed(shadowOf(gl).getFakeSurfaceHolder()); // the system takes the surface of a view gone
                editMenu(activity, unitOf(activity, photo.getPath()), R.string.menu_chroma_key);
                EditorHost.waitFor(() -> shown(activity, R.id.color_straw_icon) != null);
                if (page == 0) {
                    pickKeyColour(activity, shown(activity, R.id.color_straw_icon), 0.5f, 0.97f);
                    EditorHost.fingerOn(root, shown(activity, R.id.color_straw_icon));
                    activity.onBackPressed();
                    EditorHost.waitFor(() -> shown(activity, R.id.editor_effect_adjust_panel) == null);
                }
            }
            View straw = shown(activity, R.id.color_straw_icon), preview = activity.findViewById(R.id.original_preview_view);
            EditorHost.fingerOn(root, straw);
            EditorHost.fingerOn(root, preview);
            assertTrue("the original preview went without a frame", preview.isShown());
            EditorHost.fingerOn(root, straw);
            int key = pickKeyColour(activity, straw, 0.5f, 0.97f);
            EditorHost.fingerOn(root, shown(activity, R.id.session_btn_back));
            EditorHost.waitFor(() -> shown(activity, R.id.editor_effect_adjust_panel) == null);
            assertTrue(keyOf((MediaClip2) unitOf(activity, photo.getPath()).getTimelineClip()).startsWith(keyOf(key) + " "));
            // The PiP photo's Blending: its panel in the left panel's place, Hide timeline clear of it; Multiply by a finger, Reset back
            // to Normal, Screen, the opacity bar's middle, then Back closes the page with Screen and half opacity on the clip.
            MediaClip2 pipPhoto = (MediaClip2) unitOf(activity, photo.getPath()).getTimelineClip();
            String chroma = keyOf(pipPhoto); // its chroma key, picked above
            android.graphics.Rect place = new android.graphics.Rect();
            activity.findViewById(R.id.editor_control_panel_left).getGlobalVisibleRect(place);
            editMenu(activity, unitOf(activity, photo.getPath()), R.string.menu_blending);
            EditorHost.waitFor(() -> shown(activity, R.id.blendingPresetLists) != null && ((ViewGroup) shown(activity, R.id.blendingPresetLists)).getChildCount() > 3);
            EditorHost.frames(activity, 30);
            View panel = shown(activity, R.id.editor_blending_control_panel), hide = activity.findViewById(R.id.btnHideTimeLine);
            int[] at = new int[2];
            panel.getLocationInWindow(at);
            assertTrue(place + " holds " + panel, place.contains(new android.graphics.Rect(at[0], at[1], at[0] + panel.getWidth(), at[1] + panel.getHeight())));
            hide.getLocationInWindow(at);
            EditorHost.assertTopmost(root, hide, at[0] + hide.getWidth() / 2f, at[1] + hide.getHeight() / 2f);
            // Hide timeline by a finger; each preset in turn (Multiply the third) whole in the list and the window, topmost, by a finger;
            // then Timeline, topmost, by a finger shows the timeline again.
            View timeline = activity.findViewById(R.id.layout_timeline_container), show = activity.findViewById(R.id.btnShowTimeLine);
            EditorHost.fingerOn(root, hide);
            EditorHost.waitFor(() -> !timeline.isShown() && show.isShown());
            androidx.recyclerview.widget.RecyclerView presets = (androidx.recyclerview.widget.RecyclerView) shown(activity, R.id.blendingPresetLists);
            android.graphics.Rect list = new android.graphics.Rect();
            presets.getGlobalVisibleRect(list);
            int[] modes = {0, 20, 19, 23, 9, 24, 12, 4, 6, 11, 18};
            for (int i = 0; i < modes.length; i++) {
                View preset = presets.findViewHolderForAdapterPosition(i).itemView;
                preset.getLocationInWindow(at);
                assertTrue("preset " + i + " at " + at[0] + "," + at[1] + " " + preset.getWidth() + "x" + preset.getHeight() + " in " + list,
                        list.contains(new android.graphics.Rect(at[0], at[1], at[0] + preset.getWidth(), at[1] + preset.getHeight())));
                EditorHost.fingerOn(root, preset);
                int mode = modes[i];
                EditorHost.waitFor(() -> blendMode(pipPhoto) == mode);
            }
            EditorHost.fingerOn(root, show);
            EditorHost.waitFor(timeline::isShown);
            EditorHost.fingerOn(root, shown(activity, R.id.session_btn_reset));
            EditorHost.waitFor(() -> blendMode(pipPhoto) == 0);
            EditorHost.fingerOn(root, presets.getChildAt(3));
            EditorHost.waitFor(() -> blendMode(pipPhoto) == 23);
            EditorHost.fingerOn(root, shown(activity, R.id.session_blending_seek_bar));
            EditorHost.fingerOn(root, shown(activity, R.id.session_btn_back));
            EditorHost.waitFor(() -> shown(activity, R.id.blendingPresetLists) == null && shown(activity, R.id.editor_blending_control_panel) == null);
            assertEquals(23, blendMode(pipPhoto));
            assertEquals(0.5f, pipPhoto.getOpacity(), 0.02f);
            float opacity = pipPhoto.getOpacity();
            String saved = savedBlending(activity, photo.getPath());
            assertTrue(saved, saved.endsWith(" " + opacity));
            // Undo by a finger gives back Normal at 1, Ctrl+Y Screen at that opacity, on the clip and in the saved project.
            EditorHost.fingerOn(root, activity.findViewById(R.id.btn_undo));
            EditorHost.waitFor(() -> blendMode(pipPhoto) == 0);
            assertEquals(0 + " " + 1f, blendMode(pipPhoto) + " " + pipPhoto.getOpacity());
            assertEquals("Normal 1.0", savedBlending(activity, photo.getPath()));
            ctrl(root, android.view.KeyEvent.KEYCODE_Y);
            EditorHost.waitFor(() -> blendMode(pipPhoto) == 23);
            assertEquals(23 + " " + opacity, blendMode(pipPhoto) + " " + pipPhoto.getOpacity());
            assertEquals(saved, savedBlending(activity, photo.getPath()));
            // A second change, Overlay by a finger and Back; Undo twice, Ctrl+Y once: Screen at that opacity again, not Overlay.
            editMenu(activity, unitOf(activity, photo.getPath()), R.string.menu_blending);
            EditorHost.waitFor(() -> shown(activity, R.id.blendingPresetLists) != null && ((ViewGroup) shown(activity, R.id.blendingPresetLists)).getChildCount() > 3);
            EditorHost.frames(activity, 30);
            EditorHost.fingerOn(root, ((ViewGroup) shown(activity, R.id.blendingPresetLists)).getChildAt(1));
            EditorHost.waitFor(() -> blendMode(pipPhoto) == 20);
            EditorHost.fingerOn(root, shown(activity, R.id.session_btn_back));
            EditorHost.waitFor(() -> shown(activity, R.id.editor_blending_control_panel) == null);
            for (int undo = 0; undo < 2; undo++) {
                EditorHost.fingerOn(root, activity.findViewById(R.id.btn_undo));
            }
            EditorHost.waitFor(() -> blendMode(pipPhoto) == 0);
            ctrl(root, android.view.KeyEvent.KEYCODE_Y);
            EditorHost.waitFor(() -> blendMode(pipPhoto) != 0);
            assertEquals(23 + " " + opacity, blendMode(pipPhoto) + " " + pipPhoto.getOpacity());
            assertEquals(saved, savedBlending(activity, photo.getPath()));
            // Rotate turns the photo a quarter.
            editMenu(activity, video.getUnitAt(1), R.string.menu_rotate);
            EditorHost.waitFor(() -> video.getUnitAt(1).getUserRotate() == 90);
            EditorHost.fingerOn(root, activity.findViewById(R.id.btn_edit));
            // The video's: its Reverse writes the reversed file in the clip's place.
            assertEquals("[Volume, Speed control, Ken burns, Crop, Rotate, Flip, Duplicate, Color adj, Sharpness, Skin smooth, Reverse, Stabilizer]",
                    editMenu(activity, video.getUnitAt(0), R.string.menu_reverse));
            ReverseDialog reverse = null;
            for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
                reverse = f instanceof ReverseDialog ? (ReverseDialog) f : reverse;
            }
            File reversed = ConverterFiles.getOutputFileForRange("PowerDirector", "reversed", movie, 0, 4_000_000L);
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(reversed.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(reversed.getPath()), format, new byte[1024 * 120]); // the host reads it as it reads the movie
            EditorHost.fingerOn(reverse.getDialog().getWindow().getDecorView(), reverse.getView().findViewById(R.id.apply));
            EditorHost.waitFor(() -> host.converter.task instanceof VideoConverterService.ReverseTask
                    && host.converter.task.getStatus() == android.os.AsyncTask.Status.FINISHED);
            drain();
            assertTrue(reversed.length() > 0);
            assertEquals(reversed.getPath(), path(video.getUnitAt(0)));
            // The reversed clip's Stabilizer makes its stabilizer data and gives the clip its stabilization.
            editMenu(activity, video.getUnitAt(0), R.string.menu_stabilizer);
            EditorHost.waitFor(() -> host.converter.task instanceof VideoConverterService.StabilizeTask
                    && host.converter.task.getStatus() == android.os.AsyncTask.Status.FINISHED);
            drain();
            Clip stabilized = (Clip) video.getUnitAt(0).getTimelineClip();
            assertNotNull(stabilized.getStabilization());
            // The preview draws the clip through the stabilizer at its first level, 50, before any Undo.
            EditorHost.waitFor(() -> renderedStabilizerLevel(activity) == 50);
            // Its marker shows on the clip at once; a pause and resume of the editor leave the stabilization off, as it was.
            EditorHost.frames(activity, 30);
            View marker = shown(activity, R.id.stabilize_effect);
            assertNotNull("no stabilizer marker on the clip", marker);
            assertFalse(stabilized.getStabilization().isEnabled());
            editor.pause();
            editor.resume();
            drain();
            assertFalse("switched on by a pause and resume", stabilized.getStabilization().isEnabled());
            // The line slid off the marker, a finger on it, then Edit: the stabilize panel, once the clip's data is made again.
            seekTo(activity, 1500);
            EditorHost.frames(activity, 30);
            EditorHost.fingerOn(root, marker);
            EditorHost.fingerOn(root, activity.findViewById(R.id.btn_edit));
            EditorHost.waitFor(() -> shown(activity, R.id.editor_stabilize_control_panel) != null);
            // Its hint (the Blending before held back no hint), OK by a finger. Its level is the clip's and the saved project's.
            assertEquals(activity.getString(R.string.hint_video_stabilize), okHint(activity));
            assertEquals(50, cutLevel(activity, video));
            // Its level bar lies inside the window, topmost; a finger slides it from 50 to 80, which reaches the clip.
            SeekBar level = (SeekBar) shown(activity, R.id.ea_widget_parameter_seek_bar);
            assertWhole(root, "the level bar", level);
            float track = level.getWidth() - level.getPaddingLeft() - level.getPaddingRight();
            float from = level.getPaddingLeft() + track / 2, to = level.getPaddingLeft() + track * 0.8f;
            finger(root, level, from, (from + to) / 2, to, to);
            drain();
            assertEquals(80, level.getProgress());
            assertEquals(80, stabilized.getStabilization().getCutLevel());
            EditorHost.waitFor(() -> renderedStabilizerLevel(activity) == 80); // the movie's render list draws the clip through the stabilizer at 80
            // Back by a finger closes the panel (once, nothing thrown on the main thread); the saved project holds 80.
            EditorHost.fingerOn(root, shown(activity, R.id.session_btn_back));
            EditorHost.waitFor(() -> shown(activity, R.id.editor_stabilize_control_panel) == null && shown(activity, R.id.ea_widget_parameter_seek_bar) == null);
            assertEquals(80, cutLevel(activity, video));
            // Undo by a finger gives back 50, Ctrl+Y 80, on the clip, in the saved project and in the movie's render list.
            EditorHost.fingerOn(root, activity.findViewById(R.id.btn_undo));
            EditorHost.waitFor(() -> ((Clip) video.getUnitAt(0).getTimelineClip()).getStabilization().getCutLevel() == 50);
            assertEquals(50, cutLevel(activity, video));
            EditorHost.waitFor(() -> renderedStabilizerLevel(activity) == 50);
            ctrl(root, android.view.KeyEvent.KEYCODE_Y);
            EditorHost.waitFor(() -> ((Clip) video.getUnitAt(0).getTimelineClip()).getStabilization().getCutLevel() == 80);
            assertEquals(80, cutLevel(activity, video));
            EditorHost.waitFor(() -> renderedStabilizerLevel(activity) == 80);
            // Saved and left; opened again from its card on the home screen, a finger on the marker, then Edit: the stabilize panel at
            // once, at the clip's 80.
            host.close();
            ProjectManager.getInstance().refreshProjectList();
            ShadowStatFs.registerStats(ProjectManager.createProjectDir(), 262144, 262144, 262144); // the device's free space
            TextFitUtil.lastClickTime = 0;
            ProjectActivity home = Robolectric.buildActivity(ProjectActivity.class).setup().get();
            shadowOf(home).clearNextStartedActivities(); // the intents followed before (the camera's) are behind us
            EditorHost.fingerOn(home.getWindow().getDecorView(), EditorHost.homeCard(home, activity.projectInfo));
            com.torletro.powerdirector.project.SelectedProjectActivity card = Robolectric.buildActivity(com.torletro.powerdirector.project.SelectedProjectActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            drain();
            TextFitUtil.lastClickTime = 0;
            EditorHost.fingerOn(card.getWindow().getDecorView(), card.findViewById(R.id.btn_edit_project));
            EditorActivity reopened = host.open(shadowOf(card).getNextStartedActivity()).get();
            drain();
            surface(reopened);
            EditorHost.waitFor(reopened::isPlayerReady);
            View again = reopened.getWindow().getDecorView();
            EditorHost.waitFor(() -> reopened.editorPanel.videoTrack.getUnitCount() == 2); // the project store's thread has read it
            // The PiP capture's Chroma key, the first effect page of the reopened editor: a picked key colour, Range and DeNoise slid.
            editMenu(reopened, unitOf(reopened, shot.getPath()), R.string.menu_chroma_key);
            EditorHost.waitFor(() -> shown(reopened, R.id.scroll_view) != null && shown(reopened, R.id.session_btn_back) != null);
            effectPage(reopened, unitOf(reopened, shot.getPath()), "getChromaKeyEffect", "[Range, Denoise]");
            String captureKey = keyOf((MediaClip2) unitOf(reopened, shot.getPath()).getTimelineClip());
            seekTo(reopened, 1500);
            EditorHost.frames(reopened, 30);
            EditorHost.waitFor(() -> shown(reopened, R.id.stabilize_effect) != null);
            Object analysed = host.converter.task;
            EditorHost.fingerOn(again, shown(reopened, R.id.stabilize_effect));
            EditorHost.fingerOn(again, reopened.findViewById(R.id.btn_edit));
            EditorHost.waitFor(() -> host.converter.task != analysed && host.converter.task instanceof VideoConverterService.StabilizeTask
                    && host.converter.task.getStatus() == android.os.AsyncTask.Status.FINISHED);
            drain();
            assertNotNull("no stabilize panel on the first marker and Edit after a reopen", shown(reopened, R.id.editor_stabilize_control_panel));
            assertEquals(80, ((SeekBar) shown(reopened, R.id.ea_widget_parameter_seek_bar)).getProgress());
            assertEquals(80, cutLevel(reopened, reopened.editorPanel.videoTrack));
            assertEquals(chroma, keyOf((MediaClip2) unitOf(reopened, photo.getPath()).getTimelineClip())); // the PiP photo's chroma key, saved
            // Back; a finger on the title on its track brings no hint: its tip showed on its first tap (the Edit menus above).
            EditorHost.fingerOn(again, shown(reopened, R.id.session_btn_back));
            EditorHost.waitFor(() -> shown(reopened, R.id.editor_stabilize_control_panel) == null);
            editMenu(reopened, unitOf(reopened, null), 0);
            assertNull("the title's tip again", reopened.getFragmentManager().findFragmentByTag(app.editor.hint.HintManager.class.getName()));
            // The sticker's Blending and its Back by a finger; the editor menu's Settings, Reset all tips and Back by a finger: the hints
            // are due again, the stabilize mode and the Blending hold none back. A finger on the title brings the text track's hint, its
            // multi-track sentence (the second PiP track shows); on the sticker on its PiP track, the PiP track's hint.
            editMenu(reopened, unitOf(reopened, sticker), R.string.menu_blending);
            EditorHost.waitFor(() -> shown(reopened, R.id.session_btn_back) != null);
            EditorHost.fingerOn(again, shown(reopened, R.id.session_btn_back));
            EditorHost.waitFor(() -> shown(reopened, R.id.editor_blending_control_panel) == null);
            resetAllTips(reopened);
            editMenu(reopened, unitOf(reopened, null), 0);
            assertEquals(reopened.getString(R.string.hint_text_multi_track), okHint(reopened));
            editMenu(reopened, unitOf(reopened, sticker), 0);
            assertEquals(reopened.getString(R.string.hint_vp_track), okHint(reopened));
            // Saved and left, opened again: the PiP capture's chroma key holds.
            host.close();
            EditorActivity third = openSaved(reopened.projectInfo, "Menus");
            EditorHost.waitFor(() -> third.editorPanel.videoTrack.getUnitCount() == 2);
            assertEquals(captureKey, keyOf((MediaClip2) unitOf(third, shot.getPath()).getTimelineClip()));
        } finally {
            app.iap.BitmapUtil.maxTextureSize = -1;
            DeviceCapabilityManager.getInstance().store.remove("edit.pip.video.extra");
        }
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land", shadows = ClipToolsTest.EndingExtractor.class) // the device's extractor, for the crop view's frame
    public void aTipClosedWithOkStaysAwayUntilTheTipsAreResetAndShowsWhenAsked() throws Exception {
        // A saved project of two videos, opened twice as its card opens it, the preview given its surface; a photo in the DCIM folder.
        EditorHost.mountStorage();
        File movies = storage.newFolder("Movies");
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        File photo = new File(storage.newFolder("DCIM"), "cairn.jpg");
        photo.createNewFile();
        MediaStoreRows.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, photo, "image/jpeg", 0);
        EditorHost.addAvcDecoder((in, out) -> { });
        ClipInfo info = EditorHost.saveProject("Fen Curlew", 2_000_000L, PreviewPlayTest.clip(new File(movies, "reed.mp4"), (byte) 1),
                PreviewPlayTest.clip(new File(movies, "sedge.mp4"), (byte) 2));
        app.iap.BitmapUtil.maxTextureSize = 2048; // the device's GL limit (the host has no EGL10)
        ShadowAudioTrack.addAudioDataListener(PreviewPlayTest.REAL_TIME);
        try {
            for (int open = 0; open < 2; open++) {
                host.close();
                EditorActivity activity = openSaved(info, "Fen Curlew");
                View root = activity.getWindow().getDecorView();
                VpTrack video = activity.editorPanel.videoTrack;
                int units = 2 + open; // the photo added on the first open is saved
                EditorHost.waitFor(() -> video.getUnitCount() == units); // the project store's thread has read it
                Runnable noTip = () -> assertNull("a tip seen shows again", activity.getFragmentManager().findFragmentByTag(app.editor.hint.HintManager.class.getName()));
                if (open == 0) { // a finger on a clip, the seek bar slid: the clip let go brings the timeline's tip; the first Color adj its own
                    editMenu(activity, video.getUnitAt(0), 0);
                    seekTo(activity, 2500);
                    assertEquals(activity.getString(R.string.hint_timeline), okHint(activity));
                    editMenu(activity, video.getUnitAt(1), R.string.menu_color_adj);
                    assertEquals(activity.getString(R.string.hint_color_adjust), okHint(activity));
                    EditorHost.fingerOn(root, shown(activity, R.id.session_btn_back));
                    EditorHost.waitFor(() -> shown(activity, R.id.editor_effect_adjust_panel) == null);
                    // Crop by a finger on a video, then on the photo the media page adds: each its own tip once, OK by a finger, Back;
                    // a second Crop of either brings none.
                    seekTo(activity, 500); // the clip let go
                    EditorHost.fingerOn(root, activity.findViewById(R.id.btn_videoPhotoAudio));
                    addFromFolder(activity, R.id.tab_photo, 1, 1);
                    TrackClip still = null;
                    for (int i = 0; i < video.getUnitCount(); i++) {
                        still = photo.getPath().equals(path(video.getUnitAt(i))) ? video.getUnitAt(i) : still;
                    }
                    for (int crop = 0; crop < 4; crop++) {
                        editMenu(activity, crop % 2 == 0 ? video.getUnitAt(0) : still, R.string.menu_crop);
                        EditorHost.waitFor(() -> shown(activity, R.id.video_cropping_session_btn_back) != null);
                        drain();
                        if (crop < 2) {
                            assertEquals(activity.getString(crop == 0 ? R.string.hint_video_cropping : R.string.hint_photo_cropping), okHint(activity));
                        }
                        noTip.run();
                        EditorHost.fingerOn(root, shown(activity, R.id.video_cropping_session_btn_back));
                        EditorHost.waitFor(() -> shown(activity, R.id.video_cropping_session_btn_back) == null);
                    }
                }
                // Each OK by a finger: then, after a reopen too, a clip let go, Play and Pause by a finger, a second Color adj bring no tip.
                editMenu(activity, video.getUnitAt(1), 0);
                seekTo(activity, 500);
                noTip.run();
                tap(activity, activity.findViewById(R.id.btn_play));
                EditorHost.waitFor(() -> activity.clipPanel.isPlayingState());
                tap(activity, activity.findViewById(R.id.btn_play));
                EditorHost.waitFor(() -> !activity.clipPanel.isPlayingState() && activity.findViewById(R.id.movie_seekbar).isEnabled());
                noTip.run();
                editMenu(activity, video.getUnitAt(0), R.string.menu_color_adj);
                EditorHost.waitFor(() -> shown(activity, R.id.session_btn_back) != null);
                drain();
                noTip.run();
                EditorHost.fingerOn(root, shown(activity, R.id.session_btn_back));
                EditorHost.waitFor(() -> shown(activity, R.id.editor_effect_adjust_panel) == null);
                if (open == 1) { // asked for by its hot key (Ctrl+1), the timeline's tip; Settings, Reset all tips, Back: a clip let go brings it again
                    ctrl(root, android.view.KeyEvent.KEYCODE_1);
                    assertEquals(activity.getString(R.string.hint_timeline), okHint(activity));
                    resetAllTips(activity);
                    editMenu(activity, video.getUnitAt(0), 0);
                    seekTo(activity, 2500);
                    assertEquals(activity.getString(R.string.hint_timeline), okHint(activity));
                }
                // A title, then a sticker on PiP 2 beside it: a finger on the title brings its tip once in either form (again after the reset).
                if (open == 0) { // each added at 0.5 s with no clip selected (the seek bar slid lets it go)
                    seekTo(activity, 500);
                    layerAdd(activity, R.string.menu_title, 0, 0, 0); // Get more, Title_Basic, Title_Default
                    editMenu(activity, unitOf(activity, null), 0);
                    assertEquals(activity.getString(R.string.hint_text_track), okHint(activity));
                    seekTo(activity, 500);
                    layerAdd(activity, R.string.menu_sticker, 1);
                    assertEquals(activity.getString(R.string.hint_delete_library_unit), okHint(activity)); // the sticker page's own tip
                } else {
                    editMenu(activity, unitOf(activity, null), 0);
                    assertEquals(activity.getString(R.string.hint_text_multi_track), okHint(activity));
                }
                assertEquals(1, activity.editorPanel.pipTracks.get(1).getUnitCount()); // the sticker, on PiP 2
                editMenu(activity, unitOf(activity, null), 0);
                noTip.run();
            }
        } finally {
            app.iap.BitmapUtil.maxTextureSize = -1;
            ShadowAudioTrack.removeAudioDataListener(PreviewPlayTest.REAL_TIME);
        }
    }

    /** The editor menu's Settings, Reset all tips and Back, each by a finger. */
    private static void resetAllTips(EditorActivity activity) throws Exception {
        EditorHost.fingerOn(activity.getWindow().getDecorView(), activity.findViewById(R.id.btn_setting));
        View rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        EditorHost.fingerOn(rows.getRootView(), rows.findViewById(R.id.item_setting_settings));
        android.app.DialogFragment settings = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("SettingsFragment");
        EditorHost.fingerOn(settings.getDialog().getWindow().getDecorView(), settings.getView().findViewById(R.id.reseting_all_tips));
        EditorHost.fingerOn(settings.getDialog().getWindow().getDecorView(), settings.getView().findViewById(R.id.back_button));
    }

    /** The saved project opened as its home card opens it, its preview given its surface and ready. */
    private EditorActivity openSaved(ClipInfo info, String name) throws Exception {
        EditorActivity activity = host.open(EditorHost.savedProject(info, name)).get();
        drain();
        surface(activity);
        EditorHost.waitFor(activity::isPlayerReady);
        return activity;
    }

    /** Ctrl and that key pressed on the window, as a keyboard sends them. */
    private static void ctrl(View root, int key) throws Exception {
        for (int k : new int[] {android.view.KeyEvent.KEYCODE_CTRL_LEFT, key}) {
            root.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, k));
        }
        drain();
    }

    /** The hint on screen: its sentence; then its OK by a finger closes it. */
    private static String okHint(EditorActivity activity) throws Exception {
        String tag = app.editor.hint.HintManager.class.getName();
        android.app.DialogFragment hint = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull("no hint on screen", hint);
        String sentence = ((TextView) hint.getDialog().findViewById(android.R.id.message)).getText().toString();
        View ok = ((AlertDialog) hint.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE);
        EditorHost.fingerOn(ok.getRootView(), ok);
        EditorHost.waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) == null);
        return sentence;
    }

    /** A finger on the anchor opens its menu (see menuInWindow); then a finger on the item of that label (0: none). The items' labels. */
    private static String menu(EditorActivity activity, int anchor, int label) throws Exception {
        View root = activity.getWindow().getDecorView();
        EditorHost.fingerOn(root, activity.findViewById(anchor));
        String labels = EditorHost.menuInWindow(activity);
        if (label != 0) {
            EditorHost.fingerOn(root, EditorHost.menuItem(activity, label));
        }
        return labels;
    }

    /** The seek bar slid to just before the unit, a finger on its view selects it, then on Edit: the menu's labels (see menu); with no label picked, Edit again closes it. */
    private static String editMenu(EditorActivity activity, TrackClip unit, int label) throws Exception {
        View root = activity.getWindow().getDecorView();
        EditorHost.frames(activity, 60); // the window is drawn: the timeline's earlier scrolls run to their ends
        seekTo(activity, (int) (unit.getBeginUs() / 1000 + 500)); // the line half a second into the unit
        EditorHost.frames(activity, 30); // the timeline's scroll to the line runs to its end
        List<TimelineTrack> tracks = new ArrayList<>(activity.editorPanel.pipTracks);
        tracks.add(activity.editorPanel.videoTrack);
        tracks.addAll(activity.editorPanel.audioTracks);
        View view = null;
        for (TimelineTrack track : tracks) {
            View at = track.findViewAt(unit.getBeginUs());
            view = at != null && TimelineTrack.getTrackClip(at) == unit ? at : view;
        }
        EditorHost.fingerOn(root, view);
        assertSame(unit, activity.clipEditor.selectedClip.getData());
        String labels = menu(activity, R.id.btn_edit, label);
        if (label == 0) {
            EditorHost.fingerOn(root, activity.findViewById(R.id.btn_edit));
            EditorHost.frames(activity, 30);
        }
        return labels;
    }

    /**
     * The open effect page on each of its tabs (Color adj: the preset tab it opens on, White balance, Adjust): Back, Reset and Apply
     * (Color adj's) whole and topmost; the first slider, and each other one shown whole, inside the window and topmost; the sliders' names
     * on each tab (a tab's in brackets, the tabs apart by a space) are those given. Then a finger
     * slides the last tab's first slider; Apply (where shown) puts the value on the clip, whose effect (that getter's) holds it after
     * Back closes the page. No getter: Back only. Chroma key: first its key colour picked by the straw (pickKeyColour) and its second
     * slider (DeNoise) slid too; after Back the clip's chroma key is on, with that colour and both values.
     */
    private static void effectPage(EditorActivity activity, TrackClip unit, String effect, String names) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<View> sliders = new ArrayList<>();
        List<String> shownNames = new ArrayList<>();
        boolean tabs = shown(activity, R.id.taps_view) != null;
        for (int tab : tabs ? new int[] {0, R.id.btn_effect_white_balance, R.id.btn_effect_color_adjust} : new int[] {0}) {
            if (tab != 0) {
                EditorHost.fingerOn(root, shown(activity, tab));
                EditorHost.frames(activity, 30);
            }
            pageBelowPicture(activity);
            for (int id : tabs ? new int[] {R.id.session_btn_back, R.id.session_btn_reset, R.id.session_btn_apply} : new int[] {R.id.session_btn_back, R.id.session_btn_reset}) {
                assertWhole(root, activity.getResources().getResourceEntryName(id), shown(activity, id));
            }
            sliders.clear();
            collect(shown(activity, R.id.ea_widget_container), R.id.ea_widget_parameter_seek_bar, sliders);
            List<CharSequence> tabNames = new ArrayList<>();
            for (View slider : sliders) {
                tabNames.add(((TextView) widgetOf(slider).findViewById(R.id.ea_widget_parameter_name)).getText());
            }
            shownNames.add(tabNames.toString());
            for (int i = 0; i < sliders.size(); i++) {
                android.graphics.Rect seen = new android.graphics.Rect();
                if (i == 0 || sliders.get(i).getGlobalVisibleRect(seen) && seen.height() == sliders.get(i).getHeight()) {
                    assertWhole(root, "slider " + i, sliders.get(i));
                }
            }
        }
        assertEquals(names, String.join(" ", shownNames));
        boolean chroma = "getChromaKeyEffect".equals(effect);
        int key = chroma ? pickKeyColour(activity, shown(activity, R.id.color_straw_icon), 0.5f, 0.97f) : 0; // Chroma key: its sliders wait for a picked key colour
        int slid = 0, denoise = chroma ? visual(slide(root, sliders.get(1))) : 0;
        java.util.concurrent.Callable<Integer> onClip = () -> 0;
        if (effect != null) {
            glfx.param.GlfxParam param = slide(root, sliders.get(0));
            slid = visual(param);
            Object clip = unit.getTimelineClip();
            onClip = () ->
                    visual(((app.timeline.EffectWrapper) clip.getClass().getMethod(effect).invoke(clip)).effect.getParameter(param.getName()));
            if (tabs) { // Color adj's Apply puts the page's effects on the track's clips
                EditorHost.fingerOn(root, shown(activity, R.id.session_btn_apply));
                assertEquals(slid, (int) onClip.call());
            }
        }
        EditorHost.fingerOn(root, shown(activity, R.id.session_btn_back));
        EditorHost.waitFor(() -> shown(activity, R.id.ea_widget_container) == null && shown(activity, R.id.editor_effect_adjust_panel) == null);
        assertEquals(slid, (int) onClip.call());
        if (chroma) {
            assertEquals(keyOf(key) + " " + slid + " " + denoise, keyOf((MediaClip2) unit.getTimelineClip()));
        }
    }

    /** The open effect page begins where its picture (the switcher the page's preview shows in) ends: the picture whole, nothing between. */
    private static void pageBelowPicture(EditorActivity activity) {
        View page = activity.getFragmentManager().findFragmentByTag(app.effect.adjust.EffectAdjustFragment.class.getName()).getView();
        View picture = activity.findViewById(R.id.effect_adjust_view_switcher);
        int[] p = new int[2], q = new int[2];
        picture.getLocationInWindow(p);
        page.getLocationInWindow(q);
        assertEquals("the page's top at the picture's bottom", p[1] + picture.getHeight(), q[1]);
    }

    /** A finger slides the slider from its thumb to 80% of its track: its widget's parameter (as the page shows it) changes. That parameter. */
    private static glfx.param.GlfxParam slide(View root, View view) throws Exception {
        SeekBar slider = (SeekBar) view;
        glfx.param.GlfxParam param = widgetOf(slider).getParam();
        int before = visual(param);
        float track = slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight();
        float from = slider.getPaddingLeft() + track * slider.getProgress() / slider.getMax(), to = slider.getPaddingLeft() + track * 0.8f;
        finger(root, slider, from, (from + to) / 2, to, to);
        drain();
        assertTrue(param.getName() + ": " + before + " -> " + visual(param), visual(param) != before);
        return param;
    }

    /**
     * Chroma key's straw: the system hands the page's GL view its surface, whose thread draws the clip's picture into the original
     * preview. The straw, whole and topmost, by a finger shows that preview; a finger laid at fx, fy of the picture's width and height
     * (the picture: what the frame draws, its clear border left out), the preview topmost there, and lifted picks the key colour there.
     * The colour the preview showed under the finger.
     */
    private static int pickKeyColour(EditorActivity activity, View straw, float fx, float fy) throws Exception {
        View root = activity.getWindow().getDecorView();
        android.opengl.GLSurfaceView gl = activity.findViewById(R.id.effect_adjust_view);
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(gl).getFakeSurfaceHolder();
        android.widget.ImageView preview = activity.findViewById(R.id.original_preview_view);
        android.graphics.drawable.Drawable before = preview.getDrawable(); // an earlier page's frame
        EditorHost.waitFor(gl::isShown); // the system hands a surface to a view shown
        for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, android.graphics.PixelFormat.RGBA_8888, gl.getWidth(), gl.getHeight());
        }
        EditorHost.waitFor(() -> preview.getDrawable() != before);
        assertWhole(root, "the straw", straw);
        TextView name = widgetOf(straw).findViewById(R.id.ea_widget_parameter_name);
        assertEquals("Tap the straw to pick a key color", name.getText().toString());
        EditorHost.fingerOn(root, straw);
        EditorHost.frames(activity, 30);
        assertTrue("no original preview after the straw", preview.isShown());
        assertEquals("Touch the picture to pick the key color", name.getText().toString());
        Bitmap frame = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        android.graphics.RectF picture = new android.graphics.RectF(w, h, 0, 0); // the picture: the frame's pixels drawn (not clear)
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] >>> 24 != 0) {
                picture.set(Math.min(picture.left, i % w), Math.min(picture.top, i / w), Math.max(picture.right, i % w + 1), Math.max(picture.bottom, i / w + 1));
            }
        }
        picture.set(picture.isEmpty() ? new android.graphics.RectF(0, 0, w, h) : picture); // a blank frame: all of it
        float[] under = {picture.left + fx * picture.width(), picture.top + fy * picture.height()};
        int shown = frame.getPixel((int) under[0], (int) under[1]);
        int[] at = new int[2];
        preview.getLocationInWindow(at);
        preview.getImageMatrix().mapPoints(under);
        float x = at[0] + under[0], y = at[1] + under[1];
        EditorHost.assertTopmost(root, preview, x, y);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        drain();
        assertFalse("the original preview stays after the pick", preview.isShown());
        return shown;
    }

    /** The clip's chroma key: its key colour (red, green, blue), whether it is on, its Range and DeNoise. */
    private static String keyOf(MediaClip2 clip) {
        glfx.param.Effect chroma = clip.getChromaKeyEffect().effect;
        glfx.param.ColorParam2 key = (glfx.param.ColorParam2) chroma.getParameter("IDS_Vi_Param_fColor_Name");
        return key.getRed() + " " + key.getGreen() + " " + key.getBlue() + (chroma.isSkip() ? " off " : " on ")
                + visual(chroma.getParameter("IDS_Vi_Param_Range_Name")) + " " + visual(chroma.getParameter("IDS_Vi_Param_DeNoise_Name"));
    }

    private static String keyOf(int colour) {
        return android.graphics.Color.red(colour) + " " + android.graphics.Color.green(colour) + " " + android.graphics.Color.blue(colour) + " on";
    }

    /** The parameter widget a view of it lies in. */
    private static app.effect.adjust.ParamWidgetBase widgetOf(View view) {
        app.effect.adjust.ParamWidgetBase widget = null;
        for (View v = view; widget == null; v = (View) v.getParent()) {
            widget = v instanceof app.effect.adjust.ParamWidgetBase ? (app.effect.adjust.ParamWidgetBase) v : null;
        }
        return widget;
    }

    /**
     * Color adj's tabs (Adjust, Preset, White balance) drawn, by a finger on each in turn: each looks its own, and the open one's
     * colour (at its left edge, beside its word) is none of the others'; the Preset tab's cells each show their whole name and a colour
     * of their own. (The menus' test drives these pages' sliders; this one draws.)
     */
    @Test
    @Config(qualifiers = "w891dp-h411dp-land", shadows = HostEgl.class)
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the host draws the window into a bitmap
    public void colorAdjsTabsEachShowWhichTheyAreAndTheOpenOneStandsOut() throws Exception {
        EditorHost.mountStorage();
        EditorHost.addAvcDecoder((in, out) -> { });
        File movie = new File(storage.newFolder("Movies"), "trip.mp4");
        movie.createNewFile();
        videoSamples(movie, 1280, 720, 4000);
        EditorActivity activity = openSaved(EditorHost.saveProject("Tabs", 4_000_000L, movie.getPath()), "Tabs");
        View root = activity.getWindow().getDecorView();
        app.iap.BitmapUtil.maxTextureSize = 2048; // the device's GL limit (the host has no EGL10)
        try {
            editMenu(activity, activity.editorPanel.videoTrack.getUnitAt(0), R.string.menu_color_adj);
            EditorHost.waitFor(() -> shown(activity, R.id.taps_view) != null);
            int[] ids = {R.id.btn_effect_color_adjust, R.id.btn_effect_color_preset, R.id.btn_effect_white_balance};
            int[] order = {1, 2, 0, 1}; // the preset tab it opens on, then a finger on White balance, Adjust, Preset
            for (int k = 0; k < order.length; k++) {
                int open = order[k];
                if (k > 0) {
                    EditorHost.fingerOn(root, shown(activity, ids[open]));
                }
                EditorHost.frames(activity, 30);
                Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(window));
                Bitmap[] tabs = new Bitmap[3];
                for (int i = 0; i < 3; i++) {
                    android.graphics.Rect at = new android.graphics.Rect();
                    shown(activity, ids[i]).getGlobalVisibleRect(at);
                    tabs[i] = Bitmap.createBitmap(window, at.left, at.top, at.width(), at.height());
                }
                for (int i = 0; i < 3; i++) {
                    String tab = activity.getResources().getResourceEntryName(ids[i]), opened = activity.getResources().getResourceEntryName(ids[open]);
                    for (int j = i + 1; j < 3; j++) {
                        int w = Math.min(tabs[i].getWidth(), tabs[j].getWidth()), h = Math.min(tabs[i].getHeight(), tabs[j].getHeight());
                        assertFalse(tab + " looks as " + activity.getResources().getResourceEntryName(ids[j]) + " with " + opened + " open",
                                Bitmap.createBitmap(tabs[i], 0, 0, w, h).sameAs(Bitmap.createBitmap(tabs[j], 0, 0, w, h)));
                    }
                    int colour = tabs[i].getPixel(2, tabs[i].getHeight() / 2), openColour = tabs[open].getPixel(2, tabs[open].getHeight() / 2);
                    assertTrue(tab + " in " + Integer.toHexString(colour) + " as " + opened + ", the open one", i == open || colour != openColour);
                }
            }
            // The presets shown, then Portrait's opened by a finger: each cell's caption whole and its own, each thumbnail (once none
            // shows the loading placeholder's colour) a colour of its own.
            ViewGroup list = (ViewGroup) shown(activity, R.id.colorPresetLists);
            int loading = android.graphics.BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_editor_main_color_p).getPixel(0, 0);
            for (int pass = 0; pass < 2; pass++) {
                if (pass == 1) {
                    EditorHost.fingerOn(root, list.getChildAt(3));
                }
                java.util.Map<TextView, Integer> cells = new java.util.LinkedHashMap<>();
                EditorHost.waitFor(() -> {
                    EditorHost.frames(activity, 1);
                    Bitmap window = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                    root.draw(new Canvas(window));
                    cells.clear();
                    for (int i = 0; i < list.getChildCount(); i++) {
                        android.graphics.Rect at = new android.graphics.Rect();
                        if (list.getChildAt(i) instanceof ViewGroup && list.getChildAt(i).getGlobalVisibleRect(at) && at.width() == list.getChildAt(i).getWidth()) {
                            cells.put(list.getChildAt(i).findViewById(R.id.colorPresetName), window.getPixel(at.centerX(), at.top + at.height() / 3));
                        }
                    }
                    return !cells.containsValue(loading);
                });
                java.util.Map<Object, String> seen = new java.util.HashMap<>();
                for (java.util.Map.Entry<TextView, Integer> cell : cells.entrySet()) {
                    String caption = cell.getKey().getText().toString();
                    assertTrue("'" + caption + "' cut to " + cell.getKey().getLayout().getEllipsisStart(0), !caption.isEmpty() && cell.getKey().getLayout().getEllipsisCount(0) == 0);
                    assertNull(caption + " named as another", seen.put(caption, caption));
                    assertNull(caption + " in " + seen.get(cell.getValue()) + "'s colour", seen.put(cell.getValue(), caption));
                }
            }
            // Chroma key on a PiP photo of our own (red on its left quarter, blue on its right, green between with a yellow band along its
            // bottom), added from the Layer menu: a finger near the picture's left edge, its right edge and its bottom each picks the
            // colour shown under it, the photo's, which the clip takes; the clip holds the last after Back and a reopen.
            EditorHost.fingerOn(root, shown(activity, R.id.session_btn_back));
            EditorHost.waitFor(() -> shown(activity, R.id.editor_effect_adjust_panel) == null);
            activity.onBackPressed(); // the video lets go
            EditorHost.waitFor(() -> shown(activity, R.id.btn_layer) != null);
            File photo = new File(storage.newFolder("DCIM"), "hill.png");
            Bitmap hill = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            hill.eraseColor(0xff28b046);
            android.graphics.Paint paint = new android.graphics.Paint();
            for (int[] part : new int[][] {{0, 0, 160, 480, 0xffc81e1e}, {480, 0, 640, 480, 0xff1e1ec8}, {160, 400, 480, 480, 0xffe6d228}}) {
                paint.setColor(part[4]);
                new Canvas(hill).drawRect(part[0], part[1], part[2], part[3], paint);
            }
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
                hill.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            MediaStoreRows.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, photo, "image/png", 0);
            menu(activity, R.id.btn_layer, R.string.menu_pip_image);
            EditorHost.fingerOn(root, cell(activity, 1));
            EditorHost.waitFor(() -> cell(activity, 0) != null);
            EditorHost.fingerOn(root, cell(activity, 0));
            EditorHost.fingerOn(root, cell(activity, 0).findViewById(R.id.library_unit_add));
            closeLibrary(activity);
            android.opengl.GLSurfaceView gl = activity.findViewById(R.id.effect_adjust_view);
            for (int[] pick : new int[][] {{3, 50, 0xffc81e1e}, {97, 50, 0xff1e1ec8}, {50, 97, 0xffe6d228}}) {
                editMenu(activity, unitOf(activity, photo.getPath()), R.string.menu_chroma_key);
                EditorHost.waitFor(() -> shown(activity, R.id.color_straw_icon) != null);
                assertEquals(keyOf(pick[2]), keyOf(pickKeyColour(activity, shown(activity, R.id.color_straw_icon), pick[0] / 100f, pick[1] / 100f)));
                EditorHost.fingerOn(root, shown(activity, R.id.session_btn_back));
                EditorHost.waitFor(() -> shown(activity, R.id.editor_effect_adjust_panel) == null);
                String key = keyOf((MediaClip2) unitOf(activity, photo.getPath()).getTimelineClip());
                assertTrue(key, key.startsWith(keyOf(pick[2]) + " "));
                gl.surfaceDestroyed(shadowOf(gl).getFakeSurfaceHolder()); // the system takes the surface of a view gone
            }
            host.close();
            EditorActivity reopened = openSaved(activity.projectInfo, "Tabs");
            EditorHost.waitFor(() -> unitOf(reopened, photo.getPath()) != null);
            assertTrue(keyOf((MediaClip2) unitOf(reopened, photo.getPath()).getTimelineClip()).startsWith(keyOf(0xffe6d228) + " "));
        } finally {
            app.iap.BitmapUtil.maxTextureSize = -1;
        }
    }

    /** The view shown whole inside the window, topmost under a finger at its centre. */
    private static void assertWhole(View root, String what, View view) {
        assertNotNull(what + " not shown", view);
        android.graphics.Rect seen = new android.graphics.Rect();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(what + " at y " + at[1] + " of the " + root.getHeight() + "-px window", view.getGlobalVisibleRect(seen)
                && seen.width() == view.getWidth() && seen.height() == view.getHeight() && at[1] >= 0 && at[1] + view.getHeight() <= root.getHeight());
        EditorHost.assertTopmost(root, view, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    /** A slider's parameter as the page shows it. */
    private static int visual(glfx.param.GlfxParam param) {
        return param instanceof glfx.param.IntParam ? ((glfx.param.IntParam) param).getVisualValue() : ((glfx.param.FloatParam) param).getVisualValue();
    }

    /** The first video clip's stabilizer level, on the clip and in the project saved with the Save button (they agree). */
    private static int cutLevel(EditorActivity activity, TimelineTrack video) throws Exception {
        int level = ((Clip) video.getUnitAt(0).getTimelineClip()).getStabilization().getCutLevel();
        assertEquals(level, EditorHost.save(activity).getJSONArray("tracks").getJSONObject(0).getJSONArray("timelineUnit").getJSONObject(0)
                .getJSONObject("timelineClip").getJSONObject("stblx").getInt("cutLevel"));
        return level;
    }

    /** The cut level of the stabilizer in the movie's render list (-1: none). */
    private static int renderedStabilizerLevel(EditorActivity activity) {
        List<app.gl.render.GLRenderObj> objs = new ArrayList<>(PreviewPlayTest.engine(activity).renderEngine.mediaPlayer.renderEngine.renderObjects);
        for (int i = 0; i < objs.size(); i++) {
            if (objs.get(i).getEffect() instanceof com.torletro.stabilizer.StabilizerGLFX) {
                return ((com.torletro.stabilizer.StabilizerGLFX) objs.get(i).getEffect()).getStabilizationCutLevel();
            }
            objs.addAll(objs.get(i).getSubObjs());
        }
        return -1;
    }

    /** The shown view of that id, in the editor's window or a dialog's (null: none). */
    private static View shown(EditorActivity activity, int id) {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof android.app.DialogFragment && ((android.app.DialogFragment) f).getDialog() != null) {
                roots.add(((android.app.DialogFragment) f).getDialog().getWindow().getDecorView());
            }
        }
        for (View root : roots) {
            View found = shownIn(root, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View shownIn(View view, int id) {
        if (view.getId() == id && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownIn(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The clip's blending mode (its BlendingTransition's mode index). */
    private static int blendMode(MediaClip2 clip) {
        return ((glfx.param.SelectionParam) clip.getBlendingEffect().effect.getParameter("IDS_Tr_Param_Blending_Mode")).getSelectedIndex();
    }

    /** Save pressed, the saved project's blended clip of that file: its blending mode's name and its opacity. */
    private static String savedBlending(EditorActivity activity, String file) throws Exception {
        org.json.JSONArray tracks = EditorHost.save(activity).getJSONArray("tracks");
        for (int i = 0; i < tracks.length(); i++) {
            for (int j = 0; tracks.getJSONObject(i).has("timelineUnit") && j < tracks.getJSONObject(i).getJSONArray("timelineUnit").length(); j++) {
                org.json.JSONObject clip = tracks.getJSONObject(i).getJSONArray("timelineUnit").getJSONObject(j).getJSONObject("timelineClip");
                if (file.equals(clip.optString("filePath")) && clip.has("BlendingEffect")) {
                    return clip.getJSONObject("BlendingEffect").toString().replaceAll(".*\"IDS_Tr_Param_Blending_Mode\",\"value\":\"(\\w+)\".*", "$1")
                            + " " + (float) clip.getDouble("opacity");
                }
            }
        }
        return null;
    }

    /** The PiP tracks' unit of that file (null: the title). */
    private static TrackClip unitOf(EditorActivity activity, String file) {
        for (TimelineTrack track : activity.editorPanel.pipTracks) {
            for (int i = 0; i < track.getUnitCount(); i++) {
                TrackClip unit = track.getUnitAt(i);
                if (file == null ? unit.getTimelineClip() instanceof TextClip : !(unit.getTimelineClip() instanceof TextClip) && file.equals(path(unit))) {
                    return unit;
                }
            }
        }
        throw new AssertionError(file + " is on no PiP track");
    }

    /** The sticker page has listed the shipped stickers: its scan, on the library's own thread, has run to its end and the main looper has added what it found. */
    private static void stickersListed() throws Exception {
        ((java.util.concurrent.ExecutorService) app.library.ui.CloudStickerLibrary.downloadExecutor).submit(() -> { }).get();
        drain();
    }

    /** The library grid's cell at that position. */
    private static View cell(EditorActivity activity, int position) {
        return ((AdapterView<?>) activity.findViewById(R.id.library_gridview)).getChildAt(position);
    }

    /** The library's close button, by a finger, until the library has closed. */
    private static void closeLibrary(EditorActivity activity) throws Exception {
        for (int i = 0; i < 4 && activity.activeStage != null; i++) {
            EditorHost.fingerOn(activity.getWindow().getDecorView(), activity.findViewById(R.id.close_libraries));
        }
        assertNull(activity.activeStage);
    }

    /** The system's part of a drag: every track hears its start and end, the one under the finger its drop. */
    private static void dragOnto(EditorActivity activity, View item, TimelineTrack target) throws Exception {
        dragOnto(activity, item, target, 200);
    }

    /** The same, the finger at x on the track. */
    private static void dragOnto(EditorActivity activity, View item, TimelineTrack target, float x) throws Exception {
        List<TimelineTrack> tracks = new ArrayList<>(activity.editorPanel.pipTracks);
        tracks.add(activity.editorPanel.videoTrack);
        tracks.addAll(activity.editorPanel.audioTracks);
        for (TimelineTrack track : tracks) {
            track.getContentLayout().dispatchDragEvent(DragEventBuilder.newBuilder()
                    .setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(item).build());
        }
        for (int action : new int[] {DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP}) {
            target.getContentLayout().dispatchDragEvent(DragEventBuilder.newBuilder()
                    .setAction(action).setX(x).setY(10).setLocalState(item).build());
        }
        drain();
        for (TimelineTrack track : tracks) {
            track.getContentLayout().dispatchDragEvent(DragEventBuilder.newBuilder()
                    .setAction(DragEvent.ACTION_DRAG_ENDED).setResult(true).setLocalState(item).build());
        }
        drain();
    }

    /** Long-presses the grid's item at that position, as the user does to drag it, once the page shows it (a folder's rows are listed on a background thread). */
    private static View pressItem(EditorActivity activity, int position) throws Exception {
        AdapterView<?> grid = activity.findViewById(R.id.library_gridview);
        EditorHost.waitFor(() -> grid.getChildCount() > position);
        View cell = grid.getChildAt(position);
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, cell, position, grid.getItemIdAtPosition(position)));
        return cell;
    }

    @Test
    public void dragOfALibraryItemOntoATrackAddsItThere() throws Exception {
        File movie = new File(storage.newFolder("Movies"), "a.mp4");
        File city = new File(movie.getParentFile(), "city.mp4");
        File photo = new File(storage.newFolder("DCIM"), "b.jpg");
        movie.createNewFile();
        city.createNewFile();
        photo.createNewFile();
        MediaStoreRows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 1, movie, "video/mp4", 4000);
        MediaStoreRows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 3, city, "video/mp4", 3000);
        MediaStoreRows.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2, photo, "image/jpeg", 0);
        EditorActivity activity = openNewProject();
        // Layer → PiP image: its photo goes on the PiP track it is dropped on.
        activity.onBackPressed();
        activity.findViewById(R.id.btn_layer).performClick();
        drain();
        EditorHost.menuItem(activity, R.string.menu_pip_image).performClick();
        drain();
        tapItem(activity, 1); // the DCIM folder
        dragOnto(activity, pressItem(activity, 0), activity.editorPanel.pipTracks.get(1));
        assertEquals(0, activity.editorPanel.pipTracks.get(0).getUnitCount());
        assertEquals(1, activity.editorPanel.pipTracks.get(1).getUnitCount());
        assertEquals(photo.getPath(), path(activity.editorPanel.pipTracks.get(1).getUnitAt(0)));
        activity.onBackPressed();
        activity.onBackPressed();
        drain();

        // The media page's video goes on the video track, with its path and duration.
        activity.findViewById(R.id.btn_videoPhotoAudio).performClick();
        activity.findViewById(R.id.tab_video).performClick();
        drain();
        tapItem(activity, 1); // the Movies folder
        dragOnto(activity, pressItem(activity, 0), activity.editorPanel.videoTrack);
        VpTrack video = activity.editorPanel.videoTrack;
        assertEquals(1, video.getUnitCount());
        assertEquals(movie.getPath(), path(video.getUnitAt(0)));
        assertEquals(4_000_000L, video.getUnitAt(0).getDurationUs());
        // The next one dropped over the start of that clip goes before it, not after.
        dragOnto(activity, pressItem(activity, 1), video, 5);
        assertEquals(2, video.getUnitCount());
        assertEquals(city.getPath(), path(video.getUnitAt(0)));
        assertEquals(movie.getPath(), path(video.getUnitAt(1)));
        assertEquals(3_000_000L, video.getUnitAt(1).getBeginUs());

        // A photo of the media page is no audio: the audio track refuses it.
        activity.findViewById(R.id.tab_photo).performClick();
        drain();
        tapItem(activity, 1); // the DCIM folder
        dragOnto(activity, pressItem(activity, 0), activity.editorPanel.audioTracks.get(0));
        assertEquals(0, activity.editorPanel.audioTracks.get(0).getUnitCount());
        assertEquals(2, video.getUnitCount());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-port", shadows = PreviewPlayTest.FramedExtractor.class)
    public void clipsAddedFromTheLibraryAndEditsOnTheTimelineReachThePreview() throws Exception {
        // Three 2 s videos whose samples hold their clip's mark; the decoder notes the marks it is handed.
        File movies = storage.newFolder("Movies");
        String[] files = new String[3];
        for (int i = 0; i < 3; i++) {
            files[i] = PreviewPlayTest.clip(new File(movies, "m" + i + ".mp4"), (byte) (i + 1));
            MediaStoreRows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, i + 1, new File(files[i]), "video/mp4", 2000, 320, 240);
        }
        Set<Byte> decoded = new ConcurrentSkipListSet<>();
        EditorHost.addAvcDecoder((in, out) -> {
            if (in.hasRemaining()) {
                decoded.add(in.get(in.position()));
            }
        });
        AtomicInteger prepared = new AtomicInteger();
        EventBus.Subscriber onPrepared = EventBus.newSubscriber(EventBus.EventType.PREVIEW_TIMELINE_PREPARED, args -> prepared.incrementAndGet());
        ShadowAudioTrack.addAudioDataListener(PreviewPlayTest.REAL_TIME);
        try {
            // Home → New project, the preview given its surface as the editor opens: a clip tapped and added, one dragged.
            EditorActivity activity = openFromHome("Lantern Walk", R.id.project_16_9);
            EventBus.register(onPrepared);
            surface(activity);
            addFromFolder(activity, R.id.tab_video, 1, 1);
            activity.findViewById(R.id.btn_videoPhotoAudio).performClick();
            activity.findViewById(R.id.tab_video).performClick();
            drain();
            tapItem(activity, 1); // the Movies folder
            prepared.set(0);
            dragOnto(activity, pressItem(activity, 1), activity.editorPanel.videoTrack, 600);
            activity.onBackPressed();
            activity.onBackPressed();
            holdsMovie(activity, prepared, 4000);
            playsThrough(activity, decoded, (byte) 1, (byte) 2);
            host.close();

            // A saved project of the third clip, opened from its card: a clip tapped and added.
            ClipInfo info = EditorHost.saveProject("Desert Road", 2_000_000L, files[2]);
            EditorActivity saved = host.open(EditorHost.savedProject(info, "Desert Road")).get();
            EventBus.register(onPrepared);
            drain();
            surface(saved);
            saved.findViewById(R.id.btn_videoPhotoAudio).performClick();
            prepared.set(0);
            addFromFolder(saved, R.id.tab_video, 1, 1);
            holdsMovie(saved, prepared, 4000);
            playsThrough(saved, decoded, (byte) 3, (byte) 1);

            // A delete, its undo and a trim (40 px at 20 ms a pixel): the preview holds the changed movie.
            ViewGroup clips = (ViewGroup) saved.editorPanel.videoTrack.getContentLayout();
            clips.getChildAt(1).performClick();
            drain();
            prepared.set(0);
            saved.findViewById(R.id.btn_delete).performClick();
            holdsMovie(saved, prepared, 2000);
            prepared.set(0);
            saved.findViewById(R.id.btn_undo).performClick();
            holdsMovie(saved, prepared, 4000);
            clips.getChildAt(0).performClick();
            drain();
            prepared.set(0);
            View trim = saved.editorPanel.videoTrack.trimView;
            float x = trim.getWidth() - 1;
            long t = SystemClock.uptimeMillis();
            trim.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
            trim.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 40, 10, 0));
            trim.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - 40, 10, 0));
            holdsMovie(saved, prepared, 3200);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(PreviewPlayTest.REAL_TIME);
        }
    }

    /** The system hands the preview's texture view its surface. */
    private static void surface(EditorActivity activity) {
        ((MovieView) activity.findViewById(R.id.movie_view)).getTextureView().getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
    }

    /** The preview has prepared the timeline's movie of that length: its seek bar and label show it. */
    private static void holdsMovie(EditorActivity activity, AtomicInteger prepared, int lengthMs) throws Exception {
        SeekBar bar = activity.findViewById(R.id.movie_seekbar);
        TextView label = activity.findViewById(R.id.current_position);
        EditorHost.waitFor(() -> prepared.get() > 0 && bar.getMax() == lengthMs
                && label.getText().toString().endsWith(String.format("/00:00:%02d", lengthMs / 1000)));
    }

    /** From the seek bar's start, Play hands each clip's frames to the decoder; then Pause. */
    private static void playsThrough(EditorActivity activity, Set<Byte> decoded, Byte... marks) throws Exception {
        PreviewPlayTest.seekBarTo(activity, 0);
        decoded.clear();
        ViewSwitcher play = activity.findViewById(R.id.btn_play);
        play.getCurrentView().performClick();
        for (Byte mark : marks) {
            EditorHost.waitFor(() -> decoded.contains(mark));
        }
        play.getCurrentView().performClick();
        EditorHost.waitFor(() -> !activity.clipPanel.isPlayingState());
    }

    /** A finger laid on the view at x (its own pixels, half its height down), slid to toX and lifted, through the window's root. */
    private static void finger(EditorActivity activity, View view, float x, float toX) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at[0] + toX, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, at[0] + toX, y, 0));
        drain();
    }

    /** The picture size and frame rate of an MP4 clip of the app's package, as its sample entry (avc1) and its track's first timing (mdhd, stts) give them. */
    private static String clipForm(android.content.res.AssetFileDescriptor clip) throws Exception {
        byte[] mp4 = new byte[(int) clip.getLength()];
        new java.io.DataInputStream(clip.createInputStream()).readFully(mp4);
        java.nio.ByteBuffer box = java.nio.ByteBuffer.wrap(mp4);
        String text = new String(mp4, java.nio.charset.StandardCharsets.ISO_8859_1);
        int avc1 = text.lastIndexOf("avc1"), mdhd = text.indexOf("mdhd"), stts = text.indexOf("stts");
        return box.getShort(avc1 + 28) + "x" + box.getShort(avc1 + 30) + " " + box.getInt(mdhd + 16) / box.getInt(stts + 16) + " fps";
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land", shadows = {ClipToolsTest.EndingExtractor.class, ClipToolsTest.SurfaceEncoder.class, ClipToolsTest.SurfaceEgl.class})
    public void theDetectionOpensItsTestClipsAndWithItsResultsAFullHdVideoAddsByAFinger() throws Exception {
        DeviceCapabilityManager.CapabilityStore store = DeviceCapabilityManager.getInstance().store;
        String[] keys = {"support720To720encode", "support1080To1080encode", "support2160To1080encode", "support2160To2160encode",
                "support1080_60fps_encode", "support2160_60fps_encode", "times_skip_720pTo720p_detect", "times_skip_1080pTo1080p_detect",
                "times_skip_2160To1080p_detect", "times_skip_2160pTo2160p_detect", "times_skip_1080_60fps_detect", "times_skip_2160_60fps_detect"};
        // The device's extractor is handed the clip each detection opened (known by its place in the app's package).
        List<Long> opened = java.util.Collections.synchronizedList(new ArrayList<>());
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            opened.add(offset);
            return "clip@" + offset;
        });
        try {
            EditorHost.waitFor(App.remoteConfigSyncing::get); // the detection at this app's start has ended
            // A fresh install's store, and the detection as the app's start runs it, launch after launch: the host's transcodes
            // fail, and after each launch the store holds what a device's successful transcode stored.
            for (String key : keys) {
                store.remove(key);
            }
            EditorHost.mountStorage(); // the cache the detection writes its test transcode to
            for (int launch = 0; launch < 5; launch++) {
                java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
                DeviceCapabilityManager.startDetection(() -> done.set(true));
                EditorHost.waitFor(done::get);
                if (launch < 4) { // 720p, 1080p, 2160p to 1080p (with 1080p 60 fps after it), 2160p; the last launch detects 2160p 60 fps
                    store.putBoolean(keys[launch], true);
                }
            }
            Map<Long, String> clips = new HashMap<>();
            for (String name : new String[] {"video/testfhd.mp4", "video/fhd60.mp4", "video/testuhd.mp4", "video/uhd60.mp4"}) {
                android.content.res.AssetFileDescriptor clip = DeviceCapabilityManager.getInstance().openTestAsset(name);
                if (clip != null) {
                    clips.put(clip.getStartOffset(), name + " " + clipForm(clip));
                }
            }
            List<String> names = new ArrayList<>();
            for (long offset : opened) {
                names.add(clips.get(offset));
            }
            assertEquals("[video/testfhd.mp4 1920x1080 30 fps, video/testfhd.mp4 1920x1080 30 fps, video/testuhd.mp4 3840x2160 30 fps, "
                    + "video/fhd60.mp4 1920x1080 60 fps, video/testuhd.mp4 3840x2160 30 fps, video/uhd60.mp4 3840x2160 60 fps]", names.toString());

            // With the results stored: Home, a new project, Media's Video tab, the folder. The 1920x1080 video is not dimmed, and a
            // finger selects it and adds it with its +; the 3840x2160 one's + offers its downscale, whose OK converts it to 1920x1080.
            File movies = storage.newFolder("Movies");
            File ridge = new File(movies, "ridge1080.mp4"), creek = new File(movies, "creek720.mp4"), summit = new File(movies, "summit2160.mp4");
            int[][] sizes = {{1920, 1080}, {1280, 720}, {3840, 2160}};
            File[] files = {ridge, creek, summit};
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 3840, 2160)).setColorFormats(new int[] {21}).build()).build());
            ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
            for (int i = 0; i < files.length; i++) {
                files[i].createNewFile();
                MediaStoreRows.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, i + 1, files[i], "video/mp4", i == 0 ? 5000 : 1000, sizes[i][0], sizes[i][1]);
                MediaFormat format = MediaFormat.createVideoFormat("video/avc", sizes[i][0], sizes[i][1]);
                format.setLong(MediaFormat.KEY_DURATION, i == 0 ? 5_000_000L : 1_000_000L);
                format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, 21);
                ShadowMediaExtractor.addTrack(DataSource.toDataSource(files[i].getPath()), format, new byte[1024 * (i == 0 ? 150 : 30)]);
            }
            EditorHost.mountStorage();
            File converted = ConverterFiles.getOutputFile("PowerDirector", "converted", summit);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(converted.getPath()), MediaFormat.createVideoFormat("video/avc", 1920, 1080), new byte[0]);
            EditorActivity activity = openFromHome("Ridge Walk", R.id.project_16_9);
            View root = activity.getWindow().getDecorView();
            AdapterView<?> grid = activity.findViewById(R.id.library_gridview);
            EditorHost.fingerOn(root, activity.findViewById(R.id.tab_video));
            EditorHost.fingerOn(root, grid.getChildAt(1));
            EditorHost.waitFor(() -> grid.getChildCount() == 3); // the folder's rows are listed on a background thread
            View[] cells = new View[3];
            for (int i = 0; i < 3; i++) {
                cells[java.util.Arrays.asList(files).indexOf(new File(((app.editor.items.VideoItem) grid.getAdapter().getItem(i)).getThumbnailName()))] = grid.getChildAt(i);
            }
            assertEquals(255, ((ImageView) cells[0].findViewById(R.id.library_unit_thumbnail)).getImageAlpha());
            EditorHost.fingerOn(root, cells[0]);
            EditorHost.fingerOn(root, cells[0].findViewById(R.id.library_unit_add));
            VpTrack video = activity.editorPanel.videoTrack;
            assertEquals(1, video.getUnitCount());
            assertEquals(ridge.getPath(), path(video.getUnitAt(0)));
            assertEquals(5_000_000L, video.getUnitAt(0).getDurationUs());

            EditorHost.fingerOn(root, cells[2]);
            EditorHost.fingerOn(root, cells[2].findViewById(R.id.library_unit_add));
            app.ui.dialog.ConfirmDialog offer = (app.ui.dialog.ConfirmDialog) activity.getFragmentManager().findFragmentByTag("FragmentTagVideoConversion");
            EditorHost.fingerOn(offer.getDialog().getWindow().getDecorView(), offer.getView().findViewById(R.id.ok_text));
            assertTrue(host.converter.task instanceof VideoConverterService.ConvertTask);
            VideoConverterService.ConvertTask task = (VideoConverterService.ConvertTask) host.converter.task;
            assertEquals(summit.getPath() + " 1920x1080", task.config.path + " " + task.size.width + "x" + task.size.height);
            EditorHost.waitFor(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED && video.getUnitCount() == 2);
            assertEquals(converted.getPath(), path(video.getUnitAt(1)));
        } finally {
            for (String key : keys) {
                store.remove(key);
            }
            DataSource.reset();
        }
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land", shadows = PreviewPlayTest.FramedExtractor.class)
    public void onAPhoneHeldSidewaysThePreviewsControlsTheOpenLibraryAndTheTimelineTakeAFinger() throws Exception {
        File photo = new File(storage.newFolder("DCIM"), "hill.jpg");
        photo.createNewFile();
        MediaStoreRows.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, photo, "image/jpeg", 0);
        EditorHost.mountStorage();
        EditorHost.addAvcDecoder((in, out) -> { });
        File movies = storage.newFolder("Movies");
        String a = PreviewPlayTest.clip(new File(movies, "a.mp4"), (byte) 1), b = PreviewPlayTest.clip(new File(movies, "b.mp4"), (byte) 2);
        for (int shape : new int[] {0, 2}) { // 16:9, 9:16
            org.robolectric.android.controller.ActivityController<EditorActivity> editor = host.open(EditorHost.savedProject(
                    EditorHost.saveProject("Hill Probe", shape, 3_000_000L, a, b), "Hill Probe"));
            EditorActivity activity = editor.get();
            drain();
            surface(activity);
            TextView label = activity.findViewById(R.id.current_position);
            EditorHost.waitFor(() -> label.getText().toString().endsWith("/00:00:06") && activity.isPlayerReady());
            // Play plays; a second finger on it pauses.
            ShadowAudioTrack.addAudioDataListener(PreviewPlayTest.REAL_TIME);
            try {
                tap(activity, activity.findViewById(R.id.btn_play));
                EditorHost.waitFor(() -> activity.clipPanel.isPlayingState());
                tap(activity, activity.findViewById(R.id.btn_play));
                // Paused as a user sees it: the seek bar takes a finger again (the preview's pause has run to its end).
                EditorHost.waitFor(() -> !activity.clipPanel.isPlayingState() && activity.findViewById(R.id.movie_seekbar).isEnabled());
            } finally {
                ShadowAudioTrack.removeAudioDataListener(PreviewPlayTest.REAL_TIME);
            }
            // The seek bar slid to 4 s: the line follows. The finger lands on the bar away from its thumb (one on the thumb grabs
            // it, and the thumb keeps its distance from the finger: paused early, the thumb stands at the bar's start). The bar
            // reads 4 s once the preview's seek has settled (a playhead tick still under way at the pause may set it once more).
            SeekBar bar = activity.findViewById(R.id.movie_seekbar);
            float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
            finger(activity, bar, bar.getPaddingLeft() + (bar.getProgress() < bar.getMax() / 2 ? track * 3 / 4 : 0), bar.getPaddingLeft() + track * 4000f / bar.getMax());
            EditorHost.waitFor(() -> Math.abs(bar.getProgress() - 4000) <= 20);
            EditorHost.waitFor(() -> activity.editorPanel.playbackClock.getPlayheadTime() == bar.getProgress() * 1000L);

            // Media, the Photo tab, the DCIM folder, the photo and its + Add: the photo joins the video track. While the library
            // is open the side panels' buttons beside it take a finger too (each view the topmost under the finger): Undo takes
            // the photo back, the photo and + Add again, Save project writes it.
            View root = activity.getWindow().getDecorView();
            VpTrack video = activity.editorPanel.videoTrack;
            EditorHost.fingerOn(root, activity.findViewById(R.id.btn_videoPhotoAudio));
            EditorHost.fingerOn(root, activity.findViewById(R.id.tab_photo));
            AdapterView<?> grid = activity.findViewById(R.id.library_gridview);
            EditorHost.fingerOn(root, grid.getChildAt(1));
            EditorHost.waitFor(() -> grid.getChildCount() > 0); // the folder's rows are listed on a background thread
            EditorHost.fingerOn(root, grid.getChildAt(0));
            EditorHost.fingerOn(root, grid.getChildAt(0).findViewById(R.id.library_unit_add));
            assertEquals(3, video.getUnitCount());
            EditorHost.fingerOn(root, activity.findViewById(R.id.btn_undo));
            assertEquals(2, video.getUnitCount());
            EditorHost.fingerOn(root, grid.getChildAt(0)); // the photo again, and its + Add
            EditorHost.fingerOn(root, grid.getChildAt(0).findViewById(R.id.library_unit_add));
            assertEquals(3, video.getUnitCount());
            assertEquals(photo.getPath(), path(video.getUnitAt(2)));
            EditorHost.fingerOn(root, activity.findViewById(R.id.btn_save));
            assertTrue(new String(java.nio.file.Files.readAllBytes(new File(ProjectManager.getProjectDir(ProjectManager.getInstance()),
                    activity.projectInfo.getFilename()).toPath())).contains(photo.getName()));
            EditorHost.fingerOn(root, activity.findViewById(R.id.close_libraries)); // out of the folder
            EditorHost.fingerOn(root, activity.findViewById(R.id.close_libraries));
            assertNull(activity.activeStage);

            // The library closed, a clip takes a finger and the timeline slides under one.
            View clip = video.getContentLayout().getChildAt(0);
            tap(activity, clip);
            assertTrue(clip.isSelected());
            View scroll = activity.findViewById(R.id.timeline_horizontal_scroll_view);
            int scrolled = scroll.getScrollX();
            finger(activity, activity.findViewById(R.id.track_of_ruler), 150, 50); // the ruler at 3 s, 100 px to the left
            assertTrue(scroll.getScrollX() > scrolled);

            // The full-screen button enters full screen (9:16: the screen turned upright): the movie fills the window, its picture
            // centred. Once its controls have hidden, a tap on the movie shows them and the leave button leaves; Play then plays.
            tap(activity, activity.findViewById(shape == 0 ? R.id.btn_fullscreen_landscape_preview : R.id.btn_fullscreen_portrait_preview));
            assertEquals(View.GONE, activity.findViewById(R.id.editor_timeline_switcher).getVisibility());
            if (shape == 2) {
                RuntimeEnvironment.setQualifiers("w411dp-h891dp-port");
                editor.configurationChange();
            }
            View movie = activity.findViewById(R.id.movie_view), window = activity.getWindow().getDecorView();
            tap(activity, window); // the system lays the window out
            int[] at = new int[2];
            movie.getLocationInWindow(at);
            assertEquals(shape == 0 ? "80,0 731x411" : "0,80 411x731", at[0] + "," + at[1] + " " + movie.getWidth() + "x" + movie.getHeight());
            assertEquals(window.getWidth() + "x" + window.getHeight(), activity.findViewById(R.id.water_mark_preview_view).getWidth() + "x"
                    + activity.findViewById(R.id.water_mark_preview_view).getHeight());
            // Once the controls have hidden, a finger dragged from the black band left of (16:9) or above (9:16) the movie
            // leaves the timeline and the line where they stand, and shows the controls as a tap on the movie does.
            int scrollX = scroll.getScrollX();
            long time = activity.editorPanel.playbackClock.getPlayheadTime();
            View leave = activity.findViewById(R.id.leave_fullscreen);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
            assertEquals(0f, leave.getAlpha(), 0);
            float x = shape == 0 ? 30 : 205, y = shape == 0 ? 205 : 30;
            long t = SystemClock.uptimeMillis();
            for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
                window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, e[0], x + e[1], y, 0));
            }
            EditorHost.frames(activity, 30);
            assertEquals(scrollX + " " + time, scroll.getScrollX() + " " + activity.editorPanel.playbackClock.getPlayheadTime());
            assertEquals(1f, leave.getAlpha(), 0);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
            tap(activity, movie);
            tap(activity, activity.findViewById(R.id.leave_fullscreen));
            if (shape == 2) {
                RuntimeEnvironment.setQualifiers("w891dp-h411dp-land");
                editor.configurationChange();
            }
            assertEquals(View.VISIBLE, activity.findViewById(R.id.editor_timeline_switcher).getVisibility());
            ShadowAudioTrack.addAudioDataListener(PreviewPlayTest.REAL_TIME);
            try {
                tap(activity, activity.findViewById(R.id.btn_play));
                EditorHost.waitFor(() -> activity.clipPanel.isPlayingState());
            } finally {
                ShadowAudioTrack.removeAudioDataListener(PreviewPlayTest.REAL_TIME);
            }
            host.close();
        }
    }
}
