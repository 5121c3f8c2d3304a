/*
 * Drives the pango plugin's channel. startAd opens SplashActivity with a fade, and the splash then
 * finishes itself. permission requests a set of permissions that includes CALL_PHONE. quitApp ends
 * the whole process, so it is tested in a separate JVM.
 */
package com.lordarex.xchxshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PangoPluginTest {
    private static final String CHANNEL = "flutter_pango_plugin";
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    @Test
    public void startAdShowsTheSplashWhichClosesItself() {
        assertEquals(200, Dart.call(activity, CHANNEL, "startAd", null));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(R.anim.fade_out, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());

        // The splash is built from the started intent, as the system would launch it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, started).setup().get();
        assertNotNull(shadowOf(splash).getContentView());
        assertFalse(splash.isFinishing());
        // Three simulated seconds pass SplashActivity's 2000 ms delay, so its posted finish has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void permissionRequestsTheListAndReplies() {
        assertEquals(200, Dart.call(activity, CHANNEL, "permission", null));

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0x7b, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CALL_PHONE));
    }

    @Test
    public void quitAppEndsTheProcessWithStatusZero() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The child JVM reuses this classpath and runs only QuitApp through JUnitCore, which exits
        // with 0 on success and 1 on failure; inheritIO passes its output through.
        Process process = new ProcessBuilder(java, "-Drobolectric.usePreinstrumentedJars=false",
                "-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore", QuitApp.class.getName())
                .inheritIO().start();

        // A child that has not ended within five minutes fails the test.
        assertTrue(process.waitFor(5, TimeUnit.MINUTES));
        // Status 0 can only come from quitApp, because if it returned, fail would make JUnitCore
        // exit with 1.
        assertEquals(0, process.exitValue());
    }

    /** Run in a JVM of its own: quitApp ends it, before the failure below. */
    @RunWith(RobolectricTestRunner.class)
    public static class QuitApp {
        @Test
        public void quit() {
            Dart.call(Robolectric.setupActivity(MainActivity.class), CHANNEL, "quitApp", null);
            fail("quitApp returned");
        }
    }
}
