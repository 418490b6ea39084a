/*
 * Tests the phone verification screen reached through sign-up. The server texts a code, and the
 * code can come in as an SMS broadcast, be typed, or be re-sent or called in once the countdown on
 * the resend button runs out. openVerification waits for two texts to the number, and each resend
 * or call request adds one more, so three and then four. The controller field keeps the activity's
 * lifecycle so one test can pause and resume it. expectHome checks both that Home launches and
 * that the server now accepts sign-in for the number.
 */
package com.lannenia.app.jobs;

import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.widget.Button;
import android.widget.EditText;

import com.lannenia.app.AppTestBase;
import com.lannenia.app.R;
import com.lannenia.app.activities.CreateAccountActivity;
import com.lannenia.app.activities.HomeActivity;
import com.lannenia.app.activities.VerificationCodeActivity;
import com.lannenia.app.models.UserProfileResponse;
import com.lannenia.app.webservices.WebServiceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The verification screen asks for a code by SMS; an SMS or the typed code verifies -> Home. */
public class VerifyPhoneTest extends AppTestBase {

    /**
     * Kept so a test can drive pause, stop, restart and resume on the same screen.
     */
    private ActivityController<VerificationCodeActivity> controller;

    /** Signs up on the sign-up screen and opens the verification screen it starts. */
    private VerificationCodeActivity openVerification(String phone) {
        // setup takes the activity through create, start and resume, so its views can be clicked
        // at once.
        CreateAccountActivity signUp = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        // The terms box must be ticked before submit.
        signUp.findViewById(R.id.chb_confirm).performClick();
        ((EditText) signUp.findViewById(R.id.ed_first_name)).setText("Omar");
        ((EditText) signUp.findViewById(R.id.ed_Last_name)).setText("Ali");
        ((EditText) signUp.findViewById(R.id.ed_email)).setText("omar@mail.example");
        ((EditText) signUp.findViewById(R.id.ed_password)).setText("secret1");
        ((EditText) signUp.findViewById(R.id.ed_confirm_password)).setText("secret1");
        ((EditText) signUp.findViewById(R.id.ed_mobile)).setText(phone);
        signUp.findViewById(R.id.btn_submit).performClick();
        // The verification screen is built from the intent that sign-up started, so it gets the
        // same extras.
        controller = Robolectric.buildActivity(VerificationCodeActivity.class, nextStarted(signUp)).setup();
        VerificationCodeActivity screen = controller.get();
        waitForCountdown(screen, phone, 2);
        return screen;
    }

    /** Waits until the given number of texts reached the phone and the countdown shows. */
    private static void waitForCountdown(VerificationCodeActivity screen, String phone, int texts) {
        // The resend button doubles as the countdown label, reading the verify text, ": " and then
        // the time left.
        Button button = screen.findViewById(R.id.btn_resend_code);
        String verify = screen.getString(R.string.txt_verify_code) + ": ";
        // Waits for both the exact number of texts and the countdown label, so a later text or
        // label change can't be mistaken for this one.
        waitFor(() -> SERVER.sentSms(phone).size() == texts && button.getText().toString().startsWith(verify));
    }

    /**
     * Returns everything after the first ": ", e.g. "Your verification code is: 4821" gives
     * "4821"; a text starting "Call: " would give the rest of the sentence.
     */
    private static String code(String sms) {
        return sms.substring(sms.indexOf(": ") + 2);
    }

    /** A GSM SMS-DELIVER PDU from "12345" whose body is UCS-2 text. */
    private static byte[] smsPdu(String body) {
        // UTF-16BE gives two bytes per character and no byte order mark, as UCS-2 user data
        // expects.
        byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // no SMSC; SMS-DELIVER; sender of 5 digits, unknown type, in swapped semi-octets; PID; DCS UCS-2
        pdu.write(new byte[]{0x00, 0x04, 0x05, (byte) 0x81, 0x21, 0x43, (byte) 0xF5, 0x00, 0x08}, 0, 9);
        // time stamp 25-01-10 12:34:00, time zone 0; user data length
        pdu.write(new byte[]{0x52, 0x10, 0x01, 0x21, 0x43, 0x00, 0x00, (byte) text.length}, 0, 8);
        // The body follows the length byte, which holds text.length in bytes, e.g. a 30-character
        // body gives 60.
        pdu.write(text, 0, text.length);
        return pdu.toByteArray();
    }

    private static void expectHome(VerificationCodeActivity screen, String phone) {
        Intent next = nextStarted(screen);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Launching Home from that intent and checking it stays open shows the session it needs is
        // in place.
        HomeActivity home = launch(HomeActivity.class, next);
        assertFalse(home.isFinishing());
        // The app's server now lets the number sign in.
        UserProfileResponse[] login = new UserProfileResponse[1];
        // Signs in with the password given at sign-up.
        new WebServiceHelper().callSignIn(phone, "secret1", new Callback<UserProfileResponse>() {
            @Override
            public void onResponse(Call<UserProfileResponse> call, Response<UserProfileResponse> response) {
                login[0] = response.body();
            }

            @Override
            public void onFailure(Call<UserProfileResponse> call, Throwable t) {
                // A failed call throws, so the test fails instead of waiting for a response that
                // never comes.
                throw new AssertionError(t);
            }
        });
        waitFor(() -> login[0] != null);
        // getError false means the server accepted the sign-in; the server's message is shown if
        // not.
        assertFalse(login[0].getMessage(), login[0].getError());
    }

    @Test
    public void incomingSmsFillsTheCodeAndVerifies() {
        String phone = "03005550001";
        VerificationCodeActivity screen = openVerification(phone);
        String sms = SERVER.lastSms(phone);
        assertTrue(sms, sms.startsWith("Your verification code is: "));

        // Sends the same broadcast the platform would, with a PDU array and the 3gpp format, so
        // the app's receiver has to parse the raw PDU.
        context.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{smsPdu(sms)}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
        // The field holds only the code taken from the text.
        assertEquals(code(sms), ((EditText) screen.findViewById(R.id.et_code)).getText().toString());
        expectHome(screen, phone);
    }

    @Test
    public void wrongTypedCodeIsClearedThenRightCodeGoesHome() {
        String phone = "03005550002";
        VerificationCodeActivity screen = openVerification(phone);
        String code = code(SERVER.lastSms(phone));
        EditText field = screen.findViewById(R.id.et_code);
        // Picks a code that can't equal the real one.
        field.setText(code.equals("1111") ? "2222" : "1111");
        // While the countdown runs, the same button submits the typed code.
        screen.findViewById(R.id.btn_resend_code).performClick();
        assertEquals("Verification code is incorrect.", dialogMessage());
        // A wrong code is cleared from the field and no screen starts.
        assertEquals("", field.getText().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The countdown goes on after a wrong code.
        String label = ((Button) screen.findViewById(R.id.btn_resend_code)).getText().toString();
        // Two seconds later the label has changed, so the countdown was not stopped by the wrong
        // code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(label, ((Button) screen.findViewById(R.id.btn_resend_code)).getText().toString());

        field.setText(code);
        screen.findViewById(R.id.btn_resend_code).performClick();
        expectHome(screen, phone);
    }

    @Test
    public void afterCountdownButtonResendsSmsAndCallMeRequestsCall() {
        String phone = "03005550003";
        VerificationCodeActivity screen = openVerification(phone);
        Button resend = screen.findViewById(R.id.btn_resend_code);
        Button callMe = screen.findViewById(R.id.btn_call_me);
        // Call me stays disabled while the countdown runs.
        assertFalse(callMe.isEnabled());
        // The countdown runs on while the screen is hidden; 125 s left shows "2:05".
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        controller.restart().resume();
        assertEquals(screen.getString(R.string.txt_verify_code) + ": 2:05", resend.getText().toString());

        // Another 125 s run the countdown out, so the button turns to resend and call me is
        // enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));
        assertEquals(screen.getString(R.string.txt_resend_code), resend.getText().toString());
        assertTrue(callMe.isEnabled());
        // Resending sends a third text, restarts the countdown and disables call me again.
        resend.performClick();
        waitForCountdown(screen, phone, 3);
        assertTrue(SERVER.lastSms(phone).startsWith("Your verification code is: "));
        assertFalse(callMe.isEnabled());

        // Three more minutes end the new countdown so call me can be clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        callMe.performClick();
        waitForCountdown(screen, phone, 4);
        List<String> texts = SERVER.sentSms(phone);
        // A call request is recorded as the fourth text, with "Call: " before the code sentence.
        assertTrue(texts.get(3), texts.get(3).startsWith("Call: Your verification code is: "));
    }
}
