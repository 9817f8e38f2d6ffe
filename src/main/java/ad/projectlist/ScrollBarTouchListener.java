/*
 * Lets the user drag the custom scroll bar horizontally and scrolls the list to match. The
 * dragging flag it sets keeps ScrollChangeListener from moving the bar back while the drag is in
 * progress.
 */
package ad.projectlist;

import android.view.MotionEvent;
import android.view.View;

public class ScrollBarTouchListener implements View.OnTouchListener {

    public final ProjectListPanel panel;
    /**
     * Holds the raw X of the last event, so each move applies only the change since then.
     */
    public float rawX;

    public ScrollBarTouchListener(ProjectListPanel panel) {
        this.panel = panel;
        this.rawX = 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While touching is set, the event is passed on without being consumed.
        if  (ProjectListPanel.getTouching(panel)) {
            return false;
        }

        // ACTION_MASK strips the pointer index bits, so multi-touch variants still match these
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                ProjectListPanel.setDragging(panel, true);
                this.rawX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                ProjectListPanel.setDragging(panel, true);
                // Resetting to 1500 keeps the fade-out timer from hiding the bar during a drag.
                ProjectListPanel.setCountdownMs(panel, 1500);

                final float absX = event.getRawX();
                final float offset = absX - this.rawX;
                this.rawX = absX;

                final float tempX = ProjectListPanel.getCustomBar(panel).getX();
                final float maxX = panel.rootView.getWidth() - ProjectListPanel.getCustomBar(panel).getWidth();
                // The bar is clamped to the range 0 to rootWidth minus barWidth.
                float leftX = tempX + offset;
                if (leftX < 0) {
                    leftX = 0;
                } else if (leftX > maxX) {
                    leftX = maxX;
                }
                ProjectListPanel.getCustomBar(panel).setX(leftX);

                float temp = ProjectListPanel.getCustomBar(panel).getX();
                // Maps bar position to scroll offset. Example: root 1000, bar 200, container 3000,
                // scroll view 1000, bar at 400 gives 400*2000/800 = 1000.
                temp = temp * (ProjectListPanel.getListContainer(panel).getWidth() - ProjectListPanel.getScrollView(panel).getWidth()) /
                        (panel.rootView.getWidth() - ProjectListPanel.getCustomBar(panel).getWidth());
                ProjectListPanel.getScrollView(panel).setScrollX((int) temp);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ProjectListPanel.setDragging(panel, false);
                break;
        }

        // Returning true consumes the event, so the later events of the same gesture keep coming
        // here.
        return true;
    }
}
