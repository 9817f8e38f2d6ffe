package app.converter.stabilize.model;

import android.os.Environment;
import android.util.Log;

import app.diagnostics.FileUtils;
import app.diagnostics.StringUtils;

import java.io.File;
import java.util.List;

/** Utility class to deal with path operations. */
public class ConverterFiles {
    /** The tag to be used in log interfaces. */
    public static final String TAG = "c";

    /**
     * Ensures the specified directory exists or initializes a new one.
     *
     * @param folder The root folder name on external storage.
     * @param name The sub folder name on external storage.
     * @return The File instance represents the directory which is guaranteed
     *      to exist. Null is returned if external storage is not mounted.
     */
    public static File ensureFolder(String folder, String name) {
        /* Fails if external storage is not mounted. */
        if (!Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState())) return null;

        File f = new File(Environment.getExternalStorageDirectory(), folder + File.separator + name);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }

    /**
     * Checks if the specified file is a converted file in the given folder.
     *
     * @param folder The root folder name on external storage.
     * @param name The sub folder name on external storage.
     * @param file The file to check.
     * @return True if the file lies in the folder and has the name format of
     *     a converted file.
     */
    public static boolean isConvertedFile(String folder, String name, File file) {
        // This check creates the folder as a side effect. It yields false when external storage is
        // not mounted.
        File root = ensureFolder(folder, name);
        if (root == null) return false;
        /* Ensure it's the target file. */
        if (!root.getAbsolutePath().equals(file.getParent())) return false;
        /* The output file name should end with, e.g., mp4 */
        String fileName = file.getName();
        if (!fileName.endsWith(".mp4")) {
            return false;
        }
        /* Then a 9-character digest and 1 underline. */
        int underlineIndex = fileName.lastIndexOf("_");
        // For "clip_123456789.mp4" (length 18), the last underscore sits at 18 - 10 - 4 = 4,
        // followed by nine digest characters and ".mp4". Only the last underscore counts, so
        // underscores in the base name do not matter. Names from buildRangeName carry 14 digest
        // characters and fail this check.
        return underlineIndex == fileName.length() - 10 - 4;
    }

    /**
     * Checks whether a file in the specified folder and the filename is in root folder or not.
     * @param folder The root folder name on external storage to put
     *          converted files.
     * @param name The sub folder name on external storage to put converted
     *          files.
     * @param file The file to be checked for.
     * @return True if the file is in the root folder or not.
     */
    public static boolean isInFolder(String folder, String name, File file) {
        File root = ensureFolder(folder, name);
        if (root == null) return false;
        // Only the parent path is compared; the file name itself is not checked.
        return root.getAbsolutePath().equals(file.getParent());
    }

    /**
     * Gets file instance to save stabilized metadata of video.
     *
     * @param source The source video associated with the metadata file.
     * @return The absolute path of metadata file created.
     * @see #buildStabilizerName(File)
     */
    public static File getStabilizedFile(File source) {
        // Metadata always goes to this fixed folder pair, whatever folders the caller uses for
        // converted files.
        File root = ensureFolder("PowerDirector", "stabilized");
        if (root == null) return null;
        /* The output name should end with stbl. */
        String fileNameToSave = buildStabilizerName(source);
        return new File(root, fileNameToSave);
    }

    /**
     * Builds and returns file name of stabilized metadata for the specified
     * video.
     *
     * @param source Specified source video to save stabilized metadata
     *     processed for it.
     * @return The filename of stabilized metadata for the specified video.
     */
    public static String buildStabilizerName(File source) {
        // The name is capped at 249 characters: at most 234 base characters, "_", 9 digest
        // characters and ".stbl". The digest covers the absolute path and the file length, so a
        // source whose length changes gets a new name.
        String baseName = FileUtils.getBaseName(source);
        /* Truncate the base name to keep the whole file name short enough. */
        if (baseName.length() > 234) {
            baseName = baseName.substring(0, 234);
        }
        String suffix = "_" + StringUtils.digest(
                source.getAbsolutePath(), String.valueOf(source.length()))
                .substring(0, 9) + ".stbl";
        return baseName + suffix;
    }

    /**
     * Reads content from mapping file associated with the specified converted
     * file.
     *
     * @param file The converted file to retrieve associated source file.
     * @return An array of strings, of which first component is the absolute
     *      path of source file, and the second one is the size of the source.
     */
    public static String[] readMapping(File file) {
        String baseName = FileUtils.getBaseName(file);
        File meta = new File(file.getParentFile(), baseName + ".map");
        try {
            List<String> mappings = FileUtils.readLines(meta);
            // The file must hold exactly the two lines markConverted writes: source path and
            // source length.
            if (mappings.size() != 2) {
                throw new IllegalArgumentException(
                        "Contents in mapping file should be two lines.");
            }
            /* Expects the second line contains size information. */
            Long.parseLong(mappings.get(1));

            String[] lines = new String[mappings.size()];
            return mappings.toArray(lines);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Mapping file is inconsistent.", e);
        }
        return null;
    }

    /**
     * Obtains source file from cache marker of a converted file.
     *
     * @param marker The converted source file with video data and the marker
     *      file beside the converted file.
     * @return The source file or directory corresponding to converted file.
     * @see #readMapping(File)
     */
    public static File getSourceFile(File marker) {
        String[] data = readMapping(marker);
        // A rejected mapping or a source that no longer exists yields null. A size mismatch only
        // logs a warning, and the source is still returned.
        if ((data == null) || (data.length < 1)) return null;
        File source = new File(data[0]);
        if (!source.exists()) return null;
        if (data.length >= 2) {
            final long size = Long.valueOf(data[1]);
            if (size != source.length()) {
                Log.w(TAG, "Source file size doesn't match with mapping file: " + source.getAbsolutePath());
            }
        }
        return source;
    }

    /**
     * Gets the File container for conversion with the specified source file
     * which is to be converted.
     *
     * @param source The source file or directory to be converted.
     * @return The converted file for specified source. Null is returned if it
     *         is failed to initialize the specified folder.
     */
    public static File getOutputFile(String folder, String name, File source) {
        File root = ensureFolder(folder, name);
        if (root == null) return null;
        /* The output file name should end with e.g., mp4 */
        String fileNameToSave = buildOutputName(source);
        return new File(root, fileNameToSave);
    }

    public static File getMappingFile(File file) {
        /*
         * The mapping file is simply next to the output file with same
         * basic filename plus extension ".map". This naming convention
         * eases searching for mapping file.
         */
        String baseName = FileUtils.getBaseName(file);
        // readMapping builds this same path, so both sides must keep the ".map" naming in step.
        return new File(file.getParentFile(), baseName + ".map");
    }

    public static File getOutputFileForRange(String folder, String name, File source, long startTime, long endTime) {
        File root = ensureFolder(folder, name);
        if (root == null) return null;
        /* The output file name should end with e.g., mp4 */
        String fileNameToSave = buildRangeName(source, startTime, endTime);
        return new File(root, fileNameToSave);
    }

    /**
     * Builds and returns file name of converted video for the specified
     * source file.
     *
     * @param source Specified source video to save converted counterpart
     *        processed for it.
     * @return The filename of converted video for the specified video.
     * @see StringUtils#digest(String[])
     */
    public static String buildOutputName(File source) {
        // The same 249-character cap applies here: 235 base characters + "_" + 9 digest characters
        // + ".mp4".
        String baseName = FileUtils.getBaseName(source);
        /* Truncate the base name to keep the whole file name short enough. */
        if (baseName.length() > 235) {
            baseName = baseName.substring(0, 235);
        }
        String suffix = "_" + StringUtils.digest(
                source.getAbsolutePath(), String.valueOf(source.length()))
                .substring(0, 9) + ".mp4";
        return baseName + suffix;
    }

    public static String buildRangeName(File source, long startTime, long endTime) {
        String baseName = FileUtils.getBaseName(source);
        /* Truncate the base name to keep the whole file name short enough. */
        if (baseName.length() > 230) {
            baseName = baseName.substring(0, 230);
        }
        // Start and end times are added to the digest, and 14 characters are kept: 230 + 1 + 14 +
        // 4 = 249. Different ranges of one source thus map to different names.
        String suffix = "_" + StringUtils.digest(source.getAbsolutePath(), String.valueOf(source.length()), String.valueOf(startTime), String.valueOf(endTime))
                .substring(0, 14) + ".mp4";
        return baseName + suffix;
    }

    /**
     * Marks the specified converted file with source information.
     *
     * @param source The source file or directory to be converted.
     * @param target The converted file for specified source.
     * @see #getOutputFile(String, String, File)
     * @see #getMappingFile(File)
     */
    public static void markConverted(String folder, String name, File source, File target) {
        /* Verify if specified pair of files is valid. */
        File expected = getOutputFile(folder, name, source);
        // The target must equal the path getOutputFile builds for this source, otherwise nothing
        // is written. Because that name digests the source length, a source that changed size
        // after conversion fails here.
        if ((expected == null) || (target == null)
                || !target.getAbsolutePath().equals(expected.getAbsolutePath())) {
            throw new IllegalArgumentException(
                    "Converted source and destination file information are not consistent: " +
            (expected == null ? null : expected.getAbsolutePath()) +
            " vs " + (target == null ? null : target.getAbsolutePath()));
        }

        /* Only records path and length of source file to mapping file. */
        FileUtils.writeLines(getMappingFile(target), false
                , new String[] {source.getAbsolutePath(), String.valueOf(source.length())});
    }

    public static void markConvertedRange(String folder, String name, File source, File target, long startTime, long endTime) {
        /* Verify if specified pair of files is valid. */
        File expected = getOutputFileForRange(folder, name, source, startTime, endTime);
        // This applies the same check against the range name. The mapping still stores only path
        // and length, not the range.
        if ((expected == null) || (target == null)
                || !target.getAbsolutePath().equals(expected.getAbsolutePath())) {
            throw new IllegalArgumentException(
                    "Converted source and destination file information are not consistent: " +
            (expected == null ? null : expected.getAbsolutePath()) +
            " vs " + (target == null ? null : target.getAbsolutePath()));
        }

        /* Only records path and length of source file to mapping file. */
        FileUtils.writeLines(getMappingFile(target), false
                , new String[] {source.getAbsolutePath(), String.valueOf(source.length())});
    }
}
