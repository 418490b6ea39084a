/*
 * Calls WebServiceHelper's resendOTP and verifyOTP against the test server and checks the answer
 * bodies. The answer helper turns each callback into a blocking result. A seeded verified user
 * receives one SMS per resend, and the code is read from the end of that message. A wrong code,
 * the right code and an unknown number then each get their own error flag and message.
 */
package com.lannenia.app.jobs;

import com.lannenia.app.AppTestBase;
import com.lannenia.app.models.ErrorResponse;
import com.lannenia.app.models.UserProfileResponse;
import com.lannenia.app.webservices.WebServiceHelper;

import org.junit.Test;

import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** WebServiceHelper's resendOTP and verifyOTP reach the app's server and get its answer. */
public class PublicCallsTest extends AppTestBase {

    /** Runs a call with a callback and returns the body of the server's answer. */
    @SuppressWarnings("unchecked")
    private static <T> T answer(Consumer<Callback<T>> call) {
        // The array holds either the body or a wrapped failure, because the callback's lambda
        // cannot assign a local variable.
        Object[] result = new Object[1];
        call.accept(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                result[0] = response.body();
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                // Wrapping the failure ends the wait, and the error is rethrown on the test's
                // thread; a null body would keep the wait going.
                result[0] = new AssertionError(t);
            }
        });
        waitFor(() -> result[0] != null);
        if (result[0] instanceof AssertionError)
            throw (AssertionError) result[0];
        return (T) result[0];
    }

    @Test
    public void resendSendsNewCodeAndVerifyChecksIt() {
        String phone = "03007770001";
        SERVER.addVerifiedUser("Ann", "Lee", "ann@mail.example", phone, "secret1");
        WebServiceHelper helper = new WebServiceHelper();

        UserProfileResponse resent = answer(cb -> helper.resendOTP(phone, cb));
        assertFalse(resent.getError());
        assertEquals("A new verification code was sent to " + phone + ".", resent.getMessage());
        assertEquals(1, SERVER.sentSms(phone).size());
        // The code is the rest of the latest SMS after its fixed prefix.
        String code = SERVER.lastSms(phone).substring("Your verification code is: ".length());

        // Picks a code that is certain to differ from the real one.
        ErrorResponse wrong = answer(cb -> helper.verifyOTP(phone, code.equals("1111") ? "2222" : "1111", cb));
        assertTrue(wrong.getError());
        assertEquals("The verification code is incorrect.", wrong.getMessage());

        ErrorResponse right = answer(cb -> helper.verifyOTP(phone, code, cb));
        // The server's message is passed as the assertion message so that a failure shows it.
        assertFalse(right.getMessage(), right.getError());
        assertEquals("Your account is verified.", right.getMessage());

        UserProfileResponse unknown = answer(cb -> helper.resendOTP("03007779999", cb));
        assertTrue(unknown.getError());
        assertEquals("No account is registered with the number 03007779999.", unknown.getMessage());
    }
}
