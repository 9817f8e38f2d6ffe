/*
 * Dialog that exports a project pack and can upload it. The user names the pack and picks local or
 * cloud output. exportProject writes the project through ExportTask into a folder on external
 * storage. uploadProject then either finishes at once for local output or runs UploadTask, which
 * mirrors the folder to the cloud and registers it. Both tasks are held in fields so cancelTasks
 * can stop them, and progress, completion and errors all go to the one ProduceListener set with
 * setListener.
 */
package app.produce2;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.cloud.api.CloudClient2;
import c.d.i.model.MediaType;
import c.d.i.model.ProjectBody;
import app.cloud.api.util.PathUtils;
import app.converter.stabilize.model.ConverterFiles;
import app.diagnostics.FileUtils;
import app.diagnostics.StringUtils;
import app.iap.Analytics;
import app.iap.TextFitUtil;
import app.iap.ViewAnimations;
import app.project.io.ProjectFileListWriter;
import app.project.io.ProjectXmlExporter;
import app.timeline.Clip;
import app.timeline.MediaClip;
import app.timeline.TimelineEditor;
import app.timeline.TrackClip;
import app.upload.UploadJob;
import app.upload.UploadManager;
import app.util.graphics.SettableFuture;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Future;

public class ProduceDialog extends ProduceDialogBase
{
    /**
     * Log tag that the upload callbacks share through getTag.
     */
    private final static String TAG = "M";

    static String getTag()
    {
        return TAG;
    }

    /**
     * Receives produce progress and the outcome. onError can get null: ExportTask always passes
     * null, and UploadTask passes null when no exception was recorded.
     */
    public static interface ProduceListener
    {
        public void onProgress(String cancelTip, int progress);

        public void onComplete();

        public void onCancel();

        public void onError(Exception exception);
    }

    /**
     * Held weakly so the dialog does not keep the activity alive; releaseResources clears it.
     */
    final WeakReference<Activity> activityRef;

    TextView cloudAccountNameView;
    EditText fileNameEditText;
    RadioGroup produceTypeGroup;
    /**
     * The running tasks, or null; cancelTasks cancels them and clears these fields.
     */
    AsyncTask<?,?,?> uploadTask = null;
    AsyncTask<?,?,?> exportTask = null;
    /**
     * Shared cloud client obtained in setupViews and set to null by releaseResources, so the
     * sign-in calls work only between those two.
     */
    CloudClient2 cloudManager;
    ProduceListener listener;

    public ProduceDialog(
            Activity activity, int layoutResId, DialogCallback callback, String projectName)
    {
        super(activity, layoutResId, callback, projectName);
        activityRef = new WeakReference<Activity>(activity);
        // Clears the output folder for the radio state at construction. While produceTypeGroup is
        // null this would be the base folder, so nothing is cleared then.
        if (produceTypeGroup != null) {
            cleanOutputDirectory();
        }
    }

    /**
     * Cancels with interruption allowed and drops the references, so a second call does nothing.
     * Each task's onCancelled then deletes its local folder.
     */
    public void cancelTasks()
    {
        if (uploadTask != null) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
        if (exportTask != null) {
            exportTask.cancel(true);
            exportTask = null;
        }
    }

    /**
     * Deletes the folder for the current output mode, recursively if it is a directory. Otherwise
     * it uses a plain delete, which does nothing when the path is missing.
     */
    private void cleanOutputDirectory()
    {
        File f = getOutputDirectory();
        if (f.exists() && f.isDirectory()) {
            FileUtils.deleteRecursively(f);
        }
        else {
            f.delete();
        }
    }

    /**
     * The cloud radio choice uses a temporary subfolder under the base folder on external storage.
     * Any other choice, or a missing radio group, uses the base folder itself.
     */
    File getOutputDirectory()
    {
        final File sdRoot = Environment.getExternalStorageDirectory();
        if (produceTypeGroup != null &&
                produceTypeGroup.getCheckedRadioButtonId() == R.id.radio_btn_cloud) {
            return new File(sdRoot,
                    "acmesoft" + File.separator + "PowerDirector" + File.separator + "CloudTempFiles");
        }
        return new File(sdRoot, "acmesoft" + File.separator + "PowerDirector");
    }

    /**
     * Swaps the panels by fading out the first detail panel and fading in the second.
     */
    void hideDetailPanels()
    {
        View panel1 = rootView.findViewById(R.id.panel_detail1);
        View panel2 = rootView.findViewById(R.id.panel_detail2);
        ViewAnimations.fadeOut(panel1);
        ViewAnimations.fadeIn(panel2);
    }

    @Override
    public void releaseResources()
    {
        activityRef.clear();
        // Setting the client to null after release makes repeated calls harmless.
        if (cloudManager != null) {
            cloudManager.release();
            cloudManager = null;
        }
    }

    @Override
    public void setupViews()
    {
        initCommonViews();
        fileNameEditText = (EditText)rootView.findViewById(R.id.edit_filename);
        fileNameEditText.setText(projectName);
        cloudAccountNameView = (TextView)rootView.findViewById(R.id.cloud_account_name);

        // The account check starts as soon as the views exist and reports back through
        // CloudAccountTask.
        cloudManager = CloudClient2.getInstance(App.getAppContext());
        cloudManager.isSignedIn(true, new CloudAccountTask(this));
    }

    @Override
    public void setupListeners()
    {
        // first panel
        rootView.findViewById(R.id.btn_cancel).setOnClickListener(new CloudCloseListener(this));
        rootView.findViewById(R.id.btn_next).setOnClickListener(new CloudSignInListener(this));

        // second panel
        rootView.findViewById(R.id.btn_cancel2).setOnClickListener(new CloudPanelSwitchListener(this));
        rootView.findViewById(R.id.btn_produce).setOnClickListener(new SignInClickListener(this));
        rootView.findViewById(R.id.btn_sign_out).setOnClickListener(new SignOutClickListener(this));
    }

    /**
     * The typed name, fileName, is sanitized into projectName, so the export, upload and cloud
     * record use the same name. Without a callback the movie stays null and ExportTask exports
     * with an empty path map. produceTypeGroup must be set before this is called.
     */
    void exportProject(final File pdmDir, final Runnable onFinish)
    {
        projectName = StringUtils.sanitize(fileName);
        TimelineEditor movie = null;
        if (callback != null) {
            movie = callback.getMovie(this);
            callback.onProduceRequested(this);
        }
        // The task is stored so cancelTasks can stop it. The caller's onFinish arrives only
        // through SignInDoneTask, and the cloud flag decides whether a toast with the local path
        // is shown.
        exportTask = new ExportTask(
                projectName, pdmDir, movie, new SignInDoneTask(this, onFinish),
                produceTypeGroup.getCheckedRadioButtonId() == R.id.radio_btn_cloud,
                listener).execute();
    }

    /**
     * pdmDir must already hold the exported files; otherwise UploadTask fails with its
     * empty-folder error. produceTypeGroup must be set.
     */
    void uploadProject(final File pdmDir, final Runnable onSuccess)
    {
        int type = produceTypeGroup.getCheckedRadioButtonId();
        // Cloud output uploads in the background and reaches onSuccess through CompleteRunnable.
        // Local output is already finished, so the listener hears completion and onSuccess runs at
        // once on the calling thread; that branch needs a non-null onSuccess.
        if (type == R.id.radio_btn_cloud) {
            Analytics.reportError("Produce_type", "upload_cloud", "upload_cloud");
            uploadTask = new UploadTask(projectName, pdmDir, new CompleteRunnable(this, onSuccess))
                    .setListener(listener)
                    .execute();
        }
        else {
            if (listener != null) {
                listener.onComplete();
            }
            onSuccess.run();
        }
    }

    /**
     * Wraps runnable in a SignInCallback that IsSignedInCallback receives along with the sign-in
     * result. cloudManager must be set, so this works only after setupViews and before
     * releaseResources.
     */
    void ensureSignedIn(final Runnable runnable)
    {
        SignInCallback c = new SignInCallback(this, runnable);
        cloudManager.isSignedIn(false, new IsSignedInCallback(this, c));
    }

    public final void setListener(final ProduceListener listener)
    {
        this.listener = listener;
    }

    /**
     * Exports the timeline into outputDir in the background. failed is written on the worker
     * thread and read in onPostExecute, which AsyncTask runs on the main thread after
     * doInBackground.
     */
    static class ExportTask extends AsyncTask<Void, Void, Void>
    {
        private final File outputDir;
        private final TimelineEditor movie;
        private final String projectName;
        private final Runnable onFinish;
        final boolean uploadToCloud;
        final ProduceListener listener;
        private boolean failed;

        /**
         * uploadToCloud arrives boxed and is unboxed on assignment, so a null value would throw.
         */
        public ExportTask(
                final String projectName,
                final File outputDir,
                final TimelineEditor movie,
                final Runnable onFinish,
                final Boolean uploadToCloud,
                final ProduceListener listener)
        {
            this.projectName = projectName;
            this.outputDir = outputDir;
            this.movie = movie;
            this.onFinish = onFinish;
            this.listener = listener;
            this.uploadToCloud = uploadToCloud;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            Log.d(TAG, "Export "+projectName);
            // Starts from an empty folder so files from an earlier export do not mix in.
            if (outputDir.exists()) {
                FileUtils.deleteRecursively(outputDir);
            }
            // A null movie is only logged with a stack trace; the export still runs, with an empty
            // path map.
            if (movie == null) {
                Log.e(TAG, "mMovie is null");
                TextFitUtil.logStackTrace(TAG);
            }
            outputDir.mkdirs();
            final ProjectXmlExporter exporter = new ProjectXmlExporter(
                    movie, outputDir, projectName, buildPathMap());
            exporter.setListener(new ProgressListener(this));
            try {
                // A cancel during cleanup skips the export, but the method still returns normally.
                if (!isCancelled()) {
                    exporter.exportProject();
                }
            }
            catch (Error error) {
                String message = error.getMessage();
                if (message == null) {
                    message = "Internal error during exporting PDM";
                }
                Log.e(TAG, message);
                failed = true;
            }
            return null;
        }

        /**
         * Maps reversed video clips on the first track to their source files for the exporter. A
         * clip is added only if it is valid, is a Clip holding video, is marked as converted, lies
         * in the reversed folder, and its source exists as a regular file. For example, a reversed
         * clip whose source is still present adds reversedPath → sourcePath, while one whose
         * source was deleted adds nothing.
         */
        private HashMap<String, String> buildPathMap()
        {
            HashMap<String, String> pathMap = new HashMap<String, String>();
            if (movie == null) {
                return pathMap;
            }

            // Check all clips.
            int firstTrackIndex = TimelineEditor.getFirstIndex();
            int totalClipCnt = movie.getEffectCount(firstTrackIndex);
            for (int i = 0; i < totalClipCnt; i++) {
                TrackClip clip = movie.getEffect(firstTrackIndex, i);
                if (!clip.isValid()) {
                    continue;
                }
                MediaClip mc = clip.getTimelineClip();
                if (mc instanceof Clip) {
                    Clip videoClip = (Clip) mc;
                    if (videoClip.isVideo()) {
                        // Check video.
                        File video = new File(videoClip.getPath());
                        if (ConverterFiles.isConvertedFile("PowerDirector", "converted", video) &&
                            ConverterFiles.isInFolder("PowerDirector", "reversed", video)) {
                            File audio = ConverterFiles.getSourceFile(video);
                            if (audio != null && audio.exists() && audio.isFile()) {
                                pathMap.put(video.getAbsolutePath(), audio.getAbsolutePath());
                            }
                        }
                    }
                }
            }
            return pathMap;
        }

        @Override
        protected void onPostExecute(Void res)
        {
            // The local-path toast shows even after a failure and is then followed by the error
            // toast. onFinish is posted to the main thread only on success; the listener hears
            // only failures here.
            if (!uploadToCloud) {
                App.showShortToast("Exported to: " + outputDir.getAbsolutePath());
            }
            if (failed) {
                App.showShortToast("Error occurs during export project");
                if (listener != null) {
                    listener.onError(null);
                }
            }
            else if (onFinish != null) {
                App.runOnMainThread(onFinish);
            }
        }

        @Override
        protected void onCancelled(Void result)
        {
            if (outputDir.exists()) {
                if (outputDir.isDirectory()) {
                    FileUtils.deleteRecursively(outputDir);
                }
                else {
                    outputDir.delete();
                }
            }
        }
    }

    /**
     * Uploads an exported project folder in the background. The steps run in order: write the file
     * list, create the remote root plus one folder per top-level subfolder and wait for all of
     * them, upload the top-level entries and wait, then create the project record. remotePath is
     * set in createFolderTasks and reused by the later steps, so those steps cannot run first. The
     * callbacks set failed and error from other threads.
     */
    static class UploadTask extends AsyncTask<Void, Void, Void>
    {
        final File projectDir;
        final String projectName;
        final Runnable onSuccess;
        /**
         * Total size of the files submitted for upload, not bytes confirmed as sent; it is
         * reported as the project size.
         */
        private long uploadedBytes = 0;
        Exception error;
        ProduceListener listener;
        boolean failed = false;
        UploadManager transferManager;
        private CloudClient2 cloudManager;
        private String remotePath;

        public UploadTask(
                String projectName,
                File projectDir,
                Runnable onSuccess)
        {
            this.projectName = projectName;
            this.projectDir = projectDir;
            this.onSuccess = onSuccess;
            cloudManager = CloudClient2.getInstance(App.getAppContext());
            transferManager = UploadManager.getInstance(App.getAppContext());
        }

        private synchronized void addUploadedBytes(long len)
        {
            uploadedBytes += len;
        }

        /**
         * Returns this so the call can be chained before execute, as uploadProject does.
         */
        protected UploadTask setListener(ProduceListener listener)
        {
            this.listener = listener;
            return this;
        }

        /**
         * The event itself is not read; ProgressUpdater takes the manager's overall manual
         * progress on the main thread.
         */
        void onProgress(UploadManager.UploadEvent uploadData)
        {
            if (listener != null) {
                App.runOnMainThread(new ProgressUpdater(this));
            }
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            Log.d(TAG, "Upload "+projectName);
            // This early return sets failed, so onPostExecute deletes the folder and reports an
            // error.
            if (projectDir == null || !projectDir.isDirectory() || projectDir.listFiles().length == 0) {
                Log.e(TAG, "Empty or unexpected project dir");
                failed = true;
                return null;
            }
            // Prepare upload list
            final ProjectFileListWriter writer = new ProjectFileListWriter(projectDir, "YOUR_APP_ID");
            // A cancel at any step skips the remaining steps, and the finally block then skips the
            // record as well.
            if (!isCancelled()) {
                writer.write();
            }
            try {
                // Create empty remote folders
                if (!isCancelled()) {
                    ArrayList<? extends Future<?>> futures = createFolderTasks();
                    for (Future<?> future : futures) {
                        future.get();
                    }
                }
                // Upload files
                if (!isCancelled()) {
                    Future<?> uploadDone = uploadFiles();
                    uploadDone.get();
                }
            }
            catch (Throwable t) {
                Log.e(TAG, "", t);
                failed = true;
                if (t instanceof Exception) {
                    error = (Exception) t;
                }
            }
            finally {
                // The record is created only after a full, uncancelled upload. An error while
                // creating it is only logged and does not fail the task.
                if (!isCancelled() && !failed) {
                    // Finally create a record for the project
                    try {
                        Future<?> createDone = createProjectRecord();
                        createDone.get();
                    }
                    catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                }
            }
            return null;
        }

        /**
         * Remote names join projectName with the current time in milliseconds, so repeated uploads
         * under one name get separate folders. Only the root and its direct subfolders are
         * created; a project folder with subfolders a and b gives three futures.
         */
        private ArrayList<Future<?>> createFolderTasks()
        {
            final ArrayList<Future<?>> ret = new ArrayList<Future<?>>();
            final String specifier = StringUtils.join(
                    new String[] { projectName, String.valueOf(System.currentTimeMillis()) });
            remotePath = PathUtils.getRemoteRoot() + specifier + "/";
            ret.add(createFolder(remotePath));
            File[] children = listProjectFiles();
            for (final File child : children) {
                if (child.isDirectory()) {
                    ret.add(createFolder(remotePath + child.getName() + "/"));
                }
            }
            return ret;
        }

        private SettableFuture<?> createFolder(String target)
        {
            // CreateProjectCallback completes this future on success or error.
            final SettableFuture<?> ret = new SettableFuture();
            cloudManager.createFolder(target, MediaType.Project, new CreateProjectCallback(this, ret));
            return ret;
        }

        private File[] listProjectFiles()
        {
            return projectDir.listFiles(new ExistingFileFilter(this));
        }

        /**
         * A folder counts the sizes of everything beneath it, and a folder whose listing is null
         * counts as 0. For example, a folder with files of 10 and 5 bytes gives 15.
         */
        private static long sizeOf(File f)
        {
            if (f.isDirectory()) {
                long sum = 0;
                File[] children = f.listFiles();
                if (children != null) {
                    for (File child : children) {
                        sum += sizeOf(child);
                    }
                }
                return sum;
            }
            return f.length();
        }

        /**
         * Only top-level entries are passed. Directories count in the byte sum with the sizes of
         * the files they contain.
         */
        private Future<?> uploadFiles()
        {
            final SettableFuture<?> ret = new SettableFuture();
            final File[] uploadFiles = listProjectFiles();
            for (File file : uploadFiles) {
                addUploadedBytes(sizeOf(file));
            }
            // Manual mode links the job to cancelAsync(MANUAL) in onCancelled and to the MANUAL
            // progress that ProgressUpdater reads. UploadCallback and its observer complete ret.
            transferManager.submitFiles(
                    remotePath, uploadFiles, MediaType.Project, UploadJob.UploadMode.MANUAL,
                    new UploadCallback(this, ret));
            return ret;
        }

        /**
         * Registers the remote folder with tags that describe the pack: the size from
         * uploadedBytes, the title from projectName, and an executable path of remotePath plus
         * projectName plus ".pdm". UpdateMetadataCallback completes the future either way.
         */
        private Future<?> createProjectRecord()
        {
            final SettableFuture<?> ret = new SettableFuture<>();
            final ProjectBody updateRequest = ProjectBody.createEmpty();
            updateRequest.setAp("YOUR_APP_ID");
            updateRequest.setProjSize(String.valueOf(uploadedBytes));
            updateRequest.setProjType("Project Pack");
            updateRequest.setTitle(projectName);
            updateRequest.setType(MediaType.Project.getName());
            updateRequest.setUploadCompleted(String.valueOf(true));
            updateRequest.setVersion("12");
            updateRequest.setExecutablePath(remotePath + projectName + ".pdm");
            updateRequest.setProjFileList("ProjFileList.xml");
            cloudManager.createFolderWithTags(
                    remotePath, updateRequest, MediaType.Project, new UpdateMetadataCallback(this, ret));
            return ret;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            // The local copy is deleted after success and failure alike. Success shows a toast and
            // runs onSuccess; failure passes the recorded error, possibly null, to the listener.
            // The client is released afterwards.
            deleteProjectDir();
            if (failed) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
            else if (onSuccess != null) {
                App.showShortToast(R.string.progress_upload_to_cloud_completion);
                onSuccess.run();
            }
            if (cloudManager != null) {
                cloudManager.release();
                cloudManager = null;
            }
            transferManager = null;
        }

        @Override
        protected void onCancelled(Void result)
        {
            // Runs instead of onPostExecute once the task is cancelled: it stops the manual
            // uploads and removes the local copy.
            markTransferManual(listProjectFiles());
            release();
            deleteProjectDir();
        }

        private void markTransferManual(File[] uploadFiles)
        {
            if (transferManager != null) {
                transferManager.cancelAsync(UploadJob.UploadMode.MANUAL);
            }
        }

        private void deleteProjectDir()
        {
            if (projectDir.exists()) {
                if (projectDir.isDirectory()) {
                    FileUtils.deleteRecursively(projectDir);
                }
                else {
                    projectDir.delete();
                }
            }
        }

        private void release()
        {
        }
    }
}
