/*
 * Robolectric tests open ProduceActivity with an intent that carries a ClipInfo under the
 * BASIC_PROJECT_INFO extra, then poll until the activity has filled panelList. The helper project
 * builds a bare project record, and saved also writes a one-clip timeline as JSON into the project
 * directory for the activity to load. grantStorage runs before each test, granting the storage
 * permission and reporting ample free space; the storage test lowers those figures itself. waitFor
 * sleeps and idles the main looper between checks, so that work posted from other threads can run
 * before the condition is tested again.
 */
package com.torletro.powerdirector.produce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ExportController;
import app.produce.profile.Landscape43Profile;
import app.produce.profile.Portrait169Profile;
import app.produce2.MovieProducePanel;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;
import app.timeline.Clip;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;

import com.torletro.powerdirector.DRA140414_02.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ProduceActivityTest {

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 4 GB free everywhere, so the space checks let the produce through.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
    }

    /**
     * The aspect ratio is passed through unchanged; the assertions below pair 2 with the portrait
     * 16:9 table and 1 with the 4:3 one.
     */
    private static ClipInfo project(String name, int aspectRatio) {
        ClipInfo info = new ClipInfo();
        info.setName(name);
        info.setFilename(name + ProjectManager.getProjectExtension());
        info.setAspectRatio(aspectRatio);
        return info;
    }

    private static ProduceActivity open(ClipInfo project) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProduceActivity.class)
                .putExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO", project);
        // setup() takes the activity through create, start and resume, but the panels are not
        // there yet, so open polls for them before returning.
        ProduceActivity activity = Robolectric.buildActivity(ProduceActivity.class, intent).setup().get();
        waitFor(() -> !activity.panelList.isEmpty());
        return activity;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Tries the condition up to 1000 times with 10 ms sleeps, about 10 s plus the looper's
        // idle time.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks the condition once more after the loop, so a timeout fails the test instead of
        // returning quietly.
        assertTrue(condition.call());
    }

    @Test
    public void projectAspectPicksItsProfileTable() throws Exception {
        // A user without the upgrade is offered the sizes below 1080p, largest first.
        ProduceActivity portrait = open(project("Portrait", 2));
        // The list must hold exactly these two profiles in this order, so any extra size offered
        // fails the comparison.
        assertEquals(Arrays.asList(Portrait169Profile._720P, Portrait169Profile._360P), portrait.profileList);
        assertEquals(720, portrait.selectedProfile.getWidth());
        // Portrait swaps the axes: 720 wide and 1280 high.
        assertEquals(1280, portrait.selectedProfile.getHeight());

        ProduceActivity classic = open(project("Classic", 1));
        assertEquals(Landscape43Profile._720P, classic.selectedProfile);
        // 4:3 at 720 lines high gives 720 × 4 / 3 = 960 wide.
        assertEquals(960, classic.selectedProfile.getWidth());
    }

    /** A saved project of one 3 s clip of the file. */
    private static ClipInfo saved(String name, String path) throws Exception {
        TimelineEditor timeline = TimelineEditor.create(1, 1);
        TrackClip clip = new TrackClip();
        clip.setTimelineClip(new Clip(path, null));
        clip.setBeginUs(0L);
        // 3,000,000 µs, which is the 3 s clip.
        clip.setEndUs(3000000L);
        timeline.insertEffect(TimelineEditor.getFirstIndex(), -1, clip);
        // Aspect ratio 0, as in the ad test.
        ClipInfo info = project(name, 0);
        File dir = ProjectManager.getProjectDir(ProjectManager.getInstance());
        // The directory must exist before FileWriter can create the file in it; mkdirs returning
        // false when it already exists is harmless here.
        dir.mkdirs();
        // Written under the same filename that the ClipInfo carries, which is the record open
        // hands to the activity.
        try (Writer writer = new FileWriter(new File(dir, info.getFilename()))) {
            writer.write(timeline.toJson());
        }
        return info;
    }

    @Test
    public void produceStartsTheExportAndReportsAMissingClip() throws Exception {
        // Nothing is ever written to this path, so the clip points to a missing file.
        String missing = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.mp4").getPath();
        ClipInfo info = saved("Holiday", missing);

        ProduceActivity activity = open(info);
        // Captured before producing so the last assertion can tell that the activity swapped in a
        // new controller.
        ExportController controller = activity.exportController;
        MovieProducePanel.produceMovie((MovieProducePanel) activity.panelList.get(0));
        shadowOf(Looper.getMainLooper()).idle();

        // The export controller took the job for the output file the panel named.
        waitFor(() -> activity.errorDialog.isAdded());
        assertNotNull(activity.outputFile);
        // The project name followed by the default 720p profile.
        assertTrue(activity.outputFile.getName().startsWith("Holiday_720p_"));
        assertEquals(activity.outputFile, controller.outputFile);
        // The clip's file is missing: the player's failure comes back as the produce error, and
        // the failed controller is replaced.
        assertTrue(activity.errorDialog.content.contains(missing));
        assertFalse(activity.produceState.isProductionInProgress());
        assertTrue(controller.released);
        assertNotSame(controller, activity.exportController);
    }

    @Test
    public void storageReminderKeepsTheEstimatedSizeWhenTheScreenIsRecreated() throws Exception {
        // 40 KB free: less than the 100 MB the produce keeps besides the movie.
        ShadowStatFs.registerStats("/", 10, 10, 10);
        ClipInfo info = saved("Trip", new File(RuntimeEnvironment.getApplication().getFilesDir(), "trip.mp4").getPath());
        // Built through the kept ActivityController rather than open(), because recreate() needs
        // the controller.
        ActivityController<ProduceActivity> screen = Robolectric.buildActivity(ProduceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProduceActivity.class)
                        .putExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO", info)).setup();
        waitFor(() -> !screen.get().panelList.isEmpty());
        MovieProducePanel.produceMovie((MovieProducePanel) screen.get().panelList.get(0));
        waitFor(() -> reminderText(screen.get()) != null);
        String shown = reminderText(screen.get());
        // The shown text is passed as the failure message; the pattern accepts digits and dots
        // before MB.
        assertTrue(shown, shown.matches(".*Estimated file size: [0-9.]+ MB"));

        // The screen turns: the system recreates it and its reminder from the saved state.
        screen.recreate();
        waitFor(() -> reminderText(screen.get()) != null);
        // Compared as the exact string, so a size recomputed differently after recreation would
        // fail.
        assertEquals(shown, reminderText(screen.get()));
    }

    /**
     * Returns null until the dialog fragment exists and has inflated its view, so waitFor can poll
     * it without a NullPointerException.
     */
    private static String reminderText(ProduceActivity activity) {
        DialogFragment reminder = (DialogFragment) activity.getFragmentManager().findFragmentByTag("Produce StorageReminder Dialog");
        return reminder == null || reminder.getView() == null ? null
                : ((TextView) reminder.getView().findViewById(R.id.Storage_Remind_desc)).getText().toString();
    }

    @Test
    public void anAdSlotAmongThePanelsLeavesTheScreenUp() throws Exception {
        ProduceActivity activity = open(project("Ad", 0));
        ViewGroup panels = (ViewGroup) activity.findViewById(R.id.produce_panels);
        // Child count taken before the insertion, for the comparison below.
        int count = panels.getChildCount();

        // What a filled native ad does (NativeAdPanel.onSuccess): its layout goes in at index 1,
        // then the scroll view is told of it.
        panels.addView(new View(activity), 1);
        // The second argument is the index used in the addView call above.
        activity.panelScrollView.adjustChildrenPanel(activity.panelScrollView.getWidth(), 1);
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one view was added, and no other panel was removed or duplicated.
        assertEquals(count + 1, panels.getChildCount());
        // The activity must still be running after the scroll view takes in the new child.
        assertFalse(activity.isFinishing());
    }
}
