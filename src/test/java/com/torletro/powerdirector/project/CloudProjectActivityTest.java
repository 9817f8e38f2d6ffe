/*
 * Runs the home, Drive and project screens end to end under Robolectric against a local
 * DriveServer, which keeps what it receives in a temporary folder. Each test saves a project
 * through ProjectManager and signs in through the account chooser. It then backs up, imports,
 * trashes or navigates, and checks both the on-screen lists and the files the server keeps.
 * ProjectManager, DriveManager and SignInManager hold state for the whole process, so setup and
 * teardown reset them. drain and waitFor run the project executor and the main looper until
 * background work has settled. refuseOnDrive replaces the server's root handler so that the
 * requests it picks fail with 500.
 */
package com.torletro.powerdirector.project;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.cloud.drive.upload.DriveManager;
import app.cloud.drive.upload.SignInManager;
import app.iap.TextFitUtil;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;
import app.timeline.Clip;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.EditorHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import server.drive.DriveServer;

@RunWith(RobolectricTestRunner.class)
public class CloudProjectActivityTest {
    /**
     * Holds the Drive server's storage. driveFiles and metaOf read uploads from its drive
     * subfolder, so each test starts with an empty Drive.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Closed by hand in stopDrive before the sign-in and Drive singletons are cleared, rather than
     * left only to the rule.
     */
    @Rule
    public final EditorHost host = new EditorHost();

    /**
     * Started before each test and stopped after it. refuseOnDrive reaches its private server
     * field and handle method by reflection.
     */
    private DriveServer drive;

    @Before
    public void driveAndStorageReady() throws Exception {
        // Files the server receives are read back from drive/<account>/<item>/ under the temporary
        // root.
        drive = DriveServer.start(8443, folder.newFolder("drive"));
        deviceWithGoogleAccount();
    }

    /** A device with free storage, no projects and a Google account, signed out of Drive. */
    public static void deviceWithGoogleAccount() throws Exception {
        // Mounted storage and the write permission are set before the project store is touched
        // below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The store keeps its projectDir across tests, so the emulated external storage is pointed
        // at that folder's grandparent. The store's files and the device's storage then share one
        // path.
        ProjectManager manager = ProjectManager.getInstance();
        // The project store lives for the process: this test's device keeps its storage where the store has it.
        ShadowEnvironment.setExternalStorageDirectory(manager.projectDir.getParentFile().getParentFile().toPath());
        manager.ensureProjectDir();
        // 1 GB free on the device's storage.
        ShadowStatFs.registerStats(new File("/"), 262144, 262144, 262144);
        // Only direct children are removed. File.delete does nothing to a folder that still has
        // files, so the loop clears only a flat project folder.
        for (File f : manager.projectDir.listFiles()) {
            f.delete();
        }
        // The in-memory list is reloaded from the now empty folder. drain lets that work and its
        // main-thread callbacks finish.
        manager.refreshProjectList();
        drain();
        // Zeroed before each run of taps, as upload and the import test's second sign-in also do,
        // so a time kept from an earlier test's click does not carry over.
        TextFitUtil.lastClickTime = 0;
        // The sign-in and Drive state live for the process: each test starts signed out.
        DriveManager.instance = null;
        SignInManager.instance = null;
        // signInFrom answers the chooser with this name and type, so the shadow AccountManager
        // must hold a matching account.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("ann@example.com", "com.google"));
    }

    /** The editor goes first (it tells the Drive state); the sign-in and Drive state live for the process: signed out again. */
    @After
    public void stopDrive() {
        host.close();
        DriveManager.instance = null;
        SignInManager.instance = null;
        // Stopped last, after the app's managers are cleared, which frees port 8443 for the next
        // test's start.
        drive.stop();
    }

    /**
     * Three rounds, each queuing an empty task on the project executor, blocking until it has run,
     * then idling the main looper. Work that passes back and forth between the two gets time to
     * settle.
     */
    public static void drain() throws Exception {
        for (int i = 0; i < 3; i++) {
            Future<?> done = ProjectManager.EXECUTOR.submit(new Runnable() {
                @Override
                public void run() {
                }
            });
            done.get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper while the app's threads (network check, Drive pools) work, until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The default limit is 30 s.
        waitFor(what, 30000, condition);
    }

    /** The same with a limit of its own, for what takes the app's own retries. */
    public static void waitFor(String what, long limitMs, Callable<Boolean> condition) throws Exception {
        // The deadline is only checked after the condition fails, so a condition that already
        // holds returns at once. Each miss sleeps 20 ms for the app's threads, then idles the
        // looper so their posted callbacks run. A 30000 ms limit allows about 1500 polls.
        long end = System.currentTimeMillis() + limitMs;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Writes a 3000-byte media file whose bytes are i cast to byte (0..255 repeating). It then
     * saves a one-clip project spanning 0 to 3 000 000 µs, and the known bytes let tests compare
     * zipped or restored media exactly.
     */
    private static ClipInfo saveProject(String name) throws Exception {
        File media = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".mp4");
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(media)) {
            out.write(bytes);
        }
        TimelineEditor editor = TimelineEditor.create(1, 1);
        editor.setProjectName(name);
        Clip video = new Clip(media.getAbsolutePath(), null);
        video.setInTimeUs(0L);
        video.setOutTimeUs(3000000L);
        TrackClip trackClip = new TrackClip();
        trackClip.setTimelineClip(video);
        trackClip.setBeginUs(0L);
        trackClip.setEndUs(3000000L);
        editor.insertEffect(TimelineEditor.getFirstIndex(), -1, trackClip);
        ClipInfo info = ProjectManager.createProjectInfo(null, editor);
        // The project is saved on the executor, so drain waits for it before the caller looks for
        // it.
        drain();
        return info;
    }

    /** Home screen → the Drive tile → the account chooser answered with the device's account → the Drive screen. */
    public static CloudProjectActivity signInFromHome() throws Exception {
        ProjectActivity home = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        drain();
        return signInFrom(home);
    }

    public static CloudProjectActivity signInFrom(ProjectActivity home) throws Exception {
        ViewGroup list = (ViewGroup) home.findViewById(R.id.exist_project_panel).findViewById(R.id.projects_list);
        // The Drive tile ends the project list; with no projects the empty panel has the Drive button.
        (list.getChildCount() > 0 ? list.getChildAt(list.getChildCount() - 1) : home.findViewById(R.id.google_drive_entry)).performClick();
        drain();
        // The tap starts an activity for a result. Comparing its component with the one
        // AccountManager builds proves it is the system account chooser.
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null).getComponent(),
                chooser.getComponent());
        // The chooser's reply is fed back as if the user picked the device's account. The home
        // screen then starts the Drive screen, taken next from the started-activity queue.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com").putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
        drain();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CloudProjectActivity.class.getName(), next.getComponent().getClassName());
        // The Drive screen is built from the very intent home sent, so its extras reach it.
        return Robolectric.buildActivity(CloudProjectActivity.class, next).setup().get();
    }

    /**
     * Rows without an item_title view are skipped, so the result lists only titled rows in display
     * order.
     */
    private static List<String> titles(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.item_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** Files (not folders) in the account's Drive folder, by title. */
    private List<File> driveFiles(String account) {
        List<File> files = new ArrayList<>();
        // listFiles gives null while the account or item folder does not exist, as before any
        // upload. Both nulls count as empty.
        File[] items = new File(folder.getRoot(), "drive/" + account).listFiles();
        for (File item : items == null ? new File[0] : items) {
            File[] content = item.listFiles();
            for (File f : content == null ? new File[0] : content) {
                // .meta.json is the server's own record for an item, not an uploaded file. metaOf
                // reads it for the trash state.
                if (!f.getName().equals(".meta.json")) {
                    files.add(f);
                }
            }
        }
        return files;
    }

    /** On the Drive screen: Upload → the local project → the upload runs to its end. */
    private void backUp(final CloudProjectActivity cloud, String name) throws Exception {
        waitFor("the Drive list", () -> cloud.isCloudListLoaded);
        cloud.findViewById(R.id.icon_upload).performClick();
        final ViewGroup local = cloud.findViewById(R.id.local_project_list);
        waitFor("the local project " + name, () -> titles(local).contains(name));
        // indexOf gives the position among titled rows, which equals the child index only while
        // every child has a title.
        local.getChildAt(titles(local).indexOf(name)).performClick();
        waitFor("the upload", () -> {
            // The fragment can be absent on early polls, hence the null check before its OK button
            // is read.
            android.app.Fragment dialog = cloud.findFragment("upload_dialog");
            return dialog != null && dialog.getView().findViewById(R.id.btn_ok).isEnabled();
        });
        // OK: back to the Drive list, which loads again.
        cloud.findFragment("upload_dialog").getView().findViewById(R.id.btn_ok).performClick();
        waitFor("the Drive list", () -> cloud.isCloudListLoaded);
    }

    /**
     * name is a regular expression matched against the whole project name, so callers can pass a
     * backup name with its timestamp pattern. The first matching card is returned, or null.
     */
    private static View card(ViewGroup cards, String name) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            Object tag = cards.getChildAt(i).getTag(R.id.basic_project_info);
            if (tag instanceof ClipInfo && ((ClipInfo) tag).getName().matches(name)) {
                return cards.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Returns the first row tagged with project info, so untagged rows are passed over. It fails
     * the test when the list has no project.
     */
    private static View projectItem(ViewGroup list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTag(R.id.basic_project_info) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no project in the Drive list");
    }

    /** The Drive list names a backup by the project's name and the time it was sent. */
    private static void assertBackupListed(CloudProjectActivity cloud, String name) {
        List<String> titles = titles((ViewGroup) cloud.findViewById(R.id.cloud_project_list));
        assertEquals(titles.toString(), 1, titles.size());
        // The name goes into the regex unescaped. After it come a dash, a four-digit year,
        // two-digit month and day, a T, then hours, minutes and seconds joined by underscores.
        assertTrue(titles.get(0), titles.get(0).matches(name + "-\\d{4}-\\d{2}-\\d{2}T\\d{2}_\\d{2}_\\d{2}"));
    }

    /**
     * Returns the first entry whose name ends with suffix, so folders inside the archive do not
     * matter. It returns null when none matches.
     */
    private static byte[] unzip(File zip, String suffix) throws Exception {
        try (ZipFile file = new ZipFile(zip)) {
            for (ZipEntry entry : java.util.Collections.list(file.entries())) {
                if (entry.getName().endsWith(suffix)) {
                    return readAll(file.getInputStream(entry));
                }
            }
        }
        return null;
    }

    private static byte[] readAll(java.io.InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // read returns -1 at the end of the stream. With a 4096-byte buffer it returns 0 only at
        // the end as well, so the > 0 test ends the loop there.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void backupSendsTheProjectItsCoverAndMediaToDrive() throws Exception {
        saveProject("Trip");
        CloudProjectActivity cloud = signInFromHome();

        backUp(cloud, "Trip");

        assertBackupListed(cloud, "Trip");
        // TreeMap sorts the extensions, so the list comparison below holds whatever order the
        // server stored the files in.
        Map<String, File> sent = new TreeMap<>();
        for (File f : driveFiles("ann@example.com")) {
            assertTrue(f.getName(), f.getName().matches("Trip-\\d{4}-\\d{2}-\\d{2}T\\d{2}_\\d{2}_\\d{2}\\.\\w+"));
            // The key is the text after the last dot, so "Trip-…T12_00_00.zip" is filed under zip.
            sent.put(f.getName().substring(f.getName().lastIndexOf('.') + 1), f);
        }
        assertEquals(java.util.Arrays.asList("pdrproj", "webp", "zip"), new ArrayList<>(sent.keySet()));
        assertTrue(new String(Files.readAllBytes(sent.get("pdrproj").toPath()), "UTF-8").contains("Trip"));
        assertTrue(sent.get("webp").length() > 0);
        // The zipped media must equal the 3000 bytes saveProject wrote.
        assertArrayEquals(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "Trip.mp4").toPath()),
                unzip(sent.get("zip"), "Trip.mp4"));
    }

    @Test
    public void backupWhoseZipSessionDriveRefusesFailsAndLeavesNothingOnDrive() throws Exception {
        saveProject("Trip");
        // Drive answers every request to open the zip's upload session with a server error.
        refuseOnDrive(ex -> "application/zip".equals(ex.getRequestHeaders().getFirst("X-Upload-Content-Type")));
        // Other uploads still reach the server. That is why the test later waits for Drive to
        // empty instead of checking it at once.
        final CloudProjectActivity cloud = signInFromHome();
        waitFor("the Drive list", () -> cloud.isCloudListLoaded);
        cloud.findViewById(R.id.icon_upload).performClick();
        final ViewGroup local = cloud.findViewById(R.id.local_project_list);
        waitFor("the local project", () -> titles(local).contains("Trip"));
        local.getChildAt(titles(local).indexOf("Trip")).performClick();
        waitFor("the upload dialog", () -> cloud.findFragment("upload_dialog") != null);

        // The retries (15 s) end in a failure, told to the user; what was sent is taken back.
        waitFor("the failed upload", 60000, () -> cloud.findFragment("upload_dialog") == null);
        assertEquals(cloud.getString(R.string.google_drive_upload_failed), ShadowToast.getTextOfLatestToast());
        waitFor("Drive emptied", () -> driveFiles("ann@example.com").isEmpty());
    }

    /** The Drive stand-in answers 500 to each request that `refused` picks. */
    private void refuseOnDrive(final java.util.function.Predicate<HttpExchange> refused) throws Exception {
        // If the server's private field or method is renamed, the reflection fails at once with
        // NoSuchFieldException or NoSuchMethodException.
        java.lang.reflect.Field field = DriveServer.class.getDeclaredField("server");
        field.setAccessible(true);
        HttpServer server = (HttpServer) field.get(drive);
        final java.lang.reflect.Method handle = DriveServer.class.getDeclaredMethod("handle", HttpExchange.class);
        handle.setAccessible(true);
        // HttpServer rejects a second context on a path that already has one, so the old root
        // context must go first.
        server.removeContext("/");
        server.createContext("/", ex -> {
            if (refused.test(ex)) {
                // A length of -1 sends headers with no response body.
                ex.sendResponseHeaders(500, -1);
                ex.close();
                return;
            }
            try {
                // Requests not picked go to the server's usual handler, so the rest of the
                // protocol behaves as before. Reflection errors are wrapped in IOException, the
                // only checked exception an HttpHandler may throw.
                handle.invoke(drive, ex);
            } catch (ReflectiveOperationException e) {
                throw new java.io.IOException(e);
            }
        });
    }

    @Test
    public void importedProjectComesHomeWithItsTimeline() throws Exception {
        saveProject("Glacier Walk");
        // Home → the project's card → Save as "Glacier Twin" → home again; the copy is never opened in the editor.
        ProjectActivity home = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        drain();
        ViewGroup walk = home.findViewById(R.id.exist_project_panel).findViewById(R.id.projects_list);
        card(walk, "Glacier Walk").performClick();
        SelectedProjectActivity original = Robolectric.buildActivity(SelectedProjectActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        drain();
        original.findViewById(R.id.btn_save_as_project).performClick();
        drain();
        AlertDialog saveAs = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) saveAs.findViewById(R.id.text_edit_dialog_editbox)).setText("Glacier Twin");
        saveAs.findViewById(R.id.ok_text).performClick();
        drain();
        // Save as finishes SelectedProjectActivity with a result, handed to home as the reply to
        // its request, the way the system would.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                shadowOf(original).getResultCode(), shadowOf(original).getResultIntent());
        drain();
        TextFitUtil.lastClickTime = 0;
        backUp(signInFrom(home), "Glacier Twin");
        // Drive holds the copy's backup, named after the copy, its .pdm too.
        List<File> sent = driveFiles("ann@example.com");
        // Exactly three files for the copy: project file, cover and zip.
        assertEquals(3, sent.size());
        for (File f : sent) {
            assertTrue(f.getName(), f.getName().matches("Glacier Twin-\\d{4}-\\d{2}-\\d{2}T\\d{2}_\\d{2}_\\d{2}\\.\\w+"));
            if (f.getName().endsWith(".zip")) {
                assertTrue(unzip(f, "Glacier Twin.pdm").length > 0);
            } else if (f.getName().endsWith(".pdrproj")) {
                assertEquals("Glacier Twin", new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8")).getString("projectName"));
            }
        }
        // The project and its media leave the device: the import brings both back.
        File media = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Glacier Walk.mp4");
        byte[] mediaBytes = Files.readAllBytes(media.toPath());
        // A copy of the list is iterated, so entries removed by deleteProject cannot disturb the
        // loop.
        for (ClipInfo info : new ArrayList<>(ProjectManager.getInstance().projectList.getProjects())) {
            ProjectManager.deleteProject(info);
        }
        // With the original media deleted, the clip checked later can only have its bytes from the
        // download.
        media.delete();
        drain();

        // A fresh home screen, so its list reflects the emptied store.
        home = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        drain();
        final CloudProjectActivity cloud = signInFrom(home);
        final ViewGroup list = cloud.findViewById(R.id.cloud_project_list);
        waitFor("the Drive list", () -> cloud.isCloudListLoaded);
        assertBackupListed(cloud, "Glacier Twin");
        View item = projectItem(list);
        item.performClick();
        item.findViewById(R.id.btn_download_project).performClick();
        // The Drive screen finishes with the chosen backup as its result. Home receives it as the
        // reply to its request and imports the project.
        waitFor("the chosen project", cloud::isFinishing);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                shadowOf(cloud).getResultCode(), shadowOf(cloud).getResultIntent());
        final ViewGroup cards = home.findViewById(R.id.exist_project_panel).findViewById(R.id.projects_list);
        // It comes back under the backup's name, the copy's.
        final String backup = "Glacier Twin-\\d{4}-\\d{2}-\\d{2}T\\d{2}_\\d{2}_\\d{2}";
        waitFor("the imported project on the home screen", () -> card(cards, backup) != null);
        // Its card opens it, and Edit opens it in the editor with its clip, under the card's name.
        String name = ((ClipInfo) card(cards, backup).getTag(R.id.basic_project_info)).getName();
        card(cards, backup).performClick();
        SelectedProjectActivity selected = Robolectric.buildActivity(SelectedProjectActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        drain();
        selected.findViewById(R.id.btn_edit_project).performClick();
        EditorActivity editor = host.open(shadowOf(selected).getNextStartedActivity()).get();
        drain();
        assertEquals(1, editor.editorPanel.videoTrack.getUnitCount());
        // 3000000 µs is the clip end saveProject set.
        assertEquals(3000000L, editor.editorPanel.videoTrack.getUnitAt(0).getEndUs());
        Clip clip = (Clip) editor.editorPanel.videoTrack.getUnitAt(0).getTimelineClip();
        // The restored clip's file must hold the original bytes, although the file they first came
        // from was deleted.
        assertArrayEquals(mediaBytes, Files.readAllBytes(new File(clip.getPath()).toPath()));
        assertEquals(name, editor.getTitle().toString());
    }

    @Test
    public void importWhoseDownloadDriveKeepsRefusingFailsAndAddsNoProject() throws Exception {
        saveProject("Trip");
        ProjectActivity home = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        drain();
        backUp(signInFrom(home), "Trip");
        for (ClipInfo info : new ArrayList<>(ProjectManager.getInstance().projectList.getProjects())) {
            ProjectManager.deleteProject(info);
        }
        drain();
        // Drive answers every download of the backup's archive (the import asks for a byte range) with a server error.
        refuseOnDrive(ex -> ex.getRequestHeaders().containsKey("Range"));
        home = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        drain();
        final CloudProjectActivity cloud = signInFrom(home);
        waitFor("the Drive list", () -> cloud.isCloudListLoaded);
        View item = projectItem((ViewGroup) cloud.findViewById(R.id.cloud_project_list));
        // The system ends the app when one of its threads dies of an uncaught throwable.
        final List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler system = Thread.getDefaultUncaughtExceptionHandler();
        // Throwables are recorded instead of ending the run, so the assertion after the finally
        // block can report them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            item.performClick();
            item.findViewById(R.id.btn_download_project).performClick();
            waitFor("the chosen project", cloud::isFinishing);
            shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                    shadowOf(cloud).getResultCode(), shadowOf(cloud).getResultIntent());

            // The retries (15 s) end in a failure, told to the user; no project comes home.
            waitFor("the failed import", 60000, () -> cloud.getString(R.string.download_fail).equals(ShadowToast.getTextOfLatestToast()));
            drain();
        } finally {
            // Restored in finally, so later tests run with the usual handler even if this one
            // fails.
            Thread.setDefaultUncaughtExceptionHandler(system);
        }
        // Comparing the text with "[]" puts any recorded throwables into the failure message.
        assertEquals("[]", crashes.toString());
        assertTrue(ProjectManager.getInstance().projectList.getProjects().isEmpty());
    }

    @Test
    public void trashedProjectLeavesTheDriveList() throws Exception {
        saveProject("Trip");
        // This first Drive screen only makes the backup. The sign-in that follows opens a fresh
        // screen whose list loads from the server.
        backUp(signInFromHome(), "Trip");

        final CloudProjectActivity cloud = signInFromHome();
        final ViewGroup list = cloud.findViewById(R.id.cloud_project_list);
        waitFor("the Drive list", () -> cloud.isCloudListLoaded);
        assertBackupListed(cloud, "Trip");
        projectItem(list).performClick();
        cloud.findViewById(R.id.btn_delete_project).performClick();
        waitFor("the delete dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok_text).performClick();
        // The raw JSON text of the project file's .meta.json is polled until "trashed":false no
        // longer appears. The check therefore depends on the server writing that key without
        // spaces.
        waitFor("the trash", () -> !new String(Files.readAllBytes(metaOf("pdrproj").toPath()), "UTF-8").contains("\"trashed\":false"));

        final CloudProjectActivity again = signInFromHome();
        waitFor("the Drive list", () -> again.isCloudListLoaded);
        // A fresh Drive screen lists no backups once the only one is trashed.
        assertEquals(new ArrayList<String>(), titles((ViewGroup) again.findViewById(R.id.cloud_project_list)));
    }

    @Test
    public void backFromTheLocalListLeavesTheUploadEntryUnselectedSoABackupCanBeDeleted() throws Exception {
        saveProject("Trip");
        backUp(signInFromHome(), "Trip");

        final CloudProjectActivity cloud = signInFromHome();
        waitFor("the Drive list", () -> cloud.isCloudListLoaded);
        // The Upload row is tapped, then its icon, and Back leaves the local list unused.
        View upload = cloud.findViewById(R.id.google_drive_upload_entry);
        upload.performClick();
        upload.findViewById(R.id.icon_upload).performClick();
        waitFor("the local list", () -> cloud.findViewById(R.id.local_project_list).getVisibility() == View.VISIBLE);
        cloud.onBackPressed();
        // Back must clear the Upload row's selection. If it stays selected, the project row tapped
        // next would not show its delete button, as the next assertion checks.
        assertFalse(upload.isSelected());
        projectItem((ViewGroup) cloud.findViewById(R.id.cloud_project_list)).performClick();
        assertEquals(View.VISIBLE, cloud.findViewById(R.id.btn_delete_project).getVisibility());
    }

    /**
     * Finds the first Drive file with the extension and returns the .meta.json in the same item
     * folder. It fails the test when no such file exists.
     */
    private File metaOf(String extension) {
        for (File f : driveFiles("ann@example.com")) {
            if (f.getName().endsWith("." + extension)) {
                return new File(f.getParentFile(), ".meta.json");
            }
        }
        throw new AssertionError("no ." + extension + " on Drive");
    }
}
