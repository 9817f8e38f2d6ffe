/*
 * Renders a text clip's title into a bitmap and hands it to the main thread for display. It is
 * scheduled through a TitleSession and first checks that it is still that session's pending
 * runnable, so a newer render supersedes older ones. It chooses an output size from the movie
 * orientation and copies font, face, border and shadow settings from the clip into a new
 * MediaTitle. It then lays the title out and wraps the resulting bitmap in a BitmapDrawable.
 * OverlayLayoutTask receives the drawable and the clip's placement, positions the preview view and
 * sets the drawable as its background.
 */
package app.editor.preview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import app.editor.preview.TitleEditor.TitleSession;
import app.media.MediaTitle;
import app.timeline.TextClip;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.widget.MovieView;

public class BitmapRenderTask
        implements Runnable
{
    public final TitleEditor.TitleSession controller;
    public final TextClip state;

    public BitmapRenderTask(
            TitleEditor.TitleSession session,
            TextClip clip)
    {
        controller = session;
        state = clip;
    }

    @Override
    public void run()
    {
        TextClip.Placement placement;
        int width;
        int height;
        MediaTitle title;

        // Only the most recently scheduled render may proceed
        if (this != controller.pendingRunnable)
            return;
        // The render size is twice the preview view's size, capped at 720x1280 in portrait,
        // 720x720 when square and 1280x720 otherwise; e.g. a 400x600 portrait preview gives
        // min(720,800)=720 by min(1280,1200)=1200.
        if (MovieView.isPortrait())
        {
            width = Math.min(720, 2 * controller.editor.previewView.getWidth());
            height = Math.min(1280, 2 * controller.editor.previewView.getHeight());
        } else
        if (MovieView.isSquare())
        {
            width = Math.min(720, 2 * controller.editor.previewView.getWidth());
            height = Math.min(720, 2 * controller.editor.previewView.getHeight());
        } else
        {
            width = Math.min(1280, 2 * controller.editor.previewView.getWidth());
            height = Math.min(720, 2 * controller.editor.previewView.getHeight());
        }
        placement = state.getCoordinates();
        title = new MediaTitle();
        title.setEffect(state.getGlfxEffect());
        // With no placement, setPosition is skipped and the title keeps MediaTitle's default
        // position.
        if (placement != null)
        {
            int alignX = controller.toHorizontalAlign(placement.horizontalAlign);
            int alignY = controller.toVerticalAlign(placement.verticalAlign);
            title.setPosition(placement.x, placement.y, placement.width, placement.height, alignX, alignY, placement.rotateAngle);
        }
        title.setTextAlignmentValue(state.getTextAlignment());
        // The same width and height are passed to layoutTitle below, so font sizing and layout use
        // one canvas size.
        title.setFontAttrs(state.getFontName(), state.getNormFontSize(), width, height);
        title.setFaceAttrs(state.getFontColor(), state.getFontColor(), 2, 1, state.getTypeface(), controller.toFontStyleFlags(state.getFontStyle()));
        title.setFaceOpacity(state.getFaceOpacity());
        title.setBorderAttrs(state.getBorderWidth(), state.getBorderColor(), state.getBorderColor(), 1, 0);
        title.setFaceEnabled(state.isFaceEnabled());
        title.setBorderOpacity(state.getBorderOpacity());
        title.setBorderEnabled(state.isBorderEnabled());
        title.setShadowEnabled(state.isShadowEnabled());
        // Shadow attributes are only set when the shadow is enabled, but shadow opacity is set in
        // both cases.
        if (state.isShadowEnabled())
            title.setShadowAttrs(state.getShadowColor(), state.getShadowDistance(), 7, 0, state.isShadowFilled());
        title.setShadowOpacity(state.getShadowOpacity());
        title.setTitle(state.getText());
        title.layoutTitle(width, height);
        Bitmap bitmap =  title.getTitleBitmap();
        BitmapDrawable drawable =  new BitmapDrawable(bitmap);
        // View changes have to happen on Android's main thread, so the drawable and placement are
        // posted there instead of being applied from this runnable.
        App.runOnMainThread( new OverlayLayoutTask(this, placement, drawable) );
    }
}
