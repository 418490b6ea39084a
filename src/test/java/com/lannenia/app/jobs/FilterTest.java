/*
 * Checks the filter screen opened from the doctors list. First open downloads cities, towns and
 * expertises into the local database that QueryHelper reads. The spinners are filled with a
 * leading "select" row, and the town spinner follows the city. Apply stores the choices and
 * spinner positions in Globals and returns result code 1, and reopening restores them. Two tests
 * make the download fail, one offline and one through a bad server URL, and expect the download
 * button. The last applies hospital filters after doctor filters set gender and expertise.
 */
package com.lannenia.app.jobs;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.lannenia.app.AppTestBase;
import com.lannenia.app.R;
import com.lannenia.app.activities.DoctorsActivity;
import com.lannenia.app.activities.FilterActivity;
import com.lannenia.app.activities.HospitalsActivity;
import com.lannenia.app.database.QueryHelper;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.Globals;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.lannenia.app.jobs.DoctorsTest.openFilters;
import static com.lannenia.app.jobs.DoctorsTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The filter screen downloads its lists once, fills the spinners and keeps the choices. */
public class FilterTest extends AppTestBase {

    /**
     * Reads the text of the row the spinner shows as selected.
     */
    private static String shown(FilterActivity filter, int spinner) {
        return ((Spinner) filter.findViewById(spinner)).getSelectedItem().toString();
    }

    private DoctorsActivity doctors() {
        // The title must be set before the activity is built, since it decides which list
        // DoctorsActivity shows.
        Globals.title = context.getString(R.string.doctors);
        return Robolectric.buildActivity(DoctorsActivity.class).setup().get();
    }

    @Test
    public void firstOpenDownloadsListsAndApplyKeepsChoicesForReopen() {
        signedInUser("03009100001");
        // The paramedics list was open before.
        Globals.title = context.getString(R.string.txt_paramedics);
        // The paramedics list is opened first so the expertise count below shows the filter offers
        // the doctors' expertises, not the paramedics'.
        Robolectric.buildActivity(DoctorsActivity.class).setup();
        waitFor(() -> DoctorsActivity.doctor.size() == 4);
        DoctorsActivity doctors = doctors();
        FilterActivity filter = openFilters(doctors, R.id.btn_filter_search);
        QueryHelper db = new QueryHelper(context);
        // After the first open the local database holds 3 cities, 10 towns and 11 expertises.
        assertEquals(3, db.getCityCount());
        assertEquals(10, db.getTownCount());
        assertEquals(11, db.getExpertiseCount());
        Spinner city = filter.findViewById(R.id.spinnerCity);
        Spinner town = filter.findViewById(R.id.spinnerTown);
        // Each list has its "select" row first; expertise is the doctors' only, not the paramedics' seen before.
        assertEquals(9, ((Spinner) filter.findViewById(R.id.spinnerExpertise)).getCount());
        // Counts include the "select" row: gender offers two choices, availability seven.
        assertEquals(3, ((Spinner) filter.findViewById(R.id.spinnerGender)).getCount());
        assertEquals(8, ((Spinner) filter.findViewById(R.id.spinnerAvailable)).getCount());
        // Until a city is picked the town spinner holds only its "select" row.
        assertEquals(1, town.getCount());

        // Towns follow the city.
        select(city, "Lahore");
        // Lahore gives 6 rows: the "select" row plus five towns.
        assertEquals(6, town.getCount());
        select(city, "Islamabad");
        assertEquals("Blue Area", town.getItemAtPosition(3).toString());
        select(town, "G-9");
        select((Spinner) filter.findViewById(R.id.spinnerGender), "Female");
        select((Spinner) filter.findViewById(R.id.spinnerExpertise), "Pediatrician");
        select((Spinner) filter.findViewById(R.id.spinnerAvailable), "Tuesday");
        ((CheckBox) filter.findViewById(R.id.switchFavourite)).setChecked(true);
        filter.findViewById(R.id.btnApply).performClick();
        // Result code 1 is what apply in DoctorsTest hands to the list.
        assertEquals(1, shadowOf(filter).getResultCode());
        assertTrue(filter.isFinishing());
        assertEquals("Islamabad|G-9|Female|Pediatrician|Tuesday|true", Globals.city + "|" + Globals.town + "|"
                + Globals.gender + "|" + Globals.expertise + "|" + Globals.availability + "|" + Globals.favourite);
        // Positions count the "select" row as 0; for example, Islamabad is the second city, so 2,
        // and Pediatrician is 3.
        assertEquals("2 2 2 3 2", Globals.spinnerCityPos + " " + Globals.spinnerTownPos + " "
                + Globals.spinnerGenderPos + " " + Globals.spinnerExpertisePos + " " + Globals.spinnerAvailablityPos);

        // Reopened, the screen shows the saved choices from the local lists.
        FilterActivity again = openFilters(doctors, R.id.btn_filter_search);
        assertEquals("Islamabad", shown(again, R.id.spinnerCity));
        assertEquals("G-9", shown(again, R.id.spinnerTown));
        assertEquals("Female", shown(again, R.id.spinnerGender));
        assertEquals("Pediatrician", shown(again, R.id.spinnerExpertise));
        assertEquals("Tuesday", shown(again, R.id.spinnerAvailable));
        assertTrue(((CheckBox) again.findViewById(R.id.switchFavourite)).isChecked());
        // Reopening reads the local lists and adds no duplicate cities.
        assertEquals(3, db.getCityCount());
        // Another city with fewer towns starts at its "select" row.
        select((Spinner) again.findViewById(R.id.spinnerCity), "Karachi");
        // Picking another city resets the town to position 0, even though the saved town position
        // 2 would fit Karachi's 3 rows.
        assertEquals("Select Town", shown(again, R.id.spinnerTown));
        assertEquals(3, ((Spinner) again.findViewById(R.id.spinnerTown)).getCount());
    }

    @Test
    public void offlineOffersDownloadButtonThatLoadsTheLists() {
        signedInUser("03009100002");
        DoctorsActivity doctors = doctors();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be put back after going offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        doctors.findViewById(R.id.btn_filter_search).performClick();
        FilterActivity filter = launch(FilterActivity.class, nextStarted(doctors));
        assertEquals(context.getString(R.string.noInternetConnection), dialogMessage());
        View download = filter.findViewById(R.id.btnDownloadFilters);
        assertEquals(View.VISIBLE, download.getVisibility());
        // The filters are INVISIBLE, not GONE, while the download button shows.
        assertEquals(View.INVISIBLE, filter.findViewById(R.id.llFilters).getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        download.performClick();
        Spinner city = filter.findViewById(R.id.spinnerCity);
        // Four city rows are the "select" row plus the three downloaded cities, so this waits for
        // the retry to finish.
        waitFor(() -> city.getCount() == 4);
        assertEquals(View.GONE, download.getVisibility());
        assertEquals(View.VISIBLE, filter.findViewById(R.id.llFilters).getVisibility());
    }

    @Test
    public void failedDownloadOffersDownloadButton() {
        signedInUser("03110000001");
        String server = Constants.SERVER_URL;
        // SERVER_URL is static; appending "down/" makes the lists download fail, and finally puts
        // the URL back for later tests.
        Constants.SERVER_URL = server + "down/";
        try {
            FilterActivity filter = launch(FilterActivity.class, new Intent());
            // The failure dialog's text is read but not checked.
            dialogMessage();
            assertEquals(View.VISIBLE, filter.findViewById(R.id.btnDownloadFilters).getVisibility());
        } finally {
            Constants.SERVER_URL = server;
        }
    }

    @Test
    public void hospitalFiltersApplyAfterDoctorsGenderAndExpertise() {
        signedInUser("03110000002");
        HospitalsActivity hospitals = launch(HospitalsActivity.class, new Intent());
        // The hospitals list must have loaded before the filter screen is used.
        waitFor(() -> !HospitalsActivity.hospitals.isEmpty());
        FilterActivity filter = openFilters(doctors(), R.id.btn_filter_search);
        select((Spinner) filter.findViewById(R.id.spinnerGender), "Female");
        select((Spinner) filter.findViewById(R.id.spinnerExpertise), "Pediatrician");
        // This stores a gender and an expertise in Globals that the hospital filters have no
        // spinners for.
        filter.findViewById(R.id.btnApply).performClick();
        // Back on the hospitals list, whose filters offer no gender or expertise.
        hospitals.findViewById(R.id.btn_filters).performClick();
        // The hospitals screen starts its filters for a result, so the intent is taken from
        // getNextStartedActivityForResult.
        FilterActivity hospital = launch(FilterActivity.class, shadowOf(hospitals).getNextStartedActivityForResult().intent);
        hospital.findViewById(R.id.btnApply).performClick();
        // Apply still returns 1 with the doctors' gender and expertise choices left in Globals.
        assertEquals(1, shadowOf(hospital).getResultCode());
    }
}
