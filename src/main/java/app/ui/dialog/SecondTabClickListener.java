/*
 * Switches a text editing dialog to its second colour tab, the border. It loads the border colour
 * and opacity into the shared sliders and shows only the second panel. The three seek bars and two
 * labels are then enabled or dimmed according to whether the border is enabled in the clip
 * settings.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.timeline.TextClip;

public class SecondTabClickListener implements View.OnClickListener {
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
    public final TextView subtitleText;

    public SecondTabClickListener(TextEditDialog owner, ImageView firstTabIcon, View firstTabPanel, ImageView secondTabIcon, View secondTabPanel, ImageView thirdTabIcon, View thirdTabPanel, SeekBar seekBar1, TextClip settings, SeekBar seekBar2, SeekBar seekBar3, TextView titleText, TextView subtitleText) {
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
        this.subtitleText = subtitleText;
    }

    @Override
    public void onClick(View v) {
        // Target 1 pairs with the border values, as 0 and 2 pair with face and shadow in the
        // sibling listeners; it is set before the sliders are refilled.
        TextEditDialog.setColorTarget(owner, 1);
        owner.updateSliders(TextEditDialog.getTextStyle(owner).getBorderColor(), TextEditDialog.getTextStyle(owner).getBorderOpacity());
        firstTabIcon.setSelected(false);
        // Hidden panels are INVISIBLE rather than GONE, so the tab area keeps its size when
        // switching.
        firstTabPanel.setVisibility(View.INVISIBLE);
        secondTabIcon.setSelected(true);
        secondTabPanel.setVisibility(View.VISIBLE);
        thirdTabIcon.setSelected(false);
        thirdTabPanel.setVisibility(View.INVISIBLE);
        seekBar1.setEnabled(settings.isBorderEnabled());
        seekBar2.setEnabled(settings.isBorderEnabled());
        seekBar3.setEnabled(settings.isBorderEnabled());
        // With the border disabled, the 0x90 alpha draws the label at about 56 percent opacity;
        // otherwise it is opaque white.
        titleText.setTextColor(settings.isBorderEnabled() ? 0xFFFFFFFF : 0x90FFFFFF);
        // The inverted condition gives the same result as the title: opaque white when the border
        // is enabled and 0x90 alpha when it is disabled.
        subtitleText.setTextColor(!settings.isBorderEnabled() ? 0x90FFFFFF : 0xFFFFFFFF);
    }
}
