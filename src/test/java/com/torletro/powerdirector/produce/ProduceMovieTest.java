package com.torletro.powerdirector.produce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import app.gl.render.GLRenderObj;
import app.gl.render.GLRenderObject;
import app.gl.render.GLRenderThread;
import app.ui.dialog.TitleFontTest;
import com.torletro.cesar.glfxwrapper.BlendingTransition;
import com.torletro.cesar.glfxwrapper.ChinesePainting;
import com.torletro.cesar.glfxwrapper.WhipTransition_ZoomIn;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.MovieView;
import glfx.param.GlTextureBinding;
import glfx.param.OesTexture;
import glfx.param.UniformTextureBinding;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.text.Layout;
import android.view.Surface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.editor.preview.PreviewPlayTest;
import app.editor.preview2.ClipToolsTest;
import app.iap.BitmapUtil;
import app.iap.DeviceCapabilityManager;
import app.iap.TextFitUtil;
import app.produce.profile.ProduceFiles;
import app.produce2.MovieProducePanel;
import app.produce2.ProduceDialogBase;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;
import app.ui.dialog.UpgradeDialog;

import com.torletro.powerdirector.App;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorHost;
import com.torletro.powerdirector.project.ProjectActivity;
import com.torletro.powerdirector.project.SelectedProjectActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Produce from the home screen through the produce screen's settings and button to the file written. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ClipToolsTest.SurfaceEncoder.class, ProduceMovieTest.FrameEgl.class, ProduceMovieTest.DrawingGles.class,
        PreviewPlayTest.FramedExtractor.class})
public class ProduceMovieTest {
    /** One draw call: the program used, the framebuffer drawn into, whether blending was on, the textures bound a unit. */
    static final class Draw {
        int program, framebuffer;
        boolean blend;
        Map<Integer, Integer> textures;
    }

    /** The GL driver's part: each thread's state, and its draws since its last swap. */
    @Implements(GLES20.class)
    public static class DrawingGles extends ShadowGLES20 {
        static final class State {
            int program, framebuffer, unit, source, destination;
            boolean blend;
            Map<Integer, Integer> textures = new TreeMap<>();
            final List<Draw> draws = new ArrayList<>();
            final Map<Integer, String> sources = new HashMap<>();
            /** The programs built for an external (OES) input: a fragment shader of theirs defines INPUT_IS_OES_TEXTURE. */
            final Set<Integer> external = new HashSet<>();
        }

        static final Map<Thread, State> states = new ConcurrentHashMap<>();

        static State state() {
            return states.computeIfAbsent(Thread.currentThread(), t -> new State());
        }

        @Implementation
        protected static void glShaderSource(int shader, String source) {
            state().sources.put(shader, source);
        }

        @Implementation
        protected static void glAttachShader(int program, int shader) {
            if (state().sources.getOrDefault(shader, "").contains("#define INPUT_IS_OES_TEXTURE")) state().external.add(program);
        }

        @Implementation
        protected static void glUseProgram(int program) {
            state().program = program;
            state().textures = new TreeMap<>();
        }

        @Implementation
        protected static void glEnable(int cap) {
            if (cap == GLES20.GL_BLEND) state().blend = true;
        }

        @Implementation
        protected static void glDisable(int cap) {
            if (cap == GLES20.GL_BLEND) state().blend = false;
        }

        @Implementation
        protected static void glBlendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {
            state().source = srcRgb;
            state().destination = dstRgb;
        }

        @Implementation
        protected static void glBindFramebuffer(int target, int framebuffer) {
            state().framebuffer = framebuffer;
        }

        @Implementation
        protected static void glActiveTexture(int unit) {
            state().unit = unit - GLES20.GL_TEXTURE0;
        }

        @Implementation
        protected static void glBindTexture(int target, int texture) {
            state().textures.put(state().unit, texture);
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            Draw draw = new Draw();
            draw.program = state().program;
            draw.framebuffer = state().framebuffer;
            // Alpha blending: the source's alpha over what is under it.
            draw.blend = state().blend && state().source == GLES20.GL_SRC_ALPHA && state().destination == GLES20.GL_ONE_MINUS_SRC_ALPHA;
            draw.textures = new TreeMap<>(state().textures);
            state().draws.add(draw);
        }
    }

    /** A swapped frame of a GL thread: its time and what it drew, in order. */
    public static final class Frame {
        final long timeUs;
        final String drawn;

        Frame(long timeUs, String drawn) {
            this.timeUs = timeUs;
            this.drawn = drawn;
        }
    }

    static final List<Frame> swapped = Collections.synchronizedList(new ArrayList<>());

    /** The EGL surface of an encoder or a view: each swap of a GL thread keeps what the thread drew since its last one. */
    @Implements(EGL14.class)
    public static class FrameEgl extends ClipToolsTest.SurfaceEgl {
        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
            if (Thread.currentThread() instanceof GLRenderThread) {
                GLRenderThread gl = (GLRenderThread) Thread.currentThread();
                swapped.add(new Frame(gl.presentationTimeUs, drawn(gl)));
            }
            return ClipToolsTest.SurfaceEgl.eglSwapBuffers(display, surface);
        }
    }

    /**
     * The thread's draws as "object[+alpha][textures]>target" (x n for n alike), each named from the objects it holds: a media input by
     * its frame's size, a title's glyph textures as glyph, an object's output and framebuffer by its name.
     */
    static String drawn(GLRenderThread gl) {
        Map<Integer, String> programs = new HashMap<>(), targets = new HashMap<>(), textures = new HashMap<>();
        targets.put(0, "screen");
        for (GLRenderObj obj : new ArrayList<>(gl.renderObjects)) {
            name(obj, programs, targets, textures);
        }
        List<String> drawn = new ArrayList<>();
        List<Integer> times = new ArrayList<>();
        for (Draw draw : DrawingGles.state().draws) {
            List<String> inputs = new ArrayList<>();
            for (int texture : draw.textures.values()) inputs.add(textures.getOrDefault(texture, "t" + texture));
            String one = programs.getOrDefault(draw.program, "p" + draw.program) + (draw.blend ? "+alpha" : "")
                    + inputs + ">" + targets.getOrDefault(draw.framebuffer, "fb" + draw.framebuffer);
            if (!drawn.isEmpty() && drawn.get(drawn.size() - 1).equals(one)) {
                times.set(times.size() - 1, times.get(times.size() - 1) + 1);
            } else {
                drawn.add(one);
                times.add(1);
            }
        }
        DrawingGles.state().draws.clear();
        for (int i = 0; i < drawn.size(); i++) {
            if (times.get(i) > 1) drawn.set(i, drawn.get(i) + " x" + times.get(i));
        }
        return String.join(" | ", drawn);
    }

    static void name(GLRenderObj obj, Map<Integer, String> programs, Map<Integer, String> targets, Map<Integer, String> textures) {
        for (GLRenderObj sub : obj.getSubObjs()) name(sub, programs, targets, textures);
        for (GLRenderObj single : obj.getSingleFbObjs()) name(single, programs, targets, textures);
        String name = obj.getEffect().getName();
        List<OesTexture> media = obj.getMediaHandlers(true, true);
        if (!media.isEmpty()) {
            name = media.get(0).getTextureWidth() + "x" + media.get(0).getTextureHeight();
            textures.put(media.get(0).getOutputTextureId(), name + " frame");
        }
        if (obj.getBackend() instanceof GLRenderObject) {
            GLRenderObject backend = (GLRenderObject) obj.getBackend();
            // A program drawing a decoder's (external) frame built for a 2D texture, or a photo's (2D) one built for OES, says so.
            boolean external = !media.isEmpty() && !media.get(0).isUseFrameBufferTexture();
            programs.put(backend.mProgramObject, name + (media.isEmpty() || DrawingGles.state().external.contains(backend.mProgramObject) == external
                    ? "" : external ? " built for 2D" : " built for OES"));
            targets.put(backend.mOutFBObj[0], name);
            textures.put(backend.mOutFBTexID[0], name);
            for (UniformTextureBinding glyph : backend.mShapeTextures) textures.put(((GlTextureBinding) glyph).textureIds[0], "glyph");
        }
        if (obj.getBackend() instanceof ChinesePainting) {
            ChinesePainting painting = (ChinesePainting) obj.getBackend();
            programs.put(painting.mBlurProgramObject, "blur");
            programs.put(painting.mChinesePaintingProgramObject, "ChinesePainting");
            textures.put(painting.m_GaussianTexture[0], "gaussian");
            for (int i = 0; i < 3; i++) {
                targets.put(painting.m_FrameBuffer[i], "pass" + i);
                textures.put(painting.m_FrameTexture[i], "pass" + i);
            }
        }
        if (obj.getBackend() instanceof BlendingTransition) {
            programs.put(((BlendingTransition) obj.getBackend()).mBlendProgram, name);
        }
    }

    private final Set<Byte> decoded = new ConcurrentSkipListSet<>();
    private final Set<String> encoded = new ConcurrentSkipListSet<>();
    private final AtomicInteger frames = new AtomicInteger();
    /** The format the video encoder was configured with. */
    private final AtomicReference<MediaFormat> videoFormat = new AtomicReference<>();
    /** The timeline's track layout set, as the editor sets it before a project is saved or read. */
    @Rule
    public final EditorHost host = new EditorHost();

    private static void codec(String name, MediaFormat format, boolean encoder) {
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder capabilities = MediaCodecInfoBuilder.CodecCapabilitiesBuilder
                .newBuilder().setMediaFormat(format).setIsEncoder(encoder);
        if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
            capabilities.setColorFormats(new int[]{0x7f000789});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                .setCapabilities(capabilities.build()).build());
    }

    /** The device's codecs: an AVC decoder, AVC and AAC encoders. */
    public static void codecs() {
        codec("test.avc.decoder", MediaFormat.createVideoFormat("video/avc", 1920, 1080), false);
        codec("OMX.test.avc.encoder", MediaFormat.createVideoFormat("video/avc", 1920, 1080), true);
        codec("OMX.test.aac.encoder", MediaFormat.createAudioFormat("audio/mp4a-latm", 48000, 2), true);
    }

    @Before
    public void host() {
        // The system's spinner: a selection is told to its listener with the selected row after layout.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        swapped.clear();
        DrawingGles.states.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        codecs();
        ShadowMediaCodec.addDecoder("test.avc.decoder", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> {
            if (in.hasRemaining()) {
                decoded.add(in.get(in.position()));
            }
        }));
        ShadowMediaCodec.addEncoder("OMX.test.aac.encoder", new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> {
            encoded.add("audio");
            out.put(in);
        }));
        ShadowMediaCodec.addEncoder("OMX.test.avc.encoder", new ShadowMediaCodec.CodecConfig(1024, 1024, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                if (in.hasRemaining()) {
                    frames.incrementAndGet();
                }
                out.put(in);
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                videoFormat.set(format);
            }
        }));
    }

    @After
    public void leave() {
        BitmapUtil.maxTextureSize = -1;
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    private static void drain() throws Exception {
        for (int i = 0; i < 3; i++) {
            ProjectManager.EXECUTOR.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Home → the project's card → its screen's Produce button → the produce screen (the double-tap guard is process-wide). */
    private static ProduceActivity produceScreen(ClipInfo info) throws Exception {
        TextFitUtil.lastClickTime = 0;
        ProjectActivity home = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        EditorHost.homeCard(home, info).performClick();
        SelectedProjectActivity screen = Robolectric.buildActivity(SelectedProjectActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        drain();
        TextFitUtil.lastClickTime = 0;
        screen.findViewById(R.id.btn_produce_project).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        ProduceActivity produce = Robolectric.buildActivity(ProduceActivity.class, next).setup().get();
        waitFor(() -> !produce.panelList.isEmpty());
        return produce;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text metrics: the settings' labels wrap as on a device
    @Config(qualifiers = "w891dp-h411dp-land") // the editor's landscape window
    public void eachPanelsSettingsShowItsValuesWhole() throws Exception {
        // Editor → Save menu → Save and produce by a finger → the produce screen.
        ClipInfo info = EditorHost.saveProject("Quay Dusk", 2_000_000L, PreviewPlayTest.clip("cut.mp4", (byte) 6));
        drain();
        EditorActivity editor = host.open(EditorHost.savedProject(info, "Quay Dusk")).get();
        EditorHost.fingerOn(editor.getWindow().getDecorView(), editor.findViewById(R.id.btn_save_menu));
        View menu = ((EditorActivity.SettingsPopup) shadowOf((View) editor.findViewById(R.id.btn_save_menu)).getOnClickListener()).contentView;
        EditorHost.fingerOn(menu.getRootView(), menu.findViewById(R.id.item_setting_save_and_produce_project));
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        ProduceActivity produce = Robolectric.buildActivity(ProduceActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        waitFor(() -> !produce.panelList.isEmpty());
        // The device's encoder takes 60 fps (what the capability detection records on such a device).
        DeviceCapabilityManager.getInstance().store.setUhd60EncodeSupported(true);
        DeviceCapabilityManager.getInstance().store.setFhd60EncodeSupported(true);
        // Each panel's Settings by a finger: low and 60 fps picked, then Cancel keeps medium and 30 fps.
        for (int i = produce.panelList.size() - 1; i >= 0; i--) {
            settings(produce, produce.panelList.get(i), ProduceDialogBase.DialogOption.LOW, R.id.btn_cancel);
        }
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land") // the editor's landscape window
    public void sixtyFpsCanBePickedAt720pWhenTheEncoderTakes1080p60ButNot2160p60() throws Exception {
        ProjectManager.getInstance().refreshProjectList();
        ClipInfo info = EditorHost.saveProject("Harbour", 2_000_000L, PreviewPlayTest.clip("pier.mp4", (byte) 3));
        drain();
        ProduceActivity produce = produceScreen(info);
        assertEquals(R.id.produce_profile_720p, produce.selectedProfile.getId());
        DeviceCapabilityManager.getInstance().store.setFhd60EncodeSupported(true);
        DeviceCapabilityManager.getInstance().store.setUhd60EncodeSupported(false);
        // The frame rate's options offer 60 fps, and picking it shows it.
        settings(produce, produce.panelList.get(0), ProduceDialogBase.DialogOption.HIGH, R.id.btn_ok);
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land") // the editor's landscape window
    public void produceChecksTheNameAndWritesBothClipsIntoTheMovie() throws Exception {
        // The project list is read afresh, as a new process starts (the manager is process-wide here).
        ProjectManager.getInstance().refreshProjectList();
        ClipInfo info = EditorHost.saveProject("Holiday", 2_000_000L, PreviewPlayTest.clip("first.mp4", (byte) 1), PreviewPlayTest.clip("second.mp4", (byte) 2));
        drain();

        ProduceActivity produce = produceScreen(info);
        MovieProducePanel panel = (MovieProducePanel) produce.panelList.get(0);
        EditText name = panel.rootView.findViewById(R.id.edit_filename);
        assertEquals("Holiday", name.getText().toString());
        assertEquals(R.id.produce_profile_720p, produce.selectedProfile.getId());

        // The device's encoder takes 60 fps (what the capability detection records on such a device).
        DeviceCapabilityManager.getInstance().store.setUhd60EncodeSupported(true);
        DeviceCapabilityManager.getInstance().store.setFhd60EncodeSupported(true);
        // The movie panel's Settings by a finger (each panel's, then Cancel: eachPanelsSettingsShowItsValuesWhole): high and 60 fps
        // picked, then OK.
        TextView quality = settings(produce, panel, ProduceDialogBase.DialogOption.HIGH, R.id.btn_ok);
        assertEquals(App.getResString(R.string.produce_quality_high), quality.getText().toString());

        // An empty name: the unpaid user answers the watermark offer, and the name check stops the produce.
        name.setText("");
        produce(produce, panel);
        assertEquals(App.getResString(R.string.project_name_empty), ShadowToast.getTextOfLatestToast());
        assertNull(produce.outputFile);

        name.setText("Holiday");
        produce(produce, panel);
        assertEquals("Holiday_720p_HIGH_FR60.mp4", produce.outputFile.getName());
        // Both clips are pulled through the extractor and decoded; the audio mix reaches its encoder, and the
        // video encoder is fed the 4 s movie's 241 frames.
        waitFor(() -> decoded.containsAll(Arrays.asList((byte) 1, (byte) 2)) && encoded.contains("audio"));
        waitFor(() -> !produce.produceState.isProductionInProgress());
        assertEquals(241, frames.get());
        // The encoder was given 720p's high bitrate at 60 fps.
        assertEquals(15_000_000, videoFormat.get().getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(60, videoFormat.get().getInteger(MediaFormat.KEY_FRAME_RATE));
        assertTrue(produce.outputFile.length() > 0);
        // The produced dialog: complete, with Open (the output's place) and Play now; the movie is scanned.
        View dialog = produce.progressDialog.getView();
        waitFor(() -> dialog.findViewById(R.id.btn_play_now).isEnabled());
        assertEquals(App.getResString(R.string.progress_complete),
                ((TextView) dialog.findViewById(R.id.progress_percentage)).getText().toString());
        assertEquals(App.getResString(R.string.btn_open), ((TextView) dialog.findViewById(R.id.btn_cancel)).getText().toString());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(produce.outputFile.getAbsolutePath()));
    }

    /** The editor of the saved project of these clips (2 s each), its preview given its surface as the system gives it. */
    public static EditorActivity editor(EditorHost host, String name, String... clips) throws Exception {
        ClipInfo info = EditorHost.saveProject(name, 2_000_000L, clips);
        drain();
        EditorActivity editor = host.open(EditorHost.savedProject(info, name)).get();
        EditorHost.drain(3, 0, 0);
        ((MovieView) editor.findViewById(R.id.movie_view)).getTextureView().getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        return editor;
    }

    /** Layer → Sticker → Like's add button, Back out of the library. */
    private static void addSticker(EditorActivity editor) throws Exception {
        editor.findViewById(R.id.btn_layer).performClick();
        EditorHost.drain(3, 0, 0);
        EditorHost.menuItem(editor, R.string.menu_sticker).performClick();
        EditorHost.drain(3, 0, 0);
        AdapterView<?> grid = editor.findViewById(R.id.library_gridview);
        grid.performItemClick(grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));
        EditorHost.drain(3, 0, 0);
        grid.getChildAt(2).findViewById(R.id.library_unit_add).performClick();
        editor.onBackPressed();
        editor.onBackPressed();
        EditorHost.drain(3, 0, 0);
    }

    @Test
    @Config(qualifiers = "w891dp-h411dp-land-xxhdpi") // the editor's landscape phone
    public void aProducedMovieHoldsTheVideoUnderATitleAStickerAndTheWatermark() throws Exception {
        ProjectManager.getInstance().refreshProjectList();
        // Layer → Title (its text left empty: no glyphs) and Layer → Sticker, both at 0–5 s of the 6 s movie.
        EditorActivity editor = editor(host, "Tide Watch", PreviewPlayTest.clip("pier.mp4", (byte) 3),
                PreviewPlayTest.clip("boats.mp4", (byte) 4), PreviewPlayTest.clip("dock.mp4", (byte) 5));
        TitleFontTest.addTitleAndSelectIt(editor).onBackPressed();
        addSticker(editor);
        // FX → Get more → Fx_Basic → ChinesePainting's + Add: the effect on the pier clip, under the playhead; Back out of the page.
        EditorHost.tap(editor, editor.findViewById(R.id.btn_effectFx));
        AdapterView<?> grid = editor.findViewById(R.id.library_gridview);
        for (int item : new int[] {0, 0, 3}) {
            EditorHost.waitFor(() -> grid.getChildCount() > item);
            EditorHost.tap(editor, grid.getChildAt(item));
            EditorHost.drain(5, 20, 300);
        }
        EditorHost.tap(editor, grid.getChildAt(3).findViewById(R.id.library_unit_add));
        for (int back = 0; back < 3; back++) {
            EditorHost.drain(5, 20, 300);
            editor.onBackPressed();
        }
        // The boats clip tapped, Edit → Color adj → its presets → Portrait → Cool, Back keeping it on that clip.
        EditorHost.tap(editor, editor.editorPanel.videoTrack.getContentLayout().getChildAt(1));
        EditorHost.tap(editor, editor.findViewById(R.id.btn_edit));
        EditorHost.drain(5, 20, 300);
        BitmapUtil.maxTextureSize = 2048; // the device's GL limit (the host has no EGL10)
        EditorHost.tap(editor, EditorHost.menuItem(editor, R.string.menu_color_adj));
        EditorHost.drain(5, 20, 300);
        EditorHost.tap(editor, editor.findViewById(R.id.btn_effect_color_preset));
        for (int item : new int[] {3, 7}) {
            EditorHost.tap(editor, ((RecyclerView) editor.findViewById(R.id.colorPresetLists)).findViewHolderForAdapterPosition(item).itemView);
            EditorHost.drain(5, 20, 300);
        }
        editor.onBackPressed();
        EditorHost.drain(5, 20, 300);
        for (int track = 0; track < 2; track++) {
            assertEquals(5_000_000L, editor.editorPanel.pipTracks.get(track).getUnitAt(0).getEndUs());
        }
        ClipInfo info = editor.projectInfo;
        EditorHost.save(editor);
        // Under the sticker (its 32x32 picture, through the blending effect): at 0–2 s the pier clip through ChinesePainting (the
        // decoder's frame copied, blurred across and down, painted), at 2–4 s the boats clip through its colour chain, then the dock
        // clip as it is. The preview at 1 s and 3 s shows them.
        String[] clips = {"320x240[320x240 frame]>pass2 | blur[pass2, gaussian]>pass0 | blur[pass2, gaussian, pass0]>pass1 | ChinesePainting[pass1]>320x240",
                "320x240[320x240 frame]>320x240 | Hue[320x240]>Hue | ColorPreset_Portrait_Cool[Hue]>ColorPreset_Portrait_Cool"
                        + " | ColorTemperature[ColorPreset_Portrait_Cool]>ColorTemperature", "320x240[320x240 frame]>320x240"};
        String[] layers = new String[3];
        for (int i = 0; i < 3; i++) {
            layers[i] = clips[i] + " | 32x32[32x32 frame]>32x32 | BlendingTransition[" + clips[i].substring(clips[i].lastIndexOf('>') + 1) + ", 32x32]>";
        }
        previewAt(editor, 1000, layers[0] + "screen");
        previewAt(editor, 3000, layers[1] + "screen");
        host.close();

        // Home → the card → Produce, the watermark kept: the 6 s movie's 181 frames each hold the video under the
        // watermark's picture (288x96 on this screen, its first decode's size in the process), with the sticker in
        // the 150 of 0–5 s; the first is at 0 s, each 1/30 s after the one before.
        ProduceActivity produce = produceScreen(info);
        swapped.clear();
        produce(produce, (MovieProducePanel) produce.panelList.get(0));
        for (int i = 0; i < 2000 && (produce.outputFile == null || produce.produceState.isProductionInProgress()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(181, frames.get());
        List<Frame> produced = new ArrayList<>(swapped);
        assertEquals(181, produced.size());
        String mark = produced.get(180).drawn.split(" \\| ")[1].split("\\[")[0];
        assertTrue(mark, !mark.equals("320x240") && !mark.equals("32x32"));
        String watermark = " | " + mark + "[" + mark + " frame]>" + mark + " | BlendingTransition[BlendingTransition, " + mark + "]>screen";
        String video = "320x240[320x240 frame]>320x240 | " + mark + "[" + mark + " frame]>" + mark
                + " | BlendingTransition[320x240, " + mark + "]>screen";
        for (int i = 0; i < produced.size(); i++) {
            Frame frame = produced.get(i);
            assertEquals(i * 1_000_000L / 30, frame.timeUs);
            assertEquals("at " + frame.timeUs, frame.timeUs < 5_000_000L ? layers[(int) (frame.timeUs / 2_000_000L)] + "BlendingTransition" + watermark : video, frame.drawn);
        }
    }

    /**
     * Media → Transition → Get more → Transition_Basic → Whip_ZoomIn's + Add at the cut under the playhead: at the cut the preview's
     * motion blur samples the one frame's span of the transition's progress (1/30 s of its 1 s), each sample the clip magnified
     * about its centre (its source span under the frame's), not shrunk inside black borders.
     */
    @Test
    @Config(qualifiers = "w891dp-h411dp-land") // the editor's landscape window
    public void whipZoomInMagnifiesTheClipsAtTheCut() throws Exception {
        EditorActivity editor = editor(host, "Pier Whip", PreviewPlayTest.clip("pier.mp4", (byte) 3), PreviewPlayTest.clip("boats.mp4", (byte) 4));
        PreviewPlayTest.seekBarTo(editor, 2000);
        EditorHost.drain(3, 20, 20);
        editor.findViewById(R.id.btn_videoPhotoAudio).performClick();
        EditorHost.drain(5, 20, 300);
        editor.findViewById(R.id.tab_transition).performClick();
        EditorHost.drain(5, 20, 300);
        AdapterView<?> grid = editor.findViewById(R.id.library_gridview);
        for (int item : new int[] {1, 0}) { // Get more, Transition_Basic
            EditorHost.waitFor(() -> grid.getChildCount() > item);
            EditorHost.tap(editor, grid.getChildAt(item));
            EditorHost.drain(5, 20, 300);
        }
        grid.setSelection(53); // the last of the page: Whip_ZoomIn
        EditorHost.waitFor(() -> grid.getLastVisiblePosition() == 53);
        EditorHost.tap(editor, grid.getChildAt(53 - grid.getFirstVisiblePosition()).findViewById(R.id.library_unit_add));
        EditorHost.drain(5, 20, 300);
        PreviewPlayTest.seekBarTo(editor, 2000);
        WhipTransition_ZoomIn[] whip = new WhipTransition_ZoomIn[1];
        for (int i = 0; i < 500 && (whip[0] == null || whip[0].m_fProgress == 0f); i++) {
            Thread.sleep(10);
            EditorHost.idle();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof GLRenderThread) {
                    for (GLRenderObj obj : new ArrayList<>(((GLRenderThread) thread).renderObjects)) whip[0] = whip(obj, whip[0]);
                }
            }
        }
        assertNotNull(whip[0]);
        assertEquals(1f / 30, whip[0].m_fProgress - whip[0].m_fStartProgress, 1e-3f);
        assertEquals(10, whip[0].m_sampleCount);
        for (int i = 0; i < whip[0].m_sampleCount; i++) {
            float scale = whip[0].m_X_Scale[i];
            assertTrue("sample " + i + ": scale " + scale, scale > 0f && scale < 1f && scale == whip[0].m_Y_Scale[i]);
            assertEquals(0.5f, scale * 0.5f + whip[0].m_X_Translate[i], 1e-5f); // the centre stays put
        }
    }

    private static WhipTransition_ZoomIn whip(GLRenderObj obj, WhipTransition_ZoomIn found) {
        if (obj.getBackend() instanceof WhipTransition_ZoomIn) return (WhipTransition_ZoomIn) obj.getBackend();
        for (GLRenderObj sub : obj.getSubObjs()) found = whip(sub, found);
        for (GLRenderObj single : obj.getSingleFbObjs()) found = whip(single, found);
        return found;
    }

    /** The preview's seek bar dragged to ms (its layout run): the preview's frame drawn there. */
    public static void previewAt(EditorActivity editor, int ms, String drawn) throws Exception {
        EditorHost.drain(3, 20, 20);
        PreviewPlayTest.seekBarTo(editor, ms);
        String last = null;
        for (int i = 0; i < 500 && !drawn.equals(last); i++) {
            Thread.sleep(10);
            EditorHost.idle();
            synchronized (swapped) {
                last = swapped.isEmpty() ? null : swapped.get(swapped.size() - 1).drawn;
            }
        }
        assertEquals(drawn, last);
    }

    /** The settings dialog's save location, quality and frame rate labels each show their text whole inside the dialog's window. */
    private static void valuesWhole(View root, View dialog) {
        for (int id : new int[] {R.id.settings_save_location_value, R.id.settings_bitrate_value, R.id.settings_frame_rate_value}) {
            TextView label = dialog.findViewById(id);
            int[] at = new int[2];
            label.getLocationInWindow(at);
            Layout text = label.getLayout();
            String bounds = "\"" + label.getText() + "\" in " + text.getLineCount() + " lines of " + text.getHeight() + " px, label "
                    + label.getWidth() + " x " + label.getHeight() + " at " + at[0] + "," + at[1] + " of " + root.getWidth() + " x " + root.getHeight();
            assertTrue(bounds, label.isShown() && (text.getLineCount() == 1 || text.getHeight() <= label.getHeight()
                    - label.getTotalPaddingTop() - label.getTotalPaddingBottom()) && at[0] >= 0 && at[1] >= 0
                    && at[0] + label.getWidth() <= root.getWidth() && at[1] + label.getHeight() <= root.getHeight());
        }
    }

    /**
     * A finger on the panel's title and its Settings (showing medium, 30 fps, each value whole); its save location, quality and
     * frame rate rows each open their options by a finger, and the primary storage, the quality and 60 fps are picked; then the
     * close button (topmost under the finger). The dialog's quality label.
     */
    private static TextView settings(ProduceActivity produce, ProduceDialogBase panel, ProduceDialogBase.DialogOption option,
            int close) throws Exception {
        View window = produce.getWindow().getDecorView();
        TextFitUtil.lastClickTime = 0;
        EditorHost.fingerOn(window, panel.rootView.findViewById(R.id.panel_title));
        TextFitUtil.lastClickTime = 0;
        EditorHost.fingerOn(window, panel.rootView.findViewById(R.id.btn_settings));
        DialogFragment settings = (DialogFragment) produce.getFragmentManager().findFragmentByTag("ProduceSettingsDialogFragment");
        View root = settings.getDialog().getWindow().getDecorView(), dialog = settings.getView();
        TextView label = dialog.findViewById(R.id.settings_bitrate_value);
        assertEquals(App.getResString(R.string.produce_quality_medium), label.getText().toString());
        assertEquals(App.getResString(R.string.produce_frame_rate_30),
                ((TextView) dialog.findViewById(R.id.settings_frame_rate_value)).getText().toString());
        valuesWhole(root, dialog);
        int[][] rows = {{R.id.settings_save_location, ProduceFiles.PRIMARY_EXTERNAL_STORAGE.getId()},
                {R.id.settings_bitrate, option.getId()}, {R.id.settings_frame_rate, ProduceDialogBase.FrameRate.FR60.getValue()}};
        for (int[] row : rows) {
            TextFitUtil.lastClickTime = 0;
            EditorHost.fingerOn(root, dialog.findViewById(row[0]));
            DialogFragment options = (DialogFragment) produce.getFragmentManager().findFragmentByTag("SettingsDetailsDialogFragment");
            EditorHost.fingerOn(options.getDialog().getWindow().getDecorView(), options.getView().findViewById(row[1]));
            assertFalse(options.isAdded());
        }
        assertEquals(App.getResString(R.string.produce_frame_rate_60),
                ((TextView) dialog.findViewById(R.id.settings_frame_rate_value)).getText().toString());
        valuesWhole(root, dialog);
        EditorHost.fingerOn(root, dialog.findViewById(close));
        assertFalse(settings.isAdded());
        return label;
    }

    /**
     * A finger on the panel's title (Produce slides the panel shut) and its Produce, then on the watermark offer's cancel (keep the
     * watermark).
     */
    private static void produce(ProduceActivity produce, MovieProducePanel panel) throws Exception {
        View window = produce.getWindow().getDecorView();
        TextFitUtil.lastClickTime = 0;
        EditorHost.fingerOn(window, panel.rootView.findViewById(R.id.panel_title));
        TextFitUtil.lastClickTime = 0;
        EditorHost.fingerOn(window, panel.rootView.findViewById(R.id.btn_next));
        Fragment upgrade = produce.getFragmentManager().getFragments().get(0);
        assertTrue(upgrade instanceof UpgradeDialog);
        EditorHost.fingerOn(((DialogFragment) upgrade).getDialog().getWindow().getDecorView(), upgrade.getView().findViewById(R.id.btnCancel));
    }
}
