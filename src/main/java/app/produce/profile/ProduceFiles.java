package app.produce.profile;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import app.util.SettingsStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;

/**
 * Where produced videos are saved. getDirectory returns INVALID_DIRECTORY instead of null when no
 * usable folder exists, so callers must check for it.
 */
public enum ProduceFiles {
    PRIMARY_EXTERNAL_STORAGE(R.id.produce_storage_primary_external, R.string.produce_panel_internal_storage) {
        @Override
        public final File getDirectory() {
            File rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            // Resolves to torletro/PowerDirector under the public Movies folder and creates it if
            // missing.
            return makeSureDirectoryExist(new File(rootDir.getAbsolutePath() + File.separator + "torletro" + File.separator + "PowerDirector" ));
        }
    },

    SECONDARY_EXTERNAL_STORAGE(R.id.produce_storage_secondary_external, R.string.produce_panel_external_storage) {
        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public final File getDirectory() {
            Context context = App.getAppContext();
            if (context == null) {
                return INVALID_DIRECTORY;
            }

            // Before KitKat there is no API for secondary volumes, so mount points are read from
            // /proc/mounts instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                Set<File> mounts = getMounts();
                String root = context.getExternalFilesDir(null).getAbsolutePath();
                for (File mount : mounts) {
                    String mountPath = mount.getAbsolutePath();
                    // Skips the primary storage paths and takes the first readable mount whose
                    // path contains "sd". HashSet order makes the choice arbitrary when several
                    // match.
                    if (!mountPath.equals("/mnt/sdcard") &&
                            !mountPath.equals(Environment.getExternalStoragePublicDirectory("").getAbsolutePath()) &&
                            mountPath.toLowerCase(Locale.US).contains("sd") &&
                            mount.exists() &&
                            mount.canRead()) {
                        // Keeps the app-specific tail of the primary path starting at "/Android",
                        // so the same relative folder is used on the chosen mount.
                        String subfolder = root.substring(root.indexOf("/Android"));
                        return makeSureDirectoryExist(new File(mount.getAbsolutePath() + subfolder));
                    }
                }
                return INVALID_DIRECTORY;
            } else {
                // Index 0 is primary storage and index 1 the first secondary volume. An entry may
                // be null when its volume is unavailable.
                File[] externalStorageFiles = context.getExternalFilesDirs(null);
                File sdStorageFile = (externalStorageFiles != null && externalStorageFiles.length > 1) ? externalStorageFiles[1] : null;

                // No mkdirs here because getExternalFilesDirs creates the app directories itself.
                if (sdStorageFile == null || !Environment.MEDIA_MOUNTED.equals(Environment.getStorageState(sdStorageFile))) {
                    return INVALID_DIRECTORY;
                } else {
                    return sdStorageFile;
                }
            }
        }
    };

    /**
     * Shared sentinel meaning no usable directory.
     */
    public static final File INVALID_DIRECTORY = new File("");
    public static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";
    public static final File INVALID_FOLDER = INVALID_DIRECTORY;
    public static final File NO_DIRECTORY = INVALID_DIRECTORY;

    private final int optionId;
    private final int stringID;

    private ProduceFiles(int optionId, int stringID) {
        this.optionId = optionId;
        this.stringID = stringID;
    }

    public int getOptionID() {
        return this.optionId;
    }

    public int getStringID() {
        return this.stringID;
    }

    public abstract File getDirectory() ;

    public File getFolder() {
        return getDirectory();
    }

    public int getId() {
        return optionId;
    }

    public int getStorageId() {
        return optionId;
    }

    public int getNameRes() {
        return stringID;
    }

    public int getNameResId() {
        return stringID;
    }

    public String getDisplayName() {
        return App.getStringRes(stringID);
    }

    /** The value the produce settings store under "current_storage_id" for this location. */
    public String getSelectedValue() {
        return name();
    }

    /** The stored save location; primary storage when none or an unknown one is stored. */
    public static ProduceFiles getCurrent() {
        Context context = App.getAppContext();
        String value = context == null ? null : SettingsStore.getString3("current_storage_id", null, context);
        for (ProduceFiles files : values()) {
            if (files.name().equals(value)) {
                return files;
            }
        }
        return PRIMARY_EXTERNAL_STORAGE;
    }

    public static boolean isSecondaryStorageAvailable() {
        return SECONDARY_EXTERNAL_STORAGE.getDirectory() != INVALID_DIRECTORY;
    }

    /** From Lollipop on, a folder on the secondary volume is picked as a document tree. */
    public static boolean useDocumentTree() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** The secondary volume's root (its app folder's path before "/Android"), or null. */
    public static String getSecondaryRootPath() {
        String path = SECONDARY_EXTERNAL_STORAGE.getDirectory().getAbsolutePath();
        int index = path.indexOf("/Android");
        return isSecondaryStorageAvailable() && index > 0 ? path.substring(0, index) : null;
    }

    /**
     * The file path of an external-storage document tree, e.g. ".../tree/1234-ABCD%3AMovies" gives
     * "/storage/1234-ABCD/Movies"; null for other URIs.
     */
    public static String getPathFromTreeUri(Uri treeUri) {
        List<String> segments = treeUri.getPathSegments();
        if (segments.size() < 2 || !"tree".equals(segments.get(0))) {
            return null;
        }
        String[] parts = segments.get(1).split(":", 2);
        String root = "primary".equals(parts[0]) ? Environment.getExternalStorageDirectory().getAbsolutePath() : "/storage/" + parts[0];
        return parts.length > 1 && !parts[1].isEmpty() ? root + "/" + parts[1] : root;
    }

    /** The document tree last picked in the produce settings, or null when none was picked. */
    public static Uri getCustomTreeUri() {
        String first = App.getSecondaryStorageUriArray()[0];
        return first.startsWith("content:") ? Uri.parse(first) : null;
    }

    /** The document tree of the secondary volume's root, or null without a secondary volume. */
    public static Uri getDefaultTreeUri() {
        String root = getSecondaryRootPath();
        return root == null ? null : DocumentsContract.buildTreeDocumentUri(EXTERNAL_STORAGE_AUTHORITY, new File(root).getName() + ":");
    }

    /** The display name of a document, or null when it cannot be read. */
    public static String getDisplayName(Uri documentUri) {
        DocumentFile document = DocumentFile.fromSingleUri(App.getAppContext(), documentUri);
        return document == null ? null : document.getName();
    }

    /**
     * The file path a document Uri names on its volume, e.g. ".../document/1234-ABCD%3AMovies%2Fa.mp4"
     * gives "/storage/1234-ABCD/Movies/a.mp4".
     */
    public static String getRawPath(Uri documentUri) {
        String[] parts = DocumentsContract.getDocumentId(documentUri).split(":", 2);
        return "/storage/" + parts[0] + (parts.length > 1 && !parts[1].isEmpty() ? "/" + parts[1] : "");
    }

    /** The root paths of the mounted storage volumes, primary first. */
    public static List<String> getStorageRoots() {
        List<String> roots = new ArrayList<String>();
        for (File dir : App.getAppContext().getExternalFilesDirs(null)) {
            int index = dir == null ? -1 : dir.getAbsolutePath().indexOf("/Android");
            if (index > 0) {
                roots.add(dir.getAbsolutePath().substring(0, index));
            }
        }
        return roots;
    }

    /** Whether a picked document tree is the root of its volume. */
    public static boolean isRootUri(Uri treeUri) {
        return treeUri != null && DocumentsContract.getTreeDocumentId(treeUri).endsWith(":");
    }

    /** Whether a picked document tree lies on the primary (built-in) volume. */
    public static boolean isPrimaryStorageUri(Uri treeUri) {
        return DocumentsContract.getTreeDocumentId(treeUri).startsWith("primary:");
    }

    /** Deletes the output document made on the secondary volume; does nothing without one. */
    public static void clearFiles(Uri documentUri) {
        if (documentUri != null) {
            DocumentFile document = DocumentFile.fromSingleUri(App.getAppContext(), documentUri);
            if (document != null) {
                document.delete();
            }
        }
    }

    /**
     * Deletes a file on the secondary volume through the picked document tree, which File.delete
     * cannot write to. Returns whether it was deleted.
     */
    public static boolean deleteFile(File file) {
        Uri treeUri = getCustomTreeUri() != null ? getCustomTreeUri() : getDefaultTreeUri();
        String treePath = treeUri == null ? null : getPathFromTreeUri(treeUri);
        String path = file.getAbsolutePath();
        if (treePath == null || !path.startsWith(treePath + "/")) {
            return false;
        }
        DocumentFile document = DocumentFile.fromTreeUri(App.getAppContext(), treeUri);
        for (String name : path.substring(treePath.length() + 1).split("/")) {
            document = document == null ? null : document.findFile(name);
        }
        return document != null && document.delete();
    }

    // Collects the mount points of vold-managed block devices listed in /proc/mounts.
    private static Set<File> getMounts() {
        Set<File> mounts = new HashSet<File>();
        Scanner scanner = null;
        try {
            scanner = new Scanner(new File("/proc/mounts"));
            while(scanner.hasNext()) {
                String line = scanner.nextLine();
                if (line.startsWith("/dev/block/vold/")) {
                    // The second space-separated field is the mount point, e.g.
                    // "/dev/block/vold/179:1 /storage/sdcard1 vfat ..." gives "/storage/sdcard1".
                    String[] lineElements = line.split(" ");
                    String mountPoint = lineElements[1];
                    mounts.add(new File(mountPoint));
                }
            }
        } catch (Exception e) {
            // On a read error, whatever mounts were collected so far are returned, possibly none.
            e.printStackTrace();
        } finally {
            if (scanner != null)
                scanner.close();
        }
        return mounts;
    }

    private static File makeSureDirectoryExist(final File file) {
        if (!file.exists()) {
            file.mkdirs();
        }
        // mkdirs can fail, so existence is checked again and callers never receive a missing path.
        return file.exists() ? file : INVALID_DIRECTORY;
    }
}
