/*
 * Click handler for one key frame's control. It selects that key frame type in the
 * KenBurnsFragment, but only when the fragment says its ROI can be previewed.
 */
package app.ui.dialog;

import android.view.View;

public class ModeClickListener implements View.OnClickListener {

    public final KenBurnsFragment owner;

    public final KenBurnsFragment.KeyFrameType mode;

    public ModeClickListener(KenBurnsFragment owner,
                               KenBurnsFragment.KeyFrameType mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (owner.canPreviewRoi(mode)) {
            owner.selectType(mode);
        }
    }
}
