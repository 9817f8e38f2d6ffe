package app.library.ui;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.view.View;
import android.widget.AdapterView;

import app.editor.items.SoundClipUnit;
import app.network.ContentServerRule;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.EditorHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sound clips from the content server stand-in: the music tab's sound clip entry opens their categories and
 * shows the sound clip tabs; a category lists its clips from every page of the query.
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
    public void soundClipEntryOnTheMusicTabOpensTheServersCategoriesAndAllPagesOfAClipList() throws Exception {
        EditorActivity activity = host.open(EditorHost.newProject("My Video")
                .putExtra("com.torletro.powerdirector.BASIC_PROJECT_ASPECT_RATIO", 0)).get();
        drain(5);
        activity.onBackPressed();
        activity.findViewById(R.id.btn_videoPhotoAudio).performClick();
        drain(5);
        activity.findViewById(R.id.tab_audio).performClick();
        drain(5);
        AdapterView<?> grid = activity.findViewById(R.id.library_gridview);
        assertEquals(activity.getString(R.string.btn_music_sound_clip), captions(grid));
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        drain(40);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_bgm_sound_clip).getVisibility());
        grid = activity.findViewById(R.id.library_gridview);
        assertEquals("Calm,Bright", captions(grid));

        // Pages of 20 are chained: Bright 06 to 08 come on page 2.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        drain(10);
        AdapterView<?> list = activity.findViewById(R.id.library_listview);
        assertEquals("Bright 01,Bright 02,Bright 03,Bright 04,Bright 05,Bright 06,Bright 07,Bright 08", captions(list));
    }
}
