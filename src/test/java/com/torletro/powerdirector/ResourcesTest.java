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
}
