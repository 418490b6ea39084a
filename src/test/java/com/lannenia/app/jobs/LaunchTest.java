/*
 * Checks that SplashActivity hands off to SignInActivity at the 2-second mark and finishes, that
 * SignInActivity forwards to Home when a session exists, and that BACK during the splash stops the
 * hand-off.
 */
package com.lannenia.app.jobs;

import android.content.Intent;
import android.os.Looper;

import com.lannenia.app.AppTestBase;
import com.lannenia.app.activities.HomeActivity;
import com.lannenia.app.activities.SignInActivity;
import com.lannenia.app.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash leads to sign-in, a saved session forwards to Home, BACK cancels the splash. */
public class LaunchTest extends AppTestBase {

    @Test
    public void splashOpensSignInAfterTwoSecondsAndSavedSessionGoesHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing has started at 1900 ms, and 100 ms more reaches 2000 ms, which pins the delay to
        // 2 seconds within 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The session is created only after the splash has run, so forwarding to Home comes from
        // SignInActivity's own check.
        signedInUser("03001110001");
        SignInActivity signIn = launch(SignInActivity.class, next);
        assertEquals(HomeActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
        // Sign-in finishes itself after forwarding to Home.
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void backDuringSplashCancelsIt() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        // Three seconds is well past the 2-second delay, so the pending start would already have
        // fired had BACK not cancelled it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
