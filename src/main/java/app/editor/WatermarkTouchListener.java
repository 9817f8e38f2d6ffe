/*
 * Tracks one touch gesture at a time across its down, move and up events and moves, reveals or
 * hides the watermark view. On down it resets the gesture flags, re-reads the remote movable flag
 * and records the press point. On move, when movable, the total displacement since the press
 * becomes clamped margin offsets. On up, a tap on the hidden view makes it opaque and schedules a
 * message after 2000 ms. Otherwise the view is hidden and either the dragged offsets are stored as
 * margins or the upgrade dialog opens.
 */
package app.editor;

import android.view.MotionEvent;
import android.view.View;

import app.config.FirebaseConfigSource;
import app.config.RemoteConfigHelper;
import app.ui.dialog.ContentTypeFragment;
import app.timeline.TimelineEditor;

import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;
import com.torletro.powerdirector.widget.MovieView;
import com.torletro.powerdirector.widget.WaterMarkRelativeLayout;

/**
 * Touch handling for the watermark: drags it when moving is enabled by remote config,
 * shows its close button on a tap, and otherwise opens the watermark upgrade dialog.
 */
public class WatermarkTouchListener implements View.OnTouchListener {
    public final EditorActivity activity;
    public final WaterMarkRelativeLayout layout;
    public final View view;

    /**
     * Press coordinates, -1 until the first down event; move deltas are measured from here, not
     * from the previous move.
     */
    public int downX;
    public int downY;
    /**
     * Set after a tap reveals the view, so that a following drag cancels the pending delayed
     * message.
     */
    public boolean closeButtonShown;
    public boolean movable;
    /**
     * Becomes true on the first move with nonzero displacement and stays true until the next down,
     * which lets the up event tell a drag from a tap.
     */
    public boolean moved;

    /**
     * Last values returned by clampMargins, read on the up event as the right and bottom margins.
     */
    public int offsetX;
    public int offsetY;

    public WatermarkTouchListener(EditorActivity activity, WaterMarkRelativeLayout layout, View view) {
        this.activity = activity;
        this.layout = layout;
        this.view = view;

        downX = -1;
        downY = -1;
        closeButtonShown = false;
        movable = false;
        moved = false;
        offsetX = 0;
        offsetY = 0;
    }

    /**
     * With a null layout the offsets keep their previous values.
     */
    public final void updatePosition(int dX, int dY) {
        if (layout != null) {
            int[] result = layout.clampMargins(dX, dY, layout.getWidth(), layout.getHeight());
            offsetX = result[0];
            offsetY = result[1];
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                movable = false;

                FirebaseConfigSource configSource = new FirebaseConfigSource();
                String isMovable = configSource.getString("is_watermark_movable");
                if ("true".equals(isMovable)) {
                    movable = true;
                }

                downX = (int)event.getX();
                downY = (int)event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (movable) {
                    // Example: a press at (100, 50) and a move to (90, 60) give (-10, 10), passed
                    // unchanged to clampMargins.
                    int diffX = (int) event.getX() - downX;
                    int diffY = (int) event.getY() - downY;

                    if (!moved) {
                        if (diffX != 0 || diffY != 0) {
                            moved = true;
                        }
                    }

                    if (moved) {
                        if (closeButtonShown) {
                            EditorActivity.removeMessages(activity, R.id.close_watermark_button_layout);
                            closeButtonShown = false;
                        }

                        updatePosition(diffX, diffY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only an undragged tap while the view is fully transparent reveals it; a drag or
                // a tap on the opaque view hides it.
                if (!moved && (this.view.getAlpha() == 0f)) {
                    this.view.setAlpha(1f);
                    EditorActivity.removeMessages(activity, R.id.close_watermark_button_layout);
                    EditorActivity.postDelayedIndex(activity, R.id.close_watermark_button_layout, 2000L);
                    closeButtonShown = true;
                } else {
                    this.view.setAlpha(0f);

                    if ((EditorActivity.getPendingTask(activity) != null) && (MovieView.isPortrait())) {
                        EditorActivity.popTaskWith(activity, null);
                    }

                    if (moved) {
                        if (EditorActivity.getTimelineController(activity) != null) {
                            TimelineEditor timelineEditor = EditorActivity.getTimelineController(activity).getTimelineState();

                            // Margins are stored as fractions of the layout size; for example, an
                            // offsetX of 54 in a 540-wide layout stores 0.1.
                            timelineEditor.setWaterMarkRightMargin(((float) offsetX) / layout.getWidth());
                            timelineEditor.setWaterMarkBottomMargin(((float) offsetY) / layout.getHeight());

                            EditorActivity.checkSaveOnly(activity);
                        }
                    } else {
                        String rcKey = RemoteConfigHelper.getString2("water_mark_img");
                        String fromWhat = "From_Watermark_Removal";
                        if ("ic_water_mark_hd_v2".equals(rcKey)) {
                            fromWhat = fromWhat + "_v2";
                        } else {
                            fromWhat = fromWhat + "_default";
                        }
                        activity.showUpgradeOrSubscriptionDialog(ContentTypeFragment.ContentType.WATERMARK, new UpgradeCallback(this), fromWhat, null);
                    }
                }
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed.
        return false;
    }

}
