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
}
