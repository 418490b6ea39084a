/*
 * Drives the sign-up screen under Robolectric, reached through the sign-in screen's link. Each
 * submit with one field still wrong must mark exactly that field and start nothing. The steps walk
 * the checks in the order the form applies them. Once every field passes, submit must open
 * verification, finish the form, fill the user fields of Globals and make the test server send an
 * SMS. A second case seeds a verified user so that the same mobile number is refused with the
 * server's alert and no user id is set.
 */
package com.lannenia.app.jobs;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lannenia.app.AppTestBase;
import com.lannenia.app.R;
import com.lannenia.app.activities.CreateAccountActivity;
import com.lannenia.app.activities.SignInActivity;
import com.lannenia.app.activities.VerificationCodeActivity;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.TypeFaces;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sign-up form is checked in order, the first failure marked, then sign-up -> verification. */
public class CreateAccountTest extends AppTestBase {

    /**
     * Every view that submitMarks inspects for an error; a form field left out of this array is
     * never checked, so a wrong marking on it could not fail the test.
     */
    private static final int[] FIELDS = {R.id.chb_confirm, R.id.ed_first_name, R.id.ed_Last_name,
            R.id.ed_email, R.id.ed_password, R.id.ed_confirm_password, R.id.ed_mobile};

    /** Opens the sign-up screen from sign-in, as the "sign up" link does. */
    private CreateAccountActivity openSignUp() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.txt_sign_up).performClick();
        // Pops the intent the link started; checking its class before launching fails early if the
        // link opens some other screen.
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(CreateAccountActivity.class.getName(), next.getComponent().getClassName());
        return launch(CreateAccountActivity.class, next);
    }

    /**
     * setText replaces the whole content, so retyping a field overwrites its earlier bad value
     * instead of appending to it.
     */
    private static void type(CreateAccountActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Submits and checks that only the field with the given id is marked and nothing was sent. */
    private static void submitMarks(CreateAccountActivity screen, int markedId) {
        screen.findViewById(R.id.btn_submit).performClick();
        for (int id : FIELDS) {
            CharSequence error = ((TextView) screen.findViewById(id)).getError();
            // A field passes only if it has an error exactly when it is the expected one; the
            // message carries the resource entry name so a failure says which field was wrong.
            assertEquals("field " + screen.getResources().getResourceEntryName(id), id == markedId, error != null);
        }
        // No started activity proves the failed submit neither signed up nor moved on.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    private static void fill(CreateAccountActivity screen, String phone) {
        // performClick toggles the box, so this turns it on only on a freshly opened, unchecked
        // form.
        screen.findViewById(R.id.chb_confirm).performClick();
        type(screen, R.id.ed_first_name, "Sara");
        type(screen, R.id.ed_Last_name, "Khan");
        type(screen, R.id.ed_email, "sara@mail.example");
        type(screen, R.id.ed_password, "secret1");
        type(screen, R.id.ed_confirm_password, "secret1");
        type(screen, R.id.ed_mobile, phone);
    }

    @Test
    public void checksInOrderThenSignsUpAndOpensVerification() {
        CreateAccountActivity screen = openSignUp();
        // assertSame needs the very Typeface object TypeFaces returns, so repeated getFont calls
        // must hand back one shared instance.
        assertSame(TypeFaces.getFont(screen, Constants.fontUbuntuRegular), ((EditText) screen.findViewById(R.id.ed_email)).getTypeface());
        // With a valid mobile but the box unchecked and every other field empty, only the box is
        // marked: checking stops at the first failure.
        type(screen, R.id.ed_mobile, "03004440001");
        submitMarks(screen, R.id.chb_confirm);
        // From here each step fixes the field just marked and leaves the next one wrong, so every
        // submit must mark the next field in form order.
        screen.findViewById(R.id.chb_confirm).performClick();
        submitMarks(screen, R.id.ed_first_name);
        type(screen, R.id.ed_first_name, "Sara");
        // A last name of only spaces is refused like an empty one.
        type(screen, R.id.ed_Last_name, "  ");
        submitMarks(screen, R.id.ed_Last_name);
        type(screen, R.id.ed_Last_name, "Khan");
        // An address with no dot after the at sign is refused.
        type(screen, R.id.ed_email, "sara@mail");
        submitMarks(screen, R.id.ed_email);
        type(screen, R.id.ed_email, "sara@mail.example");
        // A five-character password is refused, while the seven-character one typed next is
        // accepted.
        type(screen, R.id.ed_password, "abc12");
        submitMarks(screen, R.id.ed_password);
        type(screen, R.id.ed_password, "secret1");
        // The confirm field is still empty here; a non-matching value is then marked the same way.
        submitMarks(screen, R.id.ed_confirm_password);
        type(screen, R.id.ed_confirm_password, "secret2");
        submitMarks(screen, R.id.ed_confirm_password);
        type(screen, R.id.ed_confirm_password, "secret1");
        // A short mobile with a dash is refused; the full eleven-digit number passes.
        type(screen, R.id.ed_mobile, "0300-444");
        submitMarks(screen, R.id.ed_mobile);
        type(screen, R.id.ed_mobile, "03004440001");

        screen.findViewById(R.id.btn_submit).performClick();
        Intent next = nextStarted(screen);
        assertEquals(VerificationCodeActivity.class.getName(), next.getComponent().getClassName());
        // isFinishing shows the form closes itself, so going back does not return to it.
        assertTrue(screen.isFinishing());
        // The user name is the first and last name joined by one space.
        assertEquals("Sara Khan", Globals.userName);
        assertEquals("03004440001", Globals.userMobile);
        assertEquals("sara@mail.example", Globals.userEmail);
        // Set only by a sign-up the server accepted; the refusal case below expects it to stay
        // null.
        assertNotNull(Globals.userID);
        assertTrue(SERVER.lastSms("03004440001").startsWith("Your verification code is: "));
    }

    @Test
    public void numberAlreadyRegisteredShowsServersAlert() {
        SERVER.addVerifiedUser("Ann", "Lee", "ann@mail.example", "03004440002", "secret1");
        CreateAccountActivity screen = openSignUp();
        fill(screen, "03004440002");
        screen.findViewById(R.id.btn_submit).performClick();
        // The alert shows this exact sentence, naming the refused number.
        assertEquals("The mobile number 03004440002 is already registered.", dialogMessage());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(Globals.userID);
    }
}
