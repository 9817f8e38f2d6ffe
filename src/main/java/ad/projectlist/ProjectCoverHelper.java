/*
 * Provides static entry points for project list helpers. resolveDefaultName loads every project
 * and lets DefaultProjectNameCallback compute a free default name for nameCallback. loadCover
 * reads a project's cover fields and starts a CoverDrawableTask on the given executor, which fills
 * the ImageView when it finishes.
 */
package ad.projectlist;

import android.widget.ImageView;

import app.diagnostics.AsyncCallback;
import app.project.ui.ClipInfo;
import app.project.ui.ProjectManager;
import app.timeline.CanvasSettings;

import java.util.concurrent.Executor;

public final class ProjectCoverHelper {


    public static void resolveDefaultName(final AsyncCallback<String, Void> nameCallback) {
        ProjectManager.loadAllProjects(new DefaultProjectNameCallback(nameCallback));
    }

    public static void loadCover(final ImageView imageView, final ClipInfo project, Executor executor) {
        String coverPath = project.getThumbnailPath();
        String coverKey = project.getCoverClipPath();
        final CanvasSettings coverSource = project.getCoverClipColorPattern();
        // getThumbnailOrientation supplies the task's targetSize. CoverDrawableTask rescales the
        // bitmap only when this value is positive.
        int targetSize = project.getThumbnailOrientation();
        long coverTimestamp = project.getCoverClipInTimeUs();
        new CoverDrawableTask(coverPath, targetSize, coverKey, coverTimestamp, coverSource, imageView).executeOnExecutor(executor);
    }


}
