/*
 * Drives an on-screen picture-in-picture frame over the movie preview. An ImageView inside a
 * ResizableView shows the bound clip's thumbnail or solid canvas color, and the user's moves,
 * resizes, fades and flips are turned back into the clip's stored values. bind attaches a clip and
 * a PipListener, and the setClip* methods and the resize handler change the view and raise dirty.
 * commitFrame then measures the view, compares it with the clip and reports any change through
 * onApply. unbind commits, calls onCancel and clears the binding with reset, and stored positions
 * and sizes are fractions of the movie view's width and height.
 */
package app.editor.preview2;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.timeline.CanvasSettings;
import app.timeline.ClipTransform;
import app.timeline.MediaClip2;
import app.timeline.MediaTypeChecks;
import app.timeline.TrackClip;
import app.diagnostics.Size;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.MovieView;
import com.torletro.powerdirector.widget.ResizableView;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

public class PipController {

    /**
     * Receives committed edits from commitFrame, with each property's old and new value, and
     * receives onCancel when unbind detaches the clip.
     */
    public interface PipListener {

        public void onApply(MediaClip2 clip, ClipTransform oldTransform, ClipTransform newTransform, CanvasSettings oldColor, CanvasSettings newColor, float oldAlpha, float newAlpha, boolean oldFlipped, boolean newFlipped);

        public void onCancel();

    }


    /**
     * Weak references keep the controller from holding the panel or activity alive; each use here
     * checks for null and skips its work when the object is gone.
     */
    public final WeakReference<EditorPanel> ownerRef;
    public final WeakReference<EditorActivity> activityRef;

    /**
     * Found by the same view id as movieView. The fractions in measureFrame and computeBounds are
     * taken against its width and height.
     */
    public final View movieContainer;
    public final MovieView movieView;

    /**
     * Initial side of the ImageView; loadThumbnail asks for frames of iconSize * 16 = 512 pixels.
     */
    public final int iconSize = 32;

    public final ImageView imageView;
    public final ResizableView resizableView;

    /**
     * active is true from bind until unbind, and the setClip* methods ignore calls while it is
     * false. dirty marks view edits that are not yet committed; commitFrame does nothing unless it
     * is set.
     */
    public boolean active = false;
    public boolean dirty = false;

    public PipListener listener;
    public TrackClip timelineUnit;
    public MediaClip2 clip;
    public Size pipSize;
    public boolean flipped;

    /**
     * The thumbnail request in flight, kept so onCancel can stop it before a new one starts or the
     * controller resets.
     */
    public Future<Boolean> pendingLoad;


    /**
     * The activity must already hold root_resized_screen, movie_view and resizable_pip_view, since
     * each lookup is cast and used directly. The constructor then registers a MovieViewListener
     * and installs the ImageView as the ResizableView's content.
     */
    public PipController(EditorActivity activity, EditorPanel owner) {
        ownerRef = new WeakReference<EditorPanel>(owner);
        activityRef = new WeakReference<EditorActivity>(activity);

        View pipContainer = activity.findViewById(R.id.root_resized_screen);

        movieView = (MovieView) activity.findViewById(R.id.movie_view);
        movieView.registerCallback(new MovieViewListener(this), "PiPController");

        movieContainer = activity.findViewById(R.id.movie_view);

        imageView = new ImageView(activity);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(iconSize, iconSize));

        resizableView = (ResizableView) pipContainer.findViewById(R.id.resizable_pip_view);
        resizableView.setContentView(imageView);

        bindActionListener();
    }

    public final void bindActionListener() {
        resizableView.setOnActionListener(new PreviewResizeHandler(this));
    }

    /**
     * Clears the binding and cancels any thumbnail load. active and timelineUnit are left as they
     * are, so unbind clears active itself.
     */
    public final void reset() {
        listener = null;
        clip = null;
        pipSize = null;
        dirty = false;

        onCancel();
        imageView.setImageDrawable(null);
    }

    /**
     * Returns for clips that are not composite items. Otherwise it cancels the earlier thumbnail
     * request and sets the mirror state instantly with duration 0. It then fills the image with a
     * loaded frame for pictures and videos, or with the canvas background color for composite PIP
     * items. Last, it applies the clip's opacity and posts a refresh of the resizable frame.
     */
    public final void updateView() {
        if (!MediaTypeChecks.isCompositeItem(clip))
            return;

        onCancel();
        imageView.animate()
                .rotationY(flipped ? 180 : 0)
                .setDuration(0);
        if (MediaTypeChecks.isCompositePicture(clip) || MediaTypeChecks.isCompositeVideo(clip))
            loadThumbnail();
        else if (MediaTypeChecks.isCompositeWithPip(clip))
            imageView.setImageDrawable(new ColorDrawable(clip.getCanvas().getBackgroundColor()));

        imageView.setAlpha(clip.getOpacity());

        postRefresh();
    }

    public final void loadThumbnail() {
        EditorPanel owner = ownerRef.get();
        if (owner == null)
            return;

        // Requests the frame at the offset into the clip: getDuration() returns the in point.
        long position = owner.getCurrentClipTime() - clip.getDuration();

        // Clears the old image first, so a stale thumbnail is not shown while the new frame loads;
        // PreviewFrameListener receives the result.
        imageView.setImageDrawable(null);

        final FrameSnapshotter snapshotter = owner.getRenderQueue();
        pendingLoad = snapshotter.snapshot(clip, position, iconSize * 16, FrameSnapshotter.QualityLevel.DEFAULT,
                new PreviewFrameListener(this));
    }

    /**
     * cancel(true) may interrupt a running load. The reference is dropped whether or not the task
     * had already finished.
     */
    public final void onCancel() {
        if (pendingLoad != null) {
            if (!pendingLoad.isDone() && !pendingLoad.isCancelled())
                pendingLoad.cancel(true);
            pendingLoad = null;
        }
    }

    /**
     * Queues the frame update on the resizable view rather than running it at once.
     */
    public final void postRefresh() {
        resizableView.post(new ResizeViewUpdater(this));
    }

    /**
     * Turns the view's current frame into clip values. measureFrame gives the center and size as
     * fractions and the rotation in degrees. Each of six groups (position, size, rotation, color,
     * opacity, flip) adds one to count when it differs from the clip or its stored value is null.
     * Only a nonzero count calls onApply, with oldTransform.copy() as the old value; dirty is
     * cleared either way.
     */
    public final void commitFrame(ResizableView.TransformState state) {
        if (!dirty || clip == null || listener == null)
            return;

        float[] pos = new float[2];
        float[] size = new float[2];
        int[] angle = new int[1];

        measureFrame(state, pos, size, angle);

        ClipTransform oldTransform = clip.getFirstPip();
        ClipTransform newTransform;

        // Count the properties that differ from the clip's stored values.
        int count = 0;
        // A null stored coordinate counts as a change, so a clip with no stored position is always
        // reported.
        Float x = oldTransform.getPositionX();
        Float y = oldTransform.getPositionY();
        if (x == null || y == null || pos[0] != x || pos[1] != y)
            ++count;

        Float w = oldTransform.getWidth();
        Float h = oldTransform.getHeight();
        if (w == null || h == null || w != size[0] || h != size[1])
            ++count;

        Integer a = oldTransform.getRotation();
        if (a == null || angle[0] != a)
            ++count;

        CanvasSettings oldColor = clip.getCanvas();
        CanvasSettings newColor = null;
        // The color is read back from the drawable: a ColorDrawable gives a new CanvasSettings,
        // while a thumbnail gives null, which areEqual then compares against the clip's canvas.
        if (imageView.getDrawable() instanceof ColorDrawable) {
            int color = ((ColorDrawable) imageView.getDrawable()).getColor();
            newColor = new CanvasSettings(color);
        }

        if (!CanvasSettings.areEqual(oldColor, newColor))
            ++count;

        float oldAlpha = clip.getOpacity();
        float newAlpha = imageView.getAlpha();
        if (oldAlpha != newAlpha)
            ++count;

        // A user rotate of 2 means flipped, which matches the 2 or 0 that PipApplyAction and
        // PipStateListener write.
        boolean oldFlipped = timelineUnit.getUserRotate() % 360 == 2;
        if (oldFlipped != flipped)
            ++count;

        if (count > 0) {
            ClipTransform transformCopy = oldTransform.copy();
            // The new transform takes only position, size and rotation from the measurement; its
            // other fields keep whatever ClipTransform(0.0f) gives.
            newTransform = new ClipTransform(0.0f);
            newTransform.setPosition(pos[0], pos[1]);
            newTransform.setSize(size[0], size[1]);
            newTransform.setRotation(angle[0]);

            listener.onApply(clip, transformCopy, newTransform, oldColor, newColor, oldAlpha, newAlpha, oldFlipped, flipped);
        }

        dirty = false;
    }

    /**
     * Builds a state from the given one with ResizableView.buildTransform, using the screen rect
     * and the rotation, then replaces its rect with dest.
     */
    public final ResizableView.TransformState transformFrame(ResizableView.TransformState state, PointF pos, Rect screen, Rect dest, float rotation) {
        ResizableView.TransformState result = ResizableView.buildTransform(state, pos, new RectF(screen), rotation);
        result.setRect(dest);

        return result;
    }

    /**
     * When the preview task is on top and a state is given, the state's rect is used; otherwise
     * the resizable view's layout bounds and the image view's size are used. pos gets the frame's
     * center and size gets its extent, both as fractions of the movie view, and angle gets the
     * rotation rounded to whole degrees. For example, left 100 and width 200 in a 1000-wide movie
     * view give x = 200 and pos[0] = 0.2.
     */
    public final void measureFrame(ResizableView.TransformState state, float[] pos, float[] size, int[] angle) {
        if (null == pos || pos.length < 2 || null == size || size.length < 2 || null == angle || angle.length < 1)
            throw new IllegalArgumentException("arguments must be an array of two floats");

        int[] originScreen = new int[2];
        imageView.getLocationOnScreen(originScreen);

        int[] originScreen2 = new int[2];
        movieContainer.getLocationOnScreen(originScreen2);

        int left;
        int top;
        int width;
        int height;
        boolean inPreviewMode = false;

        EditorActivity activity = activityRef.get();
        if (activity != null) {
            inPreviewMode = activity.isPreviewTaskTop();
        }

        if (inPreviewMode && state != null) {
            left = state.getRect().left;
            top = state.getRect().top;
            width = state.getRect().width();
            height = state.getRect().height();
        } else {
            left = resizableView.getLeft();
            top = resizableView.getTop();
            width = resizableView.getWidth();
            height = resizableView.getHeight();
        }
        // Position and size are stored relative to the movie view.
        float y = top + height * 0.5f;
        float x = left + width * 0.5f;
        pos[0] = x / movieContainer.getWidth();
        pos[1] = y / movieContainer.getHeight();

        int w;
        int h;
        if (inPreviewMode && state != null) {
            w = state.getRect().width();
            h = state.getRect().height();
        } else {
            w = imageView.getWidth();
            h = imageView.getHeight();
        }

        // Stickers and non-media items keep separate width and height fractions. Other pictures
        // and videos store one scale in both entries: it comes from the width when the media's
        // aspect ratio exceeds the movie view's, and from the height otherwise. computeBounds
        // rebuilds the box from the aspect ratio, so a 500-pixel-wide image in a 1000-wide view
        // gives 0.5 for both.
        if (clip.isVideo() || clip.isPicture()) {
            if (clip.isSticker()) {
                size[0] = w * 1.0f / movieContainer.getWidth();
                size[1] = h * 1.0f / movieContainer.getHeight();
            } else {
                if (pipSize.getAspectRatio() > new Size(movieContainer.getWidth(), movieContainer.getHeight()).getAspectRatio()) {
                    size[0] = size[1] = w * 1.0f / movieContainer.getWidth();
                } else {
                    size[0] = size[1] = h * 1.0f / movieContainer.getHeight();
                }
            }
        } else {
            size[0] = w * 1.0f / movieContainer.getWidth();
            size[1] = h * 1.0f / movieContainer.getHeight();
        }

        angle[0] = Math.round(resizableView.getRotation());
    }

    public boolean isActive() {
        return active;
    }

    /**
     * A repeat call for the clip already bound while active does nothing. Otherwise the previous
     * clip's pending edits are committed first, while its listener and clip are still set. The
     * frame is then hidden, updateView redraws, and dirty ends false, so binding alone reports
     * nothing.
     */
    public void bind(TrackClip timelineUnit, MediaClip2 clip, boolean flipped, PipListener listener) {
        if (this.clip == clip && active)
            return;

        commitFrame(null);

        this.listener = listener;
        this.timelineUnit = timelineUnit;
        this.clip = clip;
        this.pipSize = pipSizeFor(clip);
        this.flipped = flipped;

        resizableView.setVisibility(View.GONE);
        updateView();

        active = true;
        dirty = false;
    }

    /**
     * Commits before reset, because reset nulls the listener and clip that commitFrame needs, and
     * the last edit would be lost. Then onCancel runs, the image is shown again with the clip's
     * opacity, the frame is hidden and active is cleared.
     */
    public void unbind() {
        commitFrame(null);

        if (listener != null)
            listener.onCancel();

        setViewVisible(true);
        resizableView.setVisibility(View.GONE);

        active = false;

        reset();
    }

    /**
     * Acts only on the bound clip while active. With requestCommit the change is committed at
     * once, measured from the view's own bounds with a null state.
     */
    public void setClipAlpha(MediaClip2 clip, float alpha, boolean requestCommit) {
        if (!active || clip != this.clip)
            return;

        imageView.setAlpha(alpha);
        dirty = true;

        if (requestCommit)
            commitFrame(null);
    }

    /**
     * Shows the new canvas color; commitFrame later reads it back from the ColorDrawable.
     */
    public void setClipColor(MediaClip2 clip, CanvasSettings settings) {
        if (!active || clip != this.clip)
            return;

        imageView.setImageDrawable(new ColorDrawable(settings.getBackgroundColor()));
    }

    /**
     * A real change sets dirty and animates the mirror over 200 ms, and ResizeClearRunnable runs
     * when the animation ends. Calls with the current flip state do nothing.
     */
    public void setClipFlipped(MediaClip2 clip, boolean isFlipped) {
        if (!active || clip != this.clip)
            return;

        if (flipped != isFlipped) {
            flipped = isFlipped;
            dirty = true;

            imageView.animate()
                    .rotationY(isFlipped ? 180 : 0)
                    .setDuration(200)
                    .withEndAction(new ResizeClearRunnable(this));
        }
    }

    /**
     * The point is rotated by the opposite of the stored angle about the bounds' center, which
     * undoes the box's rotation. It is then tested against the unrotated box from computeBounds,
     * and a missing rotation counts as 0.
     */
    public boolean containsPoint(MediaClip2 clip, Point point) {
        Rect bounds = computeBounds(clip);

        int angle = clip.getFirstPip().getRotation() != null ? clip.getFirstPip().getRotation() : 0;
        Matrix matrix = new Matrix();
        matrix.postRotate(-angle, bounds.centerX(), bounds.centerY());

        float[] coords = {point.x, point.y};
        matrix.mapPoints(coords);

        return bounds.contains(Math.round(coords[0]), Math.round(coords[1]));
    }

    /**
     * Showing the image resets its alpha to the clip's stored opacity, replacing any alpha that is
     * shown but not committed.
     */
    public void setViewVisible(boolean visible) {
        if (imageView != null) {
            imageView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

            if (visible && clip != null)
                imageView.setAlpha(clip.getOpacity());
        }
    }

    /**
     * Gives the clip's natural pixel size for aspect comparisons. Stickers scale fixed bases,
     * chosen by the movie view's shape (square, portrait or landscape), by their default scales.
     * Pictures and videos use their pixel size, swapped when the orientation is not a multiple of
     * 180, so 1920x1080 at 90 becomes 1080x1920. Any other clip, or null, gives Size.getEmpty().
     */
    public static Size pipSizeFor(MediaClip2 clip) {
        Size pipSize = null;
        if (clip != null) {
            if (clip.isSticker()) {
                if (MovieView.isSquare())
                    pipSize = new Size((int) (1800 * clip.getDefaultScaleX()), (int) (1800 * clip.getDefaultScaleY()));
                else if (MovieView.isPortrait())
                    pipSize = new Size((int) (1800 * clip.getDefaultScaleX()), (int) (3200 * clip.getDefaultScaleY()));
                else
                    pipSize = new Size((int) (3200 * clip.getDefaultScaleX()), (int) (1800 * clip.getDefaultScaleY()));

            } else if (clip.isPicture() || clip.isVideo()) {
                if (clip.getOrientation() % 180 == 0)
                    pipSize = new Size(clip.getWidth(), clip.getHeight());
                else
                    pipSize = new Size(clip.getHeight(), clip.getWidth());
            }
        }
        return pipSize != null ? pipSize : Size.getEmpty();
    }

    /**
     * Rebuilds the frame's pixel rect in movie-view coordinates from the stored fractions; for
     * non-sticker pictures and videos, one axis shrinks to fit the media's aspect ratio. For other
     * clips, a 1000x500 view with size 0.5x0.5 at position 0.5,0.5 gives 500x250 and Rect(250,
     * 125, 750, 375).
     */
    public final Rect computeBounds(MediaClip2 clip) {
        ClipTransform transform = clip.getFirstPip();
        // A missing stored position or size gives empty bounds.
        if (transform.getWidth() == null || transform.getHeight() == null
                || transform.getPositionX() == null || transform.getPositionY() == null)
            return new Rect();
        float width = movieContainer.getWidth() * transform.getWidth();
        float height = movieContainer.getHeight() * transform.getHeight();

        if ((clip.isVideo() || clip.isPicture()) && !clip.isSticker()) {
            float aspect = (float) pipSizeFor(clip).getAspectRatio();
            if (aspect > width / height) {
                height = width / aspect;
            } else {
                width = height * aspect;
            }
        }

        int left = Math.round(movieContainer.getWidth() * transform.getPositionX() - 0.5f * width);
        int top = Math.round(movieContainer.getHeight() * transform.getPositionY() - 0.5f * height);
        return new Rect(left, top, (int) width + left, (int) height + top);
    }

    /**
     * Static accessors for other classes in this package; setNeedsRefresh returns the value it
     * assigns.
     */
    public static WeakReference<EditorActivity> getActivityRef(PipController controller) { return controller.activityRef; }
    public static View getMovieContainer(PipController controller) { return controller.movieContainer; }
    public static MediaClip2 getClip(PipController controller) { return controller.clip; }
    public static Size getPipSize(PipController controller) { return controller.pipSize; }
    public static boolean setNeedsRefresh(PipController controller, boolean dirty) { return controller.dirty = dirty; }
    public static void commitFrameFor(PipController controller, ResizableView.TransformState state) { controller.commitFrame(state); }
}
