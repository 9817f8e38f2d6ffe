/*
 * Main-thread step of BitmapRenderTask. It turns the title's normalized placement into pixel
 * offsets within the session's hit rect and stores them as the rendered left and top. It then
 * translates the preview view by the target position minus that rendered position, and sets the
 * title bitmap as the view's background.
 */
package app.editor.preview;

import android.graphics.drawable.Drawable;

import app.timeline.TextClip;

public class OverlayLayoutTask
        implements Runnable
{
    public final BitmapRenderTask owner;
    public final TextClip.Placement state;
    public final Drawable drawable;

    public OverlayLayoutTask(
            BitmapRenderTask task,
            TextClip.Placement placement,
            Drawable background)
    {
        owner = task;
        state = placement;
        drawable = background;
    }

    @Override
    public void run()
    {
        // Example: x = 0.25 in a 800px-wide hit rect gives left = 200; with targetLeft = 240 the
        // view is shifted by 40px.
        owner.controller.left = state.x * owner.controller.hitRect.width();
        owner.controller.top = state.y * owner.controller.hitRect.height();
        owner.controller.editor.previewView.setTranslationX((owner.controller.targetLeft - owner.controller.left));
        owner.controller.editor.previewView.setTranslationY((owner.controller.targetTop - owner.controller.top));
        owner.controller.editor.previewView.setBackground(drawable);
    }
}
