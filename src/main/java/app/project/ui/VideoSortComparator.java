/*
 * Orders files by last-modified time, newest first.
 */
package app.project.ui;

import com.torletro.powerdirector.project.VideoListerActivity;

import java.io.File;
import java.util.Comparator;

/** Produced videos newest first. */
public class VideoSortComparator implements Comparator<File> {
    public final VideoListerActivity activity;

    public VideoSortComparator(VideoListerActivity activity) {
        this.activity = activity;
    }

    @Override
    public int compare(File a, File b) {
        // The arguments are swapped for descending order, and Long.compare avoids the overflow
        // that subtracting timestamps could cause.
        return Long.compare(b.lastModified(), a.lastModified());
    }
}
