package com.lannenia.app.jobs;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.lannenia.app.AppTestBase;
import com.lannenia.app.R;
import com.lannenia.app.activities.DoctorsActivity;
import com.lannenia.app.activities.FilterActivity;
import com.lannenia.app.activities.HomeActivity;
import com.lannenia.app.fragments.DoctorsListFragment;
import com.lannenia.app.models.Doctor;
import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Home's doctor button prompts for filters, then lists, pages, refreshes and maps the doctors. */
public class DoctorsTest extends AppTestBase {

    /** Picks the spinner row showing this text and lets the selection callbacks run. */
    static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(text)) {
                spinner.setSelection(i);
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError(text + " is not offered");
    }

    /** Opens the filter screen from the list's filter button and waits for its city list. */
    static FilterActivity openFilters(DoctorsActivity doctors, int button) {
        doctors.findViewById(button).performClick();
        FilterActivity filter = launch(FilterActivity.class, nextStarted(doctors));
        Spinner city = filter.findViewById(R.id.spinnerCity);
        waitFor(() -> city.getCount() == 4 && ((Spinner) filter.findViewById(R.id.spinnerTown)).getAdapter() != null);
        return filter;
    }

    /** Applies the filter screen and hands its result to the list, as the system does. */
    static void apply(DoctorsActivity doctors, FilterActivity filter) {
        filter.findViewById(R.id.btnApply).performClick();
        shadowOf(doctors).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), null);
    }

    static List<String> names() {
        List<String> names = new ArrayList<>();
        for (Doctor d : DoctorsActivity.doctor) names.add(d.getFirstName() + " " + d.getLastName());
        return names;
    }

    static GoogleMap map(DoctorsActivity doctors) {
        return ((SupportMapFragment) doctors.getSupportFragmentManager().findFragmentByTag("doctorsMapFragment")
                .getChildFragmentManager().findFragmentById(R.id.mapView)).getGoogleMap();
    }

    @Test
    public void homeButtonFilterListPagesRefreshAndMapMarksPickedDoctor() {
        signedInUser("03009000001");
        HomeActivity home = launch(HomeActivity.class, new Intent());
        home.findViewById(R.id.img_btn_doctor).performClick();
        DoctorsActivity doctors = launch(DoctorsActivity.class, nextStarted(home));
        // Nothing is listed until the filters are applied.
        assertEquals(View.VISIBLE, doctors.findViewById(R.id.txt_search).getVisibility());
        assertEquals(View.GONE, doctors.findViewById(R.id.swipe_refresh_layout).getVisibility());

        FilterActivity filter = openFilters(doctors, R.id.btn_filter_search);
        select((Spinner) filter.findViewById(R.id.spinnerCity), "Lahore");
        apply(doctors, filter);
        RecyclerView rows = doctors.findViewById(R.id.rv_doctor);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(View.VISIBLE, doctors.findViewById(R.id.swipe_refresh_layout).getVisibility());
        assertEquals(Arrays.asList("Amna Rauf", "Bilal Hashmi", "Sana Iqbal", "Usman Tariq", "Hira Aslam"), names());

        // The end of page 1 of Lahore's 2 pages fetches page 2; the end of the last page asks for nothing.
        rows.scrollBy(0, 100000);
        waitFor(() -> rows.getAdapter().getItemCount() == 10);
        assertEquals("Faisal Mirza", names().get(9));
        rows.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(10, DoctorsActivity.doctor.size());

        // Pull to refresh starts again at page 1.
        ((DoctorsListFragment) doctors.getSupportFragmentManager().findFragmentByTag("doctorsListFragment")).onRefresh();
        waitFor(() -> DoctorsActivity.doctor.size() == 5);

        // The map lists the same doctors and marks the first; tapping another's picture moves the marker.
        doctors.findViewById(R.id.ll_map).performClick();
        waitFor(() -> doctors.getSupportFragmentManager().findFragmentByTag("doctorsMapFragment") != null
                && map(doctors).getMarkers().size() == 1);
        assertEquals("Amna Rauf", map(doctors).getMarkers().get(0).getTitle());
        RecyclerView strip = doctors.findViewById(R.id.rv_doctor);
        waitFor(() -> strip.getChildCount() > 1);
        strip.getChildAt(1).findViewById(R.id.img_doctor).performClick();
        Marker marker = map(doctors).getMarkers().get(0);
        assertEquals(1, map(doctors).getMarkers().size());
        assertEquals("Bilal", marker.getTitle());
        assertEquals(31.4826, marker.getPosition().latitude, 1e-6);
        assertEquals(74.395, marker.getPosition().longitude, 1e-6);

        // Back on the list, the same doctors show again, and its end still fetches page 2.
        doctors.findViewById(R.id.ll_list).performClick();
        waitFor(() -> doctors.getSupportFragmentManager().findFragmentByTag("doctorsMapFragment") == null);
        assertEquals(View.VISIBLE, doctors.findViewById(R.id.swipe_refresh_layout).getVisibility());
        RecyclerView back = doctors.findViewById(R.id.rv_doctor);
        assertEquals(5, back.getAdapter().getItemCount());
        back.scrollBy(0, 100000);
        waitFor(() -> back.getAdapter().getItemCount() == 10);
        assertEquals(10, new HashSet<>(names()).size());

        // A new visit, here to the paramedics, starts again at page 1.
        Globals.title = context.getString(R.string.txt_paramedics);
        Robolectric.buildActivity(DoctorsActivity.class).setup();
        waitFor(() -> DoctorsActivity.doctor.size() == 4);
    }

    @Test
    public void recreatedScreenShowsOneList() {
        signedInUser("03110000003");
        Globals.title = context.getString(R.string.doctors);
        ActivityController<DoctorsActivity> screen = Robolectric.buildActivity(DoctorsActivity.class).setup();
        screen.recreate();
        waitFor(() -> true);
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.fragment_container)).getChildCount());
    }

    /**
     * Paging rule: the end of the list asks once for the next page until it arrives; last_page stops
     * it. Each row, reused or not, shows its own doctor's heart.
     */
    @Test
    public void pagingAsksOncePerEndStopsAtLastPageAndRowsShowOwnHeart() {
        String user = signedInUser("03009000002");
        Helper.setFavorite(context, new ImageView(context), "1", "");
        waitFor(() -> SERVER.isFavourite(user, "dr:1"));
        Globals.title = context.getString(R.string.doctors);
        DoctorsActivity doctors = Robolectric.buildActivity(DoctorsActivity.class).setup().get();
        apply(doctors, openFilters(doctors, R.id.btn_filter_search));
        RecyclerView rows = doctors.findViewById(R.id.rv_doctor);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 5);
        ((DoctorsListFragment) doctors.getSupportFragmentManager().findFragmentByTag("doctorsListFragment")).onRefresh();
        waitFor(() -> DoctorsActivity.doctor.size() == 5);

        // After a refresh, three scrolls at the end before page 2 arrives ask for page 2 only (12 doctors, 3 pages).
        rows.scrollBy(0, 100000);
        rows.scrollBy(0, -1);
        rows.scrollBy(0, 1);
        waitFor(() -> DoctorsActivity.doctor.size() >= 10);
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(10, DoctorsActivity.doctor.size());
        rows.scrollBy(0, 100000);
        waitFor(() -> DoctorsActivity.doctor.size() == 12);
        rows.scrollBy(0, -1);
        rows.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(12, rows.getAdapter().getItemCount());
        assertEquals("Hamza Javed", names().get(11));
        Predicate<Object> first = d -> ((Doctor) d).getDrId().equals("1");
        assertOwnHearts(rows, first);
        // So do the map strip's rows.
        doctors.findViewById(R.id.ll_map).performClick();
        waitFor(() -> doctors.getSupportFragmentManager().findFragmentByTag("doctorsMapFragment") != null);
        RecyclerView strip = doctors.findViewById(R.id.rv_doctor);
        waitFor(() -> strip.getChildCount() > 1);
        assertOwnHearts(strip, first);
    }

    /** Scrolls to every row; each, reused or not, shows the red heart only for a favourite. */
    static void assertOwnHearts(RecyclerView rows, Predicate<Object> favourite) {
        for (int p = 0; p < rows.getAdapter().getItemCount(); p++) {
            rows.scrollToPosition(p);
            waitFor(() -> true);
            for (int c = 0; c < rows.getChildCount(); c++) {
                View row = rows.getChildAt(c);
                int heart = shadowOf(((ImageView) row.findViewById(R.id.img_favourite)).getDrawable()).getCreatedFromResId();
                assertEquals(favourite.test(row.getTag()), heart == R.drawable.ic_favourite_red);
            }
        }
    }

    /** Scrolls the list to its end while offline, which says there is no connection. */
    static void scrollToEndOffline(RecyclerView rows) {
        ConnectivityManager connectivity = rows.getContext().getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        rows.scrollBy(0, 100000);
        assertEquals(rows.getContext().getString(R.string.noInternetConnection), dialogMessage());
        shadowOf(connectivity).setActiveNetworkInfo(online);
    }

    /**
     * Shows the map, then the list again, whose end asks for the next page; a pull meanwhile ends
     * (after a second for the page's answer). Then a search without match empties the list.
     */
    static void mapListRefreshDuringLoadMoreThenSearch(FragmentActivity screen, String map, String list) {
        screen.findViewById(R.id.ll_map).performClick();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(map) != null);
        screen.findViewById(R.id.ll_list).performClick();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(map) == null);
        RecyclerView rows = screen.findViewById(R.id.rv_doctor);
        waitFor(() -> rows.getChildCount() > 0);
        rows.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pb_more_load).getVisibility());
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) screen.getSupportFragmentManager().findFragmentByTag(list)).onRefresh();
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> !swipe.isRefreshing() && System.currentTimeMillis() > settled);
        assertEquals(5, rows.getAdapter().getItemCount());
        EditText search = screen.findViewById(R.id.et_search);
        search.setText("zzz");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View none = screen.findViewById(R.id.txt_record_zero);
        waitFor(() -> rows.getChildCount() == 0 && none.getVisibility() == View.VISIBLE);
    }

    /**
     * A load-more that failed offline is asked for again; a refresh during a load-more shows its own
     * rows only; a search without match empties the list.
     */
    @Test
    public void failedLoadMoreRetriedRefreshDropsPageUnderWaySearchEmpties() {
        signedInUser("03440000001");
        Globals.title = context.getString(R.string.doctors);
        DoctorsActivity doctors = Robolectric.buildActivity(DoctorsActivity.class).setup().get();
        FilterActivity filter = openFilters(doctors, R.id.btn_filter_search);
        select((Spinner) filter.findViewById(R.id.spinnerCity), "Lahore");
        apply(doctors, filter);
        RecyclerView rows = doctors.findViewById(R.id.rv_doctor);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 5);
        scrollToEndOffline(rows);
        mapListRefreshDuringLoadMoreThenSearch(doctors, "doctorsMapFragment", "doctorsListFragment");
    }
}
