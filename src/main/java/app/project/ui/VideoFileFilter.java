package app.project.ui;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/** Produced videos in an output folder: plain files with a video extension. */
public class VideoFileFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        String name = file.getName().toLowerCase(Locale.US);
        return file.isFile() && (name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".mov"));
    }
}
