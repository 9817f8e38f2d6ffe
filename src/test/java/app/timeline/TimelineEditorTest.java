/*
 * Checks TimelineEditor's JSON round trip. A timeline with one video clip and one audio clip is
 * written with toJson into a temporary file, then read by loadFromFile into a fresh editor. The
 * reloaded JSON must equal the original text, and single fields must survive. A second test gives
 * malformed text and expects loadFromFile to return false and leave the editor's JSON unchanged.
 */
package app.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TimelineEditorTest {
    /**
     * The rule creates a fresh folder for each test and removes it afterwards, so project.json
     * never leaks between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static TrackClip trackClip(MediaClip clip, long beginUs, long endUs) {
        TrackClip trackClip = new TrackClip();
        trackClip.setTimelineClip(clip);
        trackClip.setBeginUs(beginUs);
        trackClip.setEndUs(endUs);
        return trackClip;
    }

    @Test
    public void timelineSavedToJsonLoadsBackEqual() throws Exception {
        TimelineEditor editor = TimelineEditor.create(1, 1);
        Clip video = new Clip("/storage/clip.mp4", null);
        video.setInTimeUs(1000000L);
        // Media from 1,000,000 to 4,000,000 µs is 3,000,000 µs long. This matches the 0 to
        // 3,000,000 span it is given on the track.
        video.setOutTimeUs(4000000L);
        TrackClip videoClip = trackClip(video, 0L, 3000000L);
        videoClip.setFadeInDurationUs(500000L);
        editor.insertEffect(TimelineEditor.getFirstIndex(), -1, videoClip);
        TrackClip music = trackClip(new AudioClip("/storage/song.m4a"), 0L, 2000000L);
        music.setVolume(0.5f);
        editor.insertEffect(TimelineEditor.getAudioId(0), -1, music);
        String json = editor.toJson();

        File file = folder.newFile("project.json");
        try (Writer writer = new FileWriter(file)) {
            writer.write(json);
        }
        TimelineEditor loaded = TimelineEditor.create(1, 1);
        assertTrue(loaded.loadFromFile(file));

        // Comparing the whole text catches any field that loading drops or changes, beyond the few
        // fields checked below.
        assertEquals(json, loaded.toJson());
        TrackClip loadedVideo = loaded.getEffect(TimelineEditor.getFirstIndex(), 0);
        assertTrue(loadedVideo.getTimelineClip() instanceof Clip);
        assertEquals(1000000L, loadedVideo.getTimelineClip().inTimeUs);
        assertEquals(500000L, loadedVideo.getFadeInDurationUs());
        assertEquals(0.5f, loaded.getEffect(TimelineEditor.getAudioId(0), 0).getVolume(), 0f);
    }

    @Test
    public void unreadableFileLeavesTimelineUnloaded() throws Exception {
        File file = folder.newFile("broken.json");
        try (Writer writer = new FileWriter(file)) {
            writer.write("{not json");
        }
        TimelineEditor editor = TimelineEditor.create(1, 1);
        // The JSON is captured before the failed load, to show that the load changed nothing.
        String before = editor.toJson();
        assertEquals(false, editor.loadFromFile(file));
        assertEquals(before, editor.toJson());
    }
}
