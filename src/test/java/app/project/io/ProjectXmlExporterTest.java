/*
 * Tests the XML that LayerXmlBuilder and ProjectXmlExporter write. The export tests build a
 * TimelineEditor and export it as "Trip" into a fresh package folder. They then parse Trip.pdm
 * with the DOM parser and match each library entry's copy and getPathMap entry against its source
 * file. One test blocks the project file's path with a directory to check the failure path. The
 * font test builds one meta font element and checks the sign of its Ascent and Descent.
 */
package app.project.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;

import app.beldevia.export.LayerXmlBuilder;
import app.media.MediaTitle;
import app.timeline.Clip;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProjectXmlExporterTest {
    /**
     * Each test gets its own temporary root, removed afterwards, so every test can create its own
     * "package" folder.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void titleFontAscentAndDescentAreBothWrittenAsDistancesFromTheBaseline() throws Exception {
        MediaTitle title = new MediaTitle();
        title.setFontAttrs("sans-serif", 0.05f, 1920, 1080);
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element font = (Element) new LayerXmlBuilder(document, title)
                .createMetaFont("sans-serif", Typeface.SANS_SERIF, 96, 0, Typeface.NORMAL);
        // Android font metrics give the ascent as a negative offset above the baseline. Requiring
        // both attributes to be positive checks that each is written as a distance.
        assertTrue(font.getAttribute("Ascent"), Float.parseFloat(font.getAttribute("Ascent")) > 0);
        assertTrue(font.getAttribute("Descent"), Float.parseFloat(font.getAttribute("Descent")) > 0);
    }

    @Test
    public void exportWhoseProjectFileCannotBeWrittenFailsAndIsNotReportedComplete() throws Exception {
        File outDir = folder.newFolder("package");
        // A folder already holds the project file's name, so the file cannot be opened.
        assertTrue(new File(outDir, "Trip.pdm").mkdir());
        // A one-element array lets the anonymous listener record the callback.
        final boolean[] completed = {false};
        ProjectXmlExporter exporter = new ProjectXmlExporter(TimelineEditor.create(1, 1), outDir, "Trip", null);
        exporter.setListener(new ProjectXmlExporter.ExportListener() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onComplete() {
                completed[0] = true;
            }

            @Override
            public void onError() {
            }
        });
        // Failure is expected as a thrown Error. Only Error is caught, so an Exception would
        // propagate and fail the test instead.
        boolean failed = false;
        try {
            exporter.exportProject();
        } catch (Error e) {
            failed = true;
        }
        assertTrue(failed);
        // onComplete must not have fired for a failed export.
        assertFalse(completed[0]);
    }

    @Test
    public void sameNamedMediaFromTwoFoldersEachNameTheirOwnCopy() throws Exception {
        // Both sources are named clip.mp4 but live in different folders and are 1000 and 2000
        // bytes long. Their copies can therefore be told apart by length.
        File[] media = {new File(folder.newFolder("camera"), "clip.mp4"), new File(folder.newFolder("download"), "clip.mp4")};
        TimelineEditor editor = TimelineEditor.create(1, 1);
        for (int m = 0; m < media.length; m++) {
            Files.write(media[m].toPath(), new byte[1000 * (m + 1)]);
            Clip video = new Clip(media[m].getAbsolutePath(), null);
            TrackClip trackClip = new TrackClip();
            trackClip.setTimelineClip(video);
            // Clip 0 spans 0 to 2 s and clip 1 spans 2 to 4 s, back to back.
            trackClip.setBeginUs(m * 2000000L);
            trackClip.setEndUs((m + 1) * 2000000L);
            editor.insertEffect(TimelineEditor.getFirstIndex(), -1, trackClip);
        }
        File outDir = folder.newFolder("package");
        ProjectXmlExporter exporter = new ProjectXmlExporter(editor, outDir, "Trip", null);

        exporter.exportProject();

        Element slot = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(outDir, "Trip.pdm")).getElementsByTagName("VideoSlot").item(0);
        // The VideoSlot must keep a separate library entry for each source despite the shared file
        // name.
        assertEquals(2, slot.getChildNodes().getLength());
        for (int i = 0; i < 2; i++) {
            // each library entry names the copy that carries its own source's bytes
            File copy = new File(outDir, ((Element) slot.getChildNodes().item(i)).getAttribute("src"));
            assertEquals(media[i].length(), copy.length());
            // getPathMap maps each source's absolute path to its copy's absolute path.
            assertEquals(copy.getAbsolutePath(), exporter.getPathMap().get(media[i].getAbsolutePath()));
        }
    }

    @Test
    public void exportWritesProjectFileAndCopiesItsMedia() throws Exception {
        File media = folder.newFile("clip.mp4");
        // Each byte is i mod 256, so a truncated or shifted copy fails the array comparison.
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        try (FileOutputStream out = new FileOutputStream(media)) {
            out.write(bytes);
        }
        TimelineEditor editor = TimelineEditor.create(1, 1);
        Clip video = new Clip(media.getAbsolutePath(), null);
        video.setInTimeUs(0L);
        video.setOutTimeUs(2000000L);
        TrackClip trackClip = new TrackClip();
        trackClip.setTimelineClip(video);
        trackClip.setBeginUs(0L);
        trackClip.setEndUs(2000000L);
        editor.insertEffect(TimelineEditor.getFirstIndex(), -1, trackClip);
        File outDir = folder.newFolder("package");
        final boolean[] completed = {false};
        ProjectXmlExporter exporter = new ProjectXmlExporter(editor, outDir, "Trip", null);
        exporter.setListener(new ProjectXmlExporter.ExportListener() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onComplete() {
                completed[0] = true;
            }

            @Override
            public void onError() {
                // Throwing here makes an export error fail the test.
                throw new AssertionError("export failed");
            }
        });

        exporter.exportProject();

        File pdm = new File(outDir, "Trip.pdm");
        assertTrue(pdm.isFile());
        assertTrue(completed[0]);
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pdm);
        Element project = document.getDocumentElement();
        assertEquals("Project", project.getTagName());
        // The first child of the first VideoSlot must itself be the VideoObject element.
        Element mediaObject = (Element) project.getElementsByTagName("VideoSlot").item(0).getFirstChild();
        assertEquals("VideoObject", mediaObject.getTagName());
        Element track = (Element) project.getElementsByTagName("Track").item(0);
        // The one track must hold exactly one child node, for the single inserted clip.
        assertEquals(1, track.getChildNodes().getLength());
        // The library names the copy that the package carries next to the project file.
        File copy = new File(outDir, mediaObject.getAttribute("src"));
        // The copy must carry the source's exact bytes, and the path map must point at that same
        // copy.
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));
        assertEquals(copy.getAbsolutePath(), exporter.getPathMap().get(media.getAbsolutePath()));
    }
}
