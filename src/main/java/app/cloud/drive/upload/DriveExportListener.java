package app.cloud.drive.upload;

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
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Receives events from the project packer and carries the upload on from there. It writes the
 * project file, gathers side files, zips the project directory, then starts the resumable upload.
 */
public class DriveExportListener implements ProjectXmlExporter.ExportListener {
    public final DriveUploadTask task;

    public final ProjectXmlExporter packer;

    public DriveExportListener(DriveUploadTask driveUploadTask, ProjectXmlExporter packer) {
        this.task = driveUploadTask;
        this.packer = packer;
    }

    @Override
    public void onProgress(int downloadPercentage) {
        // Updates are skipped once the task is cancelled or has no listener. The packer's
        // percentage is scaled by the pdm weight, so 50 with a weight of 0.4 reports 20.
        if (!this.task.isCancelled()) {
            if (DriveUploadTask.getListener(this.task) != null) {
                DriveUploadTask driveUploadTask = this.task;
                DriveUploadTask.setProgress(driveUploadTask, (int) (downloadPercentage * DriveUploadTask.getPdmWeight(driveUploadTask)));
                DriveUploadTask driveUploadTask2 = this.task;
                DriveUploadTask.publishProgressList(driveUploadTask2, Integer.valueOf(DriveUploadTask.getProgress(driveUploadTask2)));
            }
        }
    }

    @Override
    public void onComplete() {
        if (!this.task.isCancelled()) {
            if (DriveUploadTask.getListener(this.task) != null) {
                DriveUploadTask driveUploadTask = this.task;
                // Packing is done, so progress moves to the full pdm share: a weight of 0.4 gives
                // 40.
                DriveUploadTask.setProgress(driveUploadTask, (int) (DriveUploadTask.getPdmWeight(driveUploadTask) * 100.0f));
                driveUploadTask = this.task;
                DriveUploadTask.publishProgressArray(driveUploadTask, Integer.valueOf(DriveUploadTask.getProgress(driveUploadTask)));
            }
            // The project directory must fit in the free space of the app data dir. If it does
            // not, the task is cancelled with LOCAL_OUT_OF_SPACE before anything is written.
            long availableSpace = StorageUtils.getAvailableSpace(App.getAppDataDir());
            if (FileUtils.getDirectorySize(DriveUploadTask.getProjectDir(this.task)) > availableSpace) {
                DriveUploadTask.setErrorType(this.task, DriveUploadTask.UploadError.LOCAL_OUT_OF_SPACE);
                this.task.cancel(true);
                return;
            }
            new ProjectFileListWriter(DriveUploadTask.getProjectDir(this.task), "PDRMA").write();
            // Cancellation is checked again after the file list is written. A cancel during that
            // step therefore stops before the project file is created.
            if (!this.task.isCancelled()) {
                Map<String, String> pathMap = this.packer.getPathMap();
                String tmpJson = DriveUploadTask.getProject(this.task).toJson2();
                // Each path recorded by the packer is rewritten in the JSON text to its mapped
                // value. This is a plain string replace of every occurrence.
                for (String key : pathMap.keySet()) {
                    tmpJson = tmpJson.replace(key, pathMap.get(key));
                }
                // The file is named after the project directory plus the project extension and is
                // placed in the work dir.
                DriveUploadTask.setProjectFile(this.task, new File(DriveUploadTask.getWorkDir(this.task), DriveUploadTask.getProjectDir(this.task).getName() + ProjectManager.getProjectExtension()));
                PrintWriter writer = null;
                try {
                    writer = new PrintWriter(DriveUploadTask.getProjectFile(this.task), "UTF-8");
                    writer.println(tmpJson);
                    writer.flush();
                    Log.e(DriveUploadTask.getTag(), "Saved to: " + DriveUploadTask.getProjectFile(this.task).getAbsolutePath());
                } catch (FileNotFoundException e2) {
                    DriveUploadTask.setError(this.task, e2);
                    DriveUploadTask.setErrorType(this.task, DriveUploadTask.UploadError.WRITE_PROJ_FILE_FAILED);
                    this.task.cancel(true);
                    return;
                } catch (UnsupportedEncodingException e3) {
                    DriveUploadTask.setError(this.task, e3);
                    DriveUploadTask.setErrorType(this.task, DriveUploadTask.UploadError.WRITE_PROJ_FILE_FAILED);
                    this.task.cancel(true);
                    return;
                } finally {
                    IoUtils.close(writer);
                }
                // A cover URL takes precedence over a cover image. Both are saved as the directory
                // name plus .webp inside the project dir. With neither, no thumbnail file is set.
                if (!TextUtils.isEmpty(DriveUploadTask.getProjectInfo(this.task).getCoverUrl())) {
                    CoverLoader.downloadCover(DriveUploadTask.getProjectInfo(this.task).getCoverUrl(), DriveUploadTask.getProjectInfo(this.task).getCoverId(), DriveUploadTask.getProjectDir(this.task), DriveUploadTask.getProjectDir(this.task).getName() + ".webp");
                    DriveUploadTask.setThumbnailFile(this.task, new File(DriveUploadTask.getProjectDir(this.task), DriveUploadTask.getProjectDir(this.task).getName() + ".webp"));
                } else if (DriveUploadTask.getProjectInfo(this.task).getCoverImage() != null) {
                    CoverLoader.downloadCover(DriveUploadTask.getProjectInfo(this.task).getCoverImage(), DriveUploadTask.getProjectDir(this.task), DriveUploadTask.getProjectDir(this.task).getName() + ".webp");
                    DriveUploadTask.setThumbnailFile(this.task, new File(DriveUploadTask.getProjectDir(this.task), DriveUploadTask.getProjectDir(this.task).getName() + ".webp"));
                }
                try {
                    int i;
                    // Main track: only valid track clips that are Clip instances contribute a
                    // color preset and stabilized files. Reversed clips with a path also
                    // contribute their reversed file. The clip index is passed along for the
                    // stabilized copies.
                    int videoTrackCount = DriveUploadTask.getProject(this.task).getEffectCount(TimelineEditor.getFirstIndex());
                    for (i = 0; i < videoTrackCount; i++) {
                        TrackClip trackClip = DriveUploadTask.getProject(this.task).getEffect(TimelineEditor.getFirstIndex(), i);
                        if (trackClip.isValid()) {
                            Object timelineClip = trackClip.getTimelineClip();
                            if (timelineClip instanceof Clip) {
                                Clip videoClip = (Clip) timelineClip;
                                EffectWrapper colorPreset = videoClip.getColorPreset();
                                DriveUploadTask.copyColorPreset(this.task, colorPreset);
                                DriveUploadTask.copyStabilizedFiles(this.task, videoClip, i);
                                if (videoClip.isReverse() && !TextUtils.isEmpty(videoClip.getFilePath())) {
                                    DriveUploadTask.copyReversedFile(this.task, new File(videoClip.getFilePath()));
                                }
                            }
                        }
                    }
                    // PiP tracks are walked up to the device's maximum track count. Media clips
                    // add their color preset and, when reversed, the reversed file. Text clips add
                    // their font file.
                    for (int trackCount = 0; trackCount < DeviceCapabilityManager.getMaxPipTrackCount(); trackCount++) {
                        int clipCount = DriveUploadTask.getProject(this.task).getEffectCount(TimelineEditor.getPipId(trackCount));
                        for (i = 0; i < clipCount; i++) {
                            Object timelineClip = DriveUploadTask.getProject(this.task).getEffect(TimelineEditor.getPipId(trackCount), i).getTimelineClip();
                            if (timelineClip instanceof MediaClip2) {
                                MediaClip2 clip = (MediaClip2) timelineClip;
                                DriveUploadTask.copyColorPreset(this.task, clip.getColorPreset());
                                if (clip.isReverse() && !TextUtils.isEmpty(clip.getPath())) {
                                    DriveUploadTask.copyReversedFile(this.task, new File(clip.getPath()));
                                }
                            } else if (timelineClip instanceof TextClip) {
                                DriveUploadTask.copyFontFile(this.task, ((TextClip) timelineClip).getFontPath());
                            }
                        }
                    }
                } catch (IOException e) {
                    DriveUploadTask.setError(this.task, e);
                    DriveUploadTask.setErrorType(this.task, DriveUploadTask.UploadError.COPY_DOWNLOADED_CONTENTS_FAILED);
                    this.task.cancel(true);
                }
                DriveUploadTask.setSourceFile(this.task, new File(DriveUploadTask.getWorkDir(this.task), DriveUploadTask.getProjectDir(this.task).getName() + ".zip"));
                DriveUploadTask driveUploadTask = this.task;
                DriveUploadTask.zipProject(driveUploadTask, DriveUploadTask.getProjectDir(driveUploadTask), DriveUploadTask.getSourceFile(this.task).getAbsolutePath());
                if (DriveUploadTask.getListener(this.task) != null) {
                    DriveUploadTask driveUploadTask2 = this.task;
                    // After zipping, progress is the pdm share plus the zip share, so weights of
                    // 0.4 and 0.1 give 50.
                    DriveUploadTask.setProgress(driveUploadTask2, (int) (DriveUploadTask.getPdmWeight(driveUploadTask2) * 100.0f + DriveUploadTask.getZipWeight(this.task) * 100.0f));
                    driveUploadTask2 = this.task;
                    DriveUploadTask.publishUpdate(driveUploadTask2, Integer.valueOf(DriveUploadTask.getProgress(driveUploadTask2)));
                }
                DriveUploadTask.runResumeUpload(this.task);
            }
        }
    }

    @Override
    public void onFailure() {
        this.task.cancel(true);
        DriveUploadTask.setError(this.task, new Exception("PDM build failed."));
    }
}
