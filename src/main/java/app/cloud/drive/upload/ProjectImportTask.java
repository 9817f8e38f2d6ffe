/*
 * Imports a cloud-stored project on an AsyncTask. doInBackground checks free space, downloads the
 * archive from Drive with resumable retries, unzips it into a temporary projectDir beside
 * targetFile, checks space for the asset folders, copies the project file into projectDir and
 * rewrites the old project folder path in it and in the reversed map files. onPostExecute then
 * moves shared assets to global folders, renames projectDir to targetFile, places reversed and
 * stabilized files and reports a ClipInfo. Failing steps record error and errorType and usually
 * call cancel, so onCancelled reports them and deletes projectDir instead. Steps share their state
 * through the public fields and publish progress on one 0–100 scale.
 */
package app.cloud.drive.upload;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.timeline.Clip;
import app.timeline.MediaClip;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectInfo;
import app.project.ui.ProjectManager;
import app.converter.stabilize.model.ConverterFiles;
import app.diagnostics.FileUtils;
import app.diagnostics.IoUtils;
import app.render.StorageUtils;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;

public class ProjectImportTask extends AsyncTask<Void, Integer, Void> {
    public static final String TAG = "b";
    /**
     * Set in doInBackground to a sibling of targetFile named projectName + ".pdrproj";
     * onPostExecute renames jsonFile onto this path and reads project info from it.
     */
    public File tempDir;
    /**
     * Final project folder; projectDir is renamed to it on success and its name becomes the
     * project name.
     */
    public File targetFile;
    /**
     * Time spent waiting for the network in retryDownload, accumulated across recursive retries
     * and reset only when an attempt received data.
     */
    public long waitedMillis;
    /**
     * Last recorded failure, passed with errorType to listener.onError; a successful download
     * clears both.
     */
    public Exception error = null;
    public ImportError errorType = null;
    public ImportListener listener;
    /**
     * Last value published, on the 0–100 scale built from the weights below.
     */
    public int progress = 0;
    // progress weight
    public float downloadWeight = 0.9f;
    /**
     * The three weights sum to 1.0, so download fills 0–90, unzip 90–99 and the copy 99–100.
     */
    public float convertWeight = 0.09f;
    public float copyWeight = 0.01f;
    /**
     * Cloud metadata used for sizes, the original name, the Drive file id and the project file's
     * source path.
     */
    public ProjectInfo projectInfo;
    /**
     * Created lazily in downloadSource inside projectDir and kept across retries, so each attempt
     * appends to the same file.
     */
    public File downloadFile = null;
    /**
     * Temporary copy of the project file inside projectDir; writeJson rewrites it and
     * onPostExecute moves it to tempDir.
     */
    public File jsonFile;
    /**
     * Temporary "tmp" folder beside targetFile that receives the unzipped data; renamed to
     * targetFile on success and deleted by onCancelled.
     */
    public File projectDir;
    /**
     * Bytes of the archive written so far; drives the Range header and progress and is kept
     * between attempts so a retry resumes.
     */
    public long downloadedBytes = 0;
    /**
     * Taken from targetFile, so it can differ from projectInfo's name; used for the .pdrproj and
     * .webp names.
     */
    public String projectName;

    /**
     * Identifies which step failed; delivered to onError together with the exception.
     */
    public enum ImportError {
        OUT_OF_SPACE,
        DOWNLOAD_SOURCE_FILE_FAILED,
        WRITE_PROJ_FILE_FAILED,
        WRITE_JSON_FAILED,
        READ_JSON_FAILED,
        UNZIP_FAILED,
        UPDATE_REVERSED_MAP_FILE_FAILED,
        OTHERS
    }

    /**
     * Called on the main thread: onProgress from onProgressUpdate, onSuccess from onPostExecute,
     * onError from onCancelled or a failed final rename.
     */
    public interface ImportListener {
        void onSuccess(ClipInfo clipInfo);
        void onProgress(int progress);
        void onError(Exception e, ImportError errorType);
    }

    public ProjectImportTask(ProjectInfo projectInfo, File targetFile) {
        this.projectInfo = projectInfo;
        this.targetFile = targetFile;
        projectName = targetFile.getName();
    }

    public void setListener(ImportListener listener) {
        this.listener = listener;
    }

    @Override
    public Void doInBackground(Void...params) {
        // skip if the free space is not enough for project data
        if (!hasFreeSpace(projectInfo.getBaseSize() + projectInfo.getSize())) return null;
        // download cloud file which includes project data
        retryDownload();
        // retryDownload signals a final failure only by cancelling, so cancellation is the only
        // check needed here.
        if (isCancelled()) return null;

        // unzip the data to destination path
        unzipProject(downloadFile);
        // Unzip failures, including too little space for the extracted size, cancel inside
        // unzipProject.
        if (isCancelled()) return null;

        // delete the downloaded archive from local storage.
        downloadFile.delete();
        // make sure there is space for the files under color_preset
        if (!checkFolderSpace(new File(projectDir, "color_preset"))) return null;
        // make sure there is space for the files under fonts
        if (!checkFolderSpace(new File(projectDir, "fonts"))) return null;
        // make sure there is space for the stabilized files
        if (!checkFolderSpace(new File(projectDir, "stabilized"))) return null;
        // Kept in a variable because the reversed map files are rewritten only after the JSON
        // update below.
        File reversedDir = new File(projectDir, "reversed");
        // make sure there is space for the reversed files
        if (!checkFolderSpace(reversedDir)) return null;
        // copy project file to a temporary location
        File sourceFile = new File(projectInfo.getSourcePath());
        // For a targetFile of /x/Trip this gives /x/Trip.pdrproj, where the project file will
        // finally live.
        tempDir = new File(targetFile.getParent(), projectName + ".pdrproj");
        // copyToTemp returns null and cancels on failure, so the check below stops before readJson
        // sees null.
        jsonFile = copyToTemp(sourceFile);
        if (isCancelled()) return null;

        // update json before write to final location
        String json = readJson(jsonFile);
        // An empty read counts as a failure too; readJson has already cancelled on an IOException,
        // hence the guard before cancelling again.
        if (TextUtils.isEmpty(json)) {
            errorType = ImportError.READ_JSON_FAILED;
            if (!isCancelled()) cancel(true);
            return null;
        }

        // Every occurrence of the original folder path (projects path plus the original name)
        // becomes the target folder path, so paths inside the project resolve after the rename.
        String targetJson = json.replace(
                new File(App.getProjectsPath(), projectInfo.getName()).getAbsolutePath(),
                targetFile.getAbsolutePath());
        // Overwrites jsonFile in place; a write failure cancels and is caught by the check below.
        writeJson(targetJson);
        if (isCancelled()) return null;

        // rewrite the project paths in the reversed map files
        if (reversedDir.exists()) {
            File[] files = reversedDir.listFiles();
            // Non-map files are skipped inside updateReversedMap; once cancelled the loop keeps
            // running but makes no further calls.
            for (int i = 0; i < files.length; i++) {
                if (!isCancelled()) updateReversedMap(files[i]);
            }
        }

        // Results travel in the fields, not in the return value.
        return null;
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Each publishProgress call passes a single value, read as values[0].
        if (listener != null) listener.onProgress(values[0]);
    }

    @Override
    public void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
        if (listener != null) listener.onError(error, errorType);
        if (projectDir != null && projectDir.exists()) {
            // remove the partially imported files
            boolean result = FileUtils.deleteRecursively(projectDir);
            Log.e(TAG, "onCancelled called: " + result);
        }
    }

    /**
     * Order matters. Assets leave projectDir first, then jsonFile moves to tempDir, then
     * projectDir is renamed to targetFile. Reversed and stabilized files are read from targetFile
     * afterwards. If the rename fails, projectDir and the moved project file are deleted and the
     * error is reported.
     */
    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // check if we need to move these files to global location
        // move files under color_preset to global location if needed
        File srcColorPresetPath = new File(projectDir, "color_preset");
        // A preset whose name already exists globally is left in place and so ends up under
        // targetFile after the rename.
        if (srcColorPresetPath.exists()) {
            File[] colorFiles = srcColorPresetPath.listFiles();
            File colorPresetPath = new File(App.getColorPresetPath());
            if (!colorPresetPath.exists()) colorPresetPath.mkdirs();
            for(File file : colorFiles) {
                File colorFile = new File(colorPresetPath, file.getName());
                if (!colorFile.exists()) file.renameTo(colorFile);
            }
        }

        // move files under fonts to global location if needed
        File srcFontsPath = new File(projectDir, "fonts");
        if(srcFontsPath.exists()) {
            File[] fontStoreFiles = srcFontsPath.listFiles();
            File fontsPath = new File(App.getFontsPath());
            if (!fontsPath.exists()) fontsPath.mkdirs();
            for(File file : fontStoreFiles) {
                // Subfolders go to the font extension folder, and only the direct children of each
                // subfolder are moved, so their layout is flattened.
                if(file.isDirectory()) {
                    File[] fontExtFiles = file.listFiles();
                    File fontExtPath = new File(App.getFontExtPath());
                    if(!fontExtPath.exists()) fontExtPath.mkdirs();
                    for(File extFile : fontExtFiles) {
                        File fontExtFile = new File(fontExtPath, extFile.getName());
                        if(!fontExtFile.exists()) extFile.renameTo(fontExtFile);
                    }
                } else {
                    File fontFile = new File(fontsPath, file.getName());
                    if(!fontFile.exists()) file.renameTo(fontFile);
                }
            }
        }

        // move project json to its final location
        jsonFile.renameTo(tempDir);
        // rename temp path to targetFile
        if (!projectDir.renameTo(targetFile)) {
            FileUtils.deleteRecursively(projectDir);
            // The project file moved out above would name a folder that is gone.
            tempDir.delete();
            error = new IOException("rename to target failed");
            errorType = ImportError.OTHERS;
            // Called directly because the task is not cancelled, so onCancelled will not report
            // this failure.
            if (listener != null) listener.onError(error, errorType);
            return;
        }

        // update project info
        ClipInfo clipInfo = ProjectManager.readProjectInfo(tempDir);
        // The loaded timeline maps a stabilized file's numeric name to its clip below.
        TimelineEditor timelineManager = ProjectManager.loadProjectModel(clipInfo);
        // move reversed files to global location
        File reversePath = new File(targetFile, "reversed");
        // Read from targetFile because the rename has already happened; names already present
        // globally are left in place.
        if (reversePath.exists()) {
            File[] reverseFiles = reversePath.listFiles();
            File targetPath = new File(App.getReversedPath());
            if (!targetPath.exists()) targetPath.mkdirs();
            for(File file : reverseFiles) {
                File globalFile = new File(targetPath, file.getName());
                // rename file if it doesn't exist
                if(!globalFile.exists()) file.renameTo(globalFile);
            }
        }

        // rename stabilized files to global name.
        File stabilizedPath = new File(targetFile, "stabilized");
        // Each file name starts with a number before the first dot, looked up through getEffect
        // with TimelineEditor.getFirstIndex(); files whose effect is invalid or not a Clip stay
        // under targetFile.
        if (stabilizedPath.exists()) {
            File[] stabilizedFiles = stabilizedPath.listFiles();
            File targetPath = new File(App.getStabilizedPath());
            if (!targetPath.exists()) targetPath.mkdirs();
            for(File file : stabilizedFiles) {
                String fileName = file.getName();
                int idx;
                MediaClip clip;
                TrackClip effect;
                // use source path to replace RS file's path and check it to decide if we need to rename
                if(fileName.contains("_RS")) {
                    // For example "3_RS.mp4" becomes "3.mp4", so idx is 3.
                    fileName = fileName.replace("_RS", "");
                    idx = Integer.parseInt(fileName.substring(0, fileName.indexOf(".")));
                    effect = timelineManager.getEffect(TimelineEditor
                            .getFirstIndex(), idx);
                    if (effect.isValid()) {
                        clip = effect.getTimelineClip();
                        if (clip instanceof Clip) {
                            String oldSrcPath = ((Clip) clip).getReverseSourcePath();
                            if (!TextUtils.isEmpty(oldSrcPath)) {
                                // The global name is derived from the clip's reverse source path;
                                // an existing file at that name is kept and this copy is left in
                                // place.
                                File stabilizedFile = ConverterFiles.getStabilizedFile(new File(oldSrcPath));
                                if (stabilizedFile != null && !stabilizedFile.exists()) file.renameTo(stabilizedFile);
                            }
                        }
                    }
                } else {
                    // Plain files are matched to the clip's own path instead of its reverse source
                    // path.
                    idx = Integer.parseInt(fileName.substring(0, fileName.indexOf(".")));
                    effect = timelineManager.getEffect(TimelineEditor
                            .getFirstIndex(), idx);
                    if (effect.isValid()) {
                        clip = effect.getTimelineClip();
                        if (clip instanceof Clip) {
                            String path = ((Clip) clip).getPath();
                            File stabilizedFile = ConverterFiles.getStabilizedFile(new File(path));
                            if (stabilizedFile != null && !stabilizedFile.exists()) file.renameTo(stabilizedFile);
                        }
                    }

                }
            }
        }

        // update cover path
        String targetCoverPath = targetFile.getAbsolutePath() + File.separator + projectName + ".webp";
        // The cover is expected at targetFile/<projectName>.webp.
        clipInfo.setCoverClipPath(targetCoverPath);
        // When importing under a new name, the cover still carries the original name, e.g.
        // Old.webp is renamed to New.webp.
        if (!projectInfo.getName().equals(projectName)) {
            File coverFile = new File(targetFile.getAbsolutePath(), projectInfo.getName() + ".webp");
            File newCoverFile = new File(targetCoverPath);
            coverFile.renameTo(newCoverFile);
        }
        listener.onSuccess(clipInfo);
    }

    // ================================ download from drive ===========================================

    public final boolean hasFreeSpace(long totalBytes) {
        // Free space is measured on the app data dir; on a shortfall this records OUT_OF_SPACE and
        // cancels, so callers only need to return.
        long freeSize = StorageUtils.getFreeSpace(App.getAppDataDir());
        // Equal sizes pass.
        if (totalBytes > freeSize) {
            error = new IOException("totalBytes > freeSize");
            errorType = ImportError.OUT_OF_SPACE;
            cancel(true);
            return false;
        }
        return true;
    }

    /**
     * Returns false on an IOException without cancelling so retryDownload can retry; any other
     * exception cancels right away.
     */
    public final boolean downloadSource() {
        boolean isSuccess = true;
        HttpsURLConnection connection = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        // check the parent directory exists or not
        if (projectDir == null) projectDir = new File(targetFile.getParent(), "tmp");
        // mkdir creates only the last level, so targetFile's parent must already exist.
        if (!projectDir.exists()) projectDir.mkdir();
        if (downloadFile == null) downloadFile = new File(projectDir, projectInfo.getName());

        long targetFileSize = projectInfo.getSize();
        try {
            // Requests the file's content from the Drive v2 files endpoint using the project's
            // Drive file id.
            String DOWNLOAD_URL = App.getResString(R.string.google_drive_root_url) + "drive/v2/files/"+ projectInfo.getDriveFileId() + "?alt=media";
            connection = (HttpsURLConnection) new URL(DOWNLOAD_URL).openConnection();
            connection.setRequestMethod("GET");
            // Authenticated with the OAuth bearer token held by DriveManager's credential.
            connection.setRequestProperty("Authorization", "Bearer " + DriveManager.getInstance().getCredential().getToken());
            connection.setConnectTimeout(10000);

            // resume from the bytes already downloaded
            String contentRange = "bytes=" + downloadedBytes + "-" + (targetFileSize - 1);
            // The end of the range is inclusive: with 4096 bytes already downloaded and a 10000
            // byte file this asks for "bytes=4096-9999".
            connection.setRequestProperty("Range", contentRange);
            connection.connect();
            // download file
            inputStream = connection.getInputStream();
            // create output stream, append if needed
            outputStream = new FileOutputStream(downloadFile, true);
            // The channel is positioned at downloadedBytes, the offset the Range request resumes
            // from.
            FileChannel outputChannel = outputStream.getChannel();
            // set start point of output file
            outputChannel.position(downloadedBytes);

            byte[] data = new byte[1024];
            int count;
            // The loop ends when read returns -1 or 0.
            while ((count = inputStream.read(data)) > 0) {
                outputStream.write(data, 0, count);
                // update downloadedBytes
                downloadedBytes += count;
                // calculate and publish output progress
                progress = (int) (((float) downloadedBytes / targetFileSize) * 100 * downloadWeight);
                // For example 5 MB of 10 MB gives 0.5 × 100 × 0.9 = 45.
                publishProgress(progress);
                // isSuccess is still true here, so a cancelled download returns false.
                if (isCancelled()) return !isSuccess;
            }
            // Clears a failure left by an earlier attempt, so retryDownload does not cancel after
            // a successful retry.
            error = null;
            errorType = null;
        } catch (IOException e) {
            isSuccess = false;
            error = e;
            errorType = ImportError.DOWNLOAD_SOURCE_FILE_FAILED;
        } catch (Exception e) {
            isSuccess = false;
            // error to cancel
            error = e;
            errorType = ImportError.OTHERS;
            cancel(true);
        } finally {
            IoUtils.closeQuietly(outputStream);
            IoUtils.closeQuietly(inputStream);
            if (connection != null) connection.disconnect();
        }

        return isSuccess;
    }

    /**
     * On DOWNLOAD_SOURCE_FILE_FAILED this polls the network every 500 ms for up to 15 s (30
     * polls). Once the network is back it recurses to resume from downloadedBytes. The wait resets
     * only when an attempt received data, so retries continue as long as each makes progress
     * within 15 s.
     */
    public final void retryDownload() {
        // Compared after the attempt to tell whether it received any data.
        long startBytes = downloadedBytes;
        downloadSource();
        // on a download failure, wait for the network and retry downloading
        if (isCancelled()) return;
        // Only network-style failures are retried; the other failures have already cancelled.
        if (errorType == ImportError.DOWNLOAD_SOURCE_FILE_FAILED) {
            // A productive attempt restarts the 15 s budget.
            if (downloadedBytes > startBytes) waitedMillis = 0;
            try {
                while (waitedMillis < 15000) {
                    if (isCancelled()) return;
                    Thread.sleep(500);
                    waitedMillis += 500;
                    if (App.isNetworkAvailable()) {
                        // Each recursive level records its own startBytes; after it returns the
                        // loop stops.
                        retryDownload();
                        break;
                    }
                }
                // any error be found? cancel it
                if (error != null && errorType != null) {
                    cancel(true);
                }
            } catch (InterruptedException e) {
                // An interrupted wait also ends the import.
                cancel(true);
            }
        }
    }

    // ================================ unzip project ===========================================
    public final String readReversedMap(File file) {
        String reversedMap = null;
        try {
            reversedMap = readFileText(file);
        } catch (IOException e) {
            error = e;
            errorType = ImportError.UPDATE_REVERSED_MAP_FILE_FAILED;
            cancel(true);
        }

        return reversedMap;
    }

    /**
     * Sums the uncompressed sizes of all entries; used for the space check and as the progress
     * denominator in unzipProject.
     */
    public final long getZipTotalSize(File file) {
        long size = 0;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            Enumeration<? extends ZipEntry> zipFileList = zipFile.entries();
            while (zipFileList.hasMoreElements()) {
                ZipEntry entry = zipFileList.nextElement();
                size += entry.getSize();
            }
        } catch (IOException e) {
            error = e;
            errorType = ImportError.UNZIP_FAILED;
            cancel(true);
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
        return size;
    }

    public final boolean checkFolderSpace(File folder) {
        // A missing folder needs no space; each folder is checked on its own rather than summed
        // with the others.
        if (folder == null || !folder.exists()) return true;
        long size = FileUtils.getDirectorySize(folder);
        return hasFreeSpace(size);
    }

    public final void unzipProject(File source) {

        long totalBytes = getZipTotalSize(source);
        // getZipTotalSize cancels when the archive cannot be opened.
        if (isCancelled()) return;


        boolean isEnoughSpace = hasFreeSpace(totalBytes);
        if (!isEnoughSpace) return;

        long extractedFileSize = 0;
        FileInputStream fis;
        try {
            fis = new FileInputStream(source);
        } catch (FileNotFoundException e) {
            error = e;
            errorType = ImportError.UNZIP_FAILED;
            cancel(true);
            return;
        }
        BufferedInputStream bufferInputStream = new BufferedInputStream(fis);
        ZipInputStream zis = new ZipInputStream(bufferInputStream);
        ZipEntry ze;
        BufferedOutputStream bufferOut = null;
        // 1 MB buffer shared by every entry.
        int bufferSize = 1024 * 1024;
        final byte[] buffer = new byte[bufferSize];
        int count;

        try {
            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();
                // lets make it safe to extract
                File fileOut = new File(projectDir, filename);
                String canonicalPath = fileOut.getCanonicalPath();
                // An entry such as "../x" resolves outside projectDir and is rejected; the
                // appended separator also stops a sibling like "tmp2" from passing as a prefix of
                // "tmp".
                if (!canonicalPath.startsWith(projectDir.getCanonicalPath() + File.separator)) {
                    throw new SecurityException("Find a Zip path traversal vulnerability");
                }
                // Need to create directories if not exists, or it will generate an Exception...
                if (ze.isDirectory()) {
                    fileOut.mkdirs();
                    continue;
                } else {
                    // A file entry may come with no directory entry, or before it, so parents are
                    // created here.
                    if (!fileOut.getParentFile().exists()) {
                        fileOut.getParentFile().mkdirs();
                    }
                }
                FileOutputStream fos = new FileOutputStream(fileOut);

                bufferOut = new BufferedOutputStream(fos);

                while ((count = zis.read(buffer)) != -1) {
                    bufferOut.write(buffer, 0, count);
                    extractedFileSize += count;
                    // Halfway through, this gives 0.5 × 100 × 0.09 + 90 = 94.5, published as 94.
                    progress = (int) ((((float) extractedFileSize / totalBytes) * 100) * convertWeight + (downloadWeight * 100));
                    publishProgress(progress);
                    // Stops writing mid-entry; the stream is still closed and the method returns
                    // below.
                    if (isCancelled()) break;
                }
                // close all
                bufferOut.flush();
                bufferOut.close();
                fos.close();
                zis.closeEntry();
                if (isCancelled()) return;
            }

        } catch (SecurityException e) {
            error = e;
            errorType = ImportError.UNZIP_FAILED;
            cancel(true);
            return;
        } catch (Exception e) {
            error = e;
            errorType = ImportError.UNZIP_FAILED;
            cancel(true);
            return;
        } finally {
            // Closes whatever remains open when an exception skipped the per-entry closes.
            IoUtils.closeQuietly(bufferOut);
            IoUtils.closeQuietly(zis);
            IoUtils.closeQuietly(bufferInputStream);
            IoUtils.closeQuietly(fis);
        }
    }

    public final void updateReversedMap(File file) {
        // Only names containing ".map" are rewritten.
        if (!file.getName().contains(".map")) return;
        String reversedMap = readReversedMap(file);
        if (TextUtils.isEmpty(reversedMap)) {
            // Unlike the read path, this records the error without cancelling, so the import
            // continues.
            errorType = ImportError.UPDATE_REVERSED_MAP_FILE_FAILED;
            return;
        }
        // replace original sourcePath to targetPath
        String targetReversedMap = reversedMap.replace(
                new File(App.getProjectsPath(), projectInfo.getName()).getAbsolutePath(),
                targetFile.getAbsolutePath());
        // write the updated map back to the file
        FileOutputStream fos = null;
        OutputStreamWriter outputStreamWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            // Opening without append truncates the file before the updated text is written.
            fos = new FileOutputStream(file);
            outputStreamWriter = new OutputStreamWriter(fos, "UTF-8");
            bufferedWriter = new BufferedWriter(outputStreamWriter);
            bufferedWriter.write(targetReversedMap);
        } catch (IOException e) {
            error = e;
            // A write failure is recorded without cancelling.
            errorType = ImportError.UPDATE_REVERSED_MAP_FILE_FAILED;
        } finally {
            // Closing the buffered writer first flushes the text before the streams under it
            // close.
            IoUtils.closeQuietly(bufferedWriter);
            IoUtils.closeQuietly(outputStreamWriter);
            IoUtils.closeQuietly(fos);
        }
    }

    // ================================ update json ===========================================
    public final String readJson(File file) {
        // Returns null and cancels on a read failure.
        String json = null;
        try {
            json = readFileText(file);
        } catch (IOException e) {
            error = e;
            errorType = ImportError.READ_JSON_FAILED;
            cancel(true);
        }
        return json;
    }


    public final String writeJson(String json) {
        PrintWriter out = null;
        try {
            // PrintWriter swallows IOExceptions, so checkError after flush is the only way a
            // failed write shows up.
            out = new PrintWriter(jsonFile, "UTF-8");
            // println adds a line separator after the JSON.
            out.println(json);
            out.flush();
            if (out.checkError()) {
                error = new IOException("write json failed");
                errorType = ImportError.WRITE_JSON_FAILED;
                cancel(true);
                return json;
            }
            Log.i(TAG, "Saved to: " + jsonFile.getAbsolutePath());
        } catch (FileNotFoundException e) {
            error = e;
            errorType = ImportError.WRITE_JSON_FAILED;
            cancel(true);
        } catch (UnsupportedEncodingException e) {
            error = e;
            errorType = ImportError.WRITE_JSON_FAILED;
            cancel(true);
        } finally {
            IoUtils.closeQuietly(out);
        }
        return json;
    }

    /**
     * Reads into a buffer sized by available() and decodes it as UTF-8; an empty file yields "",
     * which doInBackground treats as READ_JSON_FAILED.
     */
    public final String readFileText(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        int size = fis.available();
        byte[] buffer = new byte[size];
        fis.read(buffer);
        fis.close();
        return new String(buffer, "UTF-8");
    }

    // ================================ copy to temp loc ===========================================
    public final File copyToTemp(File file) {

        File destFile = null;
        long totalBytes = file.length();
        // Space is checked on targetFile's parent, where the project file finally lands.
        long freeSize = StorageUtils.getFreeSpace(targetFile.getParentFile().getPath());
        if (totalBytes > freeSize) {
            error = new IOException("totalBytes > freeSize");
            errorType = ImportError.OUT_OF_SPACE;
            cancel(true);
            return null;
        }

        long copiedSize = 0;
        FileInputStream inputStream = null;
        ImportFileOutputStream outputStream = null;
        try {
            // The copy gets a unique temp name inside projectDir, so it is deleted along with
            // projectDir on cancel.
            destFile = File.createTempFile(file.getName(), null, projectDir);
            inputStream = new FileInputStream(file);
            // ImportFileOutputStream writes like a plain file stream and keeps a reference to this
            // task.
            outputStream = new ImportFileOutputStream(this, destFile.toString());
            byte[] buffer = new byte[1024];
            int count;
            while ((count = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, count);
                copiedSize += count;
                // calculate and publish output progress
                progress = (int) ((((float) copiedSize / totalBytes) * 100 * copyWeight)
                        + convertWeight * 100 + downloadWeight * 100);
                publishProgress(progress);
                if (isCancelled()) break;
            }
            // Closed here so a close failure reaches the catch; the later quiet close only covers
            // the exception path.
            outputStream.close();
        } catch (IOException e) {
            error = e;
            errorType = ImportError.WRITE_PROJ_FILE_FAILED;
            cancel(true);
            return null;
        } finally {
            IoUtils.closeQuietly(inputStream);
            IoUtils.closeQuietly(outputStream);
        }

        // A copy cut short by cancellation returns null, like a failure.
        return (destFile != null && destFile.exists() && !isCancelled()) ? destFile : null;
    }
}
