package app.editor.preview2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.app.Fragment;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.clip.fx.TimelineTrack;
import app.clip.fx.VpTrack;
import app.converter.stabilize.model.ConverterFiles;
import app.diagnostics.Size;
import app.editor.preview.PreviewPlayTest;
import app.project.ui.ProjectManager;
import app.editor.EventBus;
import app.editor.items.VideoItem;
import app.timeline.Clip;
import app.iap.BitmapUtil;
import app.iap.DeviceCapabilityManager;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.ReverseDialog;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.EditorHost;
import com.torletro.powerdirector.EditorTimelineTest;
import com.torletro.powerdirector.project.ProjectActivity;
import com.torletro.service.VideoConverterService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ClipToolsTest.EndingExtractor.class, ClipToolsTest.SurfaceEncoder.class, ClipToolsTest.SurfaceEgl.class})
public class ClipToolsTest {
    /** A device's extractor: advance goes to the next sample, read or not; past the last one there is no track. */
    @Implements(MediaExtractor.class)
    public static class EndingExtractor extends PreviewPlayTest.FramedExtractor {
        private boolean hasSample(int track) {
            return ((int[]) ReflectionHelpers.getField(this, "trackSampleReadPositions"))[track] / 1024
                    < getTrackFormat(track).getLong(MediaFormat.KEY_DURATION) * 30 / 1_000_000L;
        }

        @Implementation
        protected boolean advance() {
            int track = ReflectionHelpers.getField(this, "selectedTrackIndex");
            ((int[]) ReflectionHelpers.getField(this, "trackSampleReadPositions"))[track] += 1024;
            return hasSample(track);
        }

        @Implementation
        protected int getSampleTrackIndex() {
            int track = ReflectionHelpers.getField(this, "selectedTrackIndex");
            return track < 0 || hasSample(track) ? track : -1;
        }
    }

    /**
     * The device's encoder: a frame swapped onto its input surface is its input, the end of input ends its stream.
     * Its surface's buffer queue holds the frames swapped before the encoder starts.
     */
    @Implements(MediaCodec.class)
    public static class SurfaceEncoder extends ShadowMediaCodec {
        static final Map<Object, MediaCodec> surfaces = Collections.synchronizedMap(new IdentityHashMap<>());
        /** The frames waiting in an encoder's surface, and the encoders started. */
        static final Map<MediaCodec, Integer> held = Collections.synchronizedMap(new IdentityHashMap<>());
        static final Set<MediaCodec> started = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
        @RealObject
        MediaCodec encoder;

        @Override
        @Implementation
        protected void native_start() {
            super.native_start();
            started.add(encoder);
        }

        @Implementation
        protected Surface createInputSurface() {
            Surface surface = new Surface(new SurfaceTexture(0));
            surfaces.put(surface, encoder);
            return surface;
        }

        @Implementation
        protected void signalEndOfInputStream() {
            encoder.queueInputBuffer(encoder.dequeueInputBuffer(-1), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    /** The EGL window surface over an encoder's input surface hands each swapped frame to that encoder. */
    @Implements(EGL14.class)
    public static class SurfaceEgl extends ShadowEGL14 {
        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object window, int[] attributes, int offset) {
            EGLSurface surface = ShadowEGL14.eglCreateWindowSurface(display, config, window, attributes, offset);
            MediaCodec encoder = SurfaceEncoder.surfaces.get(window);
            if (encoder != null) {
                SurfaceEncoder.surfaces.put(surface, encoder);
            }
            return surface;
        }

        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            MediaCodec encoder = SurfaceEncoder.surfaces.get(surface);
            if (encoder != null) {
                int frames = SurfaceEncoder.held.merge(encoder, 1, Integer::sum);
                if (SurfaceEncoder.started.contains(encoder)) {
                    SurfaceEncoder.held.remove(encoder);
                    for (; frames > 0; frames--) {
                        encoder.queueInputBuffer(encoder.dequeueInputBuffer(-1), 0, 1, 0, 0);
                    }
                }
            }
            return true;
        }
    }

    @Rule
    public final EditorHost host = new EditorHost();
    private VideoConverterService converter;
    private EditorActivity activity;

    @Before
    public void openEditor() {
        // The host: storage mounted and granted, the converter service bound as the system binds it.
        EditorHost.mountStorage();
        // The device's H.264 decoder, which gives its frames as YUV 4:2:0 semi-planar.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 3840, 2160))
                        .setColorFormats(new int[]{21}).build()).build());
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));
        EditorHost.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        converter = host.converter;
        activity = host.open(EditorHost.newProject("Tools")).get();
        EditorHost.idle();
    }

    /** The capability store outlives the test's app: leave it as found. */
    @After
    public void closeEditor() {
        BitmapUtil.maxTextureSize = -1;
        DeviceCapabilityManager.getInstance().store.remove("support2160To1080encode");
        DeviceCapabilityManager.getInstance().store.remove("support1080To1080encode");
    }

    /** A 4 s video file of the given size that the host's extractor and retriever read. */
    /** A clip whose file holds no picture the device can read. */
    private static File unreadableVideo() throws Exception {
        File file = new File(App.getAppContext().getExternalFilesDir(null), "broken.mp4");
        new FileOutputStream(file).close();
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        return file;
    }

    private static File video(String name, int width, int height) throws Exception {
        File file = new File(App.getAppContext().getExternalFilesDir(null), name);
        new FileOutputStream(file).close();
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setLong(MediaFormat.KEY_DURATION, 4_000_000L);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, 21);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getPath()), format, new byte[1024 * 120]);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        return file;
    }

    private static VideoItem item(File file, int width, int height) {
        return new VideoItem(false, file.getName(), 4_000_000L, "-1", file.getPath(), "video/avc",
                false, true, true, width, height, Size.getEmpty(), 0);
    }

    private static View findText(View view, CharSequence text) {
        if (view instanceof TextView && text.toString().contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private <T extends DialogFragment> T dialog(Class<T> type) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Runs the main looper until the converter service's task has ended. */
    private void awaitConverter() throws Exception {
        for (int i = 0; i < 400 && (converter.task == null
                || converter.task.getStatus() != android.os.AsyncTask.Status.FINISHED); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The preview reports its timeline prepared (MovieController.onPreviewPrepared), as after each load. */
    private void previewPrepared() throws Exception {
        activity.playerReady = false;
        EventBus.postEvent(EventBus.EventType.PREVIEW_TIMELINE_PREPARED);
        for (int i = 0; i < 1000 && !activity.isPlayerReady(); i++) {
            Thread.sleep(20);
        }
        assertTrue(activity.isPlayerReady());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The crop preview's closing waits for the preview's prepared event (PrepareTimelineTask's one-shot listener). */
    private static boolean closingListens() {
        Set<EventBus.Subscriber> listening = EventBus.subscribersOf(EventBus.EventType.PREVIEW_TIMELINE_PREPARED);
        return listening != null && listening.stream().anyMatch(l -> l instanceof app.editor.preview.SignalEventListener);
    }

    /** Puts a clip of the file on the video track, selects it and picks the edit menu's item. */
    private VpTrack pickForClip(File file, int label) throws Exception {
        VpTrack track = activity.editorPanel.videoTrack;
        track.insertUnit(item(file, 1280, 720), 0);
        shadowOf(Looper.getMainLooper()).idle();
        previewPrepared();
        track.notifyClipClicked(track.getContentLayout().getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View menuItem = findText(activity.findViewById(R.id.root_resized_screen), activity.getString(label));
        ((View) menuItem.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return track;
    }

    @Test
    public void cropOpensItsSessionOnTheSelectedClipAndBackClosesIt() throws Exception {
        BitmapUtil.maxTextureSize = 2048; // the device's GL limit (the host has no EGL10)
        pickForClip(video("trip.mp4", 1280, 720), R.string.menu_crop);
        View cropPanel = activity.findViewById(R.id.editor_video_cropping_control_panel_left);
        // ACTION_CROP reaches the editor through the bus's thread, then the main thread.
        EditorHost.waitFor(() -> cropPanel.getVisibility() == View.VISIBLE
                && activity.taskStack.peek() instanceof EditorActivity.CropSession);

        // Back closes the crop preview, and the panel goes once the preview has prepared again (the closing's listener for
        // that event on the bus: its thread puts it there through the main thread).
        activity.findViewById(R.id.video_cropping_session_btn_back).performClick();
        EditorHost.waitFor(() -> closingListens());
        previewPrepared();
        EditorHost.waitFor(() -> cropPanel.getVisibility() == View.GONE);
        assertFalse(activity.taskStack.peek() instanceof EditorActivity.CropSession);
    }

    @Test
    public void stabilizerMakesTheClipsDataAndGivesTheClipItsStabilization() throws Exception {
        File file = video("trip.mp4", 1280, 720);
        VpTrack track = pickForClip(file, R.string.menu_stabilizer);
        assertTrue(converter.task instanceof VideoConverterService.StabilizeTask);
        VideoConverterService.StabilizeTask task = (VideoConverterService.StabilizeTask) converter.task;
        assertEquals(file.getPath(), task.config.path);
        awaitConverter();

        // The stabilizer's data file stands beside the clip's stabilized name, and the clip is stabilized.
        assertTrue(new File(task.dataFileName).length() > 0);
        assertNotNull(((Clip) track.getUnitAt(0).getTimelineClip()).getStabilization());
    }

    @Test
    public void aStabilizerThatFailsSaysSoAndTheClipsCallbackHearsIt() throws Exception {
        // The converter refuses the unreadable clip (40961).
        VpTrack track = pickForClip(unreadableVideo(), R.string.menu_stabilizer);
        EditorHost.waitFor(() -> activity.getString(R.string.stabilize_failed_error_code, 40961)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowLog.getLogsForTag(TimelineTrack.getLogTag()).stream()
                .anyMatch(log -> log.msg.equals("Something may be wrong while apply stabilizer on clip.")));
        assertNull(((Clip) track.getUnitAt(0).getTimelineClip()).getStabilization());
    }

    @Test
    public void aReverseThatFailsSaysSoAndTheClipsCallbackHearsIt() throws Exception {
        VpTrack track = pickForClip(unreadableVideo(), R.string.menu_reverse);
        dialog(ReverseDialog.class).getView().findViewById(R.id.apply).performClick();
        EditorHost.waitFor(() -> ShadowLog.getLogsForTag(TimelineTrack.getLogTag()).stream()
                .anyMatch(log -> log.msg.equals("Something may be wrong while apply reverse on clip.")));
        assertFalse(((Clip) track.getUnitAt(0).getTimelineClip()).isReverse());
    }

    @Test
    public void reverseApplyPutsTheReversedFileInTheClipsPlace() throws Exception {
        File file = video("trip.mp4", 1280, 720);
        VpTrack track = pickForClip(file, R.string.menu_reverse);
        ReverseDialog reverseDialog = dialog(ReverseDialog.class);
        assertEquals(activity.getString(R.string.reverse_msg),
                ((TextView) reverseDialog.getView().findViewById(R.id.msgTextView)).getText().toString());
        // The host's retriever reads the length of the file the reverse will write.
        File reversed = ConverterFiles.getOutputFileForRange("PowerDirector", "reversed", file, 0, 4_000_000L);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(reversed.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        reverseDialog.getView().findViewById(R.id.apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The service reverses the clip's file into the reversed folder.
        assertTrue(converter.task instanceof VideoConverterService.ReverseTask);
        VideoConverterService.ReverseTask task = (VideoConverterService.ReverseTask) converter.task;
        assertEquals(file.getPath(), task.config.path);
        assertEquals("reversed", task.config.name);
        assertEquals(720, task.size.height);
        assertEquals(reversed, task.file);
        awaitConverter();

        // The reversed file is written and takes the clip's place.
        assertTrue(task.file.length() > 0);
        Clip clip = (Clip) track.getUnitAt(0).getTimelineClip();
        assertEquals(task.file.getPath(), clip.getPath());
        assertTrue(clip.isReverse());
        EditorTimelineTest.drain();
        File saved = new File(ProjectManager.getProjectDir(ProjectManager.getInstance()), activity.projectInfo.getFilename());
        assertEquals(task.file.getPath(), new JSONObject(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("tracks").getJSONObject(0).getJSONArray("timelineUnit").getJSONObject(0)
                .getJSONObject("timelineClip").getString("filePath"));
    }

    @Test
    public void reverseRunsInAnEditorReopenedFromHomeAfterOneWasLeftBeforeItsPreviewShowed() throws Exception {
        // Home keeps the bus acquired; the first editor is closed before its preview had a surface.
        ActivityController<ProjectActivity> home = Robolectric.buildActivity(ProjectActivity.class).setup();
        try {
            host.close();
            activity = host.open(EditorHost.newProject("Tools")).get();
            EditorHost.idle();
            pickForClip(video("trip.mp4", 1280, 720), R.string.menu_reverse);
            // The closed editor's preview no longer hears the reverse take the decoder.
            dialog(ReverseDialog.class).getView().findViewById(R.id.apply).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(converter.task instanceof VideoConverterService.ReverseTask);
            awaitConverter();
        } finally {
            home.pause().stop().destroy();
        }
    }

    /**
     * Adds the UHD video as the library's add ends once its drop animation is over; the conversion dialog asks
     * (OK, which is remembered) or, once answered, the choice converts at once. Runs the converter: the file it
     * wrote (1920x1080, as the host's extractor reads it).
     */
    private File addConverted(VpTrack track, File file, boolean asks) throws Exception {
        VideoItem uhd = item(file, 3840, 2160);
        assertTrue(uhd.isFullyFitted());
        // The host's extractor reads the file the conversion will write as a 1920x1080 video.
        File converted = ConverterFiles.getOutputFile("PowerDirector", "converted", file);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(converted.getPath()),
                MediaFormat.createVideoFormat("video/avc", 1920, 1080), new byte[0]);
        new ApplyTrackRunnable((AutoAddHandler) activity.editorPanel.autoAddListener, track, uhd, false, 0).run();
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialog confirm = dialog(ConfirmDialog.class);
        assertEquals(asks, confirm != null);
        if (asks) {
            confirm.getView().findViewById(R.id.ok_text).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(converter.task instanceof VideoConverterService.ConvertTask);
        VideoConverterService.ConvertTask task = (VideoConverterService.ConvertTask) converter.task;
        assertEquals(file.getPath(), task.config.path);
        assertEquals(1920, task.size.width);
        assertEquals(1080, task.size.height);
        assertEquals(converted, task.file);
        awaitConverter();
        assertTrue(task.file.length() > 0);
        return task.file;
    }

    @Test
    public void aUhdVideoIsDownscaledWhenTheDecoderLimitIsBelowIt() throws Exception {
        // The device's capability detection found UHD-to-1080p and 1080p coding, no more.
        DeviceCapabilityManager.getInstance().store.putBoolean("support2160To1080encode", true);
        DeviceCapabilityManager.getInstance().store.putBoolean("support1080To1080encode", true);
        VpTrack track = activity.editorPanel.videoTrack;
        // The new project's first clip, added from the library that covers its preview: converted, it is the clip.
        File first = addConverted(track, video("first.mp4", 3840, 2160), true);
        assertEquals(1, track.getUnitCount());
        assertEquals(first.getPath(), ((Clip) track.getUnitAt(0).getTimelineClip()).getPath());

        // With that clip tapped, a second UHD video is added (the choice remembered): its 1920x1080 file is added.
        track.notifyClipClicked(track.getContentLayout().getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        File second = addConverted(track, video("uhd.mp4", 3840, 2160), false);
        assertEquals(2, track.getUnitCount());
        assertEquals(second.getPath(), ((Clip) track.getUnitAt(1).getTimelineClip()).getPath());
    }
}
