/*
 * Drag shadow builder that reports a fixed 10 by 10 shadow with the touch point at its centre, (5,
 * 5), and draws nothing into it, so no image of the view follows the drag.
 */
package app.ui.dialog;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

public class CompactDragShadowBuilder extends View.DragShadowBuilder {
    public CompactDragShadowBuilder(View v) {
        super(v);
    }

    @Override
    public void onProvideShadowMetrics(Point size, Point touch) {
        size.set(10, 10);
        touch.set(size.x / 2, size.y / 2);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {}
}
