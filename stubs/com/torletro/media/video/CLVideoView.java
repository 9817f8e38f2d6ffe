// Stand-in for the vendor media SDK's CLVideoView (its video renderer view): a plain FrameLayout
// holding a TextureView, measured to the display aspect ratio. It renders nothing itself; the
// preview draws into the TextureView. pause/resume only record the state.
package com.torletro.media.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

public class CLVideoView extends FrameLayout {
    public enum RenderMode {
        RAW_TEXTURE_VIEW
    }

    public enum RendererType {
        EGL_IMAGE_EXTERNAL
    }

    private final TextureView contentView;
    private RenderMode renderMode = RenderMode.RAW_TEXTURE_VIEW;
    private double displayAspectRatio = 0;
    private boolean paused = false;

    public CLVideoView(Context context) {
        this(context, null);
    }

    public CLVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CLVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        contentView = new TextureView(context);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setRenderMode(RenderMode mode) {
        renderMode = mode;
    }

    /** Width / height; 0 leaves the measured size as the parent gives it. */
    public void setDisplayAspectRatio(double ratio) {
        displayAspectRatio = ratio;
        requestLayout();
    }

    public View getContentView() {
        return contentView;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (displayAspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            if (width > 0 && height > 0) {
                if (width > height * displayAspectRatio) {
                    width = (int) Math.round(height * displayAspectRatio);
                } else {
                    height = (int) Math.round(width / displayAspectRatio);
                }
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
