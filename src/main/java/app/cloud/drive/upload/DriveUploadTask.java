/*
 * Packages a video-editing project and uploads it to Google Drive. Before the background work
 * starts, it gathers every media path the timeline uses and cancels if local storage cannot hold
 * twice their size. In the background, it exports the project into a timestamped work folder
 * through an exporter whose listener is given this task. Public helpers copy fonts, color presets,
 * stabilization and reversed files, zip the folder and upload files. resumeUpload runs the Drive
 * steps in a fixed order and uses errorType both as the reported error and as the step to restart
 * from. Either outcome deletes the work directory, and cancellation also deletes Drive files
 * already created.
 */
package app.cloud.drive.upload;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.render.StorageUtils;
import app.iap.DeviceCapabilityManager;
import app.iap.TemplateParser;
import app.project.ui.ClipInfo;
import app.project.io.ProjectXmlExporter;
import app.timeline.AudioClip;
import app.timeline.Clip;
import app.timeline.EffectWrapper;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;
import app.converter.stabilize.model.ConverterFiles;
import app.diagnostics.FileUtils;
import app.diagnostics.IoUtils;
import app.diagnostics.StringUtils;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.ParentReference;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * Progress values are whole percentages built from the phase weights below and are forwarded to
 * the listener on the UI thread.
 */
public class DriveUploadTask extends AsyncTask<Void, Integer, Void> {
    /**
     * Log tag used when a source-file chunk fails and will be retried.
     */
    public static final String TAG = "l";

    /**
     * onFinished is reached only through onPostExecute and onFailed only through onCancelled.
     * onFailed can receive a null exception when only errorType was set, as in the local space
     * check or a 403 from fetchSessionUrl.
     */
    public interface UploadListener {
        void onProgress(int progress);
        void onFailed(Exception e, UploadError error);
        void onFinished();
    }

    /**
     * Milliseconds spent waiting before retries in resumeUpload. Reset to 0 when a step succeeds,
     * so a step that keeps failing stops being retried.
     */
    public long waitedMillis;

    /**
     * Offset of the next source byte to send in the resumable upload. It is kept between retries,
     * so a resumed upload continues after the last byte the server acknowledged.
     */
    public long uploadedBytes;

    public UploadListener listener;

    public TimelineEditor project;
    public ClipInfo projectInfo;
    public File workDir;
    public File projectDir;

    /**
     * Running percentage shared by the zip, project-file, thumbnail and source phases. The five
     * weights are fractions of the full 100 and sum to 1.0.
     */
    public int progress = 0;
    public float pdmWeight = 0.02f;
    public float zipWeight = 8f / 100;
    public float projectFileWeight = 2f / 100;
    public float thumbnailWeight = 2f / 100;
    public float sourceWeight = 86f / 100;

    /**
     * sourceFile and projectFile must be assigned before resumeUpload runs, because
     * checkDriveQuota and the session steps read their lengths. thumbnailFile may be null. The
     * resumable path always sends sourceFile as application/zip.
     */
    public File sourceFile;
    public File projectFile;
    public File thumbnailFile;

    /**
     * Drive folder that becomes the parent of every uploaded file. It is filled by
     * fetchProjectFolderId before any upload step runs.
     */
    public String folderId;

    public Exception error;
    /**
     * Besides reporting a failure, each retryable value names the step where resumeUpload
     * restarts. A null errorType after clearErrors means the last step succeeded. NO_ERROR means
     * nothing has run yet.
     */
    public enum UploadError {
        NO_ERROR,
        LOCAL_OUT_OF_SPACE,
        DRIVE_OUT_OF_SPACE,
        PDM_BUILD_FAILED,
        WRITE_PROJ_FILE_FAILED,
        COPY_DOWNLOADED_CONTENTS_FAILED,
        FETCH_GOOGLE_DRIVE_PROJECT_FOLDER_ID_FAILED,
        FETCH_GOOGLE_DRIVE_FILE_INFO_FAILED,
        FETCH_SESSION_URL_FAILED,
        UPLOAD_PROJ_FILE_FAILED,
        UPLOAD_THUMBNAIL_FAILED,
        UPLOAD_FILE_FAILED,
        FILE_NOT_FOUND,
        WRITE_JSON_FAILED,
        READ_JSON_FAILED,
        ZIP_FAILED,
        UPLOAD_SOURCE_FILE_FAILED,
        OTHERS
    }
    public UploadError errorType = UploadError.NO_ERROR;
    public Drive driveService;

    /**
     * Drive files created by uploadFileToDrive. On cancellation each one is deleted, so a failed
     * upload does not leave partial projects in the folder.
     */
    public List<com.google.api.services.drive.model.File> uploadedFiles;

    /**
     * Session URI returned by fetchSessionUrl. Every PUT chunk in uploadSourceFile is sent to it.
     */
    public String sessionUrl;

    /**
     * Maps a reversed clip's absolute path to the absolute path of its source. It is filled in
     * onPreExecute and handed to the exporter so both files can be related in the export.
     */
    public Map<String, String> pathMap;

    /**
     * Deletes any leftover temp upload directory so files from an earlier run cannot end up in
     * this export. The Drive service is created once here and reused by every step.
     */
    public DriveUploadTask(TimelineEditor project, ClipInfo clipInfo) {
        this.project = project;
        this.projectInfo = clipInfo;
        this.workDir = new File(App.getTempUploadDir());
        this.uploadedFiles = new ArrayList<>();
        this.driveService = DriveManager.getInstance().createDriveService();
        if (this.workDir.exists())
            FileUtils.deleteRecursively(this.workDir);
        this.pathMap = new HashMap<>();
    }

    @Override
    public void onPreExecute() {
        // Runs on the UI thread before doInBackground. A HashSet collects the paths, so a file
        // used by several clips is counted once in the space estimate.
        super.onPreExecute();
        HashSet<String> srcPathList = new HashSet<>();

        int size = project.getEffectCount(TimelineEditor.getFirstIndex());
        for (int i = 0; i < size; ++i) {
            TrackClip section = project.getEffect(TimelineEditor.getFirstIndex(), i);
            // Only main-track sections are checked for validity. The PiP and audio loops below
            // take every section.
            if (!section.isValid()) {
                continue;
            }
            MediaClip clip = section.getTimelineClip();
            if (clip instanceof Clip) {
                Clip srcClip = (Clip) clip;
                String path = srcClip.getPath();
                if (path != null) {
                    srcPathList.add(path);

                    // A reversed clip also needs its original source, so that file's size is
                    // counted and the reversed-to-source pair is recorded in pathMap.
                    if (srcClip.isReverse()) {
                        File reversedFile = new File(path);
                        if (reversedFile.exists()) {
                            File sourceFile = ConverterFiles.getSourceFile(reversedFile);
                            if (sourceFile != null && sourceFile.exists() ) {
                                srcPathList.add(sourceFile.getAbsolutePath());
                                pathMap.put(reversedFile.getAbsolutePath(), sourceFile.getAbsolutePath());
                            }
                        }
                    }
                }
            } else if (clip instanceof AudioClip) {
                String path = ((AudioClip) clip).getPath();
                if (path != null)
                    srcPathList.add(path);
            }
        }

        // On PiP tracks only MediaClip2 instances contribute paths, with the same reversed-source
        // handling as the main track.
        for (int i = 0; i < DeviceCapabilityManager.getMaxPipTrackCount(); i++) {
            size = project.getEffectCount(TimelineEditor.getPipId(i));
            for (int j = 0; j < size; j++) {
                TrackClip section = project.getEffect(TimelineEditor.getPipId(i), j);
                MediaClip clip = section.getTimelineClip();
                if (clip instanceof MediaClip2) {
                    MediaClip2 srcClip = (MediaClip2) clip;
                    String path = srcClip.getPath();
                    if (path != null) {
                        srcPathList.add(path);
                        if (srcClip.isReverse()) {
                            File reversedFile = new File(path);
                            if (reversedFile.exists()) {
                                File sourceFile = ConverterFiles.getSourceFile(reversedFile);
                                if (sourceFile != null && sourceFile.exists() ) {
                                    srcPathList.add(sourceFile.getAbsolutePath());
                                    pathMap.put(reversedFile.getAbsolutePath(), sourceFile.getAbsolutePath());
                                }
                            }
                        }
                    }
                }
            }
        }

        for (int i = 0; i < DeviceCapabilityManager.getMaxAudioTrackCount(); i++) {
            size = project.getEffectCount(TimelineEditor.getAudioId(i));
            for (int j = 0; j < size; j++) {
                TrackClip section = project.getEffect(TimelineEditor.getAudioId(i), j);
                MediaClip clip = section.getTimelineClip();
                if (clip instanceof AudioClip) {
                    String path = ((AudioClip) clip).getPath();
                    if (path != null)
                        srcPathList.add(path);
                }
            }
        }

        // File.length() returns 0 for a path that does not exist, so such entries add nothing to
        // the total.
        long totalFileSize = 0;
        for (String path : srcPathList)
            totalFileSize += new File(path).length();

        // Requires free space of twice the media size. For example, 1.5 GB of media needs 3 GB
        // free. cancel(true) makes AsyncTask finish through onCancelled, which reports
        // LOCAL_OUT_OF_SPACE to the listener.
        if (totalFileSize * 2 > StorageUtils.getAvailableSpace(App.getAppDataDir())) {
            errorType = UploadError.LOCAL_OUT_OF_SPACE;
            cancel(true);
        }
    }

    @Override
    public Void doInBackground(Void... params) {
        // The folder name is the sanitized project name plus a timestamp (see buildFileName), and
        // everything the exporter writes goes inside it. The listener receives both this task and
        // the exporter.
        String projectDirName = buildFileName(project.getProjectName());
        projectDir = new File(workDir, projectDirName);
        projectDir.mkdirs();

        ProjectXmlExporter exporter = new ProjectXmlExporter(project, projectDir, project.getProjectName(), pathMap);
        exporter.setListener(new DriveExportListener(this, exporter));

        // An Error, such as running out of memory during export, is reported as PDM_BUILD_FAILED,
        // and any other exception as OTHERS. Both cancel the task, so the result is signalled by
        // the cancel flag rather than a return value.
        try {
            exporter.exportProject();
        } catch (Error e) {
            error = new Exception("Error happened.");
            errorType = UploadError.PDM_BUILD_FAILED;
            cancel(true);
        } catch (Exception e) {
            this.error = e;
            errorType = UploadError.OTHERS;
            cancel(true);
        }

        return null;
    }

    /**
     * Copies the file through a 1 KB buffer until read returns -1. The input is opened before the
     * try, so a failure creating dst still closes it in the finally. closeQuietly after the
     * explicit close() calls covers the exception paths.
     */
    public final void copyFile(File src, File dst) throws IOException
    {
        FileInputStream in = new FileInputStream(src);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[1024];

            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

            in.close();
            out.close();
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * The preset name is the first path segment of the effect's script location. For example,
     * "warm/effect.xml" gives "warm", whose folder is copied from the template temp directory to
     * projectDir/color_preset/warm.
     */
    public final void copyColorPreset(EffectWrapper effectWrapper) throws IOException {
        if (effectWrapper == null) {
            return;
        }

        String sourcePath = effectWrapper.effect.getScriptLocation();
        if (TextUtils.isEmpty(sourcePath)) {
            return;
        }

        String presetName = sourcePath.split("/")[0];
        File srcFile = new File(TemplateParser.getTempDir() +
                File.separator + presetName);
        File dstFile = new File(projectDir.getAbsolutePath() +
                File.separator + "color_preset" +
                File.separator + presetName);
        copyRecursively(srcFile, dstFile);
    }

    /**
     * Only fonts stored under the app fonts directory are copied. A file whose parent ends in
     * "fonts/custom" goes to projectDir/fonts/custom, one whose parent ends in "fonts" goes to
     * projectDir/fonts, and a file in any other subfolder is skipped.
     */
    public final void copyFontFile(String src) throws IOException{
        if (TextUtils.isEmpty(src)) {
            return;
        }

        String fontDir = App.getFontsDir();
        if (!src.startsWith(fontDir)) {
            return;
        }

        File srcFile = new File(src);
        if (!srcFile.exists()) {
            return;
        }

        File dstFile = null;
        if (srcFile.getParent().endsWith("fonts/custom")) {
            File dstDir = new File(projectDir.getAbsolutePath() +
                    File.separator + "fonts/custom");
            if (!dstDir.exists()) {
                dstDir.mkdirs();
            }
            dstFile = new File(dstDir, srcFile.getName());
        } else if (srcFile.getParent().endsWith("fonts")) {
            File dstDir = new File(projectDir.getAbsolutePath() +
                    File.separator + "fonts");
            if (!dstDir.exists()) {
                dstDir.mkdirs();
            }
            dstFile = new File(dstDir, srcFile.getName());
        }

        if (dstFile == null) {
            return;
        }
        copyFile(srcFile, dstFile);
    }

    /**
     * Stabilization data is stored under the clip's index rather than its name. Index 3 produces
     * stabilized/3.stbl, and for a reversed clip the reverse source's data is also copied as
     * stabilized/3_RS.stbl. mkdir (not mkdirs) relies on projectDir already existing, which
     * doInBackground ensures.
     */
    public final void copyStabilizedFiles(Clip srcClip, int index) throws IOException {
        if (srcClip.getStabilization() == null) {
            return;
        }

        File stbSourceFile = new File(srcClip.getPath());
        File srcSBL = ConverterFiles.getStabilizedFile(stbSourceFile);
        if (srcSBL == null || !srcSBL.exists()) {
            return;
        }

        File dstDir = new File(projectDir.getAbsolutePath() + File.separator + "stabilized");
        if (!dstDir.exists()) {
            dstDir.mkdir();
        }

        File dstSBL = new File(dstDir, index + ".stbl");
        copyFile(srcSBL, dstSBL);

        if (!srcClip.isReverse()) {
            return;
        }

        String reversedPath = srcClip.getReverseSourcePath();
        if (TextUtils.isEmpty(reversedPath)) {
            return;
        }
        File revSourceFile = new File(reversedPath);
        srcSBL = ConverterFiles.getStabilizedFile(revSourceFile);
        if (srcSBL == null || !srcSBL.exists()) {
            return;
        }

        dstSBL = new File(dstDir, index + "_RS.stbl");
        copyFile(srcSBL, dstSBL);
    }

    /**
     * Copies the reversed media into projectDir/reversed, together with a companion .map file of
     * the same base name when one exists next to it.
     */
    public final void copyReversedFile(File srcFile) throws IOException {
        if (srcFile == null || !srcFile.exists()) {
            return;
        }

        File dstDir = new File(projectDir.getAbsolutePath() + File.separator + "reversed");
        if (!dstDir.exists()) {
            dstDir.mkdirs();
        }

        String baseName = FileUtils.getBaseName(srcFile);
        File mapFile = new File(srcFile.getParent(), baseName + ".map");
        if (mapFile.exists()) {
            copyFile(mapFile, new File(dstDir, baseName + ".map"));
        }

        copyFile(srcFile, new File(dstDir, srcFile.getName()));
    }

    /**
     * Mirrors a directory tree, creating each target directory before its children. Any
     * non-directory is copied as a single file, so the method also works when given a plain file.
     */
    public final void copyRecursively(File srcDir, File dstDir) throws IOException {
        if (srcDir.isDirectory()) {
            if (!dstDir.exists()) {
                dstDir.mkdirs();
            }

            String[] children = srcDir.list();
            for (int i=0; i<children.length; i++) {
                copyRecursively(new File(srcDir, children[i]), new File(dstDir, children[i]));
            }
        } else {
            copyFile(srcDir, dstDir);
        }
    }

    @Override
    public void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (listener != null)
            listener.onFinished();
        if (workDir != null && workDir.exists())
            FileUtils.deleteRecursively(workDir);
    }

    @Override
    public void onCancelled(Void result) {
        super.onCancelled(result);
        if (listener != null)
            listener.onFailed(error, errorType);

        if (workDir != null && workDir.exists())
            FileUtils.deleteRecursively(workDir);
        for (com.google.api.services.drive.model.File file : uploadedFiles)
            deleteDriveFile(file);
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (listener != null)
            listener.onProgress(values[0]);
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    /**
     * Entry names are made relative to projectDir by trimming its absolute path plus the
     * separator. For example, projectDir "/w/p" (length 4) and child "/w/p/fonts/a.ttf" give the
     * entry "fonts/a.ttf". The directory size is measured once and used as the denominator for zip
     * progress.
     */
    public final void zipProject(File projectDir, String zipFilePath) {
        FileOutputStream dest = null;
        ZipOutputStream out = null;
        try {
            dest = new FileOutputStream(zipFilePath);
            out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            long projectDirSize = FileUtils.getDirectorySize(projectDir);
            addFilesToZip(out, projectDir, projectDir.getAbsolutePath().length(), projectDirSize);
            out.close();
        } catch(Exception e) {
            this.error = e;
            errorType = UploadError.ZIP_FAILED;
            cancel(true);
        } finally {
            IoUtils.closeQuietly(out);
            IoUtils.closeQuietly(dest);
        }
    }

    /**
     * Walks the tree depth-first and writes one entry per file, recursing into subdirectories with
     * the same trim index and total.
     */
    public final void addFilesToZip(ZipOutputStream out, File dir, int trimIndex, long totalSize) throws IOException {
        BufferedInputStream origin;
        for (File child : dir.listFiles()) {
            if (!child.isDirectory()){
                // A 1 MiB buffer is used both for reads and for the BufferedInputStream wrapping
                // each file.
                int BUFFER = 1048576;
                byte data[] = new byte[BUFFER];
                String childPath = child.getPath();
                String entryName = childPath.substring(trimIndex + 1);
                FileInputStream fi = new FileInputStream(childPath);
                origin = new BufferedInputStream(fi, BUFFER);
                try {
                    int current = 0, count;
                    // Progress for each file restarts from the value held before that file, adding
                    // only its own share. With a 10 MB total and a 5 MB first file: 0.5 × 100 ×
                    // 0.08 = 4, so the next file starts from 4.
                    int beforeNewProgress = progress;
                    ZipEntry entry = new ZipEntry(entryName);
                    entry.setSize(child.length());
                    entry.setTime(child.lastModified());
                    out.putNextEntry(entry);
                    while((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                        current += count;
                        if (listener != null){
                            float rate = (float)current / (float)totalSize;
                            progress = (int) (rate * 100 * zipWeight) + beforeNewProgress;
                            publishProgress(progress);
                        }
                        // Cancellation is checked after every buffer and after every child, so a
                        // cancelled task stops zipping within one buffer.
                        if (this.isCancelled())
                            break;
                    }
                } finally {
                    origin.close();
                }
            } else {
                addFilesToZip(out, child, trimIndex, totalSize);
            }
            if (this.isCancelled())
                break;
        }
    }

    /**
     * Inserts the file into folderId with a Drive files().insert request sent in 256 KiB chunks.
     * The progress listener receives the stream and this phase's weight. A created file is
     * recorded for cleanup and the errors are cleared.
     */
    public final void uploadFileToDrive(File file, String type, float weight) {
        com.google.api.services.drive.model.File driveFile = new com.google.api.services.drive.model.File();
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            InputStreamContent mediaContent = new InputStreamContent(type, new BufferedInputStream(fileInputStream));
            mediaContent.setLength(file.length());

            driveFile.setTitle(file.getName());
            ParentReference parent = new ParentReference().setId(folderId);
            driveFile.setParents(Collections.singletonList(parent));
            Drive.Files.Insert request = driveService.files().insert(driveFile, mediaContent);
            request.getMediaHttpUploader().setChunkSize(256*1024);
            request.getMediaHttpUploader().setProgressListener(new UploadProgressListener(this, fileInputStream, weight));
            uploadedFiles.add(request.execute());
            clearErrors();
        } catch (FileNotFoundException e) {
            error = e;
            errorType = UploadError.FILE_NOT_FOUND;
            cancel(true);
        } catch (GoogleJsonResponseException e) {
            error = e;
            errorType = UploadError.UPLOAD_FILE_FAILED;
            // A 403 whose body contains "quotaExceeded" is treated as a full Drive and cancels the
            // task. Other HTTP or I/O failures leave UPLOAD_FILE_FAILED without cancelling, so
            // callers can remap it and resumeUpload can retry.
            if (e.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN && e.getContent().contains("quotaExceeded")) {
                errorType = UploadError.DRIVE_OUT_OF_SPACE;
                cancel(true);
            }
        } catch (IOException e) {
            error = e;
            errorType = UploadError.UPLOAD_FILE_FAILED;
        }
    }

    /** Lets the upload's progress listener post a value (publishProgress is protected). */
    public final void publish(Integer value) {
        publishProgress(value);
    }

    /**
     * Each deletion runs on its own thread, so onCancelled, which runs on the UI thread, does not
     * block on it.
     */
    public final void deleteDriveFile(com.google.api.services.drive.model.File file) {
        new Thread(new DriveFileDeleter(this, file)).start();
    }

    // Continues from the step that failed last; waits for the network and retries while an error remains.
    public final void resumeUpload() {
        // The cases fall through on purpose. Starting at the case that matches errorType, each
        // step runs in turn, and the first one that fails breaks out. For example,
        // UPLOAD_THUMBNAIL_FAILED retries the thumbnail, then the session URL, then the source
        // file. Types with no case, such as DRIVE_OUT_OF_SPACE, run no step. errorType must be
        // non-null on entry, and the recursive call below happens only when it is.
        switch (errorType) {
            case NO_ERROR:
            case FETCH_GOOGLE_DRIVE_FILE_INFO_FAILED:
                if (!isCancelled()) {
                    if (!checkDriveQuota()) {
                        break;
                    }
                    if (isCancelled()) {
                        break;
                    }
                }
            case FETCH_GOOGLE_DRIVE_PROJECT_FOLDER_ID_FAILED:
                if (!isCancelled()) {
                    if (!fetchProjectFolderId()) {
                        break;
                    }
                    if (isCancelled()) {
                        break;
                    }
                }
            case UPLOAD_PROJ_FILE_FAILED:
                if (!isCancelled()) {
                    if (!uploadProjectFile()) {
                        break;
                    }
                    if (isCancelled()) {
                        break;
                    }
                }
            case UPLOAD_THUMBNAIL_FAILED:
                if (!isCancelled()) {
                    if (!uploadThumbnail()) {
                        break;
                    }
                    if (isCancelled()) {
                        break;
                    }
                }
            case FETCH_SESSION_URL_FAILED:
                if (!isCancelled()) {
                    if (!fetchSessionUrl()) {
                        break;
                    }
                }
            case UPLOAD_SOURCE_FILE_FAILED:
                if (!isCancelled()) {
                    // The return value is ignored, because the errorType left by uploadSourceFile
                    // decides whether the retry loop below runs.
                    uploadSourceFile();
                }
        }

        // A null errorType means every step succeeded. Otherwise the task waits 500 ms at a time,
        // up to 15 s in all since the last successful step, and resumes once the network is back.
        if (errorType != null) {
            try {
                // The nested resumeUpload shares waitedMillis. Any step that succeeds calls
                // clearErrors and resets it, so each advance earns a new window of up to 30 waits
                // of 500 ms. The outer loop stops after the first nested attempt.
                while (waitedMillis < 15 * 1000) {
                    if(isCancelled())
                        return;
                    Thread.sleep(500);
                    waitedMillis += 500;
                    if (App.isNetworkAvailable()) {
                        resumeUpload();
                        break;
                    }
                }
                // If an error is still recorded after waiting or after the nested attempt, the
                // task is cancelled so onCancelled reports it.
                if (error != null && errorType != null) {
                    cancel(true);
                }
            } catch (InterruptedException e) {
                cancel(true);
            }
        }
    }

    /**
     * Free space is total quota minus used quota. For example, with 15 GB total and 14.9 GB used,
     * 100 MB is free, so 120 MB of files cancels with DRIVE_OUT_OF_SPACE. A failed About request
     * is retryable and does not cancel. Success does not clear errorType.
     */
    public final boolean checkDriveQuota() {
        try {
            About about = driveService.about().get().execute();
            long freeBytes = about.getQuotaBytesTotal() - about.getQuotaBytesUsed();
            if (projectFile.length() + (thumbnailFile == null ? 0L : thumbnailFile.length()) + sourceFile.length() > freeBytes) {
                error = new Exception("There is no enough space on Google Drive.");
                errorType = UploadError.DRIVE_OUT_OF_SPACE;
                cancel(true);
                return false;
            }
            return true;
        } catch (IOException e) {
            error = e;
            errorType = UploadError.FETCH_GOOGLE_DRIVE_FILE_INFO_FAILED;
            return false;
        }
    }

    /**
     * Setting errorType to null is how a step signals success to resumeUpload. Resetting
     * waitedMillis gives the next failing step its full retry window.
     */
    public final void clearErrors() {
        error = null;
        errorType = null;
        waitedMillis = 0;
    }

    /**
     * On success the folder id is stored for the later uploads and the session request. An I/O
     * failure is retryable from this step.
     */
    public final boolean fetchProjectFolderId() {
        try {
            folderId = DriveManager.getInstance().findOrCreateAppFolder(true);
            clearErrors();
        } catch (IOException e) {
            error = e;
            errorType = UploadError.FETCH_GOOGLE_DRIVE_PROJECT_FOLDER_ID_FAILED;
            return false;
        }
        return true;
    }

    /**
     * Starts a Drive v2 resumable upload. A POST carries JSON metadata (title and parent folder),
     * while the X-Upload headers announce the zip type and size that will follow. On 200 the
     * Location header holds the session URI used by uploadSourceFile.
     */
    public final boolean fetchSessionUrl() {
        URL url;
        try {
            url = new URL(App.getResString(R.string.google_drive_root_url) + "upload/drive/v2/files?uploadType=resumable");
        } catch (MalformedURLException e) {
            error = e;
            errorType = UploadError.OTHERS;
            cancel(true);
            return false;
        }

        HttpsURLConnection connection = null;
        try {
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "Bearer " + DriveManager.getInstance().getCredential().getToken());
            connection.setRequestProperty("X-Upload-Content-Type", "application/zip");
            connection.setRequestProperty("X-Upload-Content-Length", String.format(Locale.ENGLISH, "%d", sourceFile.length()));
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            String parentId = "{\"id\": \"" + folderId + "\"}";
            String content = "{\"title\": \"" + sourceFile.getName() + "\", \"parents\": [" + parentId + "]}";
            // Content-Length is computed with the same getBytes() call that writes the body, so
            // the declared and sent lengths match.
            connection.setRequestProperty("Content-Length", String.format(Locale.ENGLISH, "%d", content.getBytes().length));
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(content.getBytes());
            outputStream.close();
            connection.connect();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                sessionUrl = connection.getHeaderField("location");
                error = null;
                errorType = null;
            } else if (connection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                errorType = UploadError.DRIVE_OUT_OF_SPACE;
                cancel(true);
                return false;
            } else {
                error = new Exception("Response Code: " + connection.getResponseCode());
                errorType = UploadError.FETCH_SESSION_URL_FAILED;
                return false;
            }
        } catch (IOException e) {
            error = e;
            errorType = UploadError.FETCH_SESSION_URL_FAILED;
            return  false;
        } catch (GoogleAuthException e) {
            error = e;
            errorType = UploadError.OTHERS;
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return true;
    }

    /**
     * Turns the generic upload failure into this step's type so resumeUpload restarts here. Other
     * failures, such as FILE_NOT_FOUND or DRIVE_OUT_OF_SPACE, return true, but those failures have
     * already cancelled the task, which the caller checks next.
     */
    public final boolean uploadProjectFile() {
        uploadFileToDrive(projectFile, "*/*", projectFileWeight);
        if (errorType == UploadError.UPLOAD_FILE_FAILED) {
            errorType = UploadError.UPLOAD_PROJ_FILE_FAILED;
            return false;
        }
        return true;
    }

    /**
     * A null or absent thumbnail is skipped and counts as success. Otherwise a failure is remapped
     * so a retry resumes at the thumbnail.
     */
    public final boolean uploadThumbnail() {
        if (thumbnailFile != null && thumbnailFile.exists()) {
            uploadFileToDrive(thumbnailFile, "*/*", thumbnailWeight);
            if (errorType == UploadError.UPLOAD_FILE_FAILED) {
                errorType = UploadError.UPLOAD_THUMBNAIL_FAILED;
                return false;
            }
        }
        return true;
    }

    /**
     * Sends the file in 256 KiB PUT chunks, each labelled with a Content-Range. With a 614400-byte
     * file and uploadedBytes 524288, the chunk shrinks to 90112 bytes and the range is "bytes
     * 524288-614399/614400". The method returns false when the loop was left by a failure or by
     * cancellation.
     */
    public final boolean uploadSourceFile() {
        final int CHUNK_SIZE = 256 * 1024;
        FileInputStream fileInputStream = null;
        OutputStream outgoingData = null;

        byte[] byteArray = null;
        boolean cancelled = false;

        HttpsURLConnection connection = null;
        while (true) {
            long targetSize = 0;

            try {
                URL url = new URL(sessionUrl);
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);
                connection.setConnectTimeout(10 * 1000);
                connection.setRequestProperty("Content-Type", "application/zip");

                targetSize = CHUNK_SIZE;
                if (uploadedBytes + targetSize > sourceFile.length()) {
                    targetSize = sourceFile.length() - uploadedBytes;
                }
                connection.setRequestProperty("Content-Length", String.format(Locale.ENGLISH, "%d", targetSize));
                long end = uploadedBytes + targetSize - 1;
                connection.setRequestProperty("Content-Range", "bytes " + uploadedBytes + "-" + end + "/" + sourceFile.length());

                byteArray = new byte[(int)targetSize];
                // The file is reopened and positioned at uploadedBytes for every chunk, so after a
                // retry reading restarts at the acknowledged offset.
                fileInputStream = new FileInputStream(sourceFile);
                fileInputStream.getChannel().position(uploadedBytes);
                int readCount = fileInputStream.read(byteArray, 0, (int)targetSize);
                if (readCount == -1)
                    throw new Exception("Read FileInputStream error.");
                fileInputStream.close();

                outgoingData = connection.getOutputStream();
                outgoingData.write(byteArray);
                outgoingData.close();

                connection.connect();
                // 308: chunk accepted, continue after the last byte the server reports in "range"
                if (connection.getResponseCode() == 308) {
                    String range = connection.getHeaderField("range");
                    // The last number in the range header is the final byte the server holds, so
                    // adding one gives the next offset. For example, "bytes=0-524287" gives
                    // 524288.
                    uploadedBytes = Long.parseLong(range.substring(range.lastIndexOf("-") + 1, range.length())) + 1;
                    float percentage = (float) uploadedBytes / sourceFile.length();
                    // The progress field is not changed during this phase, so each report is the
                    // pre-source value plus the fraction sent. For example, 14 + 0.5 × 100 × 0.86
                    // = 57.
                    float realProgress = progress + percentage * 100 * sourceWeight;
                    publishProgress((int)realProgress);
                    clearErrors();
                    connection.disconnect();
                    if (isCancelled()) {
                        cancelled = true;
                        break;
                    }
                } else if (connection.getResponseCode() == HttpURLConnection.HTTP_OK || connection.getResponseCode() == HttpURLConnection.HTTP_CREATED){
                    // 200 or 201 means the whole file is stored. The full 86-point share is then
                    // added once.
                    progress += (int)(100 * sourceWeight);
                    publishProgress(progress);
                    clearErrors();
                    break;
                } else {
                    throw new Exception("Response Code: " + connection.getResponseCode());
                }
            } catch (IOException e) {
                error = e;
                errorType = UploadError.UPLOAD_SOURCE_FILE_FAILED;
                Log.e(TAG, "Retry: " + e.toString());
                cancelled = true;
                break;
            } catch (Exception e) {
                error = e;
                errorType = UploadError.OTHERS;
                cancel(true);
                cancelled = true;
                break;
            } finally {
                IoUtils.closeQuietly(fileInputStream);
                IoUtils.closeQuietly(outgoingData);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        return !cancelled;
    }

    /**
     * Builds "<name>-yyyy-MM-dd'T'HH_mm_ss". First it removes any earlier timestamp, together with
     * trailing digits, parentheses or plus signs, so a re-uploaded project does not accumulate
     * suffixes.
     */
    public final String buildFileName(String projectName) {
        String projNameFixed = StringUtils.sanitizeName(projectName);
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        String formattedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH_mm_ss").format(date);
        final int BYTE_SIZE_LIMIT = 230;
        Pattern pattern= Pattern.compile("-\\d{4}-\\d{2}-\\d{2}[T]\\d{2}_\\d{2}_\\d{2}[(\\d+)]*");
        Matcher matcher= pattern.matcher(projNameFixed);
        projNameFixed = matcher.replaceAll("");

        String result = projNameFixed+"-" + formattedDate;
        byte[] bytes = result.getBytes(Charset.forName("UTF-8"));
        // Keeps the UTF-8 name under 230 bytes. The suffix is 20 ASCII bytes, so the project name
        // is cut character by character until it fits in 210 bytes. For example, 120 three-byte
        // characters (360 bytes) are cut to 70 characters (210 bytes).
        if (bytes.length >= BYTE_SIZE_LIMIT) {
            final String dateStr = "-" + formattedDate;
            byte[] dateBytes = dateStr.getBytes(Charset.forName("UTF-8"));
            int byteSpan = BYTE_SIZE_LIMIT - dateBytes.length;
            int i = projNameFixed.length();
            for (; i >= 0; --i) {
                String substring = projNameFixed.substring(0, i);
                byte[] subBytes = substring.getBytes(Charset.forName("UTF-8"));
                if (subBytes.length <= byteSpan) {
                    projNameFixed = substring;
                    break;
                }
            }

            result = projNameFixed + dateStr;
        }

        return result;
    }
}
