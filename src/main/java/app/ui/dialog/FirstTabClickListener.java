/*
 * Switches a text editing dialog to its first colour tab, the text face. It loads the face colour
 * and opacity into the shared sliders and shows only the first panel. The seek bars and title are
 * then enabled or dimmed according to whether the face is enabled in the clip settings.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.timeline.TextClip;

public class FirstTabClickListener implements View.OnClickListener {
    public final TextEditDialog owner;
    public final ImageView firstTabIcon;
    public final View firstTabPanel;
    public final ImageView secondTabIcon;
    public final View secondTabPanel;
    public final ImageView thirdTabIcon;
    public final View thirdTabPanel;
    public final SeekBar seekBar1;
    public final TextClip settings;
    public final SeekBar seekBar2;
    public final SeekBar seekBar3;
    public final TextView titleText;

    public FirstTabClickListener(TextEditDialog owner, ImageView firstTabIcon, View firstTabPanel, ImageView secondTabIcon, View secondTabPanel, ImageView thirdTabIcon, View thirdTabPanel, SeekBar seekBar1, TextClip settings, SeekBar seekBar2, SeekBar seekBar3, TextView titleText) {
        this.owner = owner;
        this.firstTabIcon = firstTabIcon;
        this.firstTabPanel = firstTabPanel;
        this.secondTabIcon = secondTabIcon;
        this.secondTabPanel = secondTabPanel;
        this.thirdTabIcon = thirdTabIcon;
        this.thirdTabPanel = thirdTabPanel;
        this.seekBar1 = seekBar1;
        this.settings = settings;
        this.seekBar2 = seekBar2;
        this.seekBar3 = seekBar3;
        this.titleText = titleText;
    }

    @Override
    public void onClick(View v) {
        // Target 0 pairs with the face values here, as 1 and 2 pair with border and shadow in the
        // other tab listeners; it is set before the sliders are refilled.
        TextEditDialog.setColorTarget(owner, 0);
        owner.updateSliders(TextEditDialog.getTextStyle(owner).getFontColor(), TextEditDialog.getTextStyle(owner).getFaceOpacity());
        firstTabIcon.setSelected(true);
        firstTabPanel.setVisibility(View.VISIBLE);
        secondTabIcon.setSelected(false);
        // The other panels become INVISIBLE rather than GONE, so the tab area keeps its size when
        // switching.
        secondTabPanel.setVisibility(View.INVISIBLE);
        thirdTabIcon.setSelected(false);
        thirdTabPanel.setVisibility(View.INVISIBLE);
        seekBar1.setEnabled(settings.isFaceEnabled());
        seekBar2.setEnabled(settings.isFaceEnabled());
        seekBar3.setEnabled(settings.isFaceEnabled());
        // With the face disabled, the 0x90 alpha draws the title at about 56 percent opacity; with
        // it enabled, the title is opaque white.
        titleText.setTextColor(settings.isFaceEnabled() ? 0xFFFFFFFF : 0x90FFFFFF);
    }
}
