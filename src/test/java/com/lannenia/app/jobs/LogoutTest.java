/*
 * Drives a logout through Robolectric. The sign-in screen, opened with a stored session, forwards
 * to home. The menu button opens the drawer and its logout entry is clicked. The test then checks
 * that the started intent targets sign-in with both task flags set, that the LOGIN preferences are
 * empty, and that the relaunched sign-in screen neither forwards again nor finishes.
 */
package com.lannenia.app.jobs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.lannenia.app.AppTestBase;
import com.lannenia.app.R;
import com.lannenia.app.activities.HomeActivity;
import com.lannenia.app.activities.SignInActivity;
import com.lannenia.app.utils.Globals;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's log out clears the session and opens sign-in in a new task. */
public class LogoutTest extends AppTestBase {

    @Test
    public void logoutClearsSessionAndOpensSignInAsNewTask() {
        signedInUser("03016660001");
        SignInActivity start = launch(SignInActivity.class, new Intent(context, SignInActivity.class));
        // Home is opened from the intent the sign-in screen starts, the way a returning user
        // reaches it.
        HomeActivity home = launch(HomeActivity.class, nextStarted(start));

        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        home.findViewById(R.id.img_btn_menu).performClick();
        // The drawer slides as frames are drawn; Robolectric draws none by itself.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        // Runs at most 30 rounds of 20 ms and stops early once the drawer reports open, so the
        // slide gets about 600 ms of frames.
        for (int frame = 0; frame < 30 && !drawer.isDrawerOpen(Gravity.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            home.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        home.findViewById(R.id.txt_logout).performClick();

        Intent next = nextStarted(home);
        assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
        int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // The mask checks that both flags are set and ignores any other flags the intent carries.
        assertEquals(clearTask, next.getFlags() & clearTask);
        assertTrue(context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).getAll().isEmpty());

        SignInActivity signIn = launch(SignInActivity.class, next);
        assertNull(Globals.userID);
        // With nothing started and the screen not finishing, the cleared session keeps the user on
        // sign-in instead of forwarding to home.
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertFalse(signIn.isFinishing());
    }
}
