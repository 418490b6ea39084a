/*
 * Runs HomeActivity under Robolectric for a user created by signedInUser, reaching it through
 * SignInActivity as a saved session would. The first test follows the picture download into the
 * saved profile file, location fixes copied into Globals, the drawer slide and the two-press exit,
 * and checks that a stopped Home ignores new fixes. The second starts with a picture already on
 * disk and both location providers off. The third opens Home with no user, then with a
 * one-character id. settle wraps waitFor and moves the system clock on before each check, for work
 * that waits on timers.
 */
package com.lannenia.app.jobs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannenia.app.AppTestBase;
import com.lannenia.app.R;
import com.lannenia.app.activities.HomeActivity;
import com.lannenia.app.activities.SignInActivity;
import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home shows the user's name and picture (the saved file, else the URL's, then saved), keeps
 * the location in Globals, prompts when location is off, opens the drawer and exits on BACK twice.
 */
public class HomeTest extends AppTestBase {

    @Test
    public void homeShowsUserAndPictureFollowsLocationOpensDrawerAndExitsOnBackTwice() {
        String id = signedInUser("03006660001");
        String url = SERVER.getBaseUrl() + "pictures/user-" + id + ".png";
        // The picture URL goes under the "userImage" key of the "LOGIN" preferences before Home
        // opens, and points at a PNG the test server serves for this user's id.
        context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit().putString("userImage", url).commit();
        ActivityController<HomeActivity> controller = openHome();
        HomeActivity home = controller.get();

        assertEquals("Ann Lee", ((TextView) home.findViewById(R.id.txt_user_name)).getText().toString());
        assertEquals("Ann Lee", ((TextView) home.findViewById(R.id.txt_user_name_menu)).getText().toString());
        // No saved file: the picture comes from its URL and is saved for next time.
        File saved = profileFile(id);
        // Both conditions are needed: the file existing shows the picture was saved, and the
        // hidden progress bar shows loading into the view has finished.
        settle(() -> saved.exists() && home.findViewById(R.id.pb_img).getVisibility() == View.GONE);
        // The pixel at (48, 48) of the shown bitmap must match the same pixel decoded from the
        // saved file, tying what is shown to what was saved.
        assertEquals(pixel(saved), ((BitmapDrawable) ((ImageView) home.findViewById(R.id.img_profile)).getDrawable()).getBitmap().getPixel(48, 48));
        // No dialog has been shown yet, unlike the second test where both providers are off.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Each location update replaces the kept one (updates come at most every 2 seconds).
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location(31.52, 74.35));
        waitFor(() -> Globals.latitude == 31.52 && Globals.longitude == 74.35);
        // Moving the looper on 2 seconds puts the next fix outside the minimum update interval, so
        // it is delivered as a new update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(manager).simulateLocation(location(24.86, 67.01));
        waitFor(() -> Globals.latitude == 24.86 && Globals.longitude == 67.01);

        home.findViewById(R.id.img_btn_menu).performClick();
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        // 20 frames of 50 ms give the drawer one second of simulated time to finish its slide.
        for (int frame = 0; frame < 20; frame++) {
            // Nothing draws here, so the slide is run frame by frame as drawing would.
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            drawer.computeScroll();
        }
        // Runs whatever the drawer posted when the slide ended before its open state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer.isDrawerOpen(home.findViewById(R.id.relLayout)));

        // BACK arms the exit for 2 seconds; a press after that only warns again.
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        // 2100 ms is just past the 2-second window, so the next BACK starts a new window instead
        // of exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        // The late press only re-armed the exit. The press right after it falls inside the new
        // window and finishes the activity.
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // Stopped, Home no longer follows the location.
        controller.pause().stop();
        // Letting 2 seconds pass rules out the update interval as the reason the next fix is
        // ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(manager).simulateLocation(location(33.68, 73.04));
        shadowOf(Looper.getMainLooper()).idle();
        // Latitude still holds 24.86 from the last fix before the stop, not the 33.68 sent
        // afterwards.
        assertEquals(24.86, Globals.latitude, 0);
    }

    @Test
    public void savedPictureIsShownAndLocationOffPromptsForSettings() throws Exception {
        String id = signedInUser("03006660002");
        // A 40 by 30 JPEG is written at the profile path before Home opens, so Home must load it
        // from disk. Its width of 40 then identifies it in both image views.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", profileFile(id));
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With both the GPS and network providers disabled, Home is expected to show the
        // enable-location prompt.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        HomeActivity home = openHome().get();

        // The main picture and the menu picture must both end up showing the saved 40-pixel-wide
        // file.
        for (int view : new int[]{R.id.img_profile, R.id.img_profile_menu}) {
            ImageView image = home.findViewById(view);
            settle(() -> image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 40);
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(context.getString(R.string.enableLocation), shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the system location-source settings screen.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void homeWithoutUserSendsToSignInAndStopsCleanly() {
        // With no signed-in user, Home built directly starts SignInActivity and finishes itself
        // during setup.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(SignInActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
        // Running the rest of the lifecycle checks that a Home that finished at once still pauses,
        // stops and is destroyed without throwing.
        controller.pause().stop().destroy();

        // Any non-empty id is a user, a one-digit one too.
        signedInUser("03006660003");
        // The userID is overwritten with "7" to show that a one-character id still counts as
        // signed in.
        context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit().putString("userID", "7").commit();
        assertFalse(openHome().get().isFinishing());
    }

    /** Opens Home as the app does for a saved session: through the sign-in screen. */
    private ActivityController<HomeActivity> openHome() {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // The intent sign-in starts for a saved session is reused to build Home, so Home gets
        // whatever extras sign-in passes.
        return Robolectric.buildActivity(HomeActivity.class, nextStarted(signIn)).setup();
    }

    private File profileFile(String id) {
        // The file name is the id plus ".jpg", e.g. id "12" gives "12.jpg", placed at the path
        // Helper.getFilename builds from the profile string.
        return new File(Helper.getFilename(context, context.getString(R.string.profile), id + ".jpg"));
    }

    /** Like waitFor, letting the clock run too (the image loader batches its results on a timer). */
    static void settle(BooleanSupplier condition) {
        waitFor(() -> {
            // Each check first moves the clock 100 ms, so a condition held back by a timer can
            // become true while waitFor keeps checking.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static int pixel(File file) {
        return android.graphics.BitmapFactory.decodeFile(file.getPath()).getPixel(48, 48);
    }

    private static Location location(double latitude, double longitude) {
        // Every fix comes from the GPS provider with its time and elapsed realtime taken from the
        // current clocks, so it carries a fresh timestamp.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }
}
