/*
 * Callback that turns the result of an asynchronous reverse job into a timeline edit. On
 * completion the result is treated as a file path. If the file exists, applyReverse fills a new
 * CommandGroup for the clip and reverse flag, and the group is run on the track. Otherwise the
 * path is queued as missing, and an error only logs a warning.
 */
package app.clip.fx;

import android.util.Log;

import app.diagnostics.AsyncCallback;
import app.timeline.MediaClip;
import app.timeline.command.CommandGroup;

import java.io.File;
import java.util.ArrayList;

public class TextureLoadTask extends AsyncCallback<String, Void> {
    public final TimelineTrack track;
    public final MediaClip clip;
    public final boolean reverse;

    public TextureLoadTask(final TimelineTrack track, final MediaClip clip, final boolean reverse) {
        this.track = track;
        this.clip = clip;
        this.reverse = reverse;
    }

    @Override
    public void onComplete(String result) {
        // A null result would make the File constructor throw before the existence check.
        if (new File(result).exists()) {
            CommandGroup group = new CommandGroup();
            TimelineTrack.applyReverse(track, group, clip, reverse, result);
            TimelineTrack.runCommandGroup(track, group);
        }
        else {
            // queueMissingPath takes a list, so the single path is wrapped in a one-element list.
            ArrayList<String> missingFiles = new ArrayList<>();
            missingFiles.add(result);
            TimelineTrack.queueMissingPath(track, missingFiles);
        }
    }

    @Override
    public void onError(Void object) {
        Log.w(TimelineTrack.getLogTag(), "Something may be wrong while apply reverse on clip.");
    }
}
