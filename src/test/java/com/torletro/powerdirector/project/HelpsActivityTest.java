/*
 * Walks from the home screen's help button to the help grid and checks that its first two tiles
 * show titles from string resources. It then follows the second tile's play area into the video
 * activity and checks the view intent that activity starts next. Each activity is built from the
 * intent its predecessor started, so the steps must run in this order.
 */
package com.torletro.powerdirector.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.YouTubeActivity;

@RunWith(RobolectricTestRunner.class)
public class HelpsActivityTest {

    /** Home → help button → the tiles, with the network up and no ads configured → a tile plays its video. */
    @Test
    public void helpTilesShowTitlesAndOpenTheirVideo() {
        // These are set before buildActivity(...).setup(), which runs the lifecycle through
        // onResume at once, so the home screen sees mounted storage and the permission from its
        // first callback.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProjectActivity home = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        // Runs work the home screen posted to the main thread, so the panel's views are in place
        // before the click.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.exist_project_panel).findViewById(R.id.btn_help_img).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HelpsActivity.class.getName(), next.getComponent().getClassName());

        HelpsActivity help = Robolectric.buildActivity(HelpsActivity.class, next).setup().get();
        GridView grid = help.findViewById(R.id.help_video_gridView);
        // A GridView makes its child views only during layout, so without measure and layout
        // getChildCount() stays 0; the very wide exact size lets more than two tiles be laid out
        // in one pass.
        grid.measure(View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 8000, 1000);
        assertTrue(grid.getChildCount() > 2);
        assertEquals(help.getString(R.string.helps_link_faq),
                ((TextView) grid.getChildAt(0).findViewById(R.id.help_item_title)).getText().toString());
        View speedTile = grid.getChildAt(1);
        String speedTitle = ((TextView) speedTile.findViewById(R.id.help_item_title)).getText().toString();
        assertEquals(help.getString(R.string.helps_link_video_speed), speedTitle);
        // A title holding "://" would mean a raw address is shown as the label; the title is the
        // failure message so a bad one is visible.
        assertTrue(speedTitle, !speedTitle.contains("://"));

        // The click goes to the tile's play area, which is the view that starts the video
        // activity, not to the tile itself.
        speedTile.findViewById(R.id.play_video_layout).performClick();
        Intent video = shadowOf(help).getNextStartedActivity();
        assertEquals(YouTubeActivity.class.getName(), video.getComponent().getClassName());
        // The player is built from the started intent, and the data of the intent it starts next
        // is compared with the expected address.
        YouTubeActivity player = Robolectric.buildActivity(YouTubeActivity.class, video).setup().get();
        assertEquals("https://www.youtube.com/watch?v=5se_-KRsGKY",
                shadowOf(player).getNextStartedActivity().getData().toString());
    }
}
