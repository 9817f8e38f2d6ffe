package app.feedback.post;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Closes the progress dialog once its bar has been animated to the full value.
 */
public class ProgressAnimatorListener extends AnimatorListenerAdapter {
    public ProgressAnimatorListener(ShowProgressTask progressTask) {
        this.progressTask = progressTask;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (progressTask.progress != null && progressTask.progress >= 1f)
            new CloseProgressTask(progressTask.activity).run();
    }

    public final ShowProgressTask progressTask;
}
