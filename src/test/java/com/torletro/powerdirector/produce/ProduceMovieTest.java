package com.torletro.powerdirector.produce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.editor.preview.PreviewPlayTest;
import app.editor.preview2.ClipToolsTest;
import app.iap.TextFitUtil;
import app.produce2.MovieProducePanel;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;
import app.ui.dialog.UpgradeDialog;

import com.torletro.powerdirector.App;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorHost;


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

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicInteger;

/** Produce from the produce screen's button to the file written. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ClipToolsTest.SurfaceEncoder.class, ClipToolsTest.SurfaceEgl.class, PreviewPlayTest.FramedExtractor.class})
public class ProduceMovieTest {
    private final Set<Byte> decoded = new ConcurrentSkipListSet<>();
    private final Set<String> encoded = new ConcurrentSkipListSet<>();
    private final AtomicInteger frames = new AtomicInteger();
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
        ShadowMediaCodec.addEncoder("OMX.test.avc.encoder", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> {
            if (in.hasRemaining()) {
                frames.incrementAndGet();
            }
            out.put(in);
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
        ClipInfo info = EditorHost.saveProject("Holiday", 2_000_000L, PreviewPlayTest.clip("first.mp4", (byte) 1), PreviewPlayTest.clip("second.mp4", (byte) 2));
        drain();

        // The intent the project's screen sends from its Produce button (ProduceStartCallback).
        Intent next = new Intent(RuntimeEnvironment.getApplication(), ProduceActivity.class)
                .putExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO", info);
        ProduceActivity produce = Robolectric.buildActivity(ProduceActivity.class, next).setup().get();
        waitFor(() -> !produce.panelList.isEmpty());
        MovieProducePanel panel = (MovieProducePanel) produce.panelList.get(0);
        EditText name = panel.rootView.findViewById(R.id.edit_filename);
        assertEquals("Holiday", name.getText().toString());
        assertEquals(R.id.produce_profile_720p, produce.selectedProfile.getId());

        // An empty name: the unpaid user answers the watermark offer, and the name check stops the produce.
        name.setText("");
        produce(produce, panel);
        assertEquals(App.getResString(R.string.project_name_empty), ShadowToast.getTextOfLatestToast());
        assertNull(produce.outputFile);

        name.setText("Holiday");
        produce(produce, panel);
        assertTrue(produce.outputFile.getName().matches("Holiday_720p_\\w+\\.mp4"));
        // Both clips are pulled through the extractor and decoded; the audio mix reaches its encoder, and the
        // video encoder is fed the frame drawn at prepare (held in its surface until it starts) and the 4 s movie's 121.
        waitFor(() -> decoded.containsAll(Arrays.asList((byte) 1, (byte) 2)) && encoded.contains("audio"));
        waitFor(() -> !produce.produceState.isProductionInProgress());
        assertEquals(122, frames.get());
        assertTrue(produce.outputFile.length() > 0);
        // The produced dialog: complete, with Open (the output's place) and Play now; the movie is scanned.
        View dialog = produce.progressDialog.getView();
        waitFor(() -> dialog.findViewById(R.id.btn_play_now).isEnabled());
        assertEquals(App.getResString(R.string.progress_complete),
                ((TextView) dialog.findViewById(R.id.progress_percentage)).getText().toString());
        assertEquals(App.getResString(R.string.btn_open), ((TextView) dialog.findViewById(R.id.btn_cancel)).getText().toString());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(produce.outputFile.getAbsolutePath()));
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
