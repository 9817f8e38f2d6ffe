/*
 * Switches a text editing dialog to its third colour tab, the shadow. It loads the shadow colour
 * and opacity into the shared sliders and shows only the third panel. The three seek bars and
 * three labels are then enabled or dimmed according to whether the shadow is enabled in the clip
 * settings.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import app.timeline.TextClip;

public class ThirdTabClickListener implements View.OnClickListener {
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
    public final TextView footerText;

    public ThirdTabClickListener(TextEditDialog owner, ImageView firstTabIcon, View firstTabPanel, ImageView secondTabIcon, View secondTabPanel, ImageView thirdTabIcon, View thirdTabPanel, SeekBar seekBar1, TextClip settings, SeekBar seekBar2, SeekBar seekBar3, TextView titleText, TextView subtitleText, TextView footerText) {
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
        this.footerText = footerText;
    }

    @Override
    public void onClick(View v) {
        // Target 2 pairs with the shadow values, as 0 and 1 pair with face and border in the
        // sibling listeners; it is set before the sliders are refilled.
        TextEditDialog.setColorTarget(owner, 2);
        owner.updateSliders(TextEditDialog.getTextStyle(owner).getShadowColor(), TextEditDialog.getTextStyle(owner).getShadowOpacity());
        firstTabIcon.setSelected(false);
        // Hidden panels are INVISIBLE rather than GONE, so the tab area keeps its size when
        // switching.
        firstTabPanel.setVisibility(View.INVISIBLE);
        secondTabIcon.setSelected(false);
        secondTabPanel.setVisibility(View.INVISIBLE);
        thirdTabIcon.setSelected(true);
        thirdTabPanel.setVisibility(View.VISIBLE);
        seekBar1.setEnabled(settings.isShadowEnabled());
        seekBar2.setEnabled(settings.isShadowEnabled());
        seekBar3.setEnabled(settings.isShadowEnabled());
        // With the shadow disabled, the 0x90 alpha draws these labels at about 56 percent opacity;
        // otherwise they are opaque white.
        titleText.setTextColor(settings.isShadowEnabled() ? 0xFFFFFFFF : 0x90FFFFFF);
        subtitleText.setTextColor(settings.isShadowEnabled() ? 0xFFFFFFFF : 0x90FFFFFF);
        // The inverted condition gives the same colour as the two lines above it.
        footerText.setTextColor(!settings.isShadowEnabled() ? 0x90FFFFFF : 0xFFFFFFFF);
    }
}
