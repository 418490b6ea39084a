/*
 * Drives a password change from the home drawer against the stub server. A saved session lets
 * SignInActivity open HomeActivity by itself, and the drawer item opens ResetPasswordActivity.
 * Submit is then tried with invalid input, with a wrong old password and with the right one. A
 * last attempt shows the server no longer accepts the old password.
 */
package com.lannenia.app.jobs;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.lannenia.app.AppTestBase;
import com.lannenia.app.R;
import com.lannenia.app.activities.HomeActivity;
import com.lannenia.app.activities.ResetPasswordActivity;
import com.lannenia.app.activities.SignInActivity;
import com.lannenia.app.models.DataList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drawer "Reset Password" -> old, new and confirmation, checked in that order -> server ->
 * alert with its message, the screen closes; a wrong old password -> its message, the form stays.
 */
public class ChangePasswordTest extends AppTestBase {

    @Test
    public void drawerResetPasswordChangesItOnTheServer() {
        // signedInUser stores a verified user with password "secret1" and saves the session, so
        // the sign-in screen moves on without input.
        signedInUser("03006660201");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        HomeActivity home = launch(HomeActivity.class, nextStarted(signIn));
        ListView menu = home.findViewById(R.id.lv_menu);
        int item = 0;
        // The item is found by its name, so the order of the drawer entries does not matter.
        while (!((DataList) menu.getItemAtPosition(item)).getName().equals("Reset Password"))
            item++;
        menu.performItemClick(menu.getAdapter().getView(item, null, menu), item, item);
        // Runs main-looper tasks due within half a second, in case the click posts the start of
        // the next screen rather than starting it at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        ResetPasswordActivity reset = launch(ResetPasswordActivity.class, next);
        EditText oldPassword = reset.findViewById(R.id.ed_old_password);
        EditText password = reset.findViewById(R.id.ed_password);
        EditText confirmation = reset.findViewById(R.id.ed_Cpassword);

        // The first failing check is marked and nothing is sent.
        submit(reset, "", "newpass1", "newpass1");
        assertTrue(oldPassword.getError() != null);
        // "short" has five characters, one fewer than the six that InputValidator.isValidPassword
        // requires.
        submit(reset, "secret1", "short", "short");
        assertTrue(password.getError() != null);
        submit(reset, "secret1", "newpass1", "newpass2");
        assertTrue(confirmation.getError() != null);
        // Idling first lets any posted answer appear; finding no dialog shows that none of the
        // three failed submits reached the server.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());

        submit(reset, "wrong12", "newpass1", "newpass1");
        // "wrong12" differs from the stored "secret1", so the server's refusal is shown and the
        // form stays open.
        assertEquals("The old password is incorrect.", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reset.isFinishing());

        reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        submit(reset, "secret1", "newpass1", "newpass1");
        assertEquals("Your password has been changed.", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing OK on the success alert closes the screen, unlike OK on the refusal.
        assertTrue(reset.isFinishing());

        // The old password no longer holds.
        ResetPasswordActivity again = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // "other12" passes the length check, so the refusal comes from the server, which now holds
        // "newpass1".
        submit(again, "secret1", "other12", "other12");
        assertEquals("The old password is incorrect.", dialogMessage());
    }

    /**
     * Sets all three fields on each call, so values left from an earlier submit never carry over.
     */
    private static void submit(ResetPasswordActivity reset, String oldPassword, String password, String confirmation) {
        ((EditText) reset.findViewById(R.id.ed_old_password)).setText(oldPassword);
        ((EditText) reset.findViewById(R.id.ed_password)).setText(password);
        ((EditText) reset.findViewById(R.id.ed_Cpassword)).setText(confirmation);
        reset.findViewById(R.id.btn_reset).performClick();
    }
}
