/*
 * Edits a ColorParam through four controls: a hue bar, a second bar that darkens or whitens that
 * hue, a tappable palette and a preview swatch. The color field stores the pure hue chosen on the
 * first bar. computeColorFromSlider applies the second bar's progress, 0 to 240, to that hue, and
 * updateRgbAndPreview sends the result's RGB to the param and the preview. setColor runs the
 * mapping backwards to place both bars for a given color, with the updating flag raised so that
 * the listeners ignore the progress changes it causes.
 */
package com.torletro.powerdirector.widget.fxadjust;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import glfx.param.ColorParam;
import glfx.param.GlfxParam;
import app.effect.adjust.ParamWidgetBase;

import com.torletro.powerdirector.DRA140414_02.R;

import java.util.Arrays;

//Color Picker View in the fx parameters list as an item
public class ColorWidgetView extends ParamWidgetBase {

    public ColorWidgetView(Context context) {
        super(context, null, null);
    }

    public ColorWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, null, null);
    }

    // === ParamWidgetBase methods ===

    @Override
    public <T extends GlfxParam> boolean supportsParam(T param) {
        return param instanceof ColorParam;
    }

    @Override
    public <T extends GlfxParam> void bindParam(T param) {
        ColorParam target = (ColorParam) getParam();
        ColorParam source = (ColorParam) param;

        target.setAlpha(source.getAlpha());
        target.setRed(source.getRed());
        target.setGreen(source.getGreen());
        target.setBlue(source.getBlue());
    }

    @Override
    public View createRootView() {
        View root = LinearLayout.inflate(getContext(), R.layout.material_ea_widget_color, this);
        return root;
    }

    // === ParamWidget methods ===

    @Override
    public void initViews() {
        super.initViews();

        hueBar = findViewById(R.id.color_board_edit_primary_color_pick_bar);
        hueSeekBar = (SeekBar) findViewById(R.id.color_board_edit_primary_color_pick);
        saturationBar = findViewById(R.id.color_board_edit_secondary_color_pick_bar);
        saturationSeekBar = (SeekBar) findViewById(R.id.color_board_edit_secondary_color_pick);
        previewImage = (ImageView) findViewById(R.id.ea_widget_parameter_color);

        hueSeekBar.setMax(360);
        // The second bar is split at 120: lower values darken the hue, higher values whiten it,
        // and 120 itself is the pure hue.
        saturationSeekBar.setMax(240);
        hueSeekBar.setOnSeekBarChangeListener(new HueChangeListener());
        saturationSeekBar.setOnSeekBarChangeListener(new SaturationChangeListener());

        setupPalette();
        setupHueGradient();
    }

    @Override
    public void updateName() {
        super.updateName();
        ColorParam param = (ColorParam) getParam();
        final int color = Color.argb(param.getAlpha(), param.getRed(), param.getGreen(), param.getBlue());
        setHueFromColor(color);
        setColor(color);
    }

    // ===== Helper methods ====

    public final void setHueFromColor(int color) {
        // Keeps only the color's hue and forces saturation and brightness to 1, so the second
        // bar's gradient always runs through the pure hue whatever the color's own shading; the
        // hue bar itself is not moved.
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[1] = 1;
        hsv[2] = 1;
        setSaturationGradient(Color.HSVToColor(hsv));
    }

    public final void setRgb(int r, int g, int b) {
        ColorParam param = (ColorParam) getParam();
        param.setRed(r);
        param.setGreen(g);
        param.setBlue(b);
        notifyCallback(true);
    }

    public final int computeColorFromSlider(int percent) {
        float[] hsv = new float[3];
        Color.colorToHSV(getColor(), hsv);
        // The shade starts from the stored pure hue, not the param color, so saturation and
        // brightness both begin at 1. Progress 60 gives brightness 0.5 and 0 gives black; at
        // exactly 120 neither branch runs; 180 gives saturation 0.5, and 240 gives saturation 0,
        // which is white.
        if (percent < 120) {
            hsv[2] = (float)percent / 120;
        } else if (percent > 120) {
            hsv[1] = 1 - (float)(percent - 120) / 120;
        }
        return Color.HSVToColor(hsv);
    }

    public final void setupPalette() {
        PaletteClickListener listener = new PaletteClickListener();
        // Expects the palette view's first child to hold rows, each row a ViewGroup; all of its
        // ImageView cells share one listener, and other cells are left alone.
        ViewGroup palette = (ViewGroup)findViewById(R.id.color_board_edit_color_palette);
        palette = (ViewGroup)palette.getChildAt(0);
        for (int i = 0; i < palette.getChildCount(); i++) {
            ViewGroup row = (ViewGroup)palette.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View cell = row.getChildAt(j);
                if (cell instanceof ImageView) {
                    ImageView button = (ImageView)cell;
                    button.setOnClickListener(listener);
                }
            }
        }
    }

    public final void setupHueGradient() {
        int[] colors = new int[360];
        float[] hsv = new float[3];
        for (int i = 0; i < 360; i++) {
            int hue = i;
            hsv[0] = hue;
            hsv[1] = 1;
            hsv[2] = 1;
            colors[i] = Color.HSVToColor(hsv);
        }

        GradientDrawable gradientHue = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        hueBar.setBackground(gradientHue);
    }

    public final void setColor(int color) {
        // The flag is set first because each setProgress call below would otherwise run a seek bar
        // listener and overwrite the param with the pure hue or a recomputed shade.
        beginUpdate();

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        hueSeekBar.setProgress((int) hsv[0]);
        setColorValue(hueToColor((int)hsv[0]));
        setHueFromColor(color);

        int percent;
        // This is the inverse of computeColorFromSlider. A color that has some saturation and
        // nonzero brightness lands in the upper half: saturation 0.5 gives 180, and white gives
        // 240. Otherwise a dim color lands in the lower half: brightness 0.5 gives 60 and black
        // gives 0. A fully saturated, fully bright color stays at 120.
        if (hsv[1] < 0.999f && hsv[2] > 0.001f) {
            percent = (int)((1 - hsv[1]) * 120 + 120);
        } else if (hsv[2] < 0.999f) {
            percent = (int)(hsv[2] * 120);
        } else {
            percent = 120;
        }
        saturationSeekBar.setProgress(percent);

        updateRgbAndPreview(color);

        endUpdate();
    }

    public final void updateRgbAndPreview(int color) {
        setRgb(Color.red(color), Color.green(color), Color.blue(color));

        // The preview shows the color with its alpha, while the param receives only red, green and
        // blue.
        ColorDrawable colorDrawable = new ColorDrawable(color);
        previewImage.setImageDrawable(colorDrawable);
    }

    public final void setSaturationGradient(int color) {
        // Compute gradient colors
        int brightestColor = color;
        // Three stops match the second bar. The left stop is the hue at brightness 0, which is
        // black. The middle stop is the given color. The right stop has the same hue and
        // brightness with saturation 0, which is white when the color is fully bright.
        float[] hsvDark = new float[3];
        Color.colorToHSV(color, hsvDark);
        hsvDark = Arrays.copyOf(hsvDark, 3);
        hsvDark[2] = 0;
        int darkColor = Color.HSVToColor(hsvDark);

        float[] hsvWhite = new float[3];
        Color.colorToHSV(color, hsvWhite);
        hsvWhite = Arrays.copyOf(hsvWhite, 3);
        hsvWhite[1] = 0;
        int whiteColor = Color.HSVToColor(hsvWhite);

        // Apply gradient
        int[] colors = { darkColor, brightestColor, whiteColor };
        GradientDrawable gradientSaturation = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        saturationBar.setBackground(gradientSaturation);
    }

    public boolean updating;

    public final void endUpdate() {
        updating = false;
    }

    public final void beginUpdate() {
        updating = true;
    }

    public final boolean isUpdating() {
        return updating;
    }

    public final int hueToColor(int hue) {
        float[] hsv = new float[3];
        hsv[0] = hue;
        hsv[1] = 1;
        hsv[2] = 1;
        return Color.HSVToColor(hsv);
    }
    
    public final void applyHue(int hue) {
        if (isUpdating()) {
            return;
        }
        beginUpdate();

        int color = hueToColor(hue);
        setColorValue(color);
        // A new hue resets the shade, so the gradient, the param and the preview all take the pure
        // hue.
        setSaturationGradient(color);

        updateRgbAndPreview(color);

        endUpdate();
    }

    // ===== Event handler =====

    private class HueChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (isUpdating()) {
                return;
            }
            applyHue(progress);
            // Moves the second bar back to its pure-hue midpoint. Because applyHue has already
            // cleared the flag, a changed progress runs the saturation listener, which at 120
            // reapplies the stored hue color.
            saturationSeekBar.setProgress(120);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    private class SaturationChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (isUpdating()) {
                return;
            }
            // Each move derives the shade from the stored hue, so shades never build up across
            // moves.
            int color = computeColorFromSlider(progress);
            updateRgbAndPreview(color);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    private class PaletteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each palette cell's tag must be a number string that Long.decode accepts, such as a
            // 0x hex value. Parsing as long lets full ARGB values above the int range through, and
            // the cast keeps the low 32 bits as the color.
            long colorValue = Long.decode((String) v.getTag());
            setColor((int)colorValue);
        }
    }

    public final synchronized int getColor() {
        return color;
    }
    public final synchronized void setColorValue(int hue) {
        color = hue;
    }

    public View hueBar;
    public SeekBar hueSeekBar;
    public View saturationBar;
    public SeekBar saturationSeekBar;
    public ImageView previewImage;

    public int color;
}
