/*
 * Opens the doctor card the way a user does. DoctorsActivity is built for the list named by
 * Globals.title, and for doctors the filter screen is applied first. A row is then tapped and the
 * card launched with the intent the list started. Tests read the card's text fields, map marker,
 * reviews and route text, and toggle the heart against the test server's favourites. One test
 * binds the review adapter directly with server-shaped JSON. The location set for the route lives
 * in static Globals and is cleared after each test.
 */
package com.lannenia.app.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;
import com.google.android.gms.maps.model.Marker;
import com.lannenia.app.AppTestBase;
import com.lannenia.app.R;
import com.lannenia.app.activities.DoctorCardActivity;
import com.lannenia.app.activities.DoctorsActivity;
import com.lannenia.app.adapters.DoctorReviewRecyclerViewAdapter;
import com.lannenia.app.models.UserReviewResponse;
import com.lannenia.app.utils.Globals;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.lannenia.app.jobs.DoctorsTest.apply;
import static com.lannenia.app.jobs.DoctorsTest.openFilters;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A list row opens the card with details, map marker, reviews, favourite and the route line. */
public class DoctorCardTest extends AppTestBase {

    /**
     * getText returns a CharSequence, so toString is needed before comparing with a String.
     */
    private static String text(DoctorCardActivity card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** Taps a row of the list the title names and waits for the card's reviews answer. */
    private DoctorCardActivity openCard(String title, int row) {
        // Must be set before the activity is built: the paramedics title yields a different list
        // from the same DoctorsActivity.
        Globals.title = title;
        DoctorsActivity list = Robolectric.buildActivity(DoctorsActivity.class).setup().get();
        // Only the doctors list waits for filters before listing anything, so only it goes through
        // the filter screen here.
        if (title.equals(context.getString(R.string.doctors)))
            apply(list, openFilters(list, R.id.btn_filter_search));
        RecyclerView rows = list.findViewById(R.id.rv_doctor);
        // Polls until more rows than the index are laid out, so getChildAt(row) is not null; row 1
        // needs at least two children.
        waitFor(() -> rows.getChildCount() > row);
        rows.getChildAt(row).performClick();
        DoctorCardActivity card = launch(DoctorCardActivity.class, nextStarted(list));
        // The card counts as loaded once reviews arrive either way: an adapter for some reviews or
        // the zero-reviews text for none, so one helper serves both kinds of card.
        waitFor(() -> ((RecyclerView) card.findViewById(R.id.rv_review)).getAdapter() != null
                || card.findViewById(R.id.txt_reviews_zero).getVisibility() == View.VISIBLE);
        return card;
    }

    @After
    public void forgetLocation() {
        // Globals fields are static and outlive the test, so the route location is reset to 0.0
        // for later tests.
        Globals.latitude = 0.0;
        Globals.longitude = 0.0;
    }

    @Test
    public void doctorCardShowsDetailsReviewsRouteAndKeepsFavouriteOnServer() {
        String user = signedInUser("03009200001");
        // A fixed current location makes the route URL's start point predictable.
        Globals.latitude = 31.5497;
        Globals.longitude = 74.3436;
        DoctorCardActivity card = openCard(context.getString(R.string.doctors), 0);
        assertEquals("Amna Rauf", text(card, R.id.txt_name));
        assertEquals("Cardiologist", text(card, R.id.txt_expertise));
        assertEquals("MBBS, FCPS (Cardiology)", text(card, R.id.txt_qualification));
        assertEquals("PMDC-10231", text(card, R.id.txt_reg_num));
        assertEquals("12 years", text(card, R.id.txt_experience));
        assertEquals("Gulberg Heart Clinic", text(card, R.id.txt_institution));
        // The card's map fragment holds the marker at the doctor's position; the latitude is
        // compared within 1e-6 because it is a double.
        Marker marker = ((SupportMapFragment) card.getSupportFragmentManager().findFragmentById(R.id.mapView))
                .getGoogleMap().getMarkers().get(0);
        assertEquals(31.5204, marker.getPosition().latitude, 1e-6);
        // Two reviews give an adapter of two items and hide the zero-reviews text.
        assertEquals(2, ((RecyclerView) card.findViewById(R.id.rv_review)).getAdapter().getItemCount());
        assertEquals(View.GONE, card.findViewById(R.id.txt_reviews_zero).getVisibility());

        // Driving time and distance come under "show on map", which opens the maps route.
        waitFor(() -> text(card, R.id.txt_show_map).contains("\n"));
        // The pattern allows any whole minutes, with or without the plural s, and a distance in m
        // or km, since only the line's shape is fixed, not the route's numbers.
        assertTrue(text(card, R.id.txt_show_map), text(card, R.id.txt_show_map).matches("Show on map\n\\d+ mins? [\\d.]+ k?m"));
        card.findViewById(R.id.txt_show_map).performClick();
        // The click starts an ACTION_VIEW intent whose maps URL goes from the current location
        // (saddr) to the doctor's (daddr).
        Intent maps = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("http://maps.google.com/maps?saddr=31.5497,74.3436&daddr=31.5204,74.3487", maps.getDataString());

        // The heart toggles the favourite on the server.
        card.findViewById(R.id.img_favourite).performClick();
        // The toggle is a server call answered later, so the test polls the server rather than
        // asserting at once; a second click removes the favourite again.
        waitFor(() -> SERVER.isFavourite(user, "dr:1"));
        card.findViewById(R.id.img_favourite).performClick();
        waitFor(() -> !SERVER.isFavourite(user, "dr:1"));
    }

    /** A review whose sender has no picture, as the server sends it (null or empty), shows the default one. */
    @Test
    public void reviewWithoutSenderPictureShowsDefaultPicture() {
        List<UserReviewResponse.Review> reviews = new ArrayList<>();
        for (String url : new String[] {"null", "\"\""})
            reviews.add(new Gson().fromJson("{\"sender_first_name\":\"Ali\",\"review\":\"Kind.\",\"image_url\":" + url + "}",
                    UserReviewResponse.Review.class));
        // One review has a JSON null image_url and one an empty string, so both absent-picture
        // forms sent by the server are bound.
        DoctorReviewRecyclerViewAdapter adapter = new DoctorReviewRecyclerViewAdapter(context, reviews, R.layout.list_review);
        for (int i = 0; i < 2; i++) {
            // Each position gets a fresh holder, parented by a bare FrameLayout since no
            // RecyclerView is needed to bind.
            DoctorReviewRecyclerViewAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
            adapter.onBindViewHolder(holder, i);
            View row = holder.itemView;
            // Waits for the row's progress bar to hide, i.e. for the picture load to finish or
            // fall back, before reading the image.
            HomeTest.settle(() -> row.findViewById(R.id.pb_img).getVisibility() == View.GONE);
            // getCreatedFromResId gives the drawable resource the ImageView was set from.
            assertEquals(R.drawable.default_profile_pic, shadowOf(((ImageView) row.findViewById(R.id.img_user)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void paramedicCardWithoutReviewsShowsNoReviewsAndSavedFavourite() {
        String user = signedInUser("03009200002");
        DoctorCardActivity card = openCard(context.getString(R.string.txt_paramedics), 1);
        assertEquals("Imran Ali", text(card, R.id.txt_name));
        // This paramedic's card hides the registration number field.
        assertEquals(View.GONE, card.findViewById(R.id.txt_reg_num).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.txt_reviews_zero).getVisibility());
        card.findViewById(R.id.img_favourite).performClick();
        waitFor(() -> SERVER.isFavourite(user, "dr:14"));

        // Opened again, the card shows the favourite the server kept.
        DoctorCardActivity again = launch(DoctorCardActivity.class, card.getIntent());
        // Waiting for the zero-reviews text marks the relaunched card as loaded before its heart
        // is read.
        waitFor(() -> again.findViewById(R.id.txt_reviews_zero).getVisibility() == View.VISIBLE);
        // The heart's drawable must come from the red favourite resource the server state implies.
        assertEquals(shadowOf(again.getDrawable(R.drawable.ic_favourite_red)).getCreatedFromResId(),
                shadowOf(((android.widget.ImageView) again.findViewById(R.id.img_favourite)).getDrawable()).getCreatedFromResId());
    }

    /** Leaving while the card loads closes its dialog, and a later answer opens none. */
    static void leaveWhileLoading(Class<? extends Activity> card, Intent intent) throws InterruptedException {
        // Creating then destroying without resume leaves the card mid-load; its loading dialog
        // must be dismissed by then.
        Robolectric.buildActivity(card, intent).create().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The real-time sleep lets the server's late answer arrive, and idling the main looper
        // runs whatever it posted.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the loading dialog was ever shown; an answer after destroy that opened an alert
        // would make two.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void leavingWhileLoadingLeavesNoDialog() throws InterruptedException {
        signedInUser("03220000001");
        // The card is started directly with a dr_id extra, without going through the list.
        leaveWhileLoading(DoctorCardActivity.class, new Intent().putExtra("dr_id", "14"));
    }
}
