/*
 * Base for panels that show a project and offer edit, preview, produce, save-as, rename and
 * delete. A click or dialog handler calls a notify method, which forwards to the
 * ProjectPanelListener if one is set and otherwise does nothing. The activity is held weakly, and
 * every dialog opens only while the activity is still reachable and isActiveForAds is true. The
 * save-as, rename and new-project dialogs also reject rapid repeat taps and low storage first.
 * Subclasses supply the views through bindProject, clearViews and bindClickListeners.
 */
package ad.projectlist;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import app.editor.BaseActivity;
import app.iap.TextFitUtil;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;
import app.render.StorageUtils;
import app.ui.dialog.TextInputDialog;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.widget.AdvEditText;
import com.torletro.powerdirector.widget.MovieView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public abstract class ProjectPanel {

    /**
     * Weak, so the panel does not keep the activity alive; a cleared reference makes the show
     * methods do nothing.
     */
    public final WeakReference<BaseActivity> activityRef;
    /**
     * May be null; each notify method checks it before calling.
     */
    public ProjectPanelListener listener;
    public Animation showAnimation;
    public Animation hideAnimation;
    public View rootView;

    /**
     * rootView must be found before bindClickListeners, which runs here in the base constructor,
     * before any subclass field is assigned.
     */
    public ProjectPanel(BaseActivity activity, int rootId, ProjectPanelListener listener) {
        this.activityRef = new WeakReference<BaseActivity>(activity);
        this.rootView = activity.findViewById(rootId);
        this.listener = listener;
        this.initAnimations(activity.getApplicationContext());
        this.bindClickListeners();
    }

    public abstract void bindProject(ClipInfo project, Executor executor);

    public abstract void clearViews();

    public abstract void bindClickListeners();

    /**
     * Posts a ProjectTitleRunnable for the project to App.runOnMainThread;
     * ProjectItemClickListener2 uses it for the save-as button.
     */
    public void postProjectAction(ClipInfo clipInfo) {
        App.runOnMainThread(new ProjectTitleRunnable(this, clipInfo));
    }

    public void notifyEditRequested(ClipInfo clipInfo) {
        ProjectPanelListener listener = this.listener;
        if (listener != null) {
            listener.onEdit(clipInfo);
        }

    }

    public void notifyPreviewRequested(ClipInfo clipInfo) {
        ProjectPanelListener listener = this.listener;
        if (listener != null) {
            listener.onPreview(clipInfo);
        }

    }

    public void notifyProduceRequested(ClipInfo clipInfo) {
        ProjectPanelListener listener = this.listener;
        if (listener != null) {
            listener.onProduce(clipInfo);
        }

    }

    /**
     * Reloads all projects into a CreateProjectCallback, then sets MovieView's mode from the
     * aspect type before telling the listener: 4 is square, 2 is portrait, and anything else, e.g.
     * 1, is landscape. With no listener, neither the reload nor the mode change happens.
     */
    public final void notifyPreviewReady(String projectName, int aspectRatioType) {
        if (listener != null) {
            ProjectManager.loadAllProjects(new CreateProjectCallback(this));
            if (aspectRatioType == 4)
                MovieView.setMode(MovieView.Orientation.SQUARE);
            else if (aspectRatioType == 2)
                MovieView.setMode(MovieView.Orientation.PORTRAIT);
            else
                MovieView.setMode(MovieView.Orientation.LANDSCAPE);

            listener.onPreviewReady(projectName, aspectRatioType);
        }

    }

    public final void notifyDeleteRequested(ClipInfo clipInfo) {
        ProjectPanelListener listener = this.listener;
        if (listener != null) {
            listener.onDelete(clipInfo);
        }

    }

    /**
     * The rename dialog's answer. onSaveAs is called only from ProjectNameConfirmListener.
     */
    public final void notifyRenameRequested(ClipInfo clipInfo, String newName) {
        ProjectPanelListener listener = this.listener;
        if (listener != null) {
            listener.onRename(clipInfo, newName);
        }

    }

    public final void notifyDismissed() {
        ProjectPanelListener listener = this.listener;
        if (listener != null) {
            listener.onCancelled();
        }
    }

    public boolean isProjectLocked(ClipInfo clipInfo) {
        return ProjectManager.projectFileExists(clipInfo);
    }

    /**
     * Measures free space at the path of ProjectManager.createProjectDir(); e.g. 10,485,759 bytes
     * free is one byte short, so the toast is shown and false returned.
     */
    public boolean hasEnoughSpace() {
        File projectDir = ProjectManager.createProjectDir();
        long spaceAvailable = StorageUtils.getAvailableSpace(projectDir.getAbsolutePath());
        // At least 10 MB must be free to save a project
        if(spaceAvailable < 10485760L)
        {
            App.showShortToast(R.string.project_space_not_enough);
            return false;
        }
        return true;
    }

    /**
     * Reuses the rename layout as a yes/no dialog by hiding its edit box; cancel goes to
     * DialogDismissListener and OK to ItemConfirmClickListener with the project.
     */
    public final void showDeleteDialog(final ClipInfo project) {
        BaseActivity activity = this.activityRef.get();
        if (activity != null && activity.isActiveForAds()) {
            AlertDialog deleteDialog = (new AlertDialog.Builder(activity)).create();
            View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.layout_modify_project_name_dialog, null);
            ((TextView)dialogLayout.findViewById(R.id.title)).setText(R.string.delete_project);
            ((TextView)dialogLayout.findViewById(R.id.contents_header)).setText(R.string.delete_confirm);
            ((TextView)dialogLayout.findViewById(R.id.contents_header)).setGravity(Gravity.CENTER);
            dialogLayout.findViewById(R.id.text_edit_dialog_editbox).setVisibility(View.GONE);
            dialogLayout.findViewById(R.id.cancel_text).setOnClickListener(new DialogDismissListener(this, deleteDialog));
            dialogLayout.findViewById(R.id.ok_text).setOnClickListener(new ItemConfirmClickListener(this, project, deleteDialog));
            deleteDialog.setView(dialogLayout);
            deleteDialog.show();
        }

    }

    public final void showRenameDialog(final ClipInfo clipInfo) {
        // Checks run in this order: rapid tap, storage, activity, so a low-storage toast can
        // appear even when the activity is gone.
        if (TextFitUtil.isRapidClick())
            return;

        if (!hasEnoughSpace())
            return;

        BaseActivity activity = this.activityRef.get();
        if (activity != null && activity.isActiveForAds()) {
            // A null project opens the dialog with empty text and the untitled hint.
            String projectName = "";
            if (clipInfo != null) {
                projectName = clipInfo.getName();
            }

            TextInputDialog textInputDialog = new TextInputDialog();
            textInputDialog.setText(projectName);
            textInputDialog.setStyleButtonVisibility(View.GONE);
            textInputDialog.setSingleLine(true);
            textInputDialog.setHint(App.getStringRes(R.string.untitled));
            textInputDialog.setSelectAllOnShow(true);
            // The entered name comes back through RenameDialogHandler with this panel and the
            // project.
            textInputDialog.setListener(new RenameDialogHandler(this, textInputDialog, clipInfo));
            textInputDialog.show(activity.getFragmentManager(), "Text Input Dialog");
        }

    }

    /**
     * Starts a default-name lookup through ProjectCoverHelper with a ProjectNameCallback for this
     * panel.
     */
    public final void refreshProjects() {
        ProjectCoverHelper.resolveDefaultName(new ProjectNameCallback(this));
    }

    /**
     * Loads the fade-in and fade-out animations from the application context;
     * ShowAnimationListener goes on the show animation and VisibilityAnimationListener on the hide
     * one.
     */
    public final void initAnimations(Context context) {
        this.showAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        if (this.showAnimation != null) {
            this.showAnimation.setAnimationListener(new ShowAnimationListener(this));
        }

        this.hideAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        if (this.hideAnimation != null) {
            this.hideAnimation.setAnimationListener(new VisibilityAnimationListener(this));
        }

    }

    /**
     * Both animations are cancelled and reset so the next start begins from the first frame; this
     * expects initAnimations to have set both.
     */
    public final void cancelAnimations() {
        this.showAnimation.cancel();
        this.showAnimation.reset();
        this.hideAnimation.cancel();
        this.hideAnimation.reset();
    }

    public final void startAnimation(Animation animation) {
        this.rootView.clearAnimation();
        this.rootView.startAnimation(animation);
    }

    /**
     * Stops and resets both animations, then clears rootView's current animation before fading in.
     */
    public void startShowAnimation() {
        this.cancelAnimations();
        this.startAnimation(this.showAnimation);
    }

    public void setVisibility(int visibility) {
        if (rootView != null)
            this.rootView.setVisibility(visibility);
    }

    public int getVisibility() {
        // With no rootView this reports INVISIBLE, and setVisibility does nothing.
        return this.rootView != null? this.rootView.getVisibility(): View.INVISIBLE;
    }

    /**
     * Opens a full-screen save-as dialog whose name box starts empty with the given hint. OK goes
     * to ProjectNameConfirmListener with an empty default name, the cancel button to
     * DialogCancelListener2, and a back press or outside touch to EditorCancelListener.
     * forceKeyboard decides whether the keyboard is forced open or kept hidden.
     */
    public final void showSaveAsDialog(final ClipInfo clipInfo, String hintText, boolean forceKeyboard) {
        if (TextFitUtil.isRapidClick()) {
            return;
        }

        if (!hasEnoughSpace())
            return;

        BaseActivity activity = this.activityRef.get();
        if (activity != null && activity.isActiveForAds()) {
            final AlertDialog saveAsDialog = (new AlertDialog.Builder(activity, R.style.FullScreenAlertDialog)).create();
            View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.layout_modify_project_name_dialog, null);

            String saveAsTitle = App.getStringRes(R.string.save_as);
            ((TextView)dialogLayout.findViewById(R.id.title)).setText(saveAsTitle);

            final AdvEditText projectNameEditText = (AdvEditText)dialogLayout.findViewById(R.id.text_edit_dialog_editbox);
            final SaveAsDialogActionListener listener = new SaveAsDialogActionListener(this, saveAsDialog);
            // SaveAsDialogActionListener toggles the dialog window's fullscreen flags as the
            // keyboard shows and hides.
            projectNameEditText.setOnActionListener(listener);

            projectNameEditText.setText("");
            // Set hint if hintText is not null
            if (hintText != null)
                projectNameEditText.setHint(hintText);

            projectNameEditText.selectAll();
            dialogLayout.findViewById(R.id.cancel_text).setOnClickListener(new DialogCancelListener2(this, saveAsDialog));

            dialogLayout.findViewById(R.id.ok_text).setOnClickListener(
                    new ProjectNameConfirmListener(this, dialogLayout, "", clipInfo, saveAsDialog));
            saveAsDialog.setView(dialogLayout);
            if(forceKeyboard){
                saveAsDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            } else {
                saveAsDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }

            saveAsDialog.setCanceledOnTouchOutside(true);
            saveAsDialog.setOnCancelListener(new EditorCancelListener(this));
            saveAsDialog.show();
        }
    }

    /**
     * A null project means create: the aspect-ratio row is shown and the title is
     * create-new-project. Otherwise the title is rename and the box starts with the project's
     * name. Each aspect button gets its own listener holding that initial name, the close button
     * dismisses, and cancelling goes to DialogCancelListener.
     */
    public final void showNewProjectDialog(ClipInfo projectInfo, String hintText, View aspectView, boolean forceKeyboard) {
        if(TextFitUtil.isRapidClick()){
            return;
        }
        if(!hasEnoughSpace())
            return;

        BaseActivity activity = this.activityRef.get();
        if (activity != null && activity.isActiveForAds()) {
            final AlertDialog newProjectDialog = (new AlertDialog.Builder(activity, R.style.FullScreenAlertDialog)).create();
            View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.layout_new_project_dialog, null);

            String projectName = "";
            String dialogTitle = "";

            if (projectInfo == null) {
                 // new project
                dialogLayout.findViewById(R.id.contents_aspect_ratio).setVisibility(View.VISIBLE);
                dialogTitle = App.getStringRes(R.string.create_new_project);
            } else {
                dialogTitle = App.getStringRes(R.string.rename_project);
                projectName = projectInfo.getName();
            }

            ((TextView)dialogLayout.findViewById(R.id.title)).setText(dialogTitle);
            AdvEditText projectNameEditText = (AdvEditText)dialogLayout.findViewById(R.id.text_edit_dialog_editbox);
            projectNameEditText.setOnActionListener(new SoftInputListener(this, newProjectDialog));
            projectNameEditText.setText(projectName);
            // Set hint if hintText is not null
            if (hintText != null)
                projectNameEditText.setHint(hintText);

            projectNameEditText.selectAll();
            dialogLayout.findViewById(R.id.project_16_9).setOnClickListener(new LandscapeProjectListener(this, dialogLayout, projectName, newProjectDialog));
            dialogLayout.findViewById(R.id.project_9_16).setOnClickListener(new PortraitProjectListener(this, dialogLayout, projectName, newProjectDialog));
            dialogLayout.findViewById(R.id.project_1_1).setOnClickListener(new SquareProjectListener(this, dialogLayout, projectName, newProjectDialog));
            dialogLayout.findViewById(R.id.close_btn).setOnClickListener(new DismissClickListener(this, newProjectDialog));
            newProjectDialog.setView(dialogLayout);
            newProjectDialog.getWindow().setSoftInputMode(forceKeyboard?
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE : WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            newProjectDialog.setCanceledOnTouchOutside(true);
            newProjectDialog.setOnCancelListener(new DialogCancelListener(this));
            newProjectDialog.show();
            // The width comes from the dimension resource and is set after show(), keeping
            // whatever height the window then has.
            int width = activity.getResources().getDimensionPixelSize(R.dimen.name_project_dialog_width); // Specify the width in pixels
            int height = newProjectDialog.getWindow().getAttributes().height;
            newProjectDialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Static forwarders that the listener and callback classes call to reach the listener and the
     * dialog and notify methods.
     */
    public static ProjectPanelListener getListener(ProjectPanel panel) {
        return panel.listener;
    }

    public static void showSaveAsDialogFor(ProjectPanel panel, ClipInfo project, String hintText, boolean forceKeyboard) {
        panel.showSaveAsDialog(project, hintText, forceKeyboard);
    }

    public static void showNewProjectDialogFor(ProjectPanel panel, ClipInfo project, String hintText, View aspectView, boolean forceKeyboard) {
        panel.showNewProjectDialog(project, hintText, aspectView, forceKeyboard);
    }

    public static void notifyRenameFor(ProjectPanel panel, ClipInfo clipInfo, String newName) {
        panel.notifyRenameRequested(clipInfo, newName);
    }

    public static void notifyDeleteFor(ProjectPanel panel, ClipInfo clipInfo) {
        panel.notifyDeleteRequested(clipInfo);
    }

    public static void notifyPreviewReadyFor(ProjectPanel panel, String projectName, int aspectRatioType) {
        panel.notifyPreviewReady(projectName, aspectRatioType);
    }

    public static void notifyDismissedFor(ProjectPanel panel) {
        panel.notifyDismissed();
    }

    /**
     * Receives each user action from the panel; in ProjectListPanel2, onEdit, onPreview and
     * onProduce can get null when there is no selection, e.g. after clearViews.
     */
    public interface ProjectPanelListener {
        void onEdit(ClipInfo project);

        void onPreview(ClipInfo project);

        void onProduce(ClipInfo project);

        void onSaveAs(ClipInfo project, String name);

        void onRename(ClipInfo project, String name);

        void onDelete(ClipInfo project);

        void onPreviewReady(String projectName, int aspectRatioType);

        void onCancelled();
    }
}
