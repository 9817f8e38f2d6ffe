/*
 * Drives the produce screen end to end against the in-process content server started by
 * ContentServerRule. The first test checks that opening ProduceActivity leaves an earlier exported
 * project's file in external storage. The second exports a one-clip project to the cloud. It signs
 * in through the dialog's WebView by fetching that view's pages itself over plain HTTP. It then
 * checks the uploaded files and their record under the server's run folder, and confirms that
 * after sign-out the server no longer accepts the token. waitFor paces every asynchronous step by
 * idling the main looper.
 */
package app.produce2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import app.network.ContentServerRule;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;
import app.timeline.Clip;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;
import cloud.prinevik.SignInDialogFragment;

import com.torletro.mediacloud.upload.UploadService;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorHost;
import com.torletro.powerdirector.produce.ProduceActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class CloudExportTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    /**
     * Tries up to 4000 rounds of 10 ms, at least 40 s, and idles the main looper each round so
     * posted UI work advances. The final assertTrue evaluates the condition once more, so a
     * timeout fails here.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 4000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /** The WebView's part: a GET or a form POST, answering the page's title. */
    private static String title(String url, String form) throws Exception {
        // With a null form this is a GET; otherwise setDoOutput makes HttpURLConnection send a
        // POST carrying the form.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(page);
        }
        // The greedy group cannot cross a line break, so the title is found only when it sits on
        // one line; a page with none fails the assertTrue.
        Matcher m = Pattern.compile("<title>(.*)</title>").matcher(page.toString("UTF-8"));
        assertTrue(m.find());
        return m.group(1);
    }

    /**
     * Always POSTs and returns the raw body, so the test can query the server's metadata endpoint
     * directly with a token.
     */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Opening the produce screen again leaves the projects exported to the device before where they are. */
    @Test
    public void theProduceScreenKeepsTheProjectsExportedBefore() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Stands in for a project folder that an earlier export left in external storage, holding
        // a one-byte project file.
        File earlier = new File(Environment.getExternalStorageDirectory(), "acmesoft/PowerDirector/Trip123/Trip.pdm");
        earlier.getParentFile().mkdirs();
        Files.write(earlier.toPath(), new byte[] {1});
        File media = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.mp4");
        Files.write(media.toPath(), new byte[] {2});
        // A one-clip, 3 s timeline is saved as JSON under the info's filename in the project
        // folder; ProduceActivity receives that info through the BASIC_PROJECT_INFO extra.
        TimelineEditor timeline = TimelineEditor.create(1, 1);
        TrackClip clip = new TrackClip();
        clip.setTimelineClip(new Clip(media.getPath(), null));
        clip.setEndUs(3000000L);
        timeline.insertEffect(TimelineEditor.getFirstIndex(), -1, clip);
        ClipInfo info = new ClipInfo();
        info.setName("Trip");
        info.setFilename("Trip" + ProjectManager.getProjectExtension());
        File dir = ProjectManager.getProjectDir(ProjectManager.getInstance());
        dir.mkdirs();
        Files.write(new File(dir, info.getFilename()).toPath(), timeline.toJson().getBytes(StandardCharsets.UTF_8));
        ProduceActivity activity = Robolectric.buildActivity(ProduceActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ProduceActivity.class).putExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO", info)).setup().get();
        // exportPanel can still be null when setup returns, so the test waits for it before
        // checking the earlier file.
        waitFor(() -> activity.exportPanel != null);
        assertTrue(earlier.exists());
    }

    @Test
    public void exportSignsInUploadsTheProjectAndSignsOut() throws Exception {
        // The JVM keeps idle connections 5 s; those to an earlier test's server on this port are
        // dead, and a part's PUT sent into one fails without a retry.
        Thread.sleep(6000);
        // The host's part: the upload service's binding, storage granted, Wi-Fi.
        UploadService uploads = Robolectric.buildService(UploadService.class).create().get();
        // Binding to UploadService now yields this service's binder, so the app's upload calls
        // reach the instance built here.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UploadService.class), uploads.onBind(null));
        EditorHost.onWifi();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers 1 << 20 (1,048,576) blocks as the total, free and available counts for the
        // root path.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        // A project of one clip whose file takes two parts (10 MB and 6 MB).
        byte[] video = new byte[16 << 20];
        // The fixed seed gives the same 16 MiB every run. The whole file is later compared byte
        // for byte with the uploaded copy.
        new java.util.Random(1).nextBytes(video);
        File media = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.mp4");
        Files.write(media.toPath(), video);
        TimelineEditor timeline = TimelineEditor.create(1, 1);
        TrackClip clip = new TrackClip();
        clip.setTimelineClip(new Clip(media.getPath(), null));
        clip.setBeginUs(0L);
        clip.setEndUs(3000000L);
        timeline.insertEffect(TimelineEditor.getFirstIndex(), -1, clip);
        ClipInfo info = new ClipInfo();
        info.setName("Trip");
        info.setFilename("Trip" + ProjectManager.getProjectExtension());
        File dir = ProjectManager.getProjectDir(ProjectManager.getInstance());
        dir.mkdirs();
        try (Writer writer = new FileWriter(new File(dir, info.getFilename()))) {
            writer.write(timeline.toJson());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProduceActivity.class)
                .putExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO", info);
        ProduceActivity activity = Robolectric.buildActivity(ProduceActivity.class, intent).setup().get();
        waitFor(() -> activity.exportPanel != null);

        // The export panel: open it, next, the cloud as destination, a name, produce.
        View panel = activity.findViewById(R.id.produce_panel_export);
        // The export panel must already be visible before the clicks that open it and move to the
        // next step.
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findViewById(R.id.panel_title).performClick();
        // (clicks apart, as the panel ignores a click within 0.7 s of the last)
        Thread.sleep(800);
        panel.findViewById(R.id.btn_next).performClick();
        Thread.sleep(800);
        panel.findViewById(R.id.radio_btn_cloud).performClick();
        // An empty name is refused: no sign-in; the typed name then titles the upload.
        ((EditText) panel.findViewById(R.id.edit_filename)).setText(" ");
        // A name of one space counts as empty: the project_name_empty toast shows and no sign-in
        // dialog is added.
        panel.findViewById(R.id.btn_produce).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.project_name_empty),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getFragmentManager().findFragmentByTag("Sign-in dialog") == null);
        // This waits out the panel's 0.7 s click guard before the next produce click.
        Thread.sleep(800);
        ((EditText) panel.findViewById(R.id.edit_filename)).setText("Trip Pack");
        panel.findViewById(R.id.btn_produce).performClick();

        // Not signed in: the sign-in dialog loads the server's page.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("Sign-in dialog") != null);
        SignInDialogFragment dialog = (SignInDialogFragment) activity.getFragmentManager().findFragmentByTag("Sign-in dialog");
        WebView web = dialog.webView;
        // Robolectric's WebView fetches nothing and only records the URL it was asked to load, so
        // the test waits for that URL and fetches the page itself.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("Sign in", title(url, null));
        // Reports the page as finished to the dialog's WebViewClient before the sign-in form is
        // posted.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // Posts the sign-in form to the same page. The returned title is handed to the
        // WebChromeClient through onReceivedTitle.
        String signedIn = title(url, "email=user%40example.com&password=secret&action=signIn");
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, signedIn);

        // Signed in: the project is exported, uploaded and recorded.
        File root = new File(server.run, "cloud/1001");
        // Waits until the dialog is gone and both the export and upload tasks are cleared. The
        // user's cloud folder must also hold a .tags record whose name starts with ".Trip Pack".
        waitFor(() -> !dialog.isAdded() && activity.exportPanel.uploadTask == null && activity.exportPanel.exportTask == null
                && Files.walk(root.toPath()).anyMatch(p -> p.toString().endsWith(".tags") && p.getFileName().toString().startsWith(".Trip Pack")));
        assertEquals("user@example.com", ((android.widget.TextView) panel.findViewById(R.id.cloud_account_name)).getText().toString());
        // The project folder is the first directory under the user's cloud folder whose name
        // starts with the typed title "Trip Pack".
        File project = Files.walk(root.toPath()).map(java.nio.file.Path::toFile)
                .filter(f -> f.isDirectory() && f.getName().startsWith("Trip Pack")).findFirst().get();
        File pdm = new File(project, "Trip Pack.pdm");
        assertTrue(pdm.length() > 0);
        // The file list must name both the project file and the media it carries.
        String list = new String(Files.readAllBytes(new File(project, "ProjFileList.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(list, list.contains("Trip Pack.pdm") && list.contains("a.mp4"));
        // The 16 MiB media must arrive identical after being sent in parts.
        org.junit.Assert.assertArrayEquals(video, Files.readAllBytes(new File(project, "a.mp4").toPath()));
        // The record sits beside the project folder, named with a leading dot and a .tags suffix.
        // It must mention Project Pack, the typed title and the project file.
        String record = new String(Files.readAllBytes(new File(project.getParentFile(), "." + project.getName() + ".tags").toPath()), StandardCharsets.UTF_8);
        assertTrue(record, record.contains("Project Pack") && record.contains("\"title\":\"Trip Pack\"") && record.contains("Trip Pack.pdm"));

        // Sign out: the button hides and the server forgets the token.
        String token = app.cloud.api.CloudClient.getAccessToken((app.cloud.api.CloudClient) app.cloud.api.CloudClient.getInstance(RuntimeEnvironment.getApplication()));
        // Before sign-out, the token can still read /Projects metadata.
        assertTrue(post(server.base + "/cloud/metadata", "accessToken=" + token + "&path=/Projects").contains("success"));
        panel.findViewById(R.id.btn_sign_out).performClick();
        assertEquals(View.GONE, panel.findViewById(R.id.btn_sign_out).getVisibility());
        // Polls until the same query with the old token answers errorCode 101 instead of success.
        waitFor(() -> post(server.base + "/cloud/metadata", "accessToken=" + token + "&path=/Projects").contains("\"errorCode\":101"));
    }
}
