package app.library.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.AdapterView;

import app.editor.items.SoundClipUnit;
import app.network.ContentServerRule;
import app.network.NetworkManager;
import app.project.ui.ProjectManager;
import app.timeline.AudioClip;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.EditorHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * Sound clips from the content server stand-in: the music tab's sound clip entry opens their categories and
 * shows the sound clip tabs; a category lists its clips from every page of the query; a clip is downloaded,
 * decrypted and added to the audio track.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundClipLibraryTest {
    @Rule
    public final ContentServerRule server = new ContentServerRule();
    @Rule
    public final EditorHost host = new EditorHost();

    @Before
    public void host() {
        EditorHost.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditorHost.mountStorage();
        ProjectManager.getInstance().ensureProjectDir();
        EditorHost.onWifi();
    }

    private static void drain(int rounds) throws Exception {
        EditorHost.drain(rounds, 50, 0);
    }

    private static String captions(AdapterView<?> grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object unit = grid.getAdapter().getItem(i);
            sb.append(sb.length() == 0 ? "" : ",").append(unit instanceof SoundClipUnit ? ((SoundClipUnit) unit).getFileBase()
                    : ((app.editor.items.LibraryUnit) unit).getTitle());
        }
        return sb.toString();
    }

    @Test
    public void soundClipEntryOnTheMusicTabOpensTheServersCategoriesAndAllPagesOfAClipListAndAClipIsDownloadedDecryptedAndAdded() throws Exception {
        EditorActivity activity = host.open(EditorHost.newProject("My Video")
                .putExtra("com.torletro.powerdirector.BASIC_PROJECT_ASPECT_RATIO", 0)).get();
        drain(5);
        activity.onBackPressed();
        activity.findViewById(R.id.btn_videoPhotoAudio).performClick();
        drain(5);
        activity.findViewById(R.id.tab_audio).performClick();
        drain(5);
        AdapterView<?> grid = activity.findViewById(R.id.library_gridview);
        assertEquals(activity.getString(R.string.btn_music_sound_clip) + "," + activity.getString(R.string.btn_audio_record), captions(grid));
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        drain(40);
        // The categories and their clips come from the server, page after page: wait until it has answered them all.
        EditorHost.waitFor(() -> NetworkManager.getInstance().state == NetworkManager.State.READY
                && "Calm,Bright".equals(captions(activity.findViewById(R.id.library_gridview))));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_bgm_sound_clip).getVisibility());
        grid = activity.findViewById(R.id.library_gridview);
        assertEquals("Calm,Bright", captions(grid));

        // Pages of 20 are chained: Bright 06 to 08 come on page 2.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        drain(10);
        AdapterView<?> list = activity.findViewById(R.id.library_listview);
        assertEquals("Bright 01,Bright 02,Bright 03,Bright 04,Bright 05,Bright 06,Bright 07,Bright 08", captions(list));

        // A clip, tapped, shows its download button; the download is decrypted into the clip's MP3, whose add button
        // puts it on the audio track for its length (1 s, as the device's media framework reads the file), saved.
        SoundClipUnit clip = (SoundClipUnit) list.getAdapter().getItem(0);
        DataSource mp3 = DataSource.toDataSource(clip.getClipFile().getPath());
        ShadowMediaMetadataRetriever.addMetadata(mp3, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(mp3, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        drain(5);
        Thread.sleep(700); // the next tap comes after a double tap's 700 ms
        list.getChildAt(0).findViewById(R.id.library_unit_download).performClick();
        View add = list.getChildAt(0).findViewById(R.id.library_unit_add);
        EditorHost.waitFor(() -> add.getVisibility() == View.VISIBLE);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/music/chime.mp3").toPath()),
                Files.readAllBytes(clip.getClipFile().toPath()));
        assertFalse(clip.getTempFile().exists());
        add.performClick();
        EditorHost.waitFor(() -> activity.editorPanel.audioTracks.get(0).getUnitCount() == 1);
        TrackClip unit = activity.editorPanel.audioTracks.get(0).getUnitAt(0);
        assertEquals(clip.getClipFile().getPath(), ((AudioClip) unit.getTimelineClip()).getPath());
        assertEquals(1_000_000L, unit.getEndUs() - unit.getBeginUs());
        JSONObject saved = EditorHost.save(activity).getJSONArray("tracks").getJSONObject(TimelineEditor.getAudioId(0))
                .getJSONArray("timelineUnit").getJSONObject(0);
        assertEquals(clip.getClipFile().getPath(), saved.getJSONObject("timelineClip").getString("filePath"));
        assertEquals(1_000_000L, saved.getLong("endUs") - saved.getLong("beginUs"));
    }
}
