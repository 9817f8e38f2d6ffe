/*
 * Writes a JSON object's text to the fragment's cache file, replacing any earlier content. If the
 * fragment gives a null file, nothing is written. Any exception while creating or writing the file
 * is logged and dropped.
 */
package app.library.ui;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import org.json.JSONObject;

public class JsonCacheWriter implements Runnable {
    public final SoundClipLibraryFragment owner;
    public final JSONObject json;

    public JsonCacheWriter(SoundClipLibraryFragment owner, JSONObject json) {
        this.owner = owner;
        this.json = json;
    }

    @Override
    public void run() {
        File file = SoundClipLibraryFragment.accessResolveCacheFile(owner);
        if (file == null)
            return;
        try {
            // If createNewFile fails, the error goes to the same catch block and log line.
            if (!file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
            }
            FileWriter w = null;
            BufferedWriter bw = null;
            try {
                // Append is false, so each run overwrites the whole file.
                w = new FileWriter(file,false);
                bw = new BufferedWriter(w);
                bw.write(json.toString());
            } finally {
                // Closing the BufferedWriter flushes it and also closes the FileWriter, so the
                // second close does nothing more.
                if (bw != null)
                    bw.close();
                if (w != null)
                    w.close();
            }
        } catch (Exception ex) {
            // Only the path is logged, not the exception.
            Log.e("GetBGMSoundClipTask", "write json file to cache " + file.getPath() + " fail");
        }
    }
}
