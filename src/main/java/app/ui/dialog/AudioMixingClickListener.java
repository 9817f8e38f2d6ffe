/*
 * Click listener that closes the VolumeDialog it was built with and then shows a new
 * AudioMixingDialog through that dialog's fragment manager.
 */
package app.ui.dialog;

import android.view.View;

public class AudioMixingClickListener implements View.OnClickListener
{

    public final VolumeDialog owner;

    public AudioMixingClickListener(VolumeDialog volumeMixingDialog) {
        owner = volumeMixingDialog;
    }

    @Override
    public void onClick(View view) {
        owner.getDialog().dismiss();
        (new AudioMixingDialog()).show(owner.getFragmentManager(), "Audio Mixing dialog");
    }
}
