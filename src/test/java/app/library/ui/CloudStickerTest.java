package app.library.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.widget.AdapterView;

import app.editor.items.StickerItem;
import app.network.ContentServerRule;
import app.network.NetworkManager;
import app.project.ui.ProjectManager;
import app.timeline.MediaClip2;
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

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

/** Cloud stickers from the content server stand-in: folders listed, a folder's sticker downloaded, unpacked, counted and added. */
@RunWith(RobolectricTestRunner.class)
public class CloudStickerTest {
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

    /** Taps the grid's unit at that position, as laid out on screen. */
    private static void click(AdapterView<?> grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 1200);
        View unit = grid.getChildAt(position - grid.getFirstVisiblePosition());
        grid.performItemClick(unit, position, grid.getAdapter().getItemId(position));
    }

    private static String captions(AdapterView<?> grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            sb.append(sb.length() == 0 ? "" : ",").append(grid.getAdapter().getItem(i));
        }
        return sb.toString();
    }

    @Test
    public void stickerFoldersAreListedAndAFoldersStickerIsDownloadedUnpackedCountedAndAddedToAPipTrack() throws Exception {
        EditorActivity activity = host.open(EditorHost.newProject("My Video")
                .putExtra("com.torletro.powerdirector.BASIC_PROJECT_ASPECT_RATIO", 0)).get();
        drain(5);
        activity.onBackPressed();
        drain(5);
        activity.findViewById(R.id.btn_layer).performClick();
        drain(3);
        EditorHost.menuItem(activity, R.string.menu_sticker).performClick();
        drain(20);
        // The sticker page's first unit is "get more": the server's sticker folders, newest first, then its PiP stickers.
        AdapterView<?> grid = activity.findViewById(R.id.library_gridview);
        click(grid, 0);
        drain(40);
        // Each page comes from the server: wait for it, however long it takes to answer.
        EditorHost.waitFor(() -> "Signs,Shapes,Frame,Ring".equals(captions(activity.findViewById(R.id.library_gridview))));
        grid = activity.findViewById(R.id.library_gridview);
        assertEquals("Signs,Shapes,Frame,Ring", captions(grid));

        click(grid, 1);
        drain(40);
        EditorHost.waitFor(() -> "Star,Heart".equals(captions(activity.findViewById(R.id.library_gridview))));
        grid = activity.findViewById(R.id.library_gridview);
        assertEquals("Star,Heart", captions(grid));
        StickerItem star = (StickerItem) grid.getAdapter().getItem(0);
        assertFalse(star.isStickerDownloaded());

        // Selected, the sticker shows its download button.
        click(grid, 0);
        drain(10);
        grid.getChildAt(0).findViewById(R.id.library_unit_download).performClick();
        drain(40);
        // The download, its unpacking and its count on the server run on the download queue; once it is there, the page
        // reloads from the server (new items): wait until the queue is at rest and the reloaded page shows.
        EditorHost.waitFor(() -> NetworkManager.getSecondaryInstance().state == NetworkManager.State.READY
                && "Star,Heart".equals(captions(activity.findViewById(R.id.library_gridview)))
                && ((AdapterView<?>) activity.findViewById(R.id.library_gridview)).getAdapter().getItem(0) != star);

        // The package is unpacked into the sticker's folder and its template read; the page reloads with both stickers.
        assertTrue(star.isStickerDownloaded());
        assertTrue(new File(star.getStickerDirectory(), "sticker-star").isFile());
        assertEquals(0.25f, star.getSizeX(), 0.001f);
        grid = activity.findViewById(R.id.library_gridview);
        assertEquals("Star,Heart", captions(grid));
        // The download is counted once on the server.
        Properties counts = new Properties();
        try (FileInputStream in = new FileInputStream(new File(server.run, "download-counts.properties"))) {
            counts.load(in);
        }
        assertEquals("1", counts.getProperty("5001"));
        assertNull(counts.getProperty("5002"));

        // The downloaded sticker, tapped, shows its add button; the add puts its picture on a PiP track for the
        // 5 s a sticker lasts, and it is saved.
        click(grid, 0);
        drain(5);
        View add = grid.getChildAt(0).findViewById(R.id.library_unit_add);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        drain(10);
        String picture = new File(star.getStickerDirectory(), "sticker-star").getPath();
        TrackClip unit = activity.editorPanel.pipTracks.get(0).getUnitAt(0);
        assertEquals(picture, ((MediaClip2) unit.getTimelineClip()).getPath());
        assertEquals(5_000_000L, unit.getEndUs() - unit.getBeginUs());
        JSONObject saved = EditorHost.save(activity).getJSONArray("tracks").getJSONObject(TimelineEditor.getPipId(0))
                .getJSONArray("timelineUnit").getJSONObject(0);
        assertEquals(picture, saved.getJSONObject("timelineClip").getString("filePath"));
        assertEquals(5_000_000L, saved.getLong("endUs") - saved.getLong("beginUs"));
    }
}
