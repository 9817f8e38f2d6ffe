/*
 * Lets the user pick a color parameter's hue with one seek bar drawn over a rainbow gradient. The
 * bar's progress is read as a hue in degrees. Dragging it goes through applyHue, which turns the
 * hue into a fully saturated, full-brightness color and writes its RGB into the bound ColorParam2.
 * updateName works the other way: it reads the param's ARGB and moves the bar through setColor.
 * The updating flag, raised between beginUpdate and endUpdate, stops setColor's own bar move from
 * echoing back through the listener.
 */
package com.torletro.powerdirector.widget.fxadjust;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import glfx.param.ColorParam2;
import glfx.param.GlfxParam;
import app.effect.adjust.ParamWidgetBase;

import com.torletro.powerdirector.DRA140414_02.R;

//Fx color picker view with a single hue bar
public class ColorPickerWidgetView extends ParamWidgetBase {

    public ColorPickerWidgetView(Context context) {
        super(context, null, null);
    }

    public ColorPickerWidgetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, null, null);
    }

    // === ParamWidgetBase methods ===

    @Override
    public <T extends GlfxParam> boolean supportsParam(T param) {
        return param instanceof ColorParam2;
    }

    @Override
    public <T extends GlfxParam> void bindParam(T param) {
        ColorParam2 target = (ColorParam2) getParam();
        ColorParam2 source = (ColorParam2) param;

        // Copies all four channels, alpha included, whereas the slider paths below change only
        // red, green and blue.
        target.setAlpha(source.getAlpha());
        target.setRed(source.getRed());
        target.setGreen(source.getGreen());
        target.setBlue(source.getBlue());
    }

    @Override
    public View createRootView() {
        View root = LinearLayout.inflate(getContext(), R.layout.material_ea_widget_select_color, this);
        return root;
    }

    // === ParamWidget methods ===

    @Override
    public void initViews() {
        super.initViews();
        selectColorBar = findViewById(R.id.select_color_bar);
        hueSeekBar = (SeekBar) findViewById(R.id.color_board_edit_primary_color_pick);

        // Progress runs 0 to 360 and is used directly as hue degrees, which lines it up with the
        // hue stops of the gradient behind the bar.
        hueSeekBar.setMax(360);
        hueSeekBar.setOnSeekBarChangeListener(new HueChangeListener());

        setupHueGradient();
    }

    @Override
    public void updateName() {
        super.updateName();
        
        ColorParam2 param = (ColorParam2) getParam();
        // Pushes the param's color into the controls; setColor also writes the same red, green and
        // blue back to the param.
        setColor(Color.argb(param.getAlpha(), param.getRed(), param.getGreen(), param.getBlue()));
    }

    // ===== Helper methods ====

    public final void setRgbFromColor(int color) {
        setRgb(Color.red(color), Color.green(color), Color.blue(color));
    }

    public final void setRgb(int r, int g, int b) {
        ColorParam2 param = (ColorParam2) getParam();
        param.setRed(r);
        param.setGreen(g);
        param.setBlue(b);
        notifyCallback(true);
    }

    public final void setupHueGradient() {
        // Builds 360 stops for hues 0 to 359, each with saturation and value 1, laid left to right
        // so that the gradient matches the bar's progress.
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
        selectColorBar.setBackground(gradientHue);
    }
    
    public final int hueToColor(int hue) {
        float[] hsv = new float[3];
        hsv[0] = hue;
        hsv[1] = 1;
        hsv[2] = 1;
        return Color.HSVToColor(hsv);
    }

    public final void setColor(int color) {
        // The flag must be raised before setProgress, or the bar's listener would call applyHue
        // and replace the param with the pure hue instead of the given color.
        beginUpdate();

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        // Hue is truncated to whole degrees. For example, red 128, green 64, blue 32 gives hue 20,
        // so the bar moves to 20 and the stored color becomes the pure hue at 20 degrees, while
        // the param receives 128, 64, 32 unchanged.
        hueSeekBar.setProgress((int) hsv[0]);
        setColorValue(hueToColor((int)hsv[0]));
        setRgbFromColor(color);

        endUpdate();
    }
    
    public void applyColor(int color) {
        setColor(color);
    }

    /**
     * True while a color is being pushed into the controls; both the listener and applyHue return
     * early while it is set.
     */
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
    
    //Handle the hue data change
    public final void applyHue(int hue) {
        if (isUpdating()) {
            return;
        }
        
        beginUpdate();

        int color = hueToColor(hue);
        setColorValue(color);
        
        // The param gets the pure hue, so any lower saturation or brightness it had before is
        // replaced when the bar moves.
        setRgbFromColor(color);
        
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
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
    
    //Whether the HueBar is usable
    public boolean isHueEnabled() {
        return hueSeekBar != null ? hueSeekBar.isEnabled() : false;
    }
    
    public void setHueEnabled(boolean enabled) {
        if (hueSeekBar != null) {
            hueSeekBar.setEnabled(enabled);
        }
    }
    
    /**
     * Holds the fully saturated color for the bar's hue, not the param's color; getCurrentColor
     * returns this value.
     */
    public int color;
    
    public final synchronized int getColor() {
        return color;
    }
    public final synchronized void setColorValue(int hue) {
        color = hue;
    }
    
    public int getCurrentColor() {
        return getColor();
    }
            
    public View selectColorBar;
    public SeekBar hueSeekBar;
}
