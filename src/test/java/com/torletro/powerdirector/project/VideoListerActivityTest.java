/*
 * Robolectric test for the list of produced videos, reached from the home screen. It creates two
 * empty video files in the list's storage folder and gives each a duration through the shadow
 * metadata retriever. It then taps the home screen's video-list button and opens the lister from
 * the started intent. It polls until both rows show a thumbnail and checks each row's duration
 * text. The durations are in milliseconds: 65000 ms is 65 s, shown "01:05", and 3725000 ms is 3725
 * s = 3600 + 120 + 5, shown "1:02:05".
 */
package com.torletro.powerdirector.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoListerActivityTest {

    /** Home → produced videos: each row shows its file's duration and a thumbnail. */
    @Test
    public void rowsShowDurationAndThumbnail() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The host's part: two produced videos whose metadata the media framework reads.
        // The list resolves its folder once a process, as on a device; each test has its own storage.
        File dir = VideoListerActivity.externalStorageDirs[0];
        // The folder may not exist yet in this test's storage.
        dir.mkdirs();
        String[][] videos = {{"Trip.mp4", "65000", "01:05"}, {"Party.mp4", "3725000", "1:02:05"}};
        for (String[] v : videos) {
            File file = new File(dir, v[0]);
            // The file only needs to exist; its duration comes from the shadow's metadata, keyed
            // by the same path.
            new FileOutputStream(file).close();
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, v[1]);
        }

        ProjectActivity home = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        // Runs the home screen's posted work before its button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.exist_project_panel).findViewById(R.id.btn_video_list_img).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoListerActivity.class.getName(), next.getComponent().getClassName());
        VideoListerActivity list = Robolectric.buildActivity(VideoListerActivity.class, next).setup().get();
        LinearLayout rows = list.findViewById(R.id.videos_list);
        // Polls at most 100 times, 50 ms each. The sleep gives background threads time to run, and
        // idleFor advances the main looper's clock.
        for (int i = 0; i < 100 && !(rows.getChildCount() == 2 && done(rows)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(2, rows.getChildCount());
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.item_title)).getText().toString();
            // Rows are matched by title, so their order is not asserted.
            String expected = name.equals("Trip.mp4") ? "01:05" : "1:02:05";
            assertEquals(name, expected, ((TextView) row.findViewById(R.id.item_duration)).getText().toString());
            assertNotNull(name, ((ImageView) row.findViewById(R.id.item_bg)).getDrawable());
        }
    }

    /**
     * True when every row has a thumbnail. It is also true for zero rows, which is why the poll
     * also checks for two rows.
     */
    private static boolean done(LinearLayout rows) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((ImageView) rows.getChildAt(i).findViewById(R.id.item_bg)).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }
}
