package com.torletro.powerdirector.produce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.editor.preview.PreviewPlayTest;
import app.editor.preview2.ClipToolsTest;
import app.iap.TextFitUtil;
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


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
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
@Config(shadows = {ClipToolsTest.SurfaceEncoder.class, ClipToolsTest.SurfaceEgl.class, PreviewPlayTest.FramedExtractor.class})
public class ProduceMovieTest {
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

    @Test
    public void produceChecksTheNameAndWritesBothClipsIntoTheMovie() throws Exception {
        // The project list is read afresh, as a new process starts (the manager is process-wide here).
        ProjectManager.getInstance().refreshProjectList();
        ClipInfo info = EditorHost.saveProject("Holiday", 2_000_000L, PreviewPlayTest.clip("first.mp4", (byte) 1), PreviewPlayTest.clip("second.mp4", (byte) 2));
        drain();

        // Home → the project's card → its screen's Produce button (the double-tap guard is process-wide).
        TextFitUtil.lastClickTime = 0;
        ProjectActivity home = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        ViewGroup cards = home.findViewById(R.id.exist_project_panel).findViewById(R.id.projects_list);
        AtomicReference<View> card = new AtomicReference<>();
        waitFor(() -> {
            for (int i = 0; i < cards.getChildCount(); i++) {
                Object shown = cards.getChildAt(i).getTag(R.id.basic_project_info);
                if (shown instanceof ClipInfo && info.getFilename().equals(((ClipInfo) shown).getFilename())) {
                    card.set(cards.getChildAt(i));
                }
            }
            return card.get() != null;
        });
        card.get().performClick();
        SelectedProjectActivity screen = Robolectric.buildActivity(SelectedProjectActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        drain();
        TextFitUtil.lastClickTime = 0;
        screen.findViewById(R.id.btn_produce_project).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        ProduceActivity produce = Robolectric.buildActivity(ProduceActivity.class, next).setup().get();
        waitFor(() -> !produce.panelList.isEmpty());
        MovieProducePanel panel = (MovieProducePanel) produce.panelList.get(0);
        EditText name = panel.rootView.findViewById(R.id.edit_filename);
        assertEquals("Holiday", name.getText().toString());
        assertEquals(R.id.produce_profile_720p, produce.selectedProfile.getId());

        // Settings: low picked, then Cancel keeps medium; high picked, then OK.
        TextView quality = quality(produce, panel, ProduceDialogBase.DialogOption.LOW);
        quality.getRootView().findViewById(R.id.btn_cancel).performClick();
        quality = quality(produce, panel, ProduceDialogBase.DialogOption.HIGH);
        assertEquals(App.getResString(R.string.produce_quality_high), quality.getText().toString());
        quality.getRootView().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // An empty name: the unpaid user answers the watermark offer, and the name check stops the produce.
        name.setText("");
        produce(produce, panel);
        assertEquals(App.getResString(R.string.project_name_empty), ShadowToast.getTextOfLatestToast());
        assertNull(produce.outputFile);

        name.setText("Holiday");
        produce(produce, panel);
        assertEquals("Holiday_720p_HIGH_FR30.mp4", produce.outputFile.getName());
        // Both clips are pulled through the extractor and decoded; the audio mix reaches its encoder, and the
        // video encoder is fed the frame drawn at prepare (held in its surface until it starts) and the 4 s movie's 121.
        waitFor(() -> decoded.containsAll(Arrays.asList((byte) 1, (byte) 2)) && encoded.contains("audio"));
        waitFor(() -> !produce.produceState.isProductionInProgress());
        assertEquals(122, frames.get());
        // The encoder was given 720p's high bitrate at 30 fps.
        assertEquals(8_000_000, videoFormat.get().getInteger(MediaFormat.KEY_BIT_RATE));
        assertEquals(30, videoFormat.get().getInteger(MediaFormat.KEY_FRAME_RATE));
        assertTrue(produce.outputFile.length() > 0);
        // The produced dialog: complete, with Open (the output's place) and Play now; the movie is scanned.
        View dialog = produce.progressDialog.getView();
        waitFor(() -> dialog.findViewById(R.id.btn_play_now).isEnabled());
        assertEquals(App.getResString(R.string.progress_complete),
                ((TextView) dialog.findViewById(R.id.progress_percentage)).getText().toString());
        assertEquals(App.getResString(R.string.btn_open), ((TextView) dialog.findViewById(R.id.btn_cancel)).getText().toString());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(produce.outputFile.getAbsolutePath()));
    }

    /** The panel's Settings (showing medium), its bitrate row and the option picked: the dialog's bitrate label. */
    private static TextView quality(ProduceActivity produce, MovieProducePanel panel, ProduceDialogBase.DialogOption option) {
        TextFitUtil.lastClickTime = 0;
        panel.rootView.findViewById(R.id.btn_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = produce.getFragmentManager().findFragmentByTag("ProduceSettingsDialogFragment").getView();
        TextView label = dialog.findViewById(R.id.settings_bitrate_value);
        assertEquals(App.getResString(R.string.produce_quality_medium), label.getText().toString());
        dialog.findViewById(R.id.settings_bitrate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        produce.getFragmentManager().findFragmentByTag("SettingsDetailsDialogFragment").getView()
                .findViewById(option.getId()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return label;
    }

    /** Produce, then the watermark offer answered with its cancel (keep the watermark). */
    private static void produce(ProduceActivity produce, MovieProducePanel panel) throws Exception {
        TextFitUtil.lastClickTime = 0;
        panel.rootView.findViewById(R.id.btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment upgrade = produce.getFragmentManager().getFragments().get(0);
        assertTrue(upgrade instanceof UpgradeDialog);
        upgrade.getView().findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
