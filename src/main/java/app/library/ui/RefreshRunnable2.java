/*
 * When a callback is attached, turns its marquee on and invalidates the loader's data. With no
 * callback it does nothing.
 */
package app.library.ui;

public class RefreshRunnable2 implements Runnable {
    private final VideoLibraryLoader adapter;

    public RefreshRunnable2(VideoLibraryLoader adapter) {
        this.adapter = adapter;
    }

    public void run() {
        if (adapter.adapterCallback != null) {
            adapter.adapterCallback.setMarqueeEnabled(true);
            adapter.notifyDataSetInvalidated();
        }
    }
}
