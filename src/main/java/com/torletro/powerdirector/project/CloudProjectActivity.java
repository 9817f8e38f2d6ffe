/*
 * Lists cloud projects and local projects for upload in two LinearLayouts that swap visibility,
 * with a title, a delete button and an upload entry. Loading goes through runInBackground, which
 * starts a DelayedTask thread that checks network availability and hands the result to
 * CloudNetworkCheckRunnable on the main thread; rows are inflated by addCloudProjectItemView and
 * addLocalProjectItem and attached through runOnUiThread. SelectionManager tracks selected rows
 * and drives the delete and download buttons. The cover-loading executor lives from reloadProjects
 * until onPause, and uploads run through the drive manager behind a cancelable progress dialog.
 */
package com.torletro.powerdirector.project;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.editor.BaseActivity;
import app.timeline.TimelineEditor;
import app.cloud.drive.upload.DriveManager;
import app.cloud.drive.upload.DriveProjectFetcher;
import app.cloud.drive.upload.DriveUploadTask;
import app.project.ui.ProjectDeleteHandler;
import app.project.ui.CloudProjectClickListener;
import app.project.ui.CloudDownloadClickListener;
import app.project.ui.CloudSyncClickListener;
import app.project.ui.ProjectManager;
import app.project.ui.ProjectInfo;
import app.project.ui.ClipInfo;
import app.project.ui.CloudProjectOpenClickListener;
import app.project.ui.CloudProjectAddViewRunnable;
import app.project.ui.CloudAnimationEndListener;
import app.project.ui.CloudUploadClickListener;
import app.project.ui.CloudNetworkCheckRunnable;
import app.project.ui.CloudProjectAddViewTask;
import app.project.ui.CloudUploadProgressCallback;
import app.project.ui.CloudProjectExitListener;
import app.project.ui.CloudUploadCancelListener;
import app.project.ui.CloudWindowFlagDismissListener;
import app.project.ui.CloudProjectRefreshTask;
import app.project.ui.CloudProjectListTask;
import app.project.ui.CloudProjectProgressTask;
import app.project.ui.CloudProjectBackClickListener;
import ad.projectlist.ProjectCoverHelper;
import app.iap.TextFitUtil;
import app.iap.ViewAnimations;
import app.ui.dialog.AdProgressDialog;
import app.diagnostics.StringUtils;
import app.core.editor.dialog.WarningDialog;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CloudProjectActivity extends BaseActivity {
    public static final String LOG_TAG = "CloudProjectActivity";
    /**
     * Created by reloadProjects and shut down and cleared in onPause, so it is null between those
     * calls; addLocalProjectItem passes it on for cover loading.
     */
    public ExecutorService executor;
    public LinearLayout cloudProjectList;
    public LinearLayout localProjectList;
    public DelayedTask delayedTask;
    public DriveProjectFetcher downloadTask;

    /**
     * Once true, the project waiting cursor is no longer shown, and while isCloudListLoaded is
     * still false, back navigation clears the cloud rows and reloads them.
     */
    public boolean isLocalListFilled = false;
    public boolean isCloudListLoaded = false;

    public View uploadEntry;
    public View deleteButton;

    /**
     * These static accessors let the separate listener, runnable and task classes read and change
     * this activity's fields and call its methods.
     */
    public static String getLogTag() { return LOG_TAG; }

    public static LinearLayout getCloudProjectList(CloudProjectActivity activity) { return activity.cloudProjectList; }

    public static LinearLayout getLocalProjectList(CloudProjectActivity activity) { return activity.localProjectList; }

    public static DelayedTask getDelayedTask(CloudProjectActivity activity) { return activity.delayedTask; }

    public static DriveProjectFetcher getDownloadTask(CloudProjectActivity activity) { return activity.downloadTask; }

    public static void setDownloadTask(CloudProjectActivity activity, DriveProjectFetcher task) { activity.downloadTask = task; }

    public static SelectionManager getSelectionManager(CloudProjectActivity activity) { return activity.selectionManager; }

    public static View getSelectedProjectView(CloudProjectActivity activity) { return activity.selectedProjectView; }

    public static void setSelectedProjectView(CloudProjectActivity activity, View view) { activity.selectedProjectView = view; }

    public static void setCloudListLoaded(CloudProjectActivity activity, boolean loaded) { activity.isCloudListLoaded = loaded; }

    public static void setLocalListFilled(CloudProjectActivity activity, boolean filled) { activity.isLocalListFilled = filled; }

    public static void setListTitle(CloudProjectActivity activity, int textResId) { activity.setTitleText(textResId); }

    public static void refreshProjects(CloudProjectActivity activity) { activity.reloadProjects(); }

    public static void addCloudProjectItem(CloudProjectActivity activity, ProjectInfo info) { activity.addCloudProjectItemView(info); }

    public static void uploadProjects(CloudProjectActivity activity, List<ClipInfo> list) { activity.uploadProjectList(list); }

    public static void uploadProject(CloudProjectActivity activity, ClipInfo project) { activity.uploadProject(project); }

    public static void triggerUploadWarning(CloudProjectActivity activity) { activity.showGoogleDriveUploadWarning(); }

    public static void revealViewFor(CloudProjectActivity activity, View view) { activity.revealView(view); }

    public static void runInBackgroundFor(CloudProjectActivity activity, Runnable task) { activity.runInBackground(task); }

    public static void scheduleRefreshFor(CloudProjectActivity activity, long milli) { activity.scheduleRefresh(milli); }

    public static void updateNetworkWaiting(CloudProjectActivity activity, boolean show) { activity.showNetworkWaiting(show); }

    public static void updateProjectWaiting(CloudProjectActivity activity, boolean show) { activity.showProjectWaiting(show); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_project);
        setupViews();
        // The first load passes true; later loads from back navigation and activity results pass
        // false.
        loadProjects(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // shutdownNow attempts to interrupt cover loads still running; the null tells
        // reloadProjects there is no pool left to stop.
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // A fetch still running is cancelled with interruption before teardown; a finished or
        // pending one is left alone.
        if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            downloadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public final Animation createLoadingAnimation() {
        return AnimationUtils.loadAnimation(App.getAppContext(), R.anim.waiting_rotate);
    }

    public final void reloadProjects() {
        if (executor != null) {
            executor.shutdownNow();
        }
        // Any earlier pool is stopped first, so each reload leaves one fresh two-thread pool in
        // the field.
        executor = Executors.newFixedThreadPool(2);
        ProjectManager.loadAllProjects(new CloudProjectListTask(this));
    }

    public final void setupViews() {
        cloudProjectList = (LinearLayout) findViewById(R.id.cloud_project_list);
        localProjectList = (LinearLayout) findViewById(R.id.local_project_list);

        findViewById(R.id.back_button).setOnClickListener(new CloudProjectBackClickListener(this));

        setupUploadEntry();
        setupDeleteButton();

        setTitleText(R.string.google_drive_download_project_list_title);
    }

    public final void setupUploadEntry() {
        uploadEntry = findViewById(R.id.google_drive_upload_entry);
        uploadEntry.setOnClickListener(new CloudProjectClickListener(this));
        uploadEntry.findViewById(R.id.icon_upload).setOnClickListener(new CloudDownloadClickListener(this));
    }

    public final void setupDeleteButton() {
        deleteButton = findViewById(R.id.btn_delete_project);
        deleteButton.setOnClickListener(new ProjectDeleteHandler(this));
    }

    public final void showGoogleDriveUploadWarning() {
        WarningDialog.WarningType warningType = WarningDialog.WarningType.GOOGLE_DRIVE_UPLOADING_WARNING;
        WarningDialog warningDialog = new WarningDialog(this);
        if (warningType.shouldShow()) {
            warningDialog.showWarning(warningType, this.getFragmentManager());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            // Request 1001: a RESULT_OK reloads the list with false, any other result closes the
            // screen.
            case 1001:
                if (resultCode == RESULT_OK)
                    loadProjects(false);
                else
                    finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The cloud list being GONE means the local list is on screen; back then returns to the
        // cloud list instead of leaving the activity.
        boolean backToCloudList = cloudProjectList.getVisibility() == View.GONE;
        if (backToCloudList) {
            localProjectList.removeAllViews();
            localProjectList.setVisibility(View.GONE);
            // When the cloud list never finished loading but local rows were added, the partial
            // cloud rows are cleared and a new load starts.
            if (!isCloudListLoaded && isLocalListFilled) {
                isLocalListFilled = false;
                // Keeps the first and last children and removes those between, e.g. with 5
                // children removeViews(1, 3) drops indices 1 to 3; with 2 or fewer nothing is
                // removed.
                if (cloudProjectList.getChildCount() > 2)
                    cloudProjectList.removeViews(1, cloudProjectList.getChildCount() - 2);
                loadProjects(false);
            }
            selectionManager.clearSelection();
            cloudProjectList.setVisibility(View.VISIBLE);
            setTitleText(R.string.google_drive_download_project_list_title);
        } else {
            super.onBackPressed();
        }
    }

    public final void showNetworkWaiting(boolean show) {
        final View waitingCursor = findViewById(R.id.network_waiting_cursor);
        if (waitingCursor == null) {
            return;
        }
        if (show) {
            waitingCursor.setVisibility(View.VISIBLE);
            waitingCursor.startAnimation(createLoadingAnimation());
        } else {
            waitingCursor.setVisibility(View.GONE);
            waitingCursor.clearAnimation();
        }
    }

    public final void showProjectWaiting(boolean show) {
        final View waitingCursor = findViewById(R.id.project_waiting_cursor);
        if (waitingCursor == null) {
            return;
        }
        if (show) {
            // The project cursor is not shown again once local rows exist; hiding always proceeds.
            if (isLocalListFilled)
                return;
            waitingCursor.setVisibility(View.VISIBLE);
            waitingCursor.startAnimation(createLoadingAnimation());
        } else {
            waitingCursor.setVisibility(View.GONE);
            waitingCursor.clearAnimation();
        }
    }

    public final void revealView(View target) {
        // Passes 0 and half the target's current height, e.g. 60 for a view 120 pixels high, plus
        // an end listener built with this activity and the target.
        ViewAnimations.animateWidthWithDurationListener(target, 0, target.getHeight() / 2, new CloudAnimationEndListener(this, target), null);
    }

    public final void loadProjects(boolean isCloudPage) {
        runInBackground(new CloudProjectRefreshTask(this, isCloudPage));
    }

    public final void scheduleRefresh(long milli) {
        // The Handler binds to the calling thread's looper, so this must run on a thread that has
        // one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new CloudProjectProgressTask(this), milli);
    }

    /**
     * Tracks selected project rows; selected rows show their download button, and the set decides
     * whether the delete button appears.
     */
    public class SelectionManager{
        public HashSet<View> selectedViews = new HashSet<>();
        public boolean isSingleSelect = false;
        public void toggleSelection(View view) {
            // With isSingleSelect false, each other selected row is deselected first, so after the
            // toggle only the tapped row can remain selected.
            if (!isSingleSelect) {
                for(View v : selectedViews) {
                    if(v != view)  setItemSelected(v, false);
                }
            }

            setItemSelected(view,!view.isSelected());
            updateDeleteButton();
        }

        public final void updateDeleteButton() {
            // A selected upload entry always hides the delete button; otherwise it shows only
            // while at least one row is selected.
            if (uploadEntry.isSelected()) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility((selectedViews.size() > 0) ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Deselects every selected view, hiding its download button, and empties the set.
         */
        public void clearSelection() {
            // Iterates a copy because setItemSelected removes entries from selectedViews during
            // the loop.
            for (View v : new HashSet<>(selectedViews)) {
                setItemSelected(v, false);
            }
            selectedViews.clear();
            updateDeleteButton();
        }

        public final void setItemSelected(View view, boolean isSelected) {
            view.setSelected(isSelected);
            // Rows without a download button only change their selected state and set membership.
            if (view.findViewById(R.id.btn_download_project) != null) {
                view.findViewById(R.id.btn_download_project).setVisibility( (isSelected) ? View.VISIBLE : View.GONE );
            }

            // Set membership makes selecting the same view twice harmless.
            if (isSelected)
                selectedViews.add(view);
            else
                selectedViews.remove(view);
        }
    }
    /**
     * Shared with listeners through getSelectionManager; as an inner class it reaches uploadEntry
     * and deleteButton directly.
     */
    public SelectionManager selectionManager = new SelectionManager();

    public final void setTitleText(int textResId) {
        TextView title = (TextView) findViewById(R.id.google_drive_project_list_title);
        if (title != null) {
            title.setText(getResources().getString(textResId));
            TextFitUtil.fitTextToLines(title, 1);
        }
    }

    /**
     * Background thread that only checks network availability; its stored task is not run here but
     * passed along inside the CloudNetworkCheckRunnable that receives this thread and the result
     * on the main thread.
     */
    public class DelayedTask extends Thread {
        public final CloudProjectActivity activity = CloudProjectActivity.this;
        public Runnable task = null;
        public DelayedTask() {}
        public void setTask(Runnable task) {
            this.task = task;
        }
        @Override
        public void run() {
            final boolean isConnected = App.isNetworkAvailable();
            App.runOnMainThread(new CloudNetworkCheckRunnable(this, isConnected));
        }
    }

    public final void runInBackground(Runnable task) {
        // The first call creates an empty DelayedTask so the task check below has an instance to
        // read.
        if(delayedTask == null) {
            delayedTask = new DelayedTask();
        }

        // While the current DelayedTask still holds a task, new requests are dropped rather than
        // queued; each accepted request gets a fresh thread, since a Thread can only be started
        // once.
        if (delayedTask.task != null)  return;

        delayedTask = new DelayedTask();
        showNetworkWaiting(true);
        delayedTask.setTask(task);
        delayedTask.start();
    }

    public View selectedProjectView = null;
    /**
     * Builds a cloud row on the calling thread and attaches it through runOnUiThread; the
     * ProjectInfo is stored as the view's tag so listeners can read it back.
     */
    public final void addCloudProjectItemView(final ProjectInfo info) {
        LayoutInflater inflater = getLayoutInflater();
        final View projectView = inflater.inflate(R.layout.material_google_drive_project_item, cloudProjectList, false);

        projectView.setTag(R.id.basic_project_info, info);
        // Set duration for the item.
        TextView durationTextView = (TextView) projectView.findViewById(R.id.item_duration);
        final long duration = info.getDurationUs();
        // Durations are in microseconds and divided by 1000 to milliseconds for formatTime, e.g.
        // 5,000,000 becomes 5000.
        durationTextView.setText(StringUtils.formatTime(duration / 1000L));

        // Set title for the item.
        TextView titleTextView = (TextView) projectView.findViewById(R.id.item_title);
        titleTextView.setText(info.getName());
        titleTextView.setSelected(true);

        // Set background for the item.
        ImageView backgroundImageView = (ImageView) projectView.findViewById(R.id.item_bg);
        final String bgPath = info.getCoverPath();
        // Without a cover path the default cover drawable is used; otherwise the file is decoded
        // at full size on the calling thread, and a file that cannot be decoded yields null and
        // leaves the image empty.
        if (bgPath == null) {
            backgroundImageView.setImageDrawable(getResources().getDrawable(R.drawable.project_default_cover));
        } else {
            Bitmap bgImage = BitmapFactory.decodeFile(bgPath);
            backgroundImageView.setImageBitmap(bgImage);
        }

        projectView.setOnClickListener(new CloudSyncClickListener(this));

        projectView.findViewById(R.id.btn_download_project)
                   .setOnClickListener(new CloudProjectOpenClickListener(this, info));

        runOnUiThread(new CloudProjectAddViewRunnable(this, projectView));
    }

    /**
     * Mirrors addCloudProjectItemView for local rows, but loads the cover through the given
     * executor, and clicks go to a CloudUploadClickListener holding the project.
     */
    public final void addLocalProjectItem(final ClipInfo proj, final Executor executor) {
        LayoutInflater inflater = getLayoutInflater();
        final View projectView = inflater.inflate(R.layout.material_project_item, localProjectList, false);

        projectView.setTag(R.id.basic_project_info, proj);
        // Set duration for the item.
        TextView durationTextView = (TextView) projectView.findViewById(R.id.item_duration);
        final long duration = proj.getDurationUs();
        durationTextView.setText(StringUtils.formatTime(duration / 1000L));

        // Set title for the item.
        TextView titleTextView = (TextView) projectView.findViewById(R.id.item_title);
        titleTextView.setText(proj.getName());
        titleTextView.setSelected(true);

        // Set background for the item.
        ImageView backgroundImageView = (ImageView) projectView.findViewById(R.id.item_bg);
        ProjectCoverHelper.loadCover(backgroundImageView, proj, executor);

        projectView.setOnClickListener(new CloudUploadClickListener(this, proj));

        runOnUiThread(new CloudProjectAddViewTask(this, projectView));
    }

    /**
     * Builds local rows rather than uploading: hidden projects are skipped, and a failure on one
     * project is logged so the remaining ones are still added.
     */
    public final void uploadProjectList(List<ClipInfo> projectList) {
        for(int i=0; i < projectList.size(); i++) {
            try {
                ClipInfo proj = projectList.get(i);
                if( proj.isHidden() )  continue;

                // Uses the current executor field, which is null after onPause until
                // reloadProjects runs again.
                addLocalProjectItem(proj, executor);
            } catch (Exception e) {
                Log.e(LOG_TAG, e.toString());
            }
        }
    }

    public final void uploadProject(final ClipInfo proj) {
        // Loads the project's timeline model on the calling thread before the dialog appears.
        final TimelineEditor timeline = ProjectManager.loadProjectModel(proj);
        AdProgressDialog progressDialog = new AdProgressDialog();
        progressDialog.setTitle(App.getResString(R.string.google_drive_upload_progress_dialog_title));
        progressDialog.setMessage("My Drive > ExampleSoft > PowerDirector");
        progressDialog.setCancelEnabled(true);
        progressDialog.show(getFragmentManager(), "upload_dialog");
        // Keeps the screen on during the upload; this method does not clear the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        DriveManager driveManager = DriveManager.getInstance();
        // The returned task is handed to the cancel listener below.
        DriveUploadTask task = driveManager.startMediaTask(proj, timeline, new CloudUploadProgressCallback(this, progressDialog));

        progressDialog.setListeners(
                new CloudProjectExitListener(this, progressDialog),
                null,
                new CloudUploadCancelListener(this, task , progressDialog),
                new CloudWindowFlagDismissListener(this),
                null);
    }
}
