package com.torletro.powerdirector;

import static org.junit.Assert.assertFalse;

import android.graphics.SurfaceTexture;

import app.editor.preview.PreviewPlayTest;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.MovieView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewPlayTest.FramedExtractor.class)
public class PreviewReadyTest {
    @Rule
    public final EditorHost host = new EditorHost();

    @Test
    public void theEditorIsReadyForItsClipToolsOnceItsPreviewHasPrepared() throws Exception {
        // The host: storage, the converter service, an AVC decoder, a 2 s clip's samples.
        EditorHost.mountStorage();
        EditorHost.addAvcDecoder((in, out) -> { });
        String file = PreviewPlayTest.clip("a.mp4", (byte) 0);

        // The user's saved project with the clip opens in the editor.
        ClipInfo info = EditorHost.saveProject("Trip", 2_000_000L, file);
        ProjectManager.EXECUTOR.submit(() -> { }).get();
        EditorActivity activity = host.open(EditorHost.savedProject(info, "Trip")).get();
        EditorHost.drain(1, 0, 0);
        assertFalse(activity.isPlayerReady());

        // The system hands the preview its surface; the prepared preview marks the editor ready.
        ((MovieView) activity.findViewById(R.id.movie_view)).getTextureView().getSurfaceTextureListener()
                .onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        EditorHost.waitFor(activity::isPlayerReady);
    }
}
