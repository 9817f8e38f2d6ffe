/*
 * Receives the project exporter's callbacks during a Drive upload and runs the upload task's local
 * packaging stage. Exporter progress is scaled by the task's weight for this stage and published.
 * On completion it checks free space, writes the project JSON with exported paths substituted,
 * saves a cover, copies per-clip support files, zips the project directory and then resumes the
 * upload. Each failure records an error type on the shared task and cancels it, and steps are
 * skipped once the task is cancelled.
 */
package app.cloud.drive.upload;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import app.diagnostics.FileUtils;
import app.diagnostics.IoUtils;
import app.iap.DeviceCapabilityManager;
import app.project.io.ProjectFileListWriter;
import app.project.io.ProjectXmlExporter;
import app.project.ui.CoverLoader;
import app.project.ui.ProjectManager;
import app.render.StorageUtils;
import app.timeline.Clip;
import app.timeline.EffectWrapper;
import app.timeline.MediaClip2;
import app.timeline.TextClip;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;

import com.torletro.powerdirector.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class DriveExportListener implements ProjectXmlExporter.ExportListener {
    public final DriveUploadTask task;

    public final ProjectXmlExporter packer;

    public DriveExportListener(DriveUploadTask driveUploadTask, ProjectXmlExporter packer) {
        this.task = driveUploadTask;
        this.packer = packer;
    }

    @Override
    public void onProgress(int downloadPercentage) {
        if (!this.task.isCancelled()) {
            if (this.task.listener != null) {
                // Scales the exporter's 0 to 100 figure into this stage's share of the overall
                // bar: with a weight of 0.4, 50 percent becomes 20. Nothing is published when the
                // task is cancelled or has no listener.
                this.task.progress = (int) (downloadPercentage * this.task.pdmWeight);
                this.task.publish(Integer.valueOf(this.task.progress));
            }
        }
    }

    @Override
    public void onComplete() {
        if (!this.task.isCancelled()) {
            if (this.task.listener != null) {
                // Marks the export stage fully done: a weight of 0.4 gives 40, which is the base
                // that zip and upload progress later build on.
                this.task.progress = (int) (this.task.pdmWeight * 100.0f);
                this.task.publish(Integer.valueOf(this.task.progress));
            }
            // Stops before writing anything more when the project directory alone is larger than
            // the space left under the app data directory; the error type tells the caller why the
            // task was cancelled.
            long availableSpace = StorageUtils.getAvailableSpace(App.getAppDataDir());
            if (FileUtils.getDirectorySize(this.task.projectDir) > availableSpace) {
                this.task.errorType = DriveUploadTask.UploadError.LOCAL_OUT_OF_SPACE;
                this.task.cancel(true);
                return;
            }
            new ProjectFileListWriter(this.task.projectDir, "PDRMA").write();
            // Cancellation is checked again because the task can have been cancelled while the
            // file-list writer ran.
            if (!this.task.isCancelled()) {
                // Each original path in the project JSON is swapped for the path the exporter
                // assigned, by plain text replacement of every occurrence; a key of /a/b.mp4
                // mapped to media/b.mp4 rewrites all of them.
                Map<String, String> pathMap = this.packer.getPathMap();
                String tmpJson = this.task.project.toJson();
                for (String key : pathMap.keySet()) {
                    tmpJson = tmpJson.replace(key, pathMap.get(key));
                }
                // The project file is written to the work directory, named after the project
                // directory plus the project extension, outside the directory that gets zipped.
                this.task.projectFile = new File(this.task.workDir, this.task.projectDir.getName() + ProjectManager.getProjectExtension());
                PrintWriter writer = null;
                try {
                    writer = new PrintWriter(this.task.projectFile, "UTF-8");
                    writer.println(tmpJson);
                    writer.flush();
                    // PrintWriter does not throw on write errors, so checkError after the flush is
                    // how a failed write shows up; the finally block closes the writer on every
                    // path, early returns included.
                    if (writer.checkError()) {
                        this.task.error = new IOException("Writing the project file failed.");
                        this.task.errorType = DriveUploadTask.UploadError.WRITE_PROJ_FILE_FAILED;
                        this.task.cancel(true);
                        return;
                    }
                    Log.e(DriveUploadTask.TAG, "Saved to: " + this.task.projectFile.getAbsolutePath());
                } catch (FileNotFoundException e) {
                    this.task.error = e;
                    this.task.errorType = DriveUploadTask.UploadError.WRITE_PROJ_FILE_FAILED;
                    this.task.cancel(true);
                    return;
                } catch (UnsupportedEncodingException e) {
                    this.task.error = e;
                    this.task.errorType = DriveUploadTask.UploadError.WRITE_PROJ_FILE_FAILED;
                    this.task.cancel(true);
                    return;
                } finally {
                    IoUtils.close(writer);
                }
                // Cover choice: a cover clip path gives a frame generated at the cover's in-time;
                // otherwise a colour pattern gives a 16 by 9 bitmap filled with its background
                // colour; with neither, no thumbnail is set. thumbnailFile is assigned whether or
                // not saveCover wrote the file.
                if (!TextUtils.isEmpty(this.task.projectInfo.getCoverClipPath())) {
                    saveCover(CoverLoader.generateCover(this.task.projectInfo.getCoverClipPath(), this.task.projectInfo.getCoverClipInTimeUs()), new File(this.task.projectDir, this.task.projectDir.getName() + ".webp"));
                    this.task.thumbnailFile = new File(this.task.projectDir, this.task.projectDir.getName() + ".webp");
                } else if (this.task.projectInfo.getCoverClipColorPattern() != null) {
                    Bitmap colorCover = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
                    colorCover.eraseColor(this.task.projectInfo.getCoverClipColorPattern().backgroundColor);
                    saveCover(colorCover, new File(this.task.projectDir, this.task.projectDir.getName() + ".webp"));
                    this.task.thumbnailFile = new File(this.task.projectDir, this.task.projectDir.getName() + ".webp");
                }
                try {
                    int i;
                    // Walks the main video track; for each valid Clip it copies the colour preset,
                    // the stabilised files for that clip's index and, when reversed with a
                    // non-empty path, the reversed file.
                    int videoTrackCount = this.task.project.getEffectCount(TimelineEditor.getFirstIndex());
                    for (i = 0; i < videoTrackCount; i++) {
                        TrackClip trackClip = this.task.project.getEffect(TimelineEditor.getFirstIndex(), i);
                        if (trackClip.isValid()) {
                            Object timelineClip = trackClip.getTimelineClip();
                            if (timelineClip instanceof Clip) {
                                Clip videoClip = (Clip) timelineClip;
                                EffectWrapper colorPreset = videoClip.getColorPreset();
                                this.task.copyColorPreset(colorPreset);
                                this.task.copyStabilizedFiles(videoClip, i);
                                if (videoClip.isReverse() && !TextUtils.isEmpty(videoClip.getPath())) {
                                    this.task.copyReversedFile(new File(videoClip.getPath()));
                                }
                            }
                        }
                    }
                    // Then walks each picture-in-picture track up to the device's maximum count:
                    // media clips get their colour preset and reversed file copied, text clips
                    // their font file.
                    for (int trackCount = 0; trackCount < DeviceCapabilityManager.getMaxPipTrackCount(); trackCount++) {
                        int clipCount = this.task.project.getEffectCount(TimelineEditor.getPipId(trackCount));
                        for (i = 0; i < clipCount; i++) {
                            Object timelineClip = this.task.project.getEffect(TimelineEditor.getPipId(trackCount), i).getTimelineClip();
                            if (timelineClip instanceof MediaClip2) {
                                MediaClip2 clip = (MediaClip2) timelineClip;
                                this.task.copyColorPreset(clip.getColorPreset());
                                if (clip.isReverse() && !TextUtils.isEmpty(clip.getPath())) {
                                    this.task.copyReversedFile(new File(clip.getPath()));
                                }
                            } else if (timelineClip instanceof TextClip) {
                                this.task.copyFontFile(((TextClip) timelineClip).getFontPath());
                            }
                        }
                    }
                } catch (IOException e) {
                    // Any copy failure aborts the whole upload under the copy error type.
                    this.task.error = e;
                    this.task.errorType = DriveUploadTask.UploadError.COPY_DOWNLOADED_CONTENTS_FAILED;
                    this.task.cancel(true);
                    return;
                }
                // The zip is built in the work directory from the project directory, which by now
                // also holds the cover and copied files.
                this.task.sourceFile = new File(this.task.workDir, this.task.projectDir.getName() + ".zip");
                this.task.zipProject(this.task.projectDir, this.task.sourceFile.getAbsolutePath());
                if (this.task.listener != null) {
                    // Progress after zipping is the export and zip weights summed: weights of 0.4
                    // and 0.1 give 50.
                    this.task.progress = (int) (this.task.pdmWeight * 100.0f + this.task.zipWeight * 100.0f);
                    this.task.publish(Integer.valueOf(this.task.progress));
                }
                // Only once the local package is complete is the task told to carry on with the
                // upload.
                this.task.resumeUpload();
            }
        }
    }

    @Override
    public void onError() {
        // A failed build cancels the task and records a generic error; no error type is set on
        // this path.
        this.task.cancel(true);
        this.task.error = new Exception("PDM build failed.");
    }

    /** Writes the cover as WebP; a missing cover or a failed write leaves no file. */
    public static void saveCover(Bitmap cover, File target) {
        if (cover == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            // Quality is 90 on a 0 to 100 scale; the catch covers failure to open the target file.
            cover.compress(Bitmap.CompressFormat.WEBP, 90, out);
        } catch (IOException e) {
            target.delete();
        } finally {
            IoUtils.close(out);
        }
    }
}
