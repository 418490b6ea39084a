/*
 * Runs the profile-picture flow on the home screen. The test writes a 600 by 360 PNG and answers
 * the gallery chooser with it. It then drives the crop screen and hands its result back to home.
 * It waits until the server's file URL is in Globals and in the LOGIN preferences. Finally it
 * checks that a 180 pixel wide picture is saved under the profile folder and shown both in the
 * header and in the drawer, on this launch and on a new one.
 */
package com.lannenia.app.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;

import com.lannenia.app.AppTestBase;
import com.lannenia.app.R;
import com.lannenia.app.activities.CropImageActivity;
import com.lannenia.app.activities.HomeActivity;
import com.lannenia.app.activities.SignInActivity;
import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tapping the picture on Home picks an image from the gallery, crops it, uploads it and shows
 * the new picture in the header and the drawer, kept for the next launch.
 */
public class ProfilePictureTest extends AppTestBase {

    @Test
    public void pickedImageIsCroppedUploadedShownAndKeptForNextLaunch() throws Exception {
        String id = signedInUser("03006660101");
        File picked = new File(context.getCacheDir(), "gallery.png");
        // ImageIO writes the source file from plain JVM code; the image is not square, so the crop
        // has something to trim.
        ImageIO.write(new BufferedImage(600, 360, BufferedImage.TYPE_INT_RGB), "png", picked);
        HomeActivity home = openHome();

        home.findViewById(R.id.img_profile).performClick();
        // The pick dialog is shown asynchronously, so the test waits for it to be added under its
        // tag.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("PickImageDialog") != null);
        DialogFragment pick = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("PickImageDialog");
        ArrayList<View> gallery = new ArrayList<>();
        pick.getDialog().getWindow().getDecorView().findViewsWithText(gallery, "Gallery", View.FIND_VIEWS_WITH_TEXT);
        gallery.get(0).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
        // The gallery request is wrapped in a system chooser, and the picked Uri is returned to
        // home as the chooser's result.
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The picture, fitted to the profile size, goes to the crop screen; Submit crops it square.
        Intent cropIntent = nextStarted(home);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.btn_submit).performClick();
        assertTrue(crop.isFinishing());
        // The crop screen's result code and intent go back to home, which then uploads the
        // picture.
        shadowOf(home).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // The upload is complete once userImage holds a URL under the server's files path.
        waitFor(() -> Globals.userImage.startsWith(SERVER.getBaseUrl() + "files/"));
        assertEquals(Globals.userImage, context.getSharedPreferences("LOGIN", Context.MODE_PRIVATE).getString("userImage", null));
        File saved = new File(Helper.getFilename(context, context.getString(R.string.profile), id + ".jpg"));
        // Checks that the picture is stored locally under the user id and decoded at 180 pixels
        // wide in both views.
        HomeTest.settle(() -> saved.exists() && width(home, R.id.img_profile) == 180 && width(home, R.id.img_profile_menu) == 180);

        // Next launch: the saved picture, also in the drawer.
        HomeActivity next = openHome();
        HomeTest.settle(() -> width(next, R.id.img_profile) == 180 && width(next, R.id.img_profile_menu) == 180);
    }

    private HomeActivity openHome() {
        // A fresh sign-in screen forwards to home, as on a new launch with the session kept.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        return launch(HomeActivity.class, nextStarted(signIn));
    }

    /** Width of the bitmap an image view shows, 0 for none. */
    private static int width(Activity activity, int view) {
        ImageView image = activity.findViewById(view);
        // Returns 0 both when there is no drawable and when the drawable is not a bitmap.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : 0;
    }
}
