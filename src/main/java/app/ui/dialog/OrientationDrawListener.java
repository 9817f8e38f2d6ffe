package app.ui.dialog;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayDeque;

public class OrientationDrawListener implements ViewTreeObserver.OnDrawListener {
        public final AdProgressDialog host;

        public OrientationDrawListener(AdProgressDialog host) {
            this.host = host;
        }

        @Override
        public void onDraw() {
            // Acts only in landscape. It detaches itself and rebuilds the native ad view
            // from a copy of the queue.
            if (host.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Any IllegalStateException is swallowed, which skips the rest of this draw's update.
                try {
                    // The observer refuses a removal while it dispatches the draw, so it is posted.
                    final View root = AdProgressDialog.getRootView(host);
                    root.post(new Runnable() {
                        @Override
                        public void run() {
                            root.getViewTreeObserver().removeOnDrawListener(OrientationDrawListener.this);
                        }
                    });
                    AdProgressDialog.setDrawListener(host, null);
                    AdProgressDialog.callUpdateNativeAdView(host, new ArrayDeque(AdProgressDialog.getAdHostQueue(host)), false);
                } catch (IllegalStateException e) {
                }
            }
        }
    }
