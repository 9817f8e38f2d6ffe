package app.ui.dialog;

import android.view.View;

/**
 * Apply of the volume dialog: hands mute, volume and the fades to the volume controller, then
 * closes the dialog. A checked fade lasts FADE_US; the dialog offers fades only on clips of at
 * least twice that length.
 */
public class ConfirmClickListener3 implements View.OnClickListener {
    public static final long FADE_US = 2000000L;

    public final VolumeDialog owner;

    public ConfirmClickListener3(VolumeDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        VolumeDialog.VolumeController controller = VolumeDialog.getVolumeController(owner);
        if (controller != null) {
            long fadeIn = VolumeDialog.getFadeInSwitch(owner).isChecked() ? FADE_US : 0L;
            long fadeOut = VolumeDialog.getFadeOutSwitch(owner).isChecked() ? FADE_US : 0L;
            controller.applyVolume(VolumeDialog.isMuted(owner), VolumeDialog.getVolumeBar(owner).getProgress(), fadeIn, fadeOut);
        }
        owner.dismiss();
    }
}
