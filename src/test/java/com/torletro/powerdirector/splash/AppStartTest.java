package com.torletro.powerdirector.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.torletro.clgdpr.GDPRConfirmActivity;
import app.gdpr.IdResources;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.ProjectActivity;

import app.project.ui.ProjectManager;
import app.ui.dialog.RemindPermissionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

/** The app starts as the launcher does: App, then the splash, then the screen a fresh install goes to. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Runs the main looper (and its clock) until the splash starts another activity, or 20 s pass. */
    private static Intent waitForNextActivity(SplashActivity splash) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return null;
    }

    @Test
    public void freshInstallOutsideEuOpensHomeScreen() throws Exception {
        // The project store is one per process and outlives other tests: it starts empty, as on a fresh install.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProjectManager projects = ProjectManager.getInstance();
        File[] leftovers = projects.projectDir.listFiles();
        for (int i = 0; leftovers != null && i < leftovers.length; i++) {
            leftovers[i].delete();
        }
        projects.refreshProjectList();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.splashWaitingProgress));

        Intent next = waitForNextActivity(splash);
        assertNotNull("the splash opened no screen", next);
        assertEquals(ProjectActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A fresh install holds no file access yet: the home screen asks for it first.
        ActivityController<ProjectActivity> controller = Robolectric.buildActivity(ProjectActivity.class, next).setup();
        ProjectActivity home = controller.get();
        assertNotNull(home.getFragmentManager().findFragmentByTag(RemindPermissionDialog.class.getName()));

        // With file access, the home screen finds no projects and shows its empty-projects panel.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller.pause().resume();
        View emptyPanel = home.findViewById(R.id.empty_project_panel);
        for (int i = 0; i < 400 && emptyPanel.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(View.VISIBLE, emptyPanel.getVisibility());
        assertNotNull(emptyPanel.findViewById(R.id.tile_new_timeline_project));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void freshInstallInEuAsksForConsentFirst() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash opened no screen", next);
        assertEquals(GDPRConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("kIS_FIRST_LAUNCH", false));
        // Nothing starts before consent: the splash layout is not set yet.
        assertNull(splash.findViewById(R.id.splashWaitingProgress));

        // Accepting closes the consent screen and the splash goes on to the home screen.
        GDPRConfirmActivity consent = Robolectric.buildActivity(GDPRConfirmActivity.class, next).setup().get();
        consent.findViewById(IdResources.gdpr_accept_button).performClick();
        assertTrue(consent.isFinishing());
        Intent home = waitForNextActivity(splash);
        assertNotNull("the splash opened no screen after consent", home);
        assertEquals(ProjectActivity.class.getName(), home.getComponent().getClassName());

        // A second launch skips the consent screen.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(again.findViewById(R.id.splashWaitingProgress));
        assertEquals(ProjectActivity.class.getName(), waitForNextActivity(again).getComponent().getClassName());
    }
}
