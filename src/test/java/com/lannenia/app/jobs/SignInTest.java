/*
 * Tests the sign-in screen against the test server. A right password starts Home and stores the
 * session in the LOGIN preferences and Globals. Wrong details show the server's message text as it
 * came, and an account created through the API but never verified leads to the verification
 * screen. Local checks (empty fields, no network) stop before anything is sent. openSignIn has to
 * run before signIn, since signIn reads its fields from the activity that openSignIn stores.
 */
package com.lannenia.app.jobs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.widget.EditText;

import com.lannenia.app.AppTestBase;
import com.lannenia.app.R;
import com.lannenia.app.activities.HomeActivity;
import com.lannenia.app.activities.SignInActivity;
import com.lannenia.app.activities.VerificationCodeActivity;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.TypeFaces;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone and password sign a user in; empty fields, server errors, unverified and offline. */
public class SignInTest extends AppTestBase {

    /**
     * Set by openSignIn and used by signIn and the assertions; null until a test opens the screen.
     */
    private SignInActivity signIn;

    private SignInActivity openSignIn() {
        signIn = launch(SignInActivity.class, new Intent(context, SignInActivity.class));
        return signIn;
    }

    /**
     * Fills both fields and clicks sign in; the caller checks the result.
     */
    private void signIn(String phone, String password) {
        ((EditText) signIn.findViewById(R.id.ed_username)).setText(phone);
        ((EditText) signIn.findViewById(R.id.ed_password)).setText(password);
        signIn.findViewById(R.id.btn_sign_in).performClick();
    }

    @Test
    public void rightPasswordOpensHomeAndSavesTheSession() {
        // A second account is added first so that the sign-in has to match by number rather than
        // take the only or first account.
        SERVER.addVerifiedUser("Bob", "Khan", "bob@mail.example", "03002220002", "other22");
        String id = SERVER.addVerifiedUser("Ann", "Lee", "ann@mail.example", "03002220001", "secret1");
        openSignIn();
        signIn("03002220001", "secret1");

        // Sign-in finishes itself after starting Home, so Back does not return to it.
        assertEquals(HomeActivity.class.getName(), nextStarted(signIn).getComponent().getClassName());
        assertTrue(signIn.isFinishing());
        SharedPreferences prefs = context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        // The stored userID is the id the server assigned when the account was added.
        assertEquals(id, prefs.getString("userID", null));
        assertEquals("Ann Lee", prefs.getString("userName", null));
        assertEquals("03002220001", prefs.getString("userMobile", null));
        // The display name is also kept in Globals for the running process.
        assertEquals("Ann Lee", Globals.userName);
    }

    @Test
    public void wrongPasswordAndUnknownNumberShowTheServersMessage() {
        SERVER.addVerifiedUser("Ann", "Lee", "ann@mail.example", "03002220011", "secret1");
        openSignIn();
        signIn("03002220011", "secret2");
        assertEquals("The password is incorrect.", dialogMessage());
        // The error dialog is widened to the activity's width.
        assertEquals(signIn.getWindow().getDecorView().getWidth(), ShadowDialog.getLatestDialog().getWindow().getDecorView().getWidth());
        // Dismissed before the second attempt so that dialogMessage reads the new dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        signIn("03002229999", "secret1");
        assertEquals("No account is registered with the number 03002229999.", dialogMessage());
        // After both failures, no screen has started and no session is stored.
        assertNull(shadowOf(signIn).getNextStartedActivity());
        assertNull(context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).getString("userID", null));
    }

    @Test
    public void unverifiedAccountAlertsThenOpensVerification() throws Exception {
        // Creates the account straight through the server's create endpoint, skipping the sign-up
        // screen, so it stays unverified; close releases the response.
        new OkHttpClient().newCall(new Request.Builder().url(SERVER.getBaseUrl() + "api/user/create")
                .post(new FormBody.Builder().add("first_name", "Cy").add("last_name", "Ali")
                        .add("email", "cy@mail.example").add("primary_cell", "03002220021")
                        .add("password", "secret1").build()).build()).execute().close();
        openSignIn();
        signIn("03002220021", "secret1");
        assertEquals("Your account is not verified, verify your account first!", dialogMessage());
        // The alert comes first, and nothing is started until it is confirmed.
        assertNull(shadowOf(signIn).getNextStartedActivity());

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent next = nextStarted(signIn);
        assertEquals(VerificationCodeActivity.class.getName(), next.getComponent().getClassName());
        // The verification screen receives the extra param set to "1".
        assertEquals("1", next.getStringExtra("param"));
        // The number is kept in Globals.userMobile for the verification screen.
        assertEquals("03002220021", Globals.userMobile);
    }

    @Test
    public void emptyFieldsAreMarkedOfflineShowsNetworkDialogAndEyeTogglesPassword() {
        openSignIn();
        EditText phone = signIn.findViewById(R.id.ed_username);
        EditText password = signIn.findViewById(R.id.ed_password);
        assertNotNull(phone.getTypeface());
        // assertSame shows that TypeFaces hands back one shared Typeface instance for the font
        // name.
        assertSame(TypeFaces.getFont(context, Constants.fontUbuntuRegular), phone.getTypeface());
        // With both fields empty, only the phone is marked, so the checks stop at the first
        // failing field.
        signIn.findViewById(R.id.btn_sign_in).performClick();
        assertEquals("This field is required", phone.getError().toString());
        assertNull(password.getError());
        phone.setText("03002220031");
        signIn.findViewById(R.id.btn_sign_in).performClick();
        assertNull(phone.getError());
        assertEquals("This field is required", password.getError().toString());
        // No dialog means no request was sent while a field was empty.
        assertNull(ShadowDialog.getLatestDialog());

        // A null active network makes the device appear offline, so the third click shows the
        // network dialog instead of calling the server.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        password.setText("secret1");
        signIn.findViewById(R.id.btn_sign_in).performClick();
        assertEquals(signIn.getString(R.string.noInternetConnection), dialogMessage());
        assertNull(shadowOf(signIn).getNextStartedActivity());

        int hidden = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        assertEquals(hidden, password.getInputType());
        signIn.findViewById(R.id.img_show_password).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        // Showing the password puts the cursor at the end of "secret1", which is 7 characters.
        assertEquals(7, password.getSelectionStart());
        signIn.findViewById(R.id.img_show_password).performClick();
        assertEquals(hidden, password.getInputType());
        assertFalse(signIn.isFinishing());
    }
}
