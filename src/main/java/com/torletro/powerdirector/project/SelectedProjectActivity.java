/*
 * Shows one project, named by a file name, and sends the user on to the editor or the previewer.
 * onCreate takes the name from saved state if present and otherwise from the launching intent,
 * builds the project panel, and then loadProject clears the panel and hands loading to
 * ProjectManager with a callback that holds the progress dialog. Both child screens are started
 * for a result. A RESULT_OK return from either one calls loadProject again. The static helpers at
 * the end give listener and callback classes access to the activity's members.
 */
package com.torletro.powerdirector.project;

import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.render.StorageUtils;
import app.editor.BaseActivity;
import app.ui.dialog.ConfirmDialog;
import app.core.director.project.BackButtonClickListener;
import app.project.ui.ClipInfo;
import app.project.ui.ConfirmDownloadClickListener;
import app.project.ui.ConfirmOpenClickListener;
import app.project.ui.DialogDismissClickListener;
import app.core.director.project.LayoutReadyListener;
import app.project.ui.OpenProjectCallback;
import app.project.ui.ProduceStartCallback;
import app.project.ui.ProjectManager;
import app.project.ui.SelectedProjectHandler;
import ad.projectlist.ProjectListPanel2;
import ad.projectlist.ProjectPanel;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

public class SelectedProjectActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult; onActivityResult reloads the project only for
     * these two codes combined with RESULT_OK.
     */
    private static final int EDITOR_REQUEST_CODE_ENTER_EDITOR = 77779;
    private static final int EDITOR_REQUEST_CODE_ENTER_PLAYER = 77780;

    /**
     * Created by initPanel during onCreate; loadProject, updateLockIcon and onDestroy use it, so
     * initPanel has to run before any of them.
     */
    public ProjectListPanel2 panel;
    public final ProjectPanel.ProjectPanelListener panelListener = new SelectedProjectHandler(this);
    /**
     * Kept across recreation under the "SelectedProject.FileName" key. It stays null when neither
     * saved state nor the intent supplies it, and it is passed on to ProjectManager as is.
     */
    public String projectFileName;

    @SuppressWarnings("WeakerAccess")
    public final void initPanel() {
        this.panel = new ProjectListPanel2(this, R.id.layout_selected_project, this.panelListener);
    }

    @SuppressWarnings("WeakerAccess")
    public final void loadProject() {
        // Clears views from an earlier load, so a reload after returning from the editor or
        // previewer starts from an empty panel.
        this.panel.clearViews();

        ProgressDialog progressDialog = new ProgressDialog(this);
        // The not-focusable flag is set before show and cleared right after it, so the dialog
        // window is created without taking focus and becomes focusable only once it is on screen.
        progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        progressDialog.setTitle(null);
        progressDialog.setMessage(this.getString(R.string.Please_wait));
        progressDialog.setIndeterminate(true);
        // The user cannot cancel the dialog; the only other holder of it is the
        // OpenProjectCallback built below.
        progressDialog.setCancelable(false);
        progressDialog.setOnCancelListener(null);
        progressDialog.show();
        progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        ProjectManager.loadProjectByName(this.projectFileName, new OpenProjectCallback(this, this.getMainHandler(), progressDialog));
    }

    @SuppressWarnings("WeakerAccess")
    public final void setupBackButton() {
        View backButton = this.findViewById(R.id.back_button);
        View.OnClickListener listener = new BackButtonClickListener(this);
        backButton.setOnClickListener(listener);
    }

    @SuppressWarnings("WeakerAccess")
    public final void setupGlobalLayoutListener() {
        ViewGroup decorView = (ViewGroup) this.findViewById(android.R.id.content);
        // The content frame's first child is the root of the inflated layout; if the frame has no
        // children, no layout listener is registered.
        ViewGroup rootView = (ViewGroup) decorView.getChildAt(0);
        if (rootView != null) {
            ViewTreeObserver observer = rootView.getViewTreeObserver();
            // addOnGlobalLayoutListener throws on an observer that is no longer alive, so
            // registration is skipped in that case.
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new LayoutReadyListener(this, rootView));
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    public final void updateLockIcon() {
        boolean isLocked = this.panel.isSelectedProjectLocked();
        // GONE rather than INVISIBLE, so the icon of an unlocked project takes no space in the
        // layout.
        int visibility = isLocked ? View.VISIBLE : View.GONE;
        View lockIcon = this.findViewById(R.id.pack_icon_project_locked);
        lockIcon.setVisibility(visibility);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a result other than RESULT_OK, goes to the default handling
        // and no reload happens.
        if ((requestCode != EDITOR_REQUEST_CODE_ENTER_EDITOR && requestCode != EDITOR_REQUEST_CODE_ENTER_PLAYER)
                || resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        this.loadProject();
    }

    @Override
    public void onBackPressed() {
        // Back finishes with RESULT_OK, so the caller gets that code instead of the default
        // cancelled result.
        this.finishWithResult(RESULT_OK);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.panel.unregisterHotKeys();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_selected_project);

        // Saved state is checked first, so a recreated activity uses the name stored by
        // onSaveInstanceState instead of reading the intent again.
        if (savedInstanceState != null && savedInstanceState.containsKey("SelectedProject.FileName")) {
            this.projectFileName = savedInstanceState.getString("SelectedProject.FileName");
        } else {
            Intent intent = this.getIntent();
            if (intent != null) {
                this.projectFileName = intent.getStringExtra("com.torletro.powerdirector.BASIC_PROJECT_FILE_NAME");
            }
        }

        // initPanel has to come before loadProject, which calls clearViews on the panel.
        this.initPanel();
        this.loadProject();

        this.setupBackButton();
        this.setupGlobalLayoutListener();

        // Only on tablet screens is the projects panel centered; layouts without that view are
        // left unchanged.
        if (StorageUtils.isTabletScreen(App.getAppContext())) {
            LinearLayout projectsPanel = (LinearLayout) this.findViewById(R.id.projects_panel);
            if (projectsPanel != null) {
                projectsPanel.setGravity(Gravity.CENTER);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null name is still stored, so containsKey is true on restore and the field comes back
        // as null.
        outState.putString("SelectedProject.FileName", this.projectFileName);
        super.onSaveInstanceState(outState);
    }

    @SuppressWarnings("WeakerAccess")
    public final void startEditor(ClipInfo basicProjectInfo, String basicProjectName) {
        // Each extra is added only when non-null, so the editor finds the key missing rather than
        // holding null.
        Intent intent = new Intent(App.getAppContext(), EditorActivity.class);
        if (basicProjectInfo != null) {
            intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO", basicProjectInfo);
        }
        if (basicProjectName != null) {
            intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_NAME", basicProjectName);
        }
        this.startActivityForResult(intent, EDITOR_REQUEST_CODE_ENTER_EDITOR);
        this.overridePendingTransition(R.anim.page_back_enter,
                R.anim.page_back_exit);
    }

    @SuppressWarnings("WeakerAccess")
    public final void finishWithResult(int resultCode) {
        SelectedProjectActivity.this.setResult(resultCode);
        SelectedProjectActivity.this.finish();
    }

    @SuppressWarnings("WeakerAccess")
    public final void confirmUnsavedChanges(ClipInfo basicProjectInfo, Runnable onClick) {
        ClipInfo projectInfo = basicProjectInfo;
        // When ProjectManager reports no file for this info, onClick runs at once and no dialog is
        // shown.
        if (!ProjectManager.projectFileExists(projectInfo)) {
            onClick.run();
            return;
        }

        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setTitle(App.getStringRes(R.string.app_name));
        dialog.setContent(App.getStringRes(R.string.project_file_unsaved));

        View.OnClickListener positiveListener = new ConfirmOpenClickListener(this, projectInfo, onClick, dialog);
        View.OnClickListener neutralListener = new ConfirmDownloadClickListener(this, projectInfo, onClick, dialog);
        // The negative listener is built without onClick, so choosing cancel cannot run the
        // action.
        View.OnClickListener negativeListener = new DialogDismissClickListener(this, dialog);

        dialog.setButtons(positiveListener, neutralListener, negativeListener, null);

        // The texts line up with setButtons: resume goes with the positive button, ignore with the
        // neutral one and cancel with the negative one. The fourth slot is null in both calls.
        dialog.setButtonTextRes(R.string.btn_resume, R.string.btn_ignore, R.string.btn_cancel, null);

        String tag = this.toString();
        FragmentManager fragmentManager = this.getFragmentManager();
        dialog.show(fragmentManager, tag);
    }

    @SuppressWarnings("WeakerAccess")
    public final void startPreviewer(ClipInfo basicProjectInfo, String basicProjectName) {
        Intent intent = new Intent(App.getAppContext(), PreviewerActivity.class);
        if (basicProjectInfo != null) {
            intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_INFO", basicProjectInfo);
        }
        if (basicProjectName != null) {
            intent.putExtra("com.torletro.powerdirector.BASIC_PROJECT_NAME", basicProjectName);
        }
        // Uses the player request code; a RESULT_OK return reloads the project just as it does for
        // the editor.
        this.startActivityForResult(intent, EDITOR_REQUEST_CODE_ENTER_PLAYER);
    }

    @SuppressWarnings("WeakerAccess")
    public final void handleProjectAction(ClipInfo basicProjectInfo) {
        // Opening is asynchronous; ProduceStartCallback receives the same project info and the
        // main handler.
        ProjectManager.openProjectAsync(basicProjectInfo, new ProduceStartCallback(this, this.getMainHandler(), basicProjectInfo));
    }

    /**
     * Static accessors that take the activity explicitly and only forward to its fields or
     * methods.
     */
    public static void launchEditor(SelectedProjectActivity activity, ClipInfo project, String name) {
        activity.startEditor(project, name);
    }

    public static ProjectListPanel2 getPanel(SelectedProjectActivity activity) {
        return activity.panel;
    }

    public static void refreshLockIconFor(SelectedProjectActivity activity) {
        activity.updateLockIcon();
    }

    public static String getFileName(SelectedProjectActivity activity) {
        return activity.projectFileName;
    }
}
