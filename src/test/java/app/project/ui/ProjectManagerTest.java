/*
 * Drives the project store end to end: a timeline built with TimelineEditor is saved as a project
 * file, then listed, loaded, renamed, copied and deleted through ProjectManager's static calls.
 * Before each test, shadow external storage is mounted, the project directory is emptied and the
 * list is refreshed. Every store call is followed by drain(), so executor work finishes before the
 * assertions. listedNames() reads the list back as "name|filename" strings, so one comparison
 * checks both the shown name and the file behind it.
 */
package app.project.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import app.diagnostics.AsyncCallback;
import app.timeline.Clip;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectManagerTest {

    @Before
    public void mountStorage() throws Exception {
        // Storage is marked mounted first, because the directory check on the next line must
        // succeed for the test to continue.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProjectManager manager = ProjectManager.getInstance();
        assertTrue(manager.ensureProjectDir());
        // A fresh list each test: the store is one per process and outlives a test.
        for (File f : manager.projectDir.listFiles()) {
            // Only files directly in the project directory are deleted. The list is rebuilt from
            // what remains on the next line.
            f.delete();
        }
        manager.refreshProjectList();
        // Draining after the refresh makes any executor work it queued finish before the test body
        // starts.
        drain();
    }

    /**
     * Submits an empty task to the shared executor and blocks on its future. The tests call it
     * after each store operation so the checks that follow see that operation's result.
     */
    private static void drain() throws Exception {
        ProjectManager.EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
    }

    /** The editor's save: the project's timeline goes through TimelineEditor to the store. */
    private static ClipInfo saveProject(String name) throws Exception {
        // The media spans 0 to 3,000,000 µs, which is the project duration checked in the first
        // test.
        TimelineEditor editor = TimelineEditor.create(1, 1);
        editor.setProjectName(name);
        Clip video = new Clip("/storage/clip.mp4", null);
        video.setInTimeUs(0L);
        video.setOutTimeUs(3000000L);
        TrackClip trackClip = new TrackClip();
        trackClip.setTimelineClip(video);
        trackClip.setBeginUs(0L);
        trackClip.setEndUs(3000000L);
        editor.insertEffect(TimelineEditor.getFirstIndex(), -1, trackClip);
        // Drains before returning so any write queued by the save has finished before the caller
        // looks at the directory or the list.
        ClipInfo info = ProjectManager.createProjectInfo(null, editor);
        drain();
        return info;
    }

    /** The home screen's list: read back from the list file, as after a restart. */
    private static List<String> listedNames() throws Exception {
        // The refresh runs before loading so the names come back from the stored list, not from
        // what the save returned.
        ProjectManager.getInstance().refreshProjectList();
        final List<String> names = new ArrayList<>();
        ProjectManager.loadAllProjects(new AsyncCallback<List<ClipInfo>, Void>() {
            @Override
            public void onComplete(List<ClipInfo> list) {
                for (ClipInfo info : list) {
                    // For example, a project named Trip in file Trip.pdrproj gives
                    // "Trip|Trip.pdrproj".
                    names.add(info.getName() + "|" + info.getFilename());
                }
            }

            @Override
            public void onError(Void error) {
            }
        });
        drain();
        return names;
    }

    @Test
    public void savedProjectIsListedAndLoadsBack() throws Exception {
        ClipInfo info = saveProject("Trip");

        // The file name is the project name plus the .pdrproj extension.
        assertEquals("Trip.pdrproj", info.getFilename());
        assertEquals(3000000L, info.getDurationUs());
        assertEquals(java.util.Collections.singletonList("Trip|Trip.pdrproj"), listedNames());
        TimelineEditor loaded = ProjectManager.loadProjectModel(info);
        assertEquals("Trip", loaded.getProjectName());
        // The one clip inserted by saveProject must come back on the first track.
        assertEquals(1, loaded.getEffectCount(TimelineEditor.getFirstIndex()));
    }

    @Test
    public void sameNameSavedTwiceGetsItsOwnFile() throws Exception {
        ClipInfo first = saveProject("Trip");
        ClipInfo second = saveProject("Trip");

        // A second save under the same name gets a different file rather than overwriting the
        // first. The extension must still be added exactly once.
        assertNotEquals(first.getFilename(), second.getFilename());
        assertTrue(second.getFilename().endsWith(".pdrproj"));
        assertFalse(second.getFilename().endsWith(".pdrproj.pdrproj"));
        assertTrue(new File(ProjectManager.getInstance().projectDir, second.getFilename()).isFile());
        assertEquals(2, listedNames().size());
    }

    @Test
    public void renamedProjectIsListedAndLoadsUnderItsNewName() throws Exception {
        ClipInfo info = saveProject("Trip");

        ProjectManager.renameProject(info, "Holiday");
        drain();

        File dir = ProjectManager.getInstance().projectDir;
        assertFalse(new File(dir, "Trip.pdrproj").exists());
        assertEquals(java.util.Collections.singletonList("Holiday|Holiday.pdrproj"), listedNames());
        // The same ClipInfo given to renameProject is used to load, so it must lead to the renamed
        // project afterwards.
        assertEquals("Holiday", ProjectManager.loadProjectModel(info).getProjectName());
    }

    @Test
    public void renamedProjectWithItsOwnFolderTakesTheNewNameInFileAndFolder() throws Exception {
        // The name holds a space and a dot, so renaming must not treat ".2" as an extension.
        ClipInfo info = saveProject("Trip v1.2");
        File dir = ProjectManager.getInstance().projectDir;
        // the folder a project keeps its reversed and stabilized files in
        assertTrue(new File(dir, "Trip v1.2").mkdir());

        ProjectManager.renameProject(info, "Holiday");
        drain();

        assertTrue(new File(dir, "Holiday").isDirectory());
        assertEquals(java.util.Collections.singletonList("Holiday|Holiday.pdrproj"), listedNames());
        assertEquals("Holiday", ProjectManager.loadProjectModel(info).getProjectName());
    }

    @Test
    public void duplicatedProjectIsListedBesideTheOriginal() throws Exception {
        ClipInfo info = saveProject("Trip");

        ProjectManager.copyProject(info, "Trip copy");
        drain();

        List<String> names = listedNames();
        assertEquals(2, names.size());
        assertTrue(names.contains("Trip|Trip.pdrproj"));
        assertTrue(names.contains("Trip copy|Trip copy.pdrproj"));
        // The copy's ClipInfo is built by hand from the original with only the file name changed.
        ClipInfo copy = new ClipInfo(info);
        copy.setFilename("Trip copy.pdrproj");
        assertEquals(1, ProjectManager.loadProjectModel(copy).getEffectCount(TimelineEditor.getFirstIndex()));
        assertEquals("Trip copy", ProjectManager.loadProjectModel(copy).getProjectName());
    }

    @Test
    public void deletedProjectLeavesListAndFolder() throws Exception {
        // A second project is saved first so the test shows that delete removes only its target.
        ClipInfo kept = saveProject("Kept");
        ClipInfo info = saveProject("Trip");

        ProjectManager.deleteProject(info);
        drain();

        assertFalse(new File(ProjectManager.getInstance().projectDir, "Trip.pdrproj").exists());
        assertEquals(java.util.Collections.singletonList("Kept|" + kept.getFilename()), listedNames());
    }
}
