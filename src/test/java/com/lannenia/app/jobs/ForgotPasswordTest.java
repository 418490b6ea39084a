/*
 * Drives the sign-in screen's forgot-password link against the test server in three cases: empty
 * number, unknown number and registered number. It then signs in with the password taken from the
 * SMS the server recorded. Each dialog is closed with its OK button before the next step, so
 * dialogMessage and getLatestDialog refer to the dialog that step just raised.
 */
package com.lannenia.app.jobs;

import android.content.Intent;
import android.widget.EditText;

import com.lannenia.app.AppTestBase;
import com.lannenia.app.R;
import com.lannenia.app.activities.HomeActivity;
import com.lannenia.app.activities.SignInActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The number on the sign-in screen asks the server for a new password, sent by SMS. */
public class ForgotPasswordTest extends AppTestBase {

    @Test
    public void numberRequestsNewPasswordWhichThenSignsIn() {
        // Two accounts are registered so the test can show that the SMS goes to the number asked
        // for and not to the other account.
        SERVER.addVerifiedUser("Ann", "Lee", "ann@mail.example", "03003330001", "secret1");
        SERVER.addVerifiedUser("Bob", "Khan", "bob@mail.example", "03003330002", "secret2");
        SignInActivity signIn = launch(SignInActivity.class, new Intent(context, SignInActivity.class));
        EditText phone = signIn.findViewById(R.id.ed_username);
        EditText password = signIn.findViewById(R.id.ed_password);

        signIn.findViewById(R.id.txt_forgot_password).performClick();
        assertEquals("This field is required", phone.getError().toString());
        // An empty number fails on the field itself, and no dialog is raised, so nothing reaches
        // the server.
        assertNull(ShadowDialog.getLatestDialog());

        phone.setText("03003339999");
        signIn.findViewById(R.id.txt_forgot_password).performClick();
        assertEquals("No account is registered with the number 03003339999.", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        phone.setText("03003330001");
        signIn.findViewById(R.id.txt_forgot_password).performClick();
        assertEquals("A new password was sent by SMS to 03003330001.", dialogMessage());
        String sms = SERVER.lastSms("03003330001");
        assertTrue(sms, sms.startsWith("Your new password is: "));
        // No SMS for the second number shows that the reset touched one account only.
        assertNull(SERVER.lastSms("03003330002"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        password.setText("secret1");
        signIn.findViewById(R.id.btn_sign_in).performClick();
        // The old password is refused, so the reset replaced it rather than adding a second valid
        // one.
        assertEquals("The password is incorrect.", dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The new password is the SMS text after the fixed prefix, e.g. "Your new password is:
        // ab12" gives "ab12".
        password.setText(sms.substring("Your new password is: ".length()));
        signIn.findViewById(R.id.btn_sign_in).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(signIn).getComponent().getClassName());
    }
}
