/*
 * Fades the remove-button icon to transparent with a decelerating curve; HideAnimatorListener then
 * takes over when the fade ends.
 */
package ad.projectlist;

import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

public class FadeOutRunnable2 implements Runnable {

    public final ProjectListPanel panel;
    public final ImageView view;

    public FadeOutRunnable2(ProjectListPanel projectListPanel, ImageView iconView) {
        panel = projectListPanel;
        view = iconView;
    }

    @Override
    public void run() {
        view.animate().setInterpolator(new DecelerateInterpolator()).alpha(0f).setListener(new HideAnimatorListener(this)).start();
    }
}
