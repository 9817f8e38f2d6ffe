/*
 * A level-list drawable that shows a placeholder at level 0 until a background load supplies the
 * real drawable at level 1, then moves each still-attached ImageView over to it. The constructor
 * starts the load at once through DrawableLoadTask on a SerialExecutor, and the result arrives
 * through showDrawable, either directly or via deliverDrawable. Views attached before the load
 * ends are kept as weak references so they can be refreshed later. After showDrawable, both the
 * view set and loadTask are null, and attachTo then only sets the level.
 */
package app.ui.dialog;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;

import com.torletro.powerdirector.App;

import app.diagnostics.BlockingStack;
import app.diagnostics.IdentityWeakReference;
import app.diagnostics.PriorityThreadFactory;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Support asynchronous loading purpose.
 */
public abstract class AsyncDrawable extends LevelListDrawable {
    /**
     * Shared pool with 2 core threads and at most 4; extra threads idle for 1 second are ended,
     * waiting tasks go into a BlockingStack, and threads run at background priority.
     */
    public static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(2,
            4,
            1, TimeUnit.SECONDS,
            new BlockingStack(),
            new PriorityThreadFactory("AsyncDrawable", Process.THREAD_PRIORITY_BACKGROUND));

    /**
     * Non-null while the load is pending; showDrawable clears it, and attachTo checks it before
     * touching targetViews.
     */
    public AsyncTask<?, ?, Drawable> loadTask;
    public boolean loaded = false;
    /**
     * Views attached before the load finished; showDrawable sets this to null, so it may only be
     * used while loadTask is non-null.
     */
    public Set<IdentityWeakReference<ImageView>> targetViews = new HashSet<>();
    /**
     * Volatile so a task stored through setPendingTask from any thread is seen by runPending on
     * the main thread.
     */
    public volatile Runnable pendingTask;

    public AsyncDrawable(Drawable placeholder) {
        // Level 0 holds the placeholder; the loaded drawable is later added at level 1.
        super.addLevel(0, 0, placeholder);
        loadTask = new DrawableLoadTask(this).executeOnExecutor(new SerialExecutor(this));
    }

    public abstract Drawable getLoadedDrawable();

    public static Runnable setPendingTask(AsyncDrawable drawable, Runnable task) {
        drawable.pendingTask = task;
        return task;
    }

    /**
     * Run current Runnable now if it haven't started yet
     */
    public void runPending() {
        App.assertMainThread();
        Runnable pending = pendingTask;
        // remove returns true only while the task is still waiting in the pool's queue, so a task
        // that is running or finished is never submitted a second time.
        if (pending != null && EXECUTOR.remove(pending)) {
            EXECUTOR.execute(pending);
        }
    }

    /**
     * Get the shared thread pool executor
     * @return The shared thread pool executor
     */
    public static ThreadPoolExecutor getExecutor() {
        return EXECUTOR;
    }

    public static void deliverDrawable(AsyncDrawable target, Drawable drawable) {
        target.showDrawable(drawable);
    }

    public final void showDrawable(Drawable drawable) {
        // A null result leaves the placeholder showing, but the view set and loadTask are still
        // cleared below, so the load counts as finished either way.
        if (drawable != null) {
            loaded = true;
            addLevel(1, 1, drawable);
            // No enter fade, so the switch from level 0 to level 1 is immediate.
            setEnterFadeDuration(0);
            setLevel(1);
            if (targetViews.size() > 1) { // Force all targetViews to refresh
                jumpToCurrentState();
            }
            for (WeakReference<ImageView> reference : targetViews) {
                ImageView view = reference.get();
                if (view == null) {
                    continue;
                }
                // A view may have switched to another drawable since it attached; only views still
                // showing this one are moved to level 1.
                if (view.getDrawable() == this) {
                    view.setImageLevel(1);
                    refreshView(view);
                }
            }
        }
        // Cleared together with loadTask in the next line, because attachTo adds to this set only
        // while loadTask is non-null.
        targetViews = null;
        loadTask = null;
    }

    public static AsyncDrawable fromCallable(Callable<Drawable> callable, Drawable placeholder) {
        // The task gets only a weak reference, so the callable stays reachable only while
        // something else holds it.
        final WeakReference<Callable<Drawable>> callableReference = new WeakReference<>(callable);
        return new CallableDrawableTask(placeholder, callableReference);
    }

    public static void setDrawableOn(Drawable drawable, ImageView view) {
        // AsyncDrawables go through attachTo so the view is tracked and shown at the right level;
        // any other drawable is set directly.
        if (drawable instanceof AsyncDrawable) {
            ((AsyncDrawable) drawable).attachTo(view);
        } else {
            view.setImageDrawable(drawable);
        }
    }

    public void attachTo(ImageView view) {
        if (loadTask != null) {
            targetViews.add(new IdentityWeakReference<ImageView>(view));
        }
        view.setImageDrawable(null); // Force full reset.
        // Level 1 once loaded, else 0; it is set on both the view and this drawable, and
        // jumpToCurrentState then skips any transition so the view shows that level at once.
        int level = loaded ? 1 : 0;
        view.setImageLevel(level);
        setLevel(level);
        jumpToCurrentState();
        view.setImageDrawable(this);
        refreshView(view);
    }

    public static void refreshView(View view) {
        view.destroyDrawingCache();
        view.invalidate();
        // While the view is in a layout pass only the invalidate above is done, and no new layout
        // is requested.
        if (!view.isInLayout()) {
            view.requestLayout();
        }
    }
}
