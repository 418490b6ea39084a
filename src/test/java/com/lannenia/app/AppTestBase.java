package com.lannenia.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.Helper;
import com.lannenia.stubserver.StubServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the job tests: one stub server per test class loader (the app reads its address
 * from lannenia.server when Constants loads), a clean Globals, and ways to wait for the server's
 * answers, which arrive on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final StubServer SERVER = startServer();

    private static StubServer startServer() {
        StubServer server;
        try {
            server = StubServer.start(0, 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("lannenia.server", server.getBaseUrl());
        System.setProperty("lannenia.smtp.port", String.valueOf(server.getSmtpPort()));
        return server;
    }

    protected Context context;

    @Before
    public void resetState() {
        context = RuntimeEnvironment.getApplication();
        // The person using the app has granted what it asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Globals.userID = null;
        Globals.userName = null;
        Globals.userEmail = null;
        Globals.userMobile = null;
        Globals.userImage = null;
        Globals.title = "";
        new Helper().clearConstants();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs a new verified user in through the saved session, as a returning user is. */
    protected String signedInUser(String phone) {
        String id = SERVER.addVerifiedUser("Ann", "Lee", "ann@mail.example", phone, "secret1");
        context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit()
                .putString("userID", id).putString("userName", "Ann Lee")
                .putString("userEmail", "ann@mail.example").putString("userMobile", phone)
                .putString("userImage", SERVER.getBaseUrl() + "missing.png").commit();
        Globals.userID = id;
        Globals.userName = "Ann Lee";
        Globals.userEmail = "ann@mail.example";
        Globals.userMobile = phone;
        return id;
    }

    /** Waits for the next activity the given one starts and returns its intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds and shows the activity an intent names. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for a shown dialog (CustomDialog's layout) and returns its message. */
    protected static String dialogMessage() {
        Dialog[] dialog = new Dialog[1];
        waitFor(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && dialog[0].isShowing()
                && dialog[0].findViewById(R.id.txt_dialog_message) != null);
        return ((TextView) dialog[0].findViewById(R.id.txt_dialog_message)).getText().toString();
    }
}
