/*
 * Opens hospital cards from HospitalsActivity's list and checks what each card builds from server
 * data: text, rating, details, reviews, route label, favourite and map link. The device location
 * is set in Globals first. openCard scrolls to and taps a row, launches the card from the intent
 * the list started, and waits until the reviews are either listed or reported as none, so
 * assertions run only once the card has loaded both. The second test hands a card with a facility
 * id to DoctorCardTest's check for leaving while loading.
 */
package com.lannenia.app.jobs;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lannenia.app.AppTestBase;
import com.lannenia.app.R;
import com.lannenia.app.activities.HospitalCardActivity;
import com.lannenia.app.activities.HospitalsActivity;
import com.lannenia.app.utils.Globals;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** A hospital's card from the list, with details, reviews, favourite, distance and the map link. */
public class HospitalCardTest extends AppTestBase {

    private static String text(HospitalCardActivity card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** Taps the list row at the position and opens the card it starts. */
    private static HospitalCardActivity openCard(HospitalsActivity hospitals, int position) {
        RecyclerView rows = hospitals.findViewById(R.id.rv_doctor);
        // Scrolling first gives the row at this position a view holder; a row that is off screen
        // has none and could not be tapped.
        rows.scrollToPosition(position);
        waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The card is built from the intent the list started, so it receives the row's extras as
        // it would in the app.
        HospitalCardActivity card = launch(HospitalCardActivity.class, nextStarted(hospitals));
        // Details first, then the reviews.
        waitFor(() -> ((RecyclerView) card.findViewById(R.id.rv_review)).getAdapter() != null
                || card.findViewById(R.id.txt_reviews_zero).getVisibility() == View.VISIBLE);
        return card;
    }

    @Test
    public void cardShowsDetailsReviewsDistanceFavouriteAndMapLink() {
        String user = signedInUser("03001130001");
        // Where Home's location client left the device.
        Globals.latitude = 31.52;
        Globals.longitude = 74.35;
        HospitalsActivity hospitals = launch(HospitalsActivity.class, new Intent());
        HospitalsTest.shownList(hospitals);

        HospitalCardActivity card = openCard(hospitals, 0);
        assertEquals("Cedar Hospital", text(card, R.id.txt_name));
        assertEquals("12 Main Boulevard, DHA, Lahore", text(card, R.id.txt_address));
        // The rating shows both as text and as RatingBar stars, 4.5 within 0.01.
        assertEquals("4.5", text(card, R.id.txt_rating));
        assertEquals(4.5f, ((RatingBar) card.findViewById(R.id.rat_bar)).getRating(), 0.01f);
        assertEquals("Facilities: Cardiologist, Gynecologist, General Physician, Pediatrician"
                + "\nBeds: 120, OT: 4, ER: Yes, ICU: 10, CCU: 6\nParking: Yes\nPOC: 042-111-000-101"
                + "\nLand Mark: Near Phase 5 roundabout", text(card, R.id.txt_details));
        RecyclerView reviews = card.findViewById(R.id.rv_review);
        // The first hospital has two reviews; the first row shown must be the first review.
        assertEquals(2, reviews.getAdapter().getItemCount());
        waitFor(() -> reviews.getChildCount() > 0);
        assertEquals("Sara Ahmed", ((TextView) reviews.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
        // The route label fills in later. The pattern accepts any whole minutes and decimal
        // kilometres on one line after the newline, e.g. "Show on map\n14 mins 5.2 km", unlike the
        // list rows, which put the distance on a line of its own.
        waitFor(() -> text(card, R.id.txt_show_map).matches("Show on map\n\\d+ mins [\\d.]+ km"));

        card.findViewById(R.id.img_favourite).performClick();
        // The favourite is written to the server asynchronously, so the test waits until "fac:1"
        // is recorded for this user.
        waitFor(() -> SERVER.isFavourite(user, "fac:1"));

        card.findViewById(R.id.txt_show_map).performClick();
        Intent maps = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // saddr is the device position from Globals and daddr is the hospital's own coordinates.
        assertEquals("http://maps.google.com/maps?saddr=31.52,74.35&daddr=31.4815,74.3975", maps.getDataString());

        // The favourite is shown on the next visit.
        card.finish();
        ImageView heart = openCard(hospitals, 0).findViewById(R.id.img_favourite);
        // A fresh card for the same row must show the red heart, read back from the server.
        assertEquals(R.drawable.ic_favourite_red, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // A hospital without reviews, NA and empty details left out, not a favourite.
        HospitalCardActivity other = openCard(hospitals, 2);
        assertEquals("Children's Care Hospital", text(other, R.id.txt_name));
        assertEquals("Facilities: Pediatrician, General Physician, ENT Specialist"
                + "\nBeds: 80, OT: 2, ER: Yes\nParking: No\nPOC: 042-111-000-303", text(other, R.id.txt_details));
        assertEquals(View.VISIBLE, other.findViewById(R.id.txt_reviews_zero).getVisibility());
        ImageView otherHeart = other.findViewById(R.id.img_favourite);
        assertNotEquals(R.drawable.ic_favourite_red, shadowOf(otherHeart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void leavingWhileLoadingLeavesNoDialog() throws InterruptedException {
        signedInUser("03220000002");
        // Only the facility_id extra "1" is passed; DoctorCardTest.leaveWhileLoading does the
        // launching, leaving and dialog check.
        DoctorCardTest.leaveWhileLoading(HospitalCardActivity.class, new Intent().putExtra("facility_id", "1"));
    }
}
