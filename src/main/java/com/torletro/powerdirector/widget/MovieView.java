/*
 * Video view whose display aspect ratio is fixed at construction from a process-wide static
 * orientation: square gives 1:1, portrait 9:16 and anything else 16:9. Because the mode is static
 * and read only in constructors, it must be set before a view is created, and later changes leave
 * existing views untouched. Size changes are fanned out to listeners registered under string keys.
 * A NullPointerException from the parent's measure is caught and the measured size and padding are
 * reported through FlurryAnalytics.
 */
package com.torletro.powerdirector.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import app.iap.FlurryAnalytics;

import com.torletro.media.video.CLVideoView;

import java.util.HashMap;
import java.util.Map;

public class MovieView extends CLVideoView {
    public enum Orientation {
        LANDSCAPE, PORTRAIT, SQUARE;
    }

    public interface SizeListener {
        void onChanged();
    }

    /**
     * Shared by every instance and read only when a view is constructed.
     */
    public static Orientation mode = Orientation.PORTRAIT;
    /**
     * Keyed by cookie, so registering again with the same cookie replaces the earlier listener.
     */
    public Map<String, SizeListener> callbacks = new HashMap<String, SizeListener>();

    public MovieView(Context context) {
        super(context);
        configureAspectRatio();
    }

    public MovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureAspectRatio();
    }

    public MovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureAspectRatio();
    }

    private void configureAspectRatio() {
        setRenderMode(RenderMode.RAW_TEXTURE_VIEW);

        // Square is checked first and LANDSCAPE falls through to 16:9; portrait gives 9 / 16 =
        // 0.5625.
        if (isSquare()) {
            setDisplayAspectRatio(1d);
        } else if (isPortrait()) {
            setDisplayAspectRatio(9d / 16);
        } else {
            setDisplayAspectRatio(16d / 9);
        }
    }

    public static boolean isPortrait() {
        return mode == Orientation.PORTRAIT;
    }

    public static boolean isSquare() {
        return mode == Orientation.SQUARE;
    }

    public static void setMode(Orientation mode) {
        MovieView.mode = mode;
    }

    public void registerCallback(SizeListener callback, String cookie) {
        if (cookie != null) {
            // A null cookie is ignored without registering the listener.
            callbacks.put(cookie, callback);
        }
    }

    public TextureView getTextureView() {
        // Throws ClassCastException if the content view is not a TextureView.
        return (TextureView)getContentView();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (NullPointerException e) {
            // Reports whatever measured size the view holds when the parent's measure throws.
            int superGetMeasuredWidth = super.getMeasuredWidth();
            int superGetMeasuredHeight = super.getMeasuredHeight();
            FlurryAnalytics.logCaughtException(
                    "YOUR_ANALYTICS_KEY",
                    "getMeasuredWidth: " + String.valueOf( superGetMeasuredWidth )
                            + ", getMeasuredHeight: " + String.valueOf( superGetMeasuredHeight )
            );

            int superGetPaddingLeft = super.getPaddingLeft();
            int superGetPaddingTop = super.getPaddingTop();
            int superGetPaddingRight = super.getPaddingRight();
            int superGetPaddingBottom = super.getPaddingBottom();
            FlurryAnalytics.logCaughtException(
                    "YOUR_ANALYTICS_KEY",
                    "getPaddingLeft: " + String.valueOf( superGetPaddingLeft )
                            + ", getPaddingTop: " + String.valueOf( superGetPaddingTop )
                            + ", getPaddingRight: " + String.valueOf( superGetPaddingRight )
                            + ", getPaddingBottom: " + String.valueOf( superGetPaddingBottom )
            );
        }

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Every listener is called on each size change, whatever the new size; null entries are
        // skipped.
        for (String key : callbacks.keySet()) {
            SizeListener r = callbacks.get(key);
            if (r != null) {
                r.onChanged();
            }
        }
    }
}
