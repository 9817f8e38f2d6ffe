/*
 * Keeps the project store on external storage: one directory of ".pdrproj" project files, ".lock"
 * files, per-project folders and a ".projlist" JSON index held in memory as a ProjectListStore.
 * The singleton is built during class initialization and submits its init work to a single-thread
 * executor, on which many later list and file writes are queued, so they run one at a time in
 * submission order. JSON is written to a ".tmp" sibling and renamed over its target.
 * ProjectListBuilder reconciles the directory with the index and signals completion through the
 * initialized flag and EventBus events. Text-clip fonts are resolved after each project load.
 */
package app.project.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;

import app.core.util.CommonUtil;
import app.cloud.api.util.DeviceIdUtil;
import app.config.RemoteConfigHelper;
import app.editor.EventBus;
import app.ui.dialog.RestoreProjectDialog;
import app.iap.AppLogger;
import app.iap.DeviceCapabilityManager;
import app.iap.FlurryAnalytics;
import app.iap.FontInfo;
import app.iap.FontManager;
import app.preview.crypto.AesUtil;
import glfx.param.Effect;
import app.render.StorageUtils;
import app.media.Transition;
import app.timeline.AudioClip;
import app.timeline.CanvasSettings;
import app.timeline.Clip;
import app.timeline.MediaTypeChecks;
import app.timeline.EffectWrapper;
import app.timeline.MediaClip;
import app.timeline.MediaClip2;
import app.timeline.ParticleClip;
import app.timeline.TextClip;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;
import app.diagnostics.AsyncCallback;
import app.diagnostics.FileUtils;
import app.diagnostics.IoUtils;
import app.diagnostics.StringUtils;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ProjectManager {
    /**
     * Log tag for this class's static methods and nested tasks; getTag returns the same value.
     */
    public static final String TAG = "Eb";

    /**
     * Resolved once from the external storage root by createProjectDir; project, lock, list and
     * folder paths here are built relative to it.
     */
    public final File projectDir;

    /**
     * In-memory index of projects; it stays null until loadProjectList runs with storage ready,
     * and SaveListTask refuses to save while it is null. The builder keeps its own reference from
     * construction, so replacing this field later does not change what the builder scans.
     */
    public ProjectListStore projectList;

    /**
     * One worker thread, so queued tasks never overlap and run in the order submitted; a list save
     * queued after a project save runs after it. It must stay declared above instance: static
     * fields initialize in text order and the constructor submits to this executor, so with the
     * order swapped startInit would see null.
     */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Eager singleton; getInstance and getDefault both return it, and nested tasks reach the
     * directory and list through it.
     */
    public static final ProjectManager instance = new ProjectManager();

    /**
     * Read through getFragmentManager by checkRecovery to show the restore dialog; it stays null
     * until setFragmentManager receives an activity.
     */
    public static FragmentManager fragmentManager;

    /**
     * Non-null once startInit has submitted the init work, which makes further startInit calls
     * return this same future instead of submitting again.
     */
    public Future<Boolean> initFuture;

    /**
     * Static accessors on builder state for code outside the inner class; they read or write the
     * fields directly with no checks.
     */
    public static int getRestoredCount(ProjectListBuilder builder) {
        return builder.restoredCount;
    }

    public static ArrayList getMissedFiles(ProjectListBuilder builder) {
        return builder.missedFiles;
    }

    /**
     * Pre-increments, so the first call on a fresh builder moves the count from 0 to 1 and returns
     * 1.
     */
    public static int incrementRebuildCount(ProjectListBuilder builder) {
        return ++builder.rebuildCount;
    }

    public static String getBuilderTag(ProjectListBuilder builder) {
        return builder.tag;
    }

    /**
     * Returns the value it stores, so a caller can assign and test in one expression.
     */
    public static int setRestoredCount(ProjectListBuilder builder, int count) {
        builder.restoredCount = count;
        return count;
    }

    /**
     * Forwards to rebuildProjectList; each call handles at most one missed file.
     */
    public static void invokeRebuildProjectList(ProjectListBuilder builder, ArrayList list) {
        builder.rebuildProjectList(list);
    }

    /**
     * Inner, not static, so it reads the manager's projectDir and flag. All scanning happens in
     * the constructor, so building one lists the directory, may unhide index entries and may save
     * the index before checkRecovery is ever called.
     */
    class ProjectListBuilder {
        public File dir;
        public ProjectListStore projectList;
        public int restoredCount;
        public int rebuildCount;
        /**
         * Null when the directory is null or absent; otherwise regular, non-empty project files
         * only.
         */
        public ArrayList<File> qualifiedFiles;
        /**
         * Project files on disk with no index entry; the finder always returns a list, possibly
         * empty.
         */
        public ArrayList<File> missedFiles;
        /**
         * Index entries with no matching file on disk; null when the index is null or empty.
         */
        public ArrayList<ClipInfo> invalidInfos;
        public final String tag;
        public final ProjectManager projectManager = ProjectManager.this;

        /**
         * Fields are assigned before the scans because the finders read this.projectList, and
         * qualifiedFiles must be built first since both later scans compare against it.
         */
        public ProjectListBuilder(File dir, ProjectListStore projectList) {
            tag = ProjectListBuilder.class.getSimpleName();
            this.dir = dir;
            this.projectList = projectList;
            restoredCount = 0;
            rebuildCount = 0;
            qualifiedFiles = listQualifiedProjectFiles(this.dir);
            missedFiles = findMissedProjectFiles(qualifiedFiles);
            invalidInfos = findInvalidInfos(qualifiedFiles);
        }


        /**
         * Decides whether the index needs repair. Only a config value of exactly "true" enables
         * recovery; with it off, or with nothing missed, the manager is marked ready at once. With
         * it on, entries lacking a file are hidden and the index saved, and if files are missing
         * from the index the restore dialog is shown and the method returns early, leaving the
         * flag false and no init-done event posted from here.
         */
        public void checkRecovery() {
            // Comparing from the literal side keeps a null config value from throwing and treats
            // it as disabled.
            if ("true".equals(RemoteConfigHelper.getString2("is_projlist_recovery_enabled"))) {
                // Hiding keeps entries in the index rather than removing them, so
                // findMissedProjectFiles can show one again when its file reappears.
                if (invalidInfos != null && invalidInfos.size() > 0) {
                    for (ClipInfo info : invalidInfos) {
                        // Hide list entries whose project file is missing
                        info.setHidden(true);
                    }
                    saveProjectList();
                }

                // missedFiles cannot be null here, since findMissedProjectFiles always returns a
                // list.
                if (missedFiles.size() > 0) {
                    RestoreProjectDialog dialog = new RestoreProjectDialog();
                    dialog.setTitle(App.getAppContext().getString(R.string.project_restoration_title));
                    // The listener is handed this builder; the static accessors on the manager
                    // expose the builder's counters and missed list.
                    dialog.setListener(new RebuildProgressListener(this));
                    dialog.show(getFragmentManager(), null);
                    return;
                }
            }

            // The flag is set before the event is posted, so subscribers reacting to it see
            // isInitialized() as true.
            setInitialized(ProjectManager.this, true);
            EventBus.postEvent(EventBus.EventType.PROJECT_MANAGER_INIT_DONE);
            Log.v(tag, "No need to rebuild project list");
        }

        /**
         * Saves the manager's current list, not this builder's reference, through the
         * temp-file-and-rename path of saveJsonFile.
         */
        public final void saveProjectList() {
            saveJsonFile(ProjectManager.this.projectDir, ".projlist", ProjectManager.this.projectList.toJson());
        }

        /**
         * Handles one step of the rebuild. With files left, only the first is loaded, on the
         * shared executor, and the callback receives that file plus the whole list; with the list
         * empty, any pending ".projlist.tmp" is promoted and completion is announced.
         */
        public final void rebuildProjectList(ArrayList<File> missedFiles) {
            // The old ".projlist" is deleted only when a non-empty temp list exists to replace it,
            // so a missing or empty temp never leaves the directory without an index.
            if (missedFiles.size() == 0) {
                File projList = findNonEmptyFile(projectDir, ".projlist");
                if (projList != null && projList.exists() && findNonEmptyFile(projectDir, ".projlist.tmp") != null) {
                    projList.delete();
                }

                // The temp list is the file SaveListTask writes in append mode; renaming it to
                // ".projlist" makes the appended entries the index.
                File projListTemp = findNonEmptyFile(projectDir, ".projlist.tmp");
                if (projListTemp != null && projListTemp.exists()) {
                    File newListFile = new File(projectDir, ".projlist");
                    projListTemp.renameTo(newListFile);
                }

                // Ready flag first, then the dialog-hide and init-done events, so subscribers to
                // either event already see the manager as initialized.
                setInitialized(ProjectManager.this, true);
                EventBus.postEvent(EventBus.EventType.PROJECT_MANAGER_HIDE_REBUILD_DIALOG);
                EventBus.postEvent(EventBus.EventType.PROJECT_MANAGER_INIT_DONE);
                Log.v(tag, "rebuildProjectListFile done");
            } else {
                final File missedFile = missedFiles.get(0);
                ProjectRebuildCallback callback = new ProjectRebuildCallback(this, missedFile, missedFiles);
                getExecutor().execute(new LoadProjectTask(missedFile, callback));
            }
        }

        /**
         * Reports whether the scan found problems, without changing any state. Reason strings are
         * joined with " + ": with both kinds found it reads "Invalid project info list + Missed
         * project file list", with neither it stays empty and isDamaged is "false". The analytics
         * event is logged in every case.
         */
        public boolean detectDamage() {
            String reason = "";
            boolean hasInvalidInfos = invalidInfos != null && invalidInfos.size() > 0;
            if (hasInvalidInfos) {
                reason = "Invalid project info list";
            }
            boolean hasMissedFiles = missedFiles != null && missedFiles.size() > 0;
            if (hasMissedFiles) {
                reason = (!reason.isEmpty() ? reason + " + " : reason) + "Missed project file list";
            }
            boolean damaged = hasInvalidInfos || hasMissedFiles;
            Map<String, String> map = new HashMap<>();
            map.put("isDamaged", String.valueOf(damaged));
            map.put("reason", reason);
            FlurryAnalytics.logEventWithParams("detect_project_list", map);
            return damaged;
        }

        /**
         * Filters the directory to project files: an entry qualifies when it is a non-empty
         * regular file, its text after the last dot equals ".pdrproj" exactly, and the name before
         * that dot is non-empty. For example "trip.pdrproj" qualifies, while ".pdrproj" (empty
         * base) and "trip.PDRPROJ" (case differs) do not.
         */
        public final ArrayList<File> listQualifiedProjectFiles(File projectDir) {
            if (projectDir != null && projectDir.exists()) {
                Log.v(tag, "listQualifiedProjectFiles start -->");
                ArrayList<File> result = new ArrayList<>();
                final File projectFiles[] = projectDir.listFiles();
                final int size = projectFiles.length;
                for (int i = 0; i < size; i++) {
                    final File f = projectFiles[i];
                    // Zero-length files are skipped here, matching findNonEmptyFile's rule that an
                    // empty file counts as absent.
                    if (f != null && f.exists() && !f.isDirectory() && f.length() > 0) {
                        String path = f.toString();
                        if (path != null && !path.isEmpty()) {
                            int pos1 = path.lastIndexOf(".");
                            // pos1 is taken on the whole path, but a matching suffix can only come
                            // from the file name because the extension contains no slash.
                            if (pos1 >= 0 && getProjectExtension().equals(path.substring(pos1))) {
                                int pos2 = path.lastIndexOf("/");
                                String fileName = path.substring(pos2 + 1);  //filename.pdrproj
                                if (fileName != null && !fileName.isEmpty()) {
                                    String basename = fileName.substring(0, fileName.lastIndexOf('.'));   //filename
                                    if (basename != null && !basename.isEmpty()) {
                                        result.add(f);
                                    }
                                }
                            }
                        }
                    }
                }
                Log.v(tag, "listQualifiedProjectFiles done <--");
                return result;
            }
            return null;
        }

        /**
         * Matches files to entries by bare file name (text after the last slash) against
         * ClipInfo.getFilename(). A hidden entry whose file is present again is unhidden, and if
         * any were, the index is saved once after the loop. Files with no entry are returned; null
         * or empty input gives an empty list. Cost grows with files times entries.
         */
        public final ArrayList<File> findMissedProjectFiles(ArrayList<File> files) {
            Log.v(tag, "getMissedProjectFiles start -->");
            ArrayList<File> missedFiles = new ArrayList<>();
            int needUpdateCount = 0;

            if (files != null && files.size() > 0) {
                for (File f : files) {
                    String path = f.toString();
                    int pos1 = path.lastIndexOf("/");
                    String fileName = path.substring(pos1 + 1);
                    boolean found = false;
                    for (ClipInfo clipInfo : this.projectList.getProjects()) {
                        if (fileName.equals(clipInfo.getFilename())) {
                            found = true;
                            // Unhiding here reverses checkRecovery's hiding once the file is back
                            // on disk.
                            if (clipInfo.isHidden()) {
                                clipInfo.setHidden(false);
                                needUpdateCount++;
                            }
                            break;
                        }
                    }
                    if (found == false) {
                        missedFiles.add(f);
                    }
                }
            }
            Log.v(tag, "getMissedProjectFiles done <--");
            if (needUpdateCount > 0) {
                saveProjectList();
            }
            return missedFiles;
        }

        /**
         * Collects entries whose filename matches no file in the given list, comparing bare file
         * names as findMissedProjectFiles does. A null or empty index gives null rather than an
         * empty list, so callers must null-check; with an index present the result is a list,
         * possibly empty.
         */
        public final ArrayList<ClipInfo> findInvalidInfos(ArrayList<File> files) {

            if (projectList == null || projectList.size() == 0) {
                return null;
            }

            Log.v(tag, "getInvalidInfoFromProjlist start -->");
            ArrayList<ClipInfo> infos = new ArrayList<>();
            // Iterates a snapshot of the entries, so the loop does not walk the store's own
            // collection.
            ArrayList<ClipInfo> list = new ArrayList<ClipInfo>(projectList.getProjects());

            for (ClipInfo clipInfo : list) {
                String path = clipInfo.getFilename();
                boolean found = false;
                for (File f : files) {
                    String file = f.toString();
                    int pos1 = file.lastIndexOf("/");
                    String fileName = file.substring(pos1 + 1);
                    if (fileName.equals(path)) {
                        found = true;
                        break;
                    }
                }
                if (found == false) {
                    infos.add(clipInfo);
                }
            }

            Log.v(tag, "getInvalidInfoFromProjlist done <--");
            return infos;
        }
    }

    /**
     * Null from construction until setListBuilder assigns a builder.
     */
    public ProjectListBuilder listBuilder;

    /**
     * Set true through setInitialized by checkRecovery or rebuildProjectList once the index is
     * settled.
     */
    public boolean initialized;

    /**
     * Runs during class initialization via the instance field. projectDir is computed before
     * ensureProjectDir uses it, and initFuture is set to null before startInit so that call
     * submits the init work; the ensureProjectDir result is not checked here, so init is submitted
     * even when storage is unavailable.
     */
    public ProjectManager() {
        initialized = false;
        projectDir = createProjectDir();
        initFuture = null;
        listBuilder = null;

        ensureProjectDir();
        startInit();
    }

    public static ProjectManager getInstance() {
        return instance;
    }

    /**
     * The latest non-null Activity's manager is kept, and calls with null are ignored.
     */
    public static void setFragmentManager(Activity context) {
        if(context != null) {
            fragmentManager = context.getFragmentManager();
        }
    }

    /**
     * Writes a pre-serialized JSON string on the executor thread; when storage is not ready it
     * returns without writing or reporting anything. Because the JSON string was produced when the
     * task was built, later changes to the project do not affect what this task writes.
     */
    static class SaveJsonTask implements Runnable {
        public String json;
        public String fileName;

        public SaveJsonTask(String json, String fileName) {
            this.json = json;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            if (!isStorageReady(getInstance())) {
                return;
            }

            saveJsonFile(getInstance().projectDir, this.fileName, this.json);
        }
    }

    /**
     * Private nested loader used by rebuildProjectList; it differs from the package-level
     * LoadProjectTask that openProjectAsync submits. Both outcomes call back on the executor
     * thread.
     */
    private static class LoadProjectTask implements Runnable {
        public File file;
        public ProjectModelCallback callback;

        public LoadProjectTask(File file, ProjectModelCallback callback) {
            this.file = file;
            this.callback = callback;
        }

        @Override
        public void run() {
            // The editor is sized by the device's PiP and audio track limits before the file is
            // loaded into it.
            final TimelineEditor project = TimelineEditor.create(
                DeviceCapabilityManager.getMaxPipTrackCount(),
                DeviceCapabilityManager.getMaxAudioTrackCount());
            boolean loadRes = project.loadFromFile(this.file);
            // Fonts are resolved before the load result is checked, so they run even for a failed
            // load.
            ProjectManager.loadProjectFonts(project);
            if (loadRes == false) {
                this.callback.onError();
            } else {
                this.callback.onSuccess(project);
            }
        }
    }

    /**
     * Inner task that builds the cover image for an entry. A null entry returns without any
     * callback. The cover is generated only when a cover clip path is set, so an entry with a
     * color cover still reports success. Any Throwable from generation is logged and reported as
     * onError, and a null callback is allowed.
     */
    class CoverTask implements Runnable {
        public final ClipInfo info;
        public final CoverCallback callback;

        public CoverTask(ClipInfo info, CoverCallback callback) {
            this.info = info;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (this.info == null) {
                return;
            }

            try {
                if (!StringUtils.isBlank((CharSequence)(this.info.getCoverClipPath()))) {
                    CoverLoader.generateCover(this.info.getCoverClipPath(), this.info.getCoverClipInTimeUs());
                }
                if (this.callback != null) {
                    this.callback.onSuccess();
                }
            } catch (Throwable e) {
                Log.e(getTag(), "Cannot generate project cover.", e);
                if (this.callback != null) {
                    this.callback.onError();
                }
            }
        }
    }

    public interface ProjectInfoCallback {
        void onSuccess(ClipInfo info);

        void onError();
    }

    /**
     * Renames the entry's lock-named file to its listed filename, e.g. "trip.lock" to
     * "trip.pdrproj". If the rename fails but the listed file already exists, the move counts as
     * done and onSuccess gets the entry; otherwise onError. After a successful rename the project
     * is opened asynchronously and ProjectLoadTaskCallback, which receives this task, continues
     * from there.
     */
    static class MoveProjectTask implements Runnable {
        public final ClipInfo info;
        public final ProjectInfoCallback callback;

        public MoveProjectTask(ClipInfo info, ProjectInfoCallback callback) {
            this.info = info;
            this.callback = callback;
        }

        /**
         * Static accessors for code outside this class, such as the callback built in run.
         */
        public static ClipInfo getInfo(MoveProjectTask task) {
            return task.info;
        }

        public static ProjectInfoCallback getCallback(MoveProjectTask task) {
            return task.callback;
        }

        @Override
        public void run() {
            File hiddenFile = new File(getProjectDir(getInstance()), getLockName(info.getFilename()));
            File visibleFile = new File(getProjectDir(getInstance()), info.getFilename());
            boolean result = hiddenFile.renameTo(visibleFile);
            // Without a callback a failed rename ends silently.
            if (!result) {
                if (callback != null) {
                    if (visibleFile.exists()) {
                        callback.onSuccess(info);
                    } else {
                        callback.onError();
                    }
                }
                return;
            }
            // Queued behind whatever is already on the executor, since openProjectAsync submits
            // there.
            ProjectManager.openProjectAsync(info, new ProjectLoadTaskCallback(this));
        }
    }

    /**
     * Queues InitFinishRunnable on the shared executor, so it runs after any saves already queued.
     */
    public void refreshProjectList() {
        EXECUTOR.submit(new InitFinishRunnable(this));
    }

    /**
     * Only a call that finds initFuture null submits ProjectInitCallable; later calls return the
     * stored future.
     */
    public final Future<Boolean> startInit() {
        if (initFuture != null) {
            return initFuture;
        }
        initFuture = EXECUTOR.submit(new ProjectInitCallable(this));
        return initFuture;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Static setter used from inner classes and callbacks; returns the value stored.
     */
    public static boolean setInitialized(ProjectManager manager, boolean flag) {
        manager.initialized = flag;
        return flag;
    }

    /**
     * Loads the index once. Without ready storage it returns and leaves projectList as it was,
     * possibly null. An existing list is kept; otherwise a missing or empty ".projlist" gives an
     * empty store, and any exception while loading also gives an empty store, so an unreadable
     * index file is replaced in memory by an empty one and overwritten on the next save.
     */
    public final void loadProjectList() {
        try {
            boolean isStorageReady = ensureProjectDir();
            if (!isStorageReady) {
                return;
            }

            if (projectList == null) {
                File f = findNonEmptyFile(this.projectDir, ".projlist");
                if (f == null) {
                    projectList = new ProjectListStore();
                } else {
                    projectList = ProjectListStore.load(f);
                }
            }
        } catch (Exception e) {
            projectList = new ProjectListStore();
        }
    }

    public static void invokeLoadProjectList(ProjectManager manager) {
        manager.loadProjectList();
    }

    public static String getTag() {
        return TAG;
    }

    public static FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    public static File getProjectDir(ProjectManager manager) {
        return manager.projectDir;
    }

    /**
     * Extension used both to qualify files during the scan and to build new filenames.
     */
    public static String getProjectExtension() {
        return ".pdrproj";
    }

    /**
     * Treats missing paths, directories and zero-length files alike by returning null, so callers
     * see an empty file as absent.
     */
    public static File findNonEmptyFile(File dir, String filename) {
        File f = new File(dir, filename);
        if (f.exists() == false) {
            return null;
        }
        if (f.isDirectory()) {
            return null;
        }
        if (f.length() == 0) {
            return null;
        }
        return f;
    }

    public static File getNonEmptyFile(File dir, String filename) {
        return findNonEmptyFile(dir, filename);
    }

    /**
     * Submitted to the shared executor, so the task runs after list and project writes queued
     * before it.
     */
    public static void loadAllProjects(final AsyncCallback<List<ClipInfo>, Void> callback) {
        EXECUTOR.submit(new UnmodifiableListTask(callback));
    }

    /**
     * Same queueing as loadAllProjects; the lookup runs behind pending writes.
     */
    public static void loadProjectByName(final String projectName, final AsyncCallback<ClipInfo, Exception> callback) {
        EXECUTOR.submit(new FindFileTask(projectName, callback));
    }

    /**
     * Checks the lock-named file, not the listed filename: getProjectFile maps "trip.pdrproj" to
     * "trip.lock". A null entry, a missing path or a non-regular file gives false.
     */
    public static boolean projectFileExists(ClipInfo info) {
        if (info == null) {
            return false;
        }

        File file = ProjectManager.getProjectFile(info.getFilename());
        if (file.exists() == false) {
            return false;
        }
        if (file.isFile() == false) {
            return false;
        }

        return true;
    }

    /**
     * Loads on the caller's thread, opening the entry's filename in the singleton's directory; the
     * load result is not checked, so the editor is returned whether or not loading succeeded.
     */
    public static TimelineEditor loadProjectModel(ClipInfo clipInfo) {
        File file = new File(instance.projectDir, clipInfo.getFilename());
        TimelineEditor project = TimelineEditor.create(
            DeviceCapabilityManager.getMaxPipTrackCount(),
            DeviceCapabilityManager.getMaxAudioTrackCount());
        project.loadFromFile(file);
        loadProjectFonts(project);
        return project;
    }

    /**
     * Resolves to the lock name inside the project directory; getProjectDirOf returns the same
     * File.
     */
    public static File getProjectFile(String filename) {
        return new File(ProjectManager.getInstance().projectDir, getLockName(filename));
    }

    public static File getProjectDirOf(String filename) {
        return getProjectFile(filename);
    }

    /**
     * Returns true only when external storage is mounted and projectDir is, or could be made into,
     * a directory; before that it passes the directory to FileUtils.createNoMediaFile. Any
     * Throwable is logged and reported as false, so callers use this as a storage-ready check.
     */
    public final boolean ensureProjectDir() {
        try {
            final String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state) == false) {
                return false;
            }

            if (projectDir.exists() == false) {
                if (projectDir.mkdirs() == false) {
                    return false;
                }
            }

            if (projectDir.isDirectory() == false) {
                return false;
            }
            if (projectDir.exists() == false) {
                return false;
            }

            FileUtils.createNoMediaFile(projectDir);
            return true;
        } catch (Throwable e) {
            Log.e(TAG, "Cannot ensure project directory", e);
            return false;
        }
    }

    /**
     * Fixed location under the external storage root ending in a "projects" subfolder; it is
     * computed without touching disk.
     */
    public static File createProjectDir() {
        return new File(Environment.getExternalStorageDirectory(), "PowerDirector" + File.separator + "projects");
    }

    public static void writeJsonFile(File projectDir, String fileName, String json) {
        saveJsonFile(projectDir, fileName, json);
    }

    /**
     * Writes JSON in two steps: the text plus a line break goes to "<name>.tmp" in UTF-8, then
     * that file is renamed over "<name>", e.g. ".projlist.tmp" to ".projlist". The target is
     * replaced only by the rename, so a failed write leaves the previous file as it was. Blank
     * JSON is rejected before any file is opened, and exceptions are logged through AppLogger
     * rather than thrown, so callers cannot tell success from failure.
     */
    public static void saveJsonFile(File projectDir, String fileName, String json) {
        fileName = StringUtils.normalize(fileName);
        String tempFilename = fileName + ".tmp";
        File projectFile = new File(projectDir, fileName);
        File tempFile = new File(projectDir, tempFilename);
        PrintWriter out = null;
        try {
            // The check sits inside the try, so a blank payload is logged like any other failure.
            if (StringUtils.isBlank((CharSequence) json)) {
                throw new IllegalArgumentException("Cannot write to file because empty json: " + json);
            }

            // A failed mkdirs is only logged; the PrintWriter below then throws and lands in the
            // catch.
            if (projectDir.exists() == false) {
                if (projectDir.mkdirs()) {
                    Log.i(TAG, "Make directory: " + projectDir.getAbsolutePath());
                } else {
                    AppLogger.logException(new FileNotFoundException("Cannot create project folder: " + projectDir.getAbsolutePath()));
                }
            }

            // Write to temp file
            out = new PrintWriter(tempFile, "UTF-8");
            out.println(json);
            out.flush();
            Log.i(TAG, "Saved to: " + tempFile.getAbsolutePath());
            // PrintWriter reports write errors through checkError rather than exceptions, so a
            // zero-length temp file is the signal used here that nothing reached disk; the message
            // carries the free space for diagnosis.
            if (tempFile.length() == 0) {
                String freeSpace = StringUtils.formatSize(StorageUtils.getFreeSpace(tempFile.getAbsolutePath()));
                throw new IllegalStateException(
                    "Written file is empty, disk available " + freeSpace + " at " + tempFile.getAbsolutePath());
            }

            // Rename to project file
            boolean success = tempFile.renameTo(projectFile);
            // The rename is the only step in this method that touches the real file, so a failure
            // here leaves the old content in place and the temp file beside it.
            if (!success) {
                throw new IllegalStateException("Cannot rename to project file: " + projectFile.getAbsolutePath());
            }
            Log.i(TAG, " Renamed to: " + projectFile.getAbsolutePath());
        } catch (Exception e) {
            AppLogger.logException(e);
        } finally {
            // Closing in finally also covers the exception paths; out is still null when the
            // failure came before the writer was opened.
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Like projectFileExists, this targets the lock-named file; it returns false for a missing
     * path or a non-regular file, otherwise the result of delete().
     */
    public static boolean deleteProjectFile(ClipInfo info) {
        File file = getProjectFile(info.getFilename());
        if (file.exists() == false) {
            return false;
        }
        if (file.isFile() == false) {
            return false;
        }

        return file.delete();
    }

    /**
     * Static synchronized, like renameProject and copyProject, so these calls hold the class lock
     * and do not interleave with each other on callers' threads.
     */
    public static synchronized void deleteProject(ClipInfo clipInfo) {
        instance.doDelete(clipInfo);
    }

    /**
     * Queues the index removal, then deletes on the caller's thread the listed file, its lock file
     * and a folder named after the display name; the queued removal may run before or after these
     * deletions. Pieces that do not exist are skipped.
     */
    public final void doDelete(ClipInfo clipInfo) {
        EXECUTOR.execute(new SaveListTask(clipInfo, SaveListTask.ServiceMode.MODE_DELETE));
        File projectFile = new File(projectDir, clipInfo.getFilename());
        if (projectFile.exists()) {
            projectFile.delete();
        }
        File lockFile = new File(projectDir, getLockName(clipInfo.getFilename()));
        if (lockFile.exists()) {
            lockFile.delete();
        }
        // The folder is keyed by getName(), the display name, not by the filename.
        File projectFolder = new File(projectDir, clipInfo.getName());
        if (projectFolder.exists()) {
            FileUtils.deleteRecursively(projectFolder);
        }
    }

    /**
     * Resolves typefaces for text clips on each PiP track slot, skipping a slot whose id is -1.
     * For a clip still on the default typeface, the font path is split at its last dot and slash,
     * e.g. "/fonts/abc.ttf" gives name "abc" and extension ".ttf"; names FontInfo.isTtFontName
     * accepts are decrypted once into the internal fonts directory and loaded from there.
     * Exceptions per clip are logged and the loop moves on.
     */
    public static void loadProjectFonts(TimelineEditor h) {
        if (h == null) {
            return;
        }
        int pipCount = TimelineEditor.getPipCount();
        for (int pipIndex = 0; pipIndex < pipCount; ++pipIndex) {
            final int pipId = TimelineEditor.getPipId(pipIndex);
            if (pipId == -1) {
                continue;
            }
            int size = h.getEffectCount(pipId);
            if (size <= 0) {
                continue;
            }
            for (int index = 0; index < size; ++index) {
                TrackClip effectTrack = h.getEffect(pipId, index);
                if (effectTrack == null) {
                    continue;
                }
                if (effectTrack.isValid() == false) {
                    continue;
                }
                MediaClip mediaClip = (MediaClip)effectTrack.getTimelineClip();
                if (mediaClip == null) {
                    continue;
                }
                if ((mediaClip instanceof TextClip) == false) {
                    continue;
                }

                TextClip textClip = (TextClip)mediaClip;
                Typeface typeface = textClip.getTypeface();
                // A typeface other than the default means the clip already has its font, so it is
                // left untouched.
                if (typeface != Typeface.DEFAULT) {
                    continue;
                }

                String fontPath = textClip.getFontPath();
                // A path without a dot has no extension to split on and is skipped.
                int pos1 = fontPath.lastIndexOf('.');
                if (pos1 < 0) {
                    continue;
                }
                String fontExt = fontPath.substring(pos1);
                int pos2 = fontPath.lastIndexOf('/');
                String fontName = fontPath.substring(pos2 + 1, pos1);
                if (FontInfo.isTtFontName(fontName)) {
                    // A plain file sitting where the fonts directory should be is deleted first so
                    // mkdirs can create the directory.
                    File ttfontDir = new File(App.getInternalFontsDir());
                    if ((ttfontDir.exists()) && (!ttfontDir.isDirectory()))
                        ttfontDir.delete();
                    if (!ttfontDir.exists()) {
                        ttfontDir.mkdirs();
                    }
                    try {
                        File file = new File(App.getInternalFontsDir() + File.separator + fontName + fontExt);
                        // Decryption runs only when the decrypted copy is absent, so later loads
                        // reuse the existing file.
                        if (file.exists() == false) {
                            AesUtil.decryptFile(textClip.getFontPath(), file.toString(), FontManager.getDefaultIndex());
                        }
                        textClip.setTypeface(Typeface.createFromFile(file));
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }
            }
        }
    }

    public static void loadFonts(TimelineEditor project) {
        loadProjectFonts(project);
    }

    /**
     * Holds the class lock while the singleton renames on the caller's thread.
     */
    public synchronized static void renameProject(ClipInfo clipInfo, String name) {
        ProjectManager.getInstance().doRename(clipInfo, name);
    }

    /**
     * Holds the class lock while the singleton copies on the caller's thread.
     */
    public synchronized static void copyProject(ClipInfo clipInfo, String dstProjectName) {
        ProjectManager.getInstance().duplicateProject(clipInfo, dstProjectName);
    }

    interface CoverCallback {
        void onSuccess();

        void onError();
    }

    /**
     * Replaces everything from the last dot with ".lock": "trip.pdrproj" becomes "trip.lock" and
     * "a.b.pdrproj" becomes "a.b.lock". A null name or one without a dot is returned unchanged.
     */
    public static String getLockName(String name) {
        if ( !(name == null || name.lastIndexOf(".") < 0) )
            name = name.substring(0, name.lastIndexOf(".")) + ".lock";
        return name;
    }

    public static String lockNameOf(String name) {
        return getLockName(name);
    }

    /**
     * Returns the smallest index from 1 up for which "<base>(index).pdrproj" is not a project name
     * in the index, where base is the filename cut at its last dot. With "trip.pdrproj" and
     * "trip(1).pdrproj" already listed, the result is 2. The number is returned, not the name, and
     * the search needs projectList to be non-null.
     */
    public int nextAvailableName(String filename) {
        String baseFilename = filename;

        int count = 1;
        int dotPos = baseFilename.lastIndexOf(".");
        if (dotPos != -1) {
            baseFilename = baseFilename.substring(0, dotPos);
        }
        for ( int index = 1; ; ++index ) {
            String dst = baseFilename + "(" + index + ")" + getProjectExtension();
            if ( projectList.containsProjectName(dst) == false ) {
                count = index;
                break;
            }
        }
        return count;
    }

    public static interface ProjectModelCallback {
        void onSuccess(TimelineEditor h);

        void onError();
    }

    /**
     * Fully qualified to pick the package-level LoadProjectTask instead of the private nested one
     * with the same simple name; the load runs on the shared executor.
     */
    public static void openProjectAsync(ClipInfo clipInfo, AsyncCallback<TimelineEditor, Exception> callback) {
        EXECUTOR.submit(new app.project.ui.LoadProjectTask(clipInfo, callback));
    }

    /**
     * Queued on the shared executor like openProjectAsync, behind pending writes.
     */
    public static void exportProjectModel(ClipInfo clipInfo, final AsyncCallback<TimelineEditor, Exception> callback) {
        EXECUTOR.submit(new LocalProjectLoadTask(clipInfo, callback));
    }

    /**
     * Runs MoveProjectTask on the shared executor; the outcome arrives through the callback.
     */
    public static void moveProject(ClipInfo clipInfo, ProjectInfoCallback callback) {
        EXECUTOR.execute(new ProjectManager.MoveProjectTask(clipInfo, callback));
    }

    /**
     * Renames on the caller's thread. A copy of the entry is kept for rollback: if the file rename
     * fails the old display name is restored and nothing else changes. On success the entry gets
     * its new filename, the project is rewritten through updateProjectFile (when an item with the
     * old base name exists) or refreshProjectInfo, the index entry is swapped, the lock file
     * follows, and a rename-mode save persists the index.
     */
    public final void doRename(final ClipInfo clipInfo, final String name) {

        File srcFile = new File(projectDir, clipInfo.getFilename());
        final String filenameWithoutExt = FileUtils.getBaseName(srcFile);
        // A missing source file ends the call before any state changes.
        if (srcFile.exists() == false) {
            return;
        }
        final ClipInfo origClipInfo = new ClipInfo(clipInfo);

        clipInfo.setName(name);

        // Probes disk, so a name already taken on disk gets a random suffix instead of overwriting
        // an existing project.
        final String newFilename = uniqueFileName(name, true);
        final File newFile = new File(srcFile.getParent(), newFilename);
        boolean result = srcFile.renameTo(newFile);
        if (result) {
            App.showShortToast(R.string.save_completed);
        } else {
            clipInfo.setName(origClipInfo.getName());
            return;
        }

        clipInfo.setFilename(newFilename);
        // This checks for an item named with the old base name alone, e.g. "trip" for
        // "trip.pdrproj", which selects the rewriting path.
        File projectFileBasename = new File(projectDir, filenameWithoutExt);
        if(projectFileBasename.exists()) {
            updateProjectFile(clipInfo, filenameWithoutExt, newFilename);
        } else {
            refreshProjectInfo(clipInfo, name);
        }

        // The entry is replaced before the save is queued, since the rename-mode SaveListTask
        // changes nothing and writes the list as it stands.
        projectList.replaceProject(clipInfo, origClipInfo);

        // rename respective lock file
        File lockSrc = new File(projectDir, getLockName(origClipInfo.getFilename()));
        // Uses origClipInfo because clipInfo already carries the new filename.
        if (lockSrc.exists()) {
            File lockDst = new File(projectDir, getLockName(newFilename));
            lockSrc.renameTo(lockDst);
        }
        // Rename mode is the one mode SaveListTask accepts with a null entry.
        EXECUTOR.execute(new SaveListTask(null, SaveListTask.ServiceMode.MODE_RENAME));
    }

    /**
     * Opens the project asynchronously; ProjectOpenCallback receives the manager, the new name and
     * the entry to finish the update.
     */
    public final void refreshProjectInfo(ClipInfo clipInfo, String name) {
        openProjectAsync(clipInfo, new ProjectOpenCallback(this, name, clipInfo));
    }

    /**
     * Opens the project asynchronously; ProjectRenameTask receives the old base name and the new
     * filename.
     */
    public final void updateProjectFile(ClipInfo currentClipInfo, final String oldFilenameWithoutExt, final String newFilename) {
        openProjectAsync(currentClipInfo, new ProjectRenameTask(this, oldFilenameWithoutExt, newFilename));
    }

    /**
     * Builds StringUtils.normalize(name) plus ".pdrproj". Only when the flag is true and storage
     * is ready is the disk probed: while a file with that name exists, a fresh Math.random() value
     * is joined to the normalized name and tried again. The flag does not decide whether the
     * extension is added; both paths add it. Only files on disk are consulted, not the index.
     */
    public final String uniqueFileName(String name, boolean extension) {
        String uniqueFilename = StringUtils.normalize(name) + getProjectExtension();
        if (extension && this.ensureProjectDir()) {
            for (File f = new File(projectDir, uniqueFilename); f.exists(); f = new File(projectDir, uniqueFilename)) {
                String r = String.valueOf(Math.random());
                uniqueFilename = StringUtils.normalizeJoined(new String[]{StringUtils.normalize(name), r}) + getProjectExtension();
            }
        }

        return uniqueFilename;
    }

    /**
     * Copies on the caller's thread. The clone gets a new unique filename and the given display
     * name, and its index insert is queued before the files are copied, so the insert may run
     * before the copies finish. Only files that exist are copied.
     */
    public final void duplicateProject(final ClipInfo origClipInfo, final String dstProjectName) {
        ClipInfo cloneClipInfo = new ClipInfo(origClipInfo);
        cloneClipInfo.setFilename(uniqueFileName(dstProjectName, true));
        cloneClipInfo.setName(dstProjectName);
        EXECUTOR.execute(new SaveListTask(cloneClipInfo, SaveListTask.ServiceMode.MODE_COPY));

        // copy the project file and its lock file
        File thumbnailSrc = new File(projectDir, origClipInfo.getFilename());
        // The thumbnail-named variables hold the project file itself, copied under the clone's
        // filename.
        if (thumbnailSrc.exists()) {
            File thumbnailDst = new File(projectDir, cloneClipInfo.getFilename());
            CommonUtil.copyFile(thumbnailSrc, thumbnailDst);
        }

        // The lock copy is named from the clone's filename, so "copy.pdrproj" gets "copy.lock".
        File lockSrc = new File(projectDir, getLockName(origClipInfo.getFilename()));
        if (lockSrc.exists()) {
            File lockDst = new File(projectDir, getLockName(cloneClipInfo.getFilename()));
            CommonUtil.copyFile(lockSrc, lockDst);
        }
        // As a rename does, the copy's file is rewritten with the copy's name.
        refreshProjectInfo(cloneClipInfo, dstProjectName);
    }

    /**
     * Reads the whole file into one buffer sized by available() and decodes it as UTF-8; any
     * IOException, including a missing file, gives null.
     */
    public final String readFileText(File file) {
        String json = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            int size = fis.available();
            byte[] buffer = new byte[size];
            fis.read(buffer);
            fis.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e)  {
            return null;
        }
        return json;
    }

    public static String invokeReadFileText(ProjectManager manager, File file) {
        return manager.readFileText(file);
    }

    /**
     * Rewrites the file in place with every literal occurrence of oldString replaced by newString;
     * String.replace does not treat the text as a pattern. A missing file is left alone and write
     * errors are logged. Unlike saveJsonFile, no temp file is used.
     */
    public final void replaceTextInFile(File file, String oldString, String newString) {
        if (file.exists() == false) return;

        String json =  readFileText(file);
        json = json.replace(oldString, newString);

        FileOutputStream stream = null;
        OutputStreamWriter writer = null;
        BufferedWriter bufferedWriter = null;
        try {
            stream = new FileOutputStream(file);
            writer = new OutputStreamWriter(stream, "UTF-8");
            bufferedWriter = new BufferedWriter(writer);
            bufferedWriter.write(json);
        } catch(IOException e) {
            Log.e(TAG, e.toString());
        } finally {
            // The buffered writer is closed first so its buffered text is flushed through the
            // underlying writer and stream before they close.
            IoUtils.closeQuietly(bufferedWriter);
            IoUtils.closeQuietly(writer);
            IoUtils.closeQuietly(stream);
        }
    }

    public static void invokeReplaceTextInFile(ProjectManager manager, File file, String oldString, String newString) {
        manager.replaceTextInFile(file, oldString, newString);
    }

    /**
     * Has the side effect of creating the project directory when it is absent.
     */
    public static boolean isStorageReady(ProjectManager manager) {
        return manager.ensureProjectDir();
    }

    /**
     * Applies one change to the in-memory index on the executor thread and then writes the whole
     * index. Append mode inserts at position 0 and writes to ".projlist.tmp"; modify and copy put
     * the entry; delete removes it; rename changes nothing and relies on the caller having updated
     * the index already. A mode value outside these also changes nothing but still saves.
     */
    static class SaveListTask implements Runnable {
        public ClipInfo info;
        /**
         * One of the ServiceMode constants, 0 to 4.
         */
        public final int mode;
        public final String listFileName;

        static class ServiceMode {
            public static final int MODE_MODIFY = 0;
            public static final int MODE_DELETE = 1;
            public static final int MODE_RENAME = 2;
            public static final int MODE_COPY = 3;
            public static final int MODE_APPEND = 4;
        }

        public SaveListTask(ClipInfo info, int mode) {
            this.info = info;
            this.mode = mode;
            listFileName = mode == ServiceMode.MODE_APPEND ? ".projlist.tmp" : ".projlist";
        }

        @Override
        public void run() {
            // A null entry is accepted only in rename mode, which needs no entry.
            if (info == null) {
                if (mode != ServiceMode.MODE_RENAME) {
                    return;
                }
            }
            // Without a loaded index there is nothing to save, so the user is told and the task
            // ends.
            if (ProjectManager.getInstance().projectList == null) {
                App.showLongToast(R.string.update_projects_list_failed);
                return;
            }
            switch (mode) {
            case ServiceMode.MODE_MODIFY:
                ProjectManager.getInstance().projectList.putProject(info);
                break;
            case ServiceMode.MODE_DELETE:
                ProjectManager.getInstance().projectList.removeProject(info);
                break;
            case ServiceMode.MODE_RENAME:
                //Data has been updated. No need to do anything here.
                break;
            case ServiceMode.MODE_COPY:
                ProjectManager.getInstance().projectList.putProject(info);
                break;
            case ServiceMode.MODE_APPEND:
                ProjectManager.getInstance().projectList.insertProject(0, info);
                break;
            }

            // Writes the whole list each time, through the temp-and-rename path, to the file
            // chosen in the constructor.
            saveJsonFile(
                ProjectManager.getInstance().projectDir,
                listFileName,
                ProjectManager.getInstance().projectList.toJson());
        }
    }

    public static ProjectManager getDefault() {
        return instance;
    }

    /**
     * Static setters and getters on manager fields for code outside the class; setters return the
     * value stored.
     */
    public static ProjectListStore setProjectList(ProjectManager manager, ProjectListStore projectList) {
        manager.projectList = projectList;
        return projectList;
    }

    public static ProjectListBuilder getListBuilder(ProjectManager manager) {
        return manager.listBuilder;
    }

    public static Future setInitFuture(ProjectManager manager, Future future) {
        manager.initFuture = future;
        return future;
    }

    public static ProjectListBuilder setListBuilder(ProjectManager manager, ProjectListBuilder listBuilder) {
        manager.listBuilder = listBuilder;
        return listBuilder;
    }

    public static ProjectListStore getProjectList(ProjectManager manager) {
        return manager.projectList;
    }

    /**
     * Counts main-track videos, photos, transitions and effects, clips on the two audio tracks,
     * and stickers and particles on the PiP tracks, then logs three analytics events. The events
     * go out only when the duration is at least one second: the end time is divided by 1000 twice,
     * so 999,999 µs gives 0 and nothing is logged, while 2,500,000 gives "2".
     */
    public static void reportProjectStats(final TimelineEditor project, long durationEdit) {
        int videoCount = 0;
        int photoCount = 0;
        int musicCount = 0;
        int effectCount = 0;
        int transitionCount = 0;
        int stickerCount = 0;
        int particleCount = 0;
        int count = 0;
        // count stays 0, so each loop below starts at the first clip.
        int size = project.getEffectCount(TimelineEditor.getFirstIndex());
        // video photo effect transition count
        for (int index = count; index < size; ++index) {
            TrackClip trackClip = project.getEffect(TimelineEditor.getFirstIndex(), index);
            MediaClip clip = trackClip.getTimelineClip();
            if (clip instanceof Clip) {
                Clip videoClip = (Clip)clip;
                if (videoClip.isVideo()) {
                    ++videoCount;
                } else if (videoClip.isPicture()) {
                    ++photoCount;
                }
                // A transition counts only when one is attached and its effect is not the
                // no-transition effect.
                if (videoClip.getOutTransition() != null
                    && Transition.isNoTransition(videoClip.getOutTransition().effect) == false) {
                    ++transitionCount;
                }
                EffectWrapper[] effects = videoClip.getEffects();
                for (EffectWrapper effetWrapper : effects) {
                    Effect effect = effetWrapper.effect;
                    // Only effects reporting isFx count; null effect slots are skipped.
                    if (effect != null && effect.isFx() == true) {
                        ++effectCount;
                    }
                }
            }
        }

        TrackClip tClip;
        // audio count
        size = project.getEffectCount(TimelineEditor.getAudioId(0));
        // Audio ids 0 and 1 are scanned the same way and both add to musicCount.
        for (int index = count; index < size; ++index) {
            tClip = project.getEffect(TimelineEditor.getAudioId(0), index);
            MediaClip clip = tClip.getTimelineClip();
            if (clip instanceof AudioClip == true) {
                ++musicCount;
            }
        }
        size = project.getEffectCount(TimelineEditor.getAudioId(1));
        for (int index = count; index < size; ++index) {
            tClip = project.getEffect(TimelineEditor.getAudioId(1), index);
            MediaClip clip = tClip.getTimelineClip();
            if (clip instanceof AudioClip == true) {
                ++musicCount;
            }
        }

        // Sticker, particle
        for (int pipIndex = 0; pipIndex < DeviceCapabilityManager.getMaxPipTrackCount(); ++pipIndex) {
            // Bounded by the device's PiP limit, the same limit used when editors are created
            // here.
            size = project.getEffectCount(TimelineEditor.getPipId(pipIndex));
            for (int index = count; index < size; ++index) {
                TrackClip effectTrack = project.getEffect(TimelineEditor.getPipId(pipIndex), index);
                MediaClip clip = effectTrack.getTimelineClip();
                if (clip instanceof MediaClip2 == false) { continue; }
                MediaClip2 clip2 = (MediaClip2) clip;
                if (clip2.isSticker() == false) { continue; }
                // A sticker that is a ParticleClip counts as a particle only on the first PiP
                // track; on other tracks it adds to stickerCount.
                if (pipIndex == 0 && clip instanceof ParticleClip) {
                    ++particleCount;
                } else {
                    ++stickerCount;
                }
            }
        }

        long durationVal = project.getLatestEndTime();
        if (durationVal / 1000 / 1000 > 0) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("video_count", "" + videoCount);
            map.put("photo_count", "" + photoCount);
            map.put("music_count", "" + musicCount);
            map.put("sticker_count", "" + stickerCount);
            map.put("effect_count", "" + effectCount);
            map.put("transition_count", "" + transitionCount);
            map.put("duration", "" + (durationVal / 1000 / 1000));
            // The project id is a hash of the device id concatenated with the project name, so it
            // stays the same for one project on one device.
            String hash = DeviceIdUtil.hash(new String[] {DeviceIdUtil.getDeviceId(App.getAppContext()) + project.getProjectName()});
            map.put("projectId", "" + hash);
            FlurryAnalytics.logEventWithParams("exit_editor_page_project_info", map);

            Map<String, String> map2 = new HashMap<String, String>();
            map2.put("particle_count", "" + particleCount);
            map2.put("projectId", "" + hash);
            FlurryAnalytics.logEventWithParams("exit_editor_page_project_info_2", map2);

            Map<String, String> map3 = new HashMap<String, String>();
            map3.put("projectId", "" + hash);
            map3.put("countSave", "" + project.getCurrentTime());
            map3.put("durationEdit", "" + durationEdit);
            int selectionIndex = project.getSelectionIndex();
            // Selection indexes 0 and 1 report landscape, 2 and 3 portrait; any other index omits
            // movieMode from the event.
            switch (selectionIndex) {
            case 0:
            case 1:
                map3.put("movieMode", "landscape");
                break;
            case 2:
            case 3:
                map3.put("movieMode", "portrait");
                break;
            default:
                break;
            }
            FlurryAnalytics.logEventWithParams("exit_editor_page_editing_behavior", map3);
        }
    }

    /**
     * Chooses the entry's cover from the main track. The first valid clip that is not a color clip
     * and whose file exists wins: its path, duration and orientation are stored and the method
     * returns. Otherwise the first color clip's canvas and duration become the cover, with the
     * path cleared and orientation 0; with no color clip either, the pattern is null and the time
     * 0. A null entry or project leaves the entry untouched.
     */
    public final void updateProjectInfo(ClipInfo info, TimelineEditor project) {
        if (info != null && project != null) {
            int size = project.getEffectCount(TimelineEditor.getFirstIndex());
            long coverTimeUs = 0L;
            CanvasSettings builtInSource = null;
            for (int index = 0; index < size; index++) {
                TrackClip trackClip = project.getEffect(TimelineEditor.getFirstIndex(), index);
                if (trackClip != null && trackClip.isValid()) {
                    Clip clip = (Clip) trackClip.getTimelineClip();
                    if (clip != null) {
                        // Color clips are only remembered, never chosen over a later clip with a
                        // real file.
                        if (MediaTypeChecks.isColor(clip)) {
                            // Remember the first built-in clip as fallback cover
                            if (builtInSource == null) {
                                builtInSource = clip.getCanvas();
                                coverTimeUs = clip.getDuration();
                            }
                        } else if (clip.getPath() != null && new File(clip.getPath()).exists()) {
                            info.setCoverClipPath(clip.getPath());
                            info.setCoverClipInTimeUs(clip.getDuration());
                            info.setThumbnailOrientation(clip.getOrientation());
                            return;
                        }
                    }
                }
            }
            info.setCoverClipColorPattern(builtInSource);
            info.setCoverClipInTimeUs(coverTimeUs);
            info.setCoverClipPath(null);
            info.setThumbnailOrientation(0);
        }
    }

    public static void invokeUpdateProjectInfo(ProjectManager manager, ClipInfo info, TimelineEditor project) {
        manager.updateProjectInfo(info, project);
    }

    /**
     * Holds the class lock and saves with no cover callback.
     */
    @Deprecated
    public static synchronized ClipInfo createProjectInfo(final ClipInfo appendClipInfo, final TimelineEditor project) {
        return ProjectManager.getInstance().saveProjectModel(appendClipInfo, project, null);
    }

    public static ClipInfo invokeSaveProjectModel(ProjectManager manager, ClipInfo info, TimelineEditor project,
                                                  CoverCallback callback) {
        return manager.saveProjectModel(info, project, callback);
    }

    /**
     * Saves a project and returns its entry before any file is written. A blank project name fails
     * at once with onError and null. A given entry's name overrides the project's and its filename
     * is reused; without an entry a unique filename is made and a new entry created. The JSON is
     * produced on the caller's thread, then the project write, the index update and the cover task
     * are queued in that order, so the executor runs them one after another.
     */
    public final ClipInfo saveProjectModel(ClipInfo info, TimelineEditor project, CoverCallback callback) {
        String projectName = project.getProjectName();
        if (StringUtils.isBlank(projectName)) {
            if (callback != null) {
                callback.onError();
            }
            return null;
        }
        if (info != null) {
            String infoName = info.getName();
            // The project is renamed to match the entry, keeping the saved JSON and the index in
            // agreement.
            if (!projectName.equals(infoName)) {
                project.setProjectName(infoName);
                projectName = infoName;
            }
        }
        String filename;
        if (info != null) {
            filename = info.getFilename();
        } else {
            filename = uniqueFileName(projectName, true);
        }
        // Stamps a fixed format version and trims tracks before serializing.
        project.setVersion(20180703L);
        project.trimTracks();
        EXECUTOR.execute(new SaveJsonTask(project.toJson(), filename));
        if (info == null) {
            info = new ClipInfo();
        }
        info.setName(projectName);
        info.setFilename(filename);
        info.setDurationUs(project.getLatestEndTime());
        info.setAspectRatio(project.getSelectionIndex());
        // Cover fields are filled before the list save is queued, and the queued tasks hold this
        // same entry object.
        updateProjectInfo(info, project);
        EXECUTOR.execute(new SaveListTask(info, SaveListTask.ServiceMode.MODE_MODIFY));
        EXECUTOR.execute(new CoverTask(info, callback));
        return info;
    }

    /**
     * Reads a project file into a ProjectInfo: the name is the file name cut at its last dot, so
     * ".../trip.pdrproj" gives name "trip" and filename "trip.pdrproj", plus duration, aspect
     * ratio and absolute path. A failed load gives null.
     */
    public static ProjectInfo readProjectEntry(File file) {
        TimelineEditor project = TimelineEditor.create(
            DeviceCapabilityManager.getMaxPipTrackCount(),
            DeviceCapabilityManager.getMaxAudioTrackCount());
        boolean loadRes = project.loadFromFile(file);
        loadProjectFonts(project);
        if (loadRes) {
            String path = file.toString();
            String fileName = path.substring(path.lastIndexOf("/") + 1);
            String name = fileName.substring(0, fileName.lastIndexOf('.'));
            ProjectInfo entry = new ProjectInfo();
            entry.setName(name);
            entry.setFilename(fileName);
            entry.setDurationUs(project.getLatestEndTime());
            entry.setAspectRatio(project.getSelectionIndex());
            entry.setFilePath(file.getAbsolutePath());
            return entry;
        }
        return null;
    }

    /**
     * Same steps as readProjectEntry, but builds a ClipInfo and stores no path.
     */
    public static ClipInfo readProjectInfo(File file) {
        TimelineEditor project = TimelineEditor.create(
            DeviceCapabilityManager.getMaxPipTrackCount(),
            DeviceCapabilityManager.getMaxAudioTrackCount());
        boolean loadRes = project.loadFromFile(file);
        loadProjectFonts(project);
        if (loadRes) {
            String path = file.toString();
            String fileName = path.substring(path.lastIndexOf("/") + 1);
            String name = fileName.substring(0, fileName.lastIndexOf('.'));
            ClipInfo info = new ClipInfo();
            info.setName(name);
            info.setFilename(fileName);
            info.setDurationUs(project.getLatestEndTime());
            info.setAspectRatio(project.getSelectionIndex());
            return info;
        }
        return null;
    }

    /**
     * Queues a modify-mode save, which puts the entry into the index and writes the list.
     */
    public void saveProjectInfo(ClipInfo info) {
        EXECUTOR.execute(new SaveListTask(info, SaveListTask.ServiceMode.MODE_MODIFY));
    }
}
