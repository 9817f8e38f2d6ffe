/*
 * Shows a single selected project in the project list panel. bindProject inflates one item view
 * into the list container, fills in its duration, cover and lock icon, stores the project as the
 * selection, and turns produce, save-as and preview on or off. The shared action buttons, bound
 * once by bindClickListeners, and the item's preview button read that selection at click time. Hot
 * keys are registered on the event bus at construction and unregistered in finalize.
 */
package ad.projectlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.diagnostics.StringUtils;
import app.editor.BaseActivity;
import app.editor.EventBus;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;
import java.util.concurrent.Executor;

public class ProjectListPanel2 extends ProjectPanel {

    public EventBus.Subscriber hotKeyListener;
    /**
     * Listener array passed to EventBus.registerAll and unregisterAll; it is built from
     * hotKeyListener at construction, so reassigning that field later does not change what gets
     * unregistered.
     */
    public final EventBus.Subscriber[] hotKeyListeners;
    /**
     * Project last bound by bindProject; null before the first bind and after clearViews.
     */
    public ClipInfo selectedProject;
    public View projectItemView;
    public final ViewGroup projectsContainer;

    /**
     * ProjectPanel's constructor calls bindClickListeners before this body runs, so at that point
     * the fields assigned here are still null and bindClickListeners may use only rootView.
     */
    public ProjectListPanel2(BaseActivity context, int panelId, ProjectPanelListener listener) {
        super(context, panelId, listener);
        this.hotKeyListener = new ProjectListHotKeyListener(this, EventBus.EventType.KEYBOARD_HOT_KEY);
        this.hotKeyListeners = new EventBus.Subscriber[]{hotKeyListener};
        this.projectsContainer = rootView.findViewById(R.id.projects_list);

        EventBus.acquire();
        registerHotKeys();
    }

    public final void setProduceEnabled(boolean enabled) {
        if (rootView != null) {
            rootView.findViewById(R.id.btn_produce_project).setEnabled(enabled);
            // A disabled button's label is dimmed to 0.1 alpha; enabling restores 1.0.
            rootView.findViewById(R.id.text_produce_project).setAlpha(enabled? 1.0F: 0.1F);
        }
    }

    public final void setSaveAsEnabled(boolean enabled) {
        if(rootView != null) {
            rootView.findViewById(R.id.btn_save_as_project).setEnabled(enabled);
            rootView.findViewById(R.id.text_save_as_project).setAlpha(enabled? 1.0F: 0.1F);
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        unregisterHotKeys();
    }

    @Override
    public void clearViews() {
        // Empties the list container and drops the selection, so later taps on the action buttons
        // pass a null project.
        projectsContainer.removeAllViews();
        this.selectedProject = null;
        this.projectItemView = null;
    }

    @Override
    public void bindClickListeners() {
        ProjectItemClickListener2 listener = new ProjectItemClickListener2(this);
        rootView.findViewById(R.id.btn_edit_project).setOnClickListener(listener);
        rootView.findViewById(R.id.btn_produce_project).setOnClickListener(listener);
        rootView.findViewById(R.id.btn_save_as_project).setOnClickListener(listener);
        rootView.findViewById(R.id.btn_delete_project).setOnClickListener(listener);
        rootView.findViewById(R.id.project_title).setOnClickListener(listener);
    }

    public final void registerHotKeys() {
        EventBus.registerAll(hotKeyListeners);
    }

    public boolean isSelectedProjectLocked() {
        return isProjectLocked(this.selectedProject);
    }

    public final void unregisterHotKeys() {
        EventBus.unregisterAll(hotKeyListeners);
    }

    @Override
    public void bindProject(ClipInfo project, Executor executor) {
        // Any earlier item is removed first, so the container holds at most one project view.
        if (this.selectedProject != null || this.projectItemView != null) {
            this.clearViews();
        }

        LayoutInflater inflater = App.getLayoutInflater();
        View projectView = inflater.inflate(R.layout.material_project_item, this.projectsContainer, false);
        projectView.setTag(R.id.basic_project_info, project);

        ImageView previewButton = (ImageView)projectView.findViewById(R.id.btn_preview_project);
        previewButton.setOnClickListener(new PreviewClickListener(this));
        previewButton.setVisibility(View.VISIBLE);

        TextView durationText = (TextView)projectView.findViewById(R.id.item_duration);
        // Duration is stored in microseconds and formatted from milliseconds, e.g. 90,000,000 µs
        // becomes 90,000 ms.
        durationText.setText(StringUtils.formatDuration(project.getDurationUs()/1000L));
        ImageView background = (ImageView)projectView.findViewById(R.id.item_bg);
        ProjectCoverHelper.loadCover(background, project, executor);
        final boolean locked = isProjectLocked(project);
        // The lock icon follows isProjectLocked, which returns ProjectManager.projectFileExists
        // for the project.
        projectView.findViewById(R.id.icon_project_locked).setVisibility(locked? View.VISIBLE : View.GONE);

        this.projectsContainer.addView(projectView);
        ((TextView)projectView.findViewById(R.id.item_title)).setVisibility(View.GONE);

        boolean calcEnabled = false;
        setAspectRatio(rootView, project.getAspectRatio());
        this.selectedProject = project;
        this.projectItemView = projectView;
        // Produce, save-as and preview are enabled only when the project's file exists in the
        // project directory and its duration is above zero; a zero-length project keeps all three
        // dimmed.
        if(new File(ProjectManager.createProjectDir(), selectedProject.getFilename()).exists() && selectedProject.getDurationUs() > 0)
            calcEnabled = true;

        setProduceEnabled(calcEnabled);
        setSaveAsEnabled(calcEnabled);
        setPreviewEnabled(calcEnabled);
    }

    /**
     * Picks the aspect-ratio badge: 4 gives the 1:1 image at 0.75 scale, 2 gives 9:16, and any
     * other value gives 16:9. It returns quietly when rootView or the image view is missing.
     */
    public final void setAspectRatio(View rootView, int aspectRatio)
    {
        if(rootView == null)
            return;
        ImageView aspectRatioImage = (ImageView) rootView.findViewById(R.id.aspect_ratio_img);
        if(aspectRatioImage == null)
            return;
        // Scale is reset to 1 first so a 0.75 left by an earlier square project does not carry
        // over to a 9:16 or 16:9 badge.
        aspectRatioImage.setScaleX(1.0f);
        aspectRatioImage.setScaleY(1.0f);
        if(aspectRatio == 4)
        {
            aspectRatioImage.setScaleX(0.75f);
            aspectRatioImage.setScaleY(0.75f);
            aspectRatioImage.setImageDrawable(App.getAppResources().getDrawable(R.drawable.aspect_ratio_1_1_n));
        }
        else if(aspectRatio == 2)
        {
            aspectRatioImage.setImageDrawable(App.getAppResources().getDrawable(R.drawable.aspect_ratio_9_16_n));
        }
        else
        {
            aspectRatioImage.setImageDrawable(App.getAppResources().getDrawable(R.drawable.aspect_ratio_16_9_n));
        }
    }

    public final void setPreviewEnabled(boolean enabled){
        if(rootView != null){
            rootView.findViewById(R.id.btn_preview_project).setEnabled(enabled);
            rootView.findViewById(R.id.btn_preview_project).setAlpha(enabled? 1.0F: 0.1F);
        }
    }

    /**
     * Static accessor the click listeners use to read the current selection.
     */
    public static ClipInfo getSelectedProject(ProjectListPanel2 panel){
        return panel.selectedProject;
    }
}
