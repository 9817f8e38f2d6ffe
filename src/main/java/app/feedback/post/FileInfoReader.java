/*
 * Loads a whole file into memory, computes its MD5 as lowercase hex and looks up a MIME type from
 * the path's extension. All of it comes back in one FileInfo, together with the name, length and
 * path. A null path or a missing file yields null, and so does any exception while reading or
 * hashing, which is logged.
 */
package app.feedback.post;

import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Reads the contents of a file given by a file path.
 * <p>
 * It also provides metadata for the file: filename, size, MIME type and MD5 hash. The size and the hash are
 * also stored in the given media information.
 */
public class FileInfoReader  {
    public static final String TAG = "Q";

    /**
     * Result holder; callback is the same media info object that readFileInfo updated, or null.
     */
    public static class FileInfo {
        public FileInfo(final String name, long size, String mimeType, String md5, final byte[] bytes, final PostImageWidget.MediaInfo callback, String path) {
            this.name = name;
            this.size = size;
            this.mimeType = mimeType;
            this.md5 = md5;
            this.bytes = bytes;
            this.callback = callback;
            this.path = path;
        }
        public final String name;
        public final long size;
        public final String mimeType;
        public final String md5;
        public final byte[] bytes;
        public final PostImageWidget.MediaInfo callback;
        public final String path;
    }

    public static FileInfo readFileInfo(String path, PostImageWidget.MediaInfo callback) {
        if (path == null)
            return null;
        File file = new File(path);
        if (!file.exists())
            return null;
        // The buffer holds the whole file and is sized from its length at the moment it is
        // checked.
        int len = (int)file.length();
        byte[] data = new byte[len];
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // The loop keeps reading until the buffer is full or read returns -1, because one read
            // may return fewer bytes than asked.
            for (int count=0, read=0; read < len && count != -1; read += count){
                count = is.read(data, read, len - read);
            }
            is.close();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            byte[] md5 = digest.digest();
            String md5Str = "";
            for (int i = 0; i < md5.length; i ++)
                md5Str += Integer.toString( ( md5[i] & 0xff ) + 0x100, 16).substring( 1 );
            if (callback != null) {
                // The media info gets the file length as its id and the MD5 hex as its name.
                callback.id = file.length();
                callback.name = md5Str;
            }
            // The extension is taken from the path text, so "/a/b.png" gives "png" and then
            // image/png.
            String extension = MimeTypeMap.getFileExtensionFromUrl(path);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType == null)
                mimeType = ""; // Unknown extension gives an empty MIME type.
            return new FileInfo(file.getName(), file.length(), mimeType, md5Str, data, callback , path);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
        return null;
    }

}
