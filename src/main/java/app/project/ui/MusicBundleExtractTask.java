/*
 * startExtractionIfNeeded compares the app version code with the one recorded in preferences and
 * starts the task when the app's is newer. doInBackground picks the target folder, copies each
 * entry under the music assets folder, and has the media scanner index the folder's top-level
 * entries. It records the version only if every copy succeeded, so a partial failure is retried on
 * a later call.
 */
package app.project.ui;

import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import app.diagnostics.IoUtils;
import app.diagnostics.PreferenceStore;
import app.render.StorageUtils;

import com.torletro.powerdirector.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extracts the bundled music assets to the music folder in the background,
 * when the app's version code is newer than the last fully extracted one.
 */

public class MusicBundleExtractTask extends AsyncTask<Void, Void, Void>
{

    /**
     * Holds the version code of the last fully successful extraction under bundleMediaVersionCode;
     * reading gives 0 when nothing is stored, so any version code above 0 counts as outdated.
     */
    private static class BundleVersionStore extends PreferenceStore
    {
        public void setBundleVersionCode(int version)
        {
            putInt2("bundleMediaVersionCode", version);
        }

        public int getBundleVersionCode()
        {
            return getInt("bundleMediaVersionCode", 0);
        }
    }

    public static final String TAG = "c.d.k.i.da";
    private static final long MIN_EXTRACT_BYTES = 50 * 1024 * 1024; // 50 MB
    private static final String BUNDLE_ASSETS_DIR = "music";

    public MusicBundleExtractTask()
    {

    }

    public static boolean isBundleOutdated()
    {
        return App.getVersionCode() > new BundleVersionStore().getBundleVersionCode();
    }

    /**
     * Returns null, meaning skip extraction, when external storage is not mounted or has less than
     * MIN_EXTRACT_BYTES free; otherwise returns the music folder, creating it when missing.
     */
    public static File getBundleDirectory()
    {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return null;
        }
        long bytes = StorageUtils.getAvailableBytes(Environment.getExternalStorageDirectory().getPath());
        if (bytes < MIN_EXTRACT_BYTES) {
            return null;
        }
        File baseDir = new File(App.getMusicDir());
        if (!baseDir.isDirectory()) {
            baseDir.mkdirs();
        }
        return baseDir;
    }

    public static void startExtractionIfNeeded() {
        if (isBundleOutdated()) {
            new MusicBundleExtractTask().execute();
        }
    }

    @Override
    public Void doInBackground(Void... params) {
        try {
            File baseDir = getBundleDirectory();
            if (baseDir == null) {
                return null;
            }
            // Combined with &= over every folder, so one failure keeps the version unrecorded
            // while the other folders are still copied.
            boolean ok = true;
            final String[] assetDirs = App.getAppResources().getAssets().list(BUNDLE_ASSETS_DIR);
            for (String assetDir : assetDirs) {
                ok &= extractAssetDir(BUNDLE_ASSETS_DIR + File.separator + assetDir, baseDir);
            }
            scanMediaFiles(baseDir);
            if (ok) {
                new BundleVersionStore().setBundleVersionCode(App.getVersionCode());
            }
        } catch (Throwable e) {
            // Any Throwable, such as a failed asset listing, is logged and swallowed; the version
            // stays unrecorded, so the next startExtractionIfNeeded call tries again.
            Log.e(TAG, "Cannot extract default bundle music files.", e);
        }
        return null;
    }

    /**
     * Copies an asset file, or an asset folder recursively, into destDir.
     */
    public static boolean extractAssetDir(String assetDirName, File destDir)
    {
        boolean success;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            String[] assets = App.getAppResources().getAssets().list(assetDirName);
            // An asset with no children is copied as a file; an empty asset folder also lists
            // nothing, so it lands here, fails to open and makes the result false.
            if (assets.length == 0) {
                String destAssetPath = destDir.getPath() + assetDirName.substring(assetDirName.lastIndexOf(File.separator));
                inputStream = App.getAppResources().getAssets().open(assetDirName);
                outputStream = new FileOutputStream(destAssetPath);
                success = copyStream(inputStream, outputStream);
                outputStream.flush();
                // A failed copy deletes the partial file so no truncated track is left behind.
                if (!success) {
                    new File(destAssetPath).delete();
                }
            } else {
                success = true;
                for (String assetPath : assets) {
                    // Example: music/rock into /x creates /x/rock and recurses with
                    // music/rock/<child> into it, so the asset tree is mirrored under destDir.
                    String destAssetPath = destDir.getPath() +
                            assetDirName.substring(assetDirName.lastIndexOf(File.separator));
                    File newDestDir = new File(destAssetPath);
                    if (!newDestDir.exists())
                        newDestDir.mkdirs();
                    String newAssetDir = assetDirName + File.separator + assetPath;
                    success &= extractAssetDir(newAssetDir, newDestDir);
                }
            }
        } catch (IOException ioe) {
            // Any IOException at this level makes this call false; the finally closes whichever
            // streams were opened.
            success = false;
        } finally {
            IoUtils.closeQuietly(outputStream);
            IoUtils.closeQuietly(inputStream);
        }

        return success;
    }

    /**
     * Copies from into to in 8192-byte chunks until read returns -1, then hands both buffered
     * wrappers to IoUtils.closeQuietly; returns false on a read or write error.
     */
    public static boolean copyStream(InputStream from, OutputStream to)
    {
        BufferedOutputStream os = null;
        BufferedInputStream is = null;
        try {
            is = new BufferedInputStream(from);
            os = new BufferedOutputStream(to);

            byte[] data = new byte[8192];
            int get_count = 0;
            while ((get_count = is.read(data, 0, 8192)) > 0) {
                os.write(data, 0, get_count);
            }
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(os);
            IoUtils.closeQuietly(is);
        }
        return true;
    }

    /**
     * Passes the immediate entries of dir, files and folders alike, to the media scanner with no
     * MIME types or callback; an empty or unlistable dir scans nothing.
     */
    public static void scanMediaFiles(File dir)
    {
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            String[] filePathList = new String[files.length];
            for (int i = 0; i < files.length; i++) {
                filePathList[i] = files[i].getAbsolutePath();
            }
            MediaScannerConnection.scanFile(App.getAppContext(), filePathList, null, null);
        }
    }
}
