/*
 * Requests a new layout of the watermark image held by the given watermark layout whenever it is
 * run.
 */
package app.ui.dialog;

import com.torletro.powerdirector.widget.WaterMarkRelativeLayout;

public class LayoutRequestRunnable2 implements Runnable {
    public final WaterMarkRelativeLayout layout;

    public LayoutRequestRunnable2(WaterMarkRelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        WaterMarkRelativeLayout.getWatermarkImage(layout).requestLayout();
    }
}
