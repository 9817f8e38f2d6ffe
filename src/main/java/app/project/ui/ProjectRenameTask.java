/*
 * Renames a stored project once its timeline has loaded, moving the project directory and
 * rewriting paths that embedded the old directory. Stabilized file locations for main-track clips
 * are worked out first, keyed by clip index. The directory is then renamed. Next, the mapping
 * files of reversed clips on the main track and every PiP track are rewritten. After that,
 * stabilized files are moved to names built from the new directory. Finally, the project JSON has
 * old paths and the old projectName replaced and is saved under newName.
 */
package app.project.ui;

import android.text.TextUtils;

import app.converter.stabilize.model.ConverterFiles;
import app.timeline.Clip;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;
import app.iap.DeviceCapabilityManager;
import app.diagnostics.AsyncCallback;
import app.diagnostics.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Store project rename
 */
public class ProjectRenameTask extends AsyncCallback<TimelineEditor, Exception> {
    public final ProjectManager store;
    public final String oldName;
    public final String newName;

    public ProjectRenameTask(ProjectManager store, String oldName, String newName) {
        this.store = store;
        this.oldName = oldName;
        this.newName = newName;
    }

    @Override
    public void onError(Exception error) {
    }

    @Override
    public void onComplete(TimelineEditor result) {
        File oldProject = new File(ProjectManager.getProjectDir(store), oldName);
        File newProject = new File(ProjectManager.getProjectDir(store), newName);
        // The base name of newName, not newName itself, names the new directory and becomes the
        // projectName written into the JSON. newName is used only as the saved file name.
        String newProjectName = FileUtils.getBaseName(newProject);
        File newProjectDir = new File(ProjectManager.getProjectDir(store), newProjectName);
        // Maps a main-track clip index to its stabilized file, computed from the clip path as it
        // stands before the directory moves.
        Map<Integer, File> stabMap = new HashMap<>();
        for (int i = 0; i < result.getEffectCount(TimelineEditor.getFirstIndex()); i++) {
            TrackClip clip = result.getEffect(TimelineEditor.getFirstIndex(), i);
            if (clip.isValid()) {
                MediaClip media = clip.getTimelineClip();
                if (media instanceof Clip) {
                    String filePath = ((Clip) media).getPath();
                    File stabFile = ConverterFiles.getStabilizedFile(new File(filePath));
                    stabMap.put(i, stabFile);
                }
            }
        }
        // The old directory path is captured as a string before the rename and is used as the
        // prefix to search for and replace afterwards.
        String oldProjectDirName = oldProject.getAbsolutePath();
        oldProject.renameTo(newProjectDir);
        int trackClipCount = result.getEffectCount(TimelineEditor.getFirstIndex());

        for (int i = 0; i < trackClipCount; i++) {
            TrackClip clip = result.getEffect(TimelineEditor.getFirstIndex(), i);
            if (clip.isValid()) {
                MediaClip media = clip.getTimelineClip();
                if (media instanceof Clip) {
                    Clip oldClip = (Clip) media;
                    String filePath = oldClip.getPath();
                    // Only a reversed clip with a non-empty path that still exists, and whose
                    // reverse source lies under the old directory, has its mapping file text
                    // changed from the old directory to the new one.
                    if (oldClip.isReverse() && !TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        String reversePath = oldClip.getReverseSourcePath();
                        if (file.exists() && reversePath.startsWith(oldProjectDirName)) {
                            String mapFileName = ConverterFiles.getMappingFile(file).getAbsolutePath();
                            File mapFile = new File(mapFileName);
                            String newDir = newProjectDir.getAbsolutePath();
                            ProjectManager.invokeReplaceTextInFile(store, mapFile, oldProjectDirName, newDir);
                        }
                    }
                }
            }
        }

        // The same mapping rewrite runs for each PiP track index up to the device's maximum, this
        // time for MediaClip2 clips.
        for (int j = 0; j < DeviceCapabilityManager.getMaxPipTrackCount(); j++) {
            int pipCount = result.getEffectCount(TimelineEditor.getPipId(j));
            for (int k = 0; k < pipCount; k++) {
                TrackClip clip = result.getEffect(TimelineEditor.getPipId(j), k);
                MediaClip media = clip.getTimelineClip();
                if (media instanceof MediaClip2) {
                    MediaClip2 oldClip = (MediaClip2) media;
                    String filePath = oldClip.getPath();
                    if (oldClip.isReverse() && !TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        String reversePath = oldClip.getReverseSourcePath();
                        if (file.exists() && reversePath.startsWith(oldProjectDirName)) {
                            String mapFileName = ConverterFiles.getMappingFile(file).getAbsolutePath();
                            File mapFile = new File(mapFileName);
                            String newDir = newProjectDir.getAbsolutePath();
                            ProjectManager.invokeReplaceTextInFile(store, mapFile, oldProjectDirName, newDir);
                        }
                    }
                }
            }
        }
        // Each stored index is looked up again on the main track and cast to Clip, which holds
        // because only Clip instances were put in the map.
        for (Integer key : stabMap.keySet()) {
            File oldStabFile = stabMap.get(key);
            if (oldStabFile.exists()) {
                Clip clip = (Clip)result.getEffect(TimelineEditor.getFirstIndex(), key).getTimelineClip();
                // Example: with directory D, oldName "A" and newProjectName "B", a clip path D/A/x
                // becomes D/B/x, and its stabilized file is derived from that path.
                String newFileName = clip.getPath().replace(new File(ProjectManager.getProjectDir(store), oldName).getAbsolutePath(), new File(ProjectManager.getProjectDir(store), newProjectName).getAbsolutePath());
                File newStabFile = ConverterFiles.getStabilizedFile(new File(newFileName));
                // The old stabilized file is moved only when the target does not exist yet, so an
                // existing file is never overwritten.
                if (newStabFile != null && !newStabFile.exists()) {
                    oldStabFile.renameTo(newStabFile);
                }
            }
        }

        // The JSON is read from the file named newName in the project directory.
        String oldText = ProjectManager.invokeReadFileText(store, newProject);
        // Every occurrence of the old directory path becomes the new one. A "projectName":" prefix
        // followed by oldName has oldName replaced by the new base name, and the result is saved
        // under newName.
        oldText = oldText
                .replace(new File(ProjectManager.getProjectDir(store), oldName).getAbsolutePath(), new File(ProjectManager.getProjectDir(store), newProjectName).getAbsolutePath())
                .replace("\"projectName\":\"" + oldName, "\"projectName\":\"" + newProjectName);
        ProjectManager.saveJsonFile(ProjectManager.getProjectDir(store), newName, oldText);
    }
}
