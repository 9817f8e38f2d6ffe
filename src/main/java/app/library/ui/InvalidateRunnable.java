/*
 * Runnable that, when the color board adapter has a holder creator, turns marquee on and
 * invalidates the adapter's data set; otherwise it does nothing.
 */
package app.library.ui;

public class InvalidateRunnable implements Runnable {
    public final ColorBoardAdapter adapter;

    public InvalidateRunnable(ColorBoardAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        if (adapter.holderCreator != null) {
            adapter.holderCreator.setMarqueeEnabled(true);
            adapter.notifyDataSetInvalidated();
        }
    }
}
