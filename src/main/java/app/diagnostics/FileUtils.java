/*
 * Static file helpers for recursive delete and size, file name splitting, choosing app storage
 * directories, reading and writing UTF-8 text lines, and resolving a MIME type. No state is shared
 * between calls. getDcimDirectory relies on ensureDirectory, and resolveMimeType relies on
 * getExtension. The two directory getters return null unless external storage is mounted.
 */
package app.diagnostics;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class FileUtils {
  public static final String TAG = "g";

  /**
   * A null root returns false. A plain file or empty directory skips the loop and is deleted
   * directly. Children go first because deleting a non-empty directory fails.
   */
  public static boolean deleteRecursively(File root) {
    boolean success = true;
    File[] children;
    if (root != null && root.exists() && root.isDirectory() && (children = root.listFiles()) != null && children.length > 0) {
      // Stops deleting further children once one of them fails
      for (File child : children) {
        success = success && deleteRecursively(child);
      }
    }
    return success && root != null && root.delete();
  }

  public static File getFilesDirectory(Context context) {
    String state = Environment.getExternalStorageState();
    // "mounted" is the string value of Environment.MEDIA_MOUNTED, so any other storage state, such
    // as unmounted or read-only, yields null and callers must check for it.
    if (!"mounted".equals(state)) {
      return null;
    }
    File baseDirectory;
    // With emulated external storage the app-specific external directory is used; otherwise the
    // app's internal files directory is used.
    if (Environment.isExternalStorageEmulated()) {
      baseDirectory = context.getExternalFilesDir(null);
    } else {
      baseDirectory = context.getFilesDir();
    }
    return baseDirectory;
  }

  public static boolean createNoMediaFile(File docDir) {
    // The directory is not created here, so a missing docDir makes createNewFile throw; that is
    // logged and false is returned.
    if (docDir == null || docDir.isFile()) {
      return false;
    }
    // The ".nomedia" marker tells the Android media scanner to skip this directory.
    File noMediaFile = new File(docDir, ".nomedia");
    if (noMediaFile.exists()) {
      return true;
    }
    try {
      return noMediaFile.createNewFile();
    } catch (IOException e) {
      Log.e(TAG, "Cannot create .nomedia", e);
    }
    return false;
  }

  public static String getExtension(File file) {
    String name = file.getName();
    // Only the last dot counts: "clip.tar.gz" gives "gz", "README" gives "", and ".nomedia" gives
    // "nomedia".
    int lastDot = name.lastIndexOf(".");
    if (lastDot < 0) {
      return "";
    }
    return name.substring(lastDot + 1);
  }

  public static String getBaseName(File file) {
    String name = file.getName();
    // Mirrors getExtension, so "clip.tar.gz" gives "clip.tar" and ".nomedia" gives "".
    if (name.lastIndexOf(".") >= 0) {
      return name.substring(0, name.lastIndexOf("."));
    }
    return name;
  }

  public static long getDirectorySize(File dir) {
    long result = 0;
    File[] fileList = dir.listFiles();
    // Only regular file lengths are summed; subdirectories add just the sizes of the files inside
    // them.
    for (File aFileList : fileList) {
      if (aFileList.isFile()) {
        result += aFileList.length();
      } else {
        result += getDirectorySize(aFileList);
      }
    }
    return result;
  }

  public static File getDcimDirectory() {
    File defaultDirectory;
    defaultDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    // The result of ensureDirectory is not checked, so the returned directory may still not exist.
    ensureDirectory(defaultDirectory);
    return defaultDirectory;
  }

  public static List<String> readLines(File file) {
    if (file == null || !file.exists()) {
      // This empty list is immutable, unlike the ArrayList returned when the file exists.
      return Collections.emptyList();
    }
    List<String> lines = new ArrayList<>();
    FileInputStream inputStream = null;
    InputStreamReader reader = null;
    BufferedReader bufferedReader = null;
    try {
      inputStream = new FileInputStream(file);
      reader = new InputStreamReader(inputStream, "UTF-8");
      bufferedReader = new BufferedReader(reader);
      String line;
      while ((line = bufferedReader.readLine()) != null) {
        lines.add(line);
      }
    } catch (IOException e) {
      // returns the lines read so far
    } finally {
      IoUtils.closeQuietly(inputStream);
      IoUtils.closeQuietly(reader);
      IoUtils.closeQuietly(bufferedReader);
    }
    return lines;
  }

  public static void ensureDirectory(File baseDirectory) {
    if (baseDirectory == null) {
      return;
    }
    // A regular file at the path is removed first so that mkdirs can create a directory in its
    // place; mkdirs also creates missing parents.
    if (baseDirectory.isFile()) {
      //noinspection ResultOfMethodCallIgnored
      baseDirectory.delete();
    }
    if (!baseDirectory.exists()) {
      //noinspection ResultOfMethodCallIgnored
      baseDirectory.mkdirs();
    }
  }

  public static String resolveMimeType(File file, String headerType, String expectedPrefix) {
    // The header is lowercased only for comparison and returned in its original case. Example:
    // "Video/MP4" matches "video/" and comes back as "Video/MP4". expectedPrefix is compared
    // against the lowercased header, so an uppercase prefix never matches.
    String normalizedHeader = TextUtils.isEmpty(headerType) ? null : headerType.toLowerCase(Locale.US);
    if (normalizedHeader != null) {
      if (!TextUtils.isEmpty(expectedPrefix) && normalizedHeader.startsWith(expectedPrefix)) {
        return headerType;
      }
      if (normalizedHeader.startsWith("video/")
        || normalizedHeader.startsWith("audio/")
        || normalizedHeader.startsWith("image/")) {
        return headerType;
      }
    }
    // Without a usable header, the extension is looked up instead, and unknown extensions fall
    // back to application/octet-stream.
    String extension = getExtension(file).toLowerCase(Locale.US);
    String fromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    if (TextUtils.isEmpty(fromExtension)) {
      fromExtension = "application/octet-stream";
    }
    // Example: "a.MOV" with prefix "video/". If the lookup gives no video type, the fallback does
    // not start with "video/", so the extension override sets video/quicktime.
    if (TextUtils.isEmpty(expectedPrefix) || !fromExtension.toLowerCase(Locale.US).startsWith(expectedPrefix)) {
      if ("mov".equals(extension)) {
        fromExtension = "video/quicktime";
      }
      if ("mkv".equals(extension)) {
        fromExtension = "video/x-matroska";
      }
    }
    if (TextUtils.isEmpty(fromExtension)) {
      return TextUtils.isEmpty(headerType) ? "application/octet-stream" : headerType;
    }
    return fromExtension;
  }

  public static boolean writeLines(File file, boolean append, String... lines) {
    // Missing parent directories are created before the file is opened.
    if (!file.getParentFile().exists()) {
      file.getParentFile().mkdirs();
    }
    FileOutputStream outputStream = null;
    OutputStreamWriter outputStreamWriter = null;
    BufferedWriter bufferedWriter = null;
    try {
      // append true adds to the end; false truncates first. A null lines array with append false
      // leaves an empty file.
      outputStream = new FileOutputStream(file, append);
      outputStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
      bufferedWriter = new BufferedWriter(outputStreamWriter);
      if (lines != null) {
        for (String line : lines) {
          bufferedWriter.write(line);
          // newLine writes the platform line separator after every line, including the last.
          bufferedWriter.newLine();
        }
      }
      bufferedWriter.flush();
      return true;
    } catch (IOException e) {
      return false;
    } finally {
      IoUtils.closeQuietly(bufferedWriter);
      IoUtils.closeQuietly(outputStreamWriter);
      IoUtils.closeQuietly(outputStream);
    }
  }

  public static File getCacheDirectory(Context context) {
    String state = Environment.getExternalStorageState();
    if (!"mounted".equals(state)) {
      return null;
    }
    File baseDirectory;
    // Chooses the cache directory by the same rules as getFilesDirectory.
    if (Environment.isExternalStorageEmulated()) {
      baseDirectory = context.getExternalCacheDir();
    } else {
      baseDirectory = context.getCacheDir();
    }
    return baseDirectory;
  }

  public static String getPathFromUri(Context context, Uri fileUri) {
    return UriPathUtils.getPathFromUri(context, fileUri);
  }
}
