/*
 * Receives snapshot frames for the effect-adjust preview and loads each one into the panel's
 * adjust view with the current effect. When the effect needs it, the frame also gets a chroma-key
 * background or the color-adjust companion effects. Each frame is rotated, then handed to a layout
 * listener with its aspect ratio before the view receives it. Errors and completion go to
 * UI-thread tasks: an error only dismisses the progress HUD, while completion also makes the view
 * visible.
 */
package app.editor.preview2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewTreeObserver;

import app.iap.BitmapUtil;
import app.ui.dialog.ProgressHud;
import app.timeline.MediaClip2;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

public class PreviewRenderCallback implements FrameSnapshotter.SnapshotListener {
    public final EffectAdjustPanel holder;
    public final EditorActivity activity;
    public final ProgressHud progress;

    public PreviewRenderCallback(EffectAdjustPanel holder, EditorActivity activity, ProgressHud progress) {
        this.holder = holder;
        this.activity = activity;
        this.progress = progress;
    }


    /**
     * Registers a ViewLayoutListener only while the observer is alive, since a ViewTreeObserver
     * that is no longer alive throws on registration.
     */
    public final void observeLayout() {
        ViewTreeObserver vto = EffectAdjustPanel.getAdjustView(holder).getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewLayoutListener(this));
        }
    }

    @Override
    public void onFrame(long start, Bitmap frame, int totalFrames) {
        // The rotated bitmap replaces the frame parameter, so the aspect ratio, the chroma-key
        // choice and the view all see the rotated size.
        frame = BitmapUtil.rotateBitmap(frame, totalFrames);

        // Every frame sizes the view from the frame's aspect ratio: the picture's place in the editor
        // is not the frame's shape, and a view filling it pads the frame while the Fx position
        // point maps over the view.
        setAspectFromFrame(frame);
        if (EffectAdjustPanel.getClip(holder).getTimelineClip() instanceof MediaClip2) {
            if (EffectAdjustPanel.getEffect(holder) != null && EffectAdjustPanel.getEffect(holder).isChromaKey()) {
                // The float cast avoids integer division: a 1080x1920 frame gives 0.5625, below 1,
                // so the 9:16 background is decoded, while 1920x1080 gives about 1.78 and uses the
                // other one.
                float aspectRatio = (float)frame.getWidth() / frame.getHeight();
                Bitmap bkg = BitmapFactory.decodeResource(App.getInstance().getResources(), aspectRatio < 1 ? R.drawable.chroma_key_bg_9_16 : R.drawable.chroma_key_bg);
                // If decoding yields null, the view keeps its current background and draw-original
                // setting.
                if (bkg != null) {
                    EffectAdjustPanel.getAdjustView(holder).setBackgroundBitmap(bkg);
                    EffectAdjustPanel.getAdjustView(holder).setDrawOriginalAsDefault(EffectAdjustPanel.getEffect(holder).isSkip());
                }
            }
        }

        EffectAdjustPanel.getAdjustView(holder).setSourceFrame(frame);
        // The effect is set even when it is null, so the view follows whatever the panel currently
        // holds.
        EffectAdjustPanel.getAdjustView(holder).setEffect(EffectAdjustPanel.getEffect(holder));

        // Only color-adjust effects push the preset, white-balance and hue companions; for other
        // effects the view keeps the companions it already had.
        if (EffectAdjustPanel.getEffect(holder) != null && EffectAdjustPanel.getEffect(holder).isColorAdj()) {
            EffectAdjustPanel.getAdjustView(holder).setColorPresetEffect(EffectAdjustPanel.getColorEffect(holder));
            EffectAdjustPanel.getAdjustView(holder).setWhiteBalanceEffect(EffectAdjustPanel.getWhiteBalanceEffect(holder));
            EffectAdjustPanel.getAdjustView(holder).setHueEffect(EffectAdjustPanel.getHueEffect(holder));
        }
    }

    @Override
    public void onDualFrame(long start, long end, Bitmap startFrame, Bitmap endFrame, int totalFrames) {
    }

    @Override
    public void onError(Exception e) {
        activity.runOnUiThread(new PreviewDismissTask(this));
    }

    @Override
    public void onComplete() {
        activity.runOnUiThread(new PreviewRevealTask(this));
    }

    /**
     * Hands the frame and its aspect ratio to a layout listener on the adjust view.
     */
    public final void setAspectFromFrame(Bitmap bitmap) {
        float aspectRatio = (float)bitmap.getWidth() / bitmap.getHeight();
        ViewTreeObserver vto = EffectAdjustPanel.getAdjustView(holder).getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new FitBitmapLayoutListener(this, aspectRatio, bitmap));
        }
    }
}
