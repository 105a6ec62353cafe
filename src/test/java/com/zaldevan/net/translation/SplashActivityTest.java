/*
 * Checks the launcher screen: a five-second countdown shown once per second, then a single start
 * of the main screen, also when ads are refused or the splash is recreated. launch gives
 * MainActivityTest a started main screen.
 */
package com.zaldevan.net.translation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import privacy.ConsentInfoManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Starts the app from its launcher activity and returns the main screen that it opens. */
    static MainActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Five seconds of clock let the countdown end and start the main screen, whose intent
        // builds the returned activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    @Test
    public void countsDownThenOpensMainScreenOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView counter = splash.findViewById(R.id.txtCounter);
        // Each second shows the remaining count, from 5 down to 1, and nothing is started yet.
        for (int second = 5; second >= 1; second--) {
            assertEquals("App is done loading in: " + second, counter.getText().toString());
            assertNull(shadowOf(splash).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("Done.", counter.getText().toString());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Five more seconds must start nothing else.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void opensMainScreenWhenConsentRefusesAds() {
        ConsentInfoManager consent = ConsentInfoManager.getInstance(RuntimeEnvironment.getApplication());
        consent.setAdsAllowed(false);
        // The finally block sets ads back to allowed even when an assertion fails.
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertNotNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            consent.setAdsAllowed(true);
        }
    }

    @Test
    public void recreatedSplashOpensMainScreenOnce() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Recreating two seconds in must not leave two countdowns that each start the main screen.
        splash.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Starts are read from the application, which sees both splash instances, and exactly one
        // must be there.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertNotNull(app.getNextStartedActivity());
        assertNull(app.getNextStartedActivity());
    }
}
