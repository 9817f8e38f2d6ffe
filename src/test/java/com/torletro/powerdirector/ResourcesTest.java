package com.torletro.powerdirector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torletro.powerdirector.DRA140414_02.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resources aapt builds reach the app through its own R: a layout inflates and its strings resolve. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {

    @Test
    public void splashLayoutInflatesWithTheViewsTheLauncherLooksUp() {
        Context context = RuntimeEnvironment.getApplication();
        View splash = LayoutInflater.from(context).inflate(R.layout.activity_splash, null);
        TextView title = (TextView) splash.findViewById(R.id.splash_Title);
        assertEquals(context.getString(R.string.app_name), title.getText().toString());
        assertTrue(context.getString(R.string.app_name).length() > 0);
        assertTrue(splash.findViewById(R.id.splashWaitingProgress) instanceof ProgressBar);
        assertTrue(splash.findViewById(R.id.splashWaitingProgressText) instanceof TextView);
    }

    /** Each shipped Fx effect's page: the name of each widget the page builds, and a choice's options, read as words. */
    @Test
    public void fxPagesNameTheirParametersInWords() {
        Context context = RuntimeEnvironment.getApplication();
        app.effects.loader.EffectManager.loadEffectList(context);
        for (String fx : app.effects.loader.EffectManager.getEffectNames("Fx")) {
            glfx.param.Effect effect = app.effects.loader.EffectManager.getEffect("Fx", fx);
            for (glfx.param.GlfxParam param : effect.getAdjustableParameters()) {
                app.effect.adjust.ParamWidgetBase widget = app.effect.adjust.WidgetFactory.createWidget(context, effect, param);
                if (widget != null) { // as the page builds it
                    widget.updateParam(param);
                    java.util.List<String> shown = new java.util.ArrayList<>(java.util.Arrays.asList(widget.getDisplayName()));
                    if (widget instanceof com.torletro.powerdirector.widget.fxadjust.SelectionWidgetView) {
                        shown.addAll(java.util.Arrays.asList(((com.torletro.powerdirector.widget.fxadjust.SelectionWidgetView) widget).getLocalizedItems()));
                    }
                    for (String name : shown) {
                        assertTrue(fx + ": " + name, name.matches("[A-Z][a-z]*( [a-z0-9]+)*"));
                    }
                }
            }
        }
    }

    /**
     * Chroma key's straw as its widget lays it out on the landscape page, drawn in each state (off, then on as the page sets it):
     * a solid square of the state's colour, the two states' colours apart, holding a word in a colour that reads on it (contrast
     * at least 4.5), as wide as most of the square and wholly inside it.
     */
    @Test
    @Config(qualifiers = "w891dp-h411dp-land")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theChromaKeyStrawShowsItsWordInEitherState() {
        Context context = RuntimeEnvironment.getApplication();
        View widget = LayoutInflater.from(context).inflate(R.layout.material_ea_widget_select_color, null);
        android.widget.ImageView straw = widget.findViewById(R.id.color_straw_icon);
        int[] fills = new int[2], states = {R.drawable.btn_chroma_key_n, R.drawable.btn_chroma_key_s};
        for (int i = 0; i < 2; i++) {
            straw.setImageResource(states[i]);
            widget.measure(View.MeasureSpec.makeMeasureSpec(891, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
            android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(straw.getWidth(), straw.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            straw.draw(new android.graphics.Canvas(drawn));
            String state = context.getResources().getResourceEntryName(states[i]);
            fills[i] = drawn.getPixel(0, 0);
            int left = drawn.getWidth(), right = -1, top = drawn.getHeight(), bottom = -1;
            for (int y = 0; y < drawn.getHeight(); y++) {
                for (int x = 0; x < drawn.getWidth(); x++) {
                    if (contrast(drawn.getPixel(x, y), fills[i]) >= 4.5) { // the word's pixels
                        left = Math.min(left, x); right = Math.max(right, x); top = Math.min(top, y); bottom = Math.max(bottom, y);
                    }
                }
            }
            assertTrue(state + ": no word on " + Integer.toHexString(fills[i]), right - left >= drawn.getWidth() * 3 / 4 && bottom - top >= 7);
            assertTrue(state + ": the word is cut " + left + "," + top + " - " + right + "," + bottom,
                    left > 0 && top > 0 && right < drawn.getWidth() - 1 && bottom < drawn.getHeight() - 1);
        }
        float[] off = new float[3], on = new float[3];
        android.graphics.Color.colorToHSV(fills[0], off);
        android.graphics.Color.colorToHSV(fills[1], on);
        assertTrue("the straw's states look alike: " + off[0] + " and " + on[0], Math.abs(off[0] - on[0]) >= 60); // their hues apart
    }

    /** The contrast ratio of two colours (their relative luminances, lighter + 0.05 over darker + 0.05). */
    private static double contrast(int a, int b) {
        double la = android.graphics.Color.luminance(a), lb = android.graphics.Color.luminance(b);
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }
}
