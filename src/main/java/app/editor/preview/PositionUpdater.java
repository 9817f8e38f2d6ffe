/*
 * Moves the title preview to the clip's current placement without rendering again. It converts the
 * normalized coordinates into target pixels within the hit rect. It then translates the view by
 * the target minus the position the bitmap was last rendered at.
 */
package app.editor.preview;

import app.timeline.TextClip;

public class PositionUpdater
        implements Runnable
{
    public final TitleEditor.TitleSession controller;
    public final TextClip state;

    public PositionUpdater(
            TitleEditor.TitleSession session,
            TextClip clip)
    {
        controller = session;
        state = clip;
    }

    @Override
    public void run()
    {
        // getCoordinates must return a placement here, since its fields are read without a null
        // check.
        TextClip.Placement placement = state.getCoordinates();
        controller.targetLeft = placement.x * controller.hitRect.width();
        controller.targetTop = placement.y * controller.hitRect.height();
        // Example: y = 0.5 in a 600px-high hit rect gives targetTop = 300; if the bitmap was
        // rendered at top = 280 the view shifts down 20px.
        float translationX = (controller.targetLeft - controller.left);
        float translationY = (controller.targetTop - controller.top);
        controller.editor.previewView.setTranslationX(translationX);
        controller.editor.previewView.setTranslationY(translationY);
    }
}
