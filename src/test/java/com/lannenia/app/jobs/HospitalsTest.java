package com.lannenia.app.jobs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.lannenia.app.AppTestBase;
import com.lannenia.app.R;
import com.lannenia.app.activities.FilterActivity;
import com.lannenia.app.activities.HomeActivity;
import com.lannenia.app.activities.HospitalsActivity;
import com.lannenia.app.activities.NavigationDrawerActivity;
import com.lannenia.app.adapters.HospitalMapRecyclerViewAdapter;
import com.lannenia.app.models.Hospital;
import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The drawer opens the hospitals list, which pages on scroll, shows a map and filters on the server. */
public class HospitalsTest extends AppTestBase {

    /** Picks "Hospitals" in the drawer and waits for the first page. */
    private static HospitalsActivity openFromDrawer(NavigationDrawerActivity from) {
        ListView menu = from.findViewById(R.id.lv_menu);
        menu.performItemClick(menu.getChildAt(3), 3, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        HospitalsActivity hospitals = launch(HospitalsActivity.class, nextStarted(from));
        shownList(hospitals);
        return hospitals;
    }

    /** Waits for the list, which the screen puts in only once the server has answered, and returns it. */
    static RecyclerView shownList(HospitalsActivity hospitals) {
        waitFor(() -> hospitals.findViewById(R.id.rv_doctor) != null
                && ((RecyclerView) hospitals.findViewById(R.id.rv_doctor)).getAdapter() != null);
        return hospitals.findViewById(R.id.rv_doctor);
    }

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (Hospital h : HospitalsActivity.hospitals) names.add(h.getFacilityName());
        return names;
    }

    @Test
    public void listPagesOnScrollShowsMapAndReopensOnFirstPage() {
        signedInUser("03001120001");
        HospitalsActivity first = openFromDrawer(launch(HomeActivity.class, new Intent()));
        RecyclerView rows = first.findViewById(R.id.rv_doctor);
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals("Cedar Hospital", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());

        // Scrolling to the end fetches page 2 of 2; the end of the last page asks for nothing.
        rows.scrollBy(0, 100000);
        waitFor(() -> rows.getAdapter().getItemCount() == 7);
        rows.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(7, rows.getAdapter().getItemCount());
        assertEquals("Seaside General Hospital", names().get(6));

        // The map lists the same rows and marks the first; tapping a row's picture moves the marker.
        first.findViewById(R.id.ll_map).performClick();
        waitFor(() -> first.getSupportFragmentManager().findFragmentByTag("hospitalsMapFragment") != null);
        Fragment mapPage = first.getSupportFragmentManager().findFragmentByTag("hospitalsMapFragment");
        RecyclerView mapRows = mapPage.getView().findViewById(R.id.rv_doctor);
        waitFor(() -> mapRows.getAdapter() != null && mapRows.getChildCount() > 1);
        assertEquals(7, mapRows.getAdapter().getItemCount());
        GoogleMap map = ((SupportMapFragment) mapPage.getChildFragmentManager().findFragmentById(R.id.mapView)).getGoogleMap();
        assertEquals("Cedar Hospital", map.getMarkers().get(0).getTitle());
        mapRows.getChildAt(1).findViewById(R.id.img_doctor).performClick();
        assertEquals(1, map.getMarkers().size());
        assertEquals("Garden Town General Hospital", map.getMarkers().get(0).getTitle());
        assertEquals(31.5022, map.getCameraTarget().latitude, 1e-6);

        // Back on the list, the end of the last page asks for nothing.
        first.findViewById(R.id.ll_list).performClick();
        waitFor(() -> first.getSupportFragmentManager().findFragmentByTag("hospitalsMapFragment") == null);
        RecyclerView back = first.findViewById(R.id.rv_doctor);
        waitFor(() -> back.getChildCount() > 0);
        back.scrollBy(0, 100000);
        assertEquals(View.GONE, first.findViewById(R.id.pb_more_load).getVisibility());
        assertEquals(7, back.getAdapter().getItemCount());

        // A second visit after scrolling starts again on page 1.
        first.finish();
        HospitalsActivity second = openFromDrawer(first);
        assertEquals(5, ((RecyclerView) second.findViewById(R.id.rv_doctor)).getAdapter().getItemCount());
        assertEquals("Cedar Hospital", names().get(0));
    }

    @Test
    public void pageArrivingAfterLeavingOrRecreationShowsOneList() {
        signedInUser("03110000004");
        ActivityController<HospitalsActivity> screen = Robolectric.buildActivity(HospitalsActivity.class).create().start().resume();
        // The user leaves before the first page arrives.
        screen.pause().saveInstanceState(new Bundle()).stop();
        waitFor(() -> !HospitalsActivity.hospitals.isEmpty());
        screen.recreate();
        waitFor(() -> !HospitalsActivity.hospitals.isEmpty());
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void searchCityAndFavouriteFiltersAreSentToTheServer() {
        String user = signedInUser("03001120002");
        Globals.latitude = 31.52;
        Globals.longitude = 74.35;
        HospitalsActivity hospitals = launch(HospitalsActivity.class, new Intent());
        RecyclerView rows = shownList(hospitals);
        waitFor(() -> rows.getChildCount() > 0);
        // A row's first tap on its link shows the driving time and distance.
        TextView link = rows.getChildAt(0).findViewById(R.id.txt_show_map);
        link.performClick();
        waitFor(() -> link.getText().toString().matches("Show on map\n\\d+ mins\n[\\d.]+ km"));
        EditText search = hospitals.findViewById(R.id.et_search);

        // An empty search is refused and the list stays.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Please Fill Search", ShadowToast.getTextOfLatestToast());
        assertEquals(5, names().size());

        search.setText("general");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        List<String> general = Arrays.asList("Garden Town General Hospital", "Seaside General Hospital");
        waitFor(() -> names().equals(general));
        waitFor(() -> rows.getChildCount() == 2);

        // The heart of a row marks it on the server.
        rows.getChildAt(0).findViewById(R.id.img_favourite).performClick();
        waitFor(() -> SERVER.isFavourite(user, "fac:2"));

        // City Karachi together with the search text.
        applyFilter(hospitals, "Karachi", false);
        waitFor(() -> names().equals(Arrays.asList("Seaside General Hospital")));

        // No search, no city, favourites only.
        hospitals.findViewById(R.id.img_close).performClick();
        applyFilter(hospitals, null, true);
        waitFor(() -> names().equals(Arrays.asList("Garden Town General Hospital")));
    }

    /** Reused rows of the list and the map show their own heart, and links hidden before a location show after it. */
    @Test
    public void reusedRowsShowOwnHeartAndLinkAndMapRowTapsReachTheListener() {
        String user = signedInUser("03330000001");
        Helper.setFavorite(context, new ImageView(context), "", "1");
        waitFor(() -> SERVER.isFavourite(user, "fac:1"));
        Globals.latitude = 0.0;
        Globals.longitude = 0.0;
        HospitalsActivity hospitals = launch(HospitalsActivity.class, new Intent());
        RecyclerView rows = shownList(hospitals);
        waitFor(() -> rows.getChildCount() > 0);
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.txt_show_map).getVisibility());
        // The location arrives before page 2, which redraws the rows.
        Globals.latitude = 31.52;
        Globals.longitude = 74.35;
        rows.scrollBy(0, 100000);
        waitFor(() -> rows.getAdapter().getItemCount() == 7);
        Predicate<Object> cedar = h -> ((Hospital) h).getFacilityId() == 1;
        DoctorsTest.assertOwnHearts(rows, cedar);
        rows.scrollToPosition(0);
        waitFor(() -> true);
        for (int c = 0; c < rows.getChildCount(); c++)
            assertEquals(View.VISIBLE, rows.getChildAt(c).findViewById(R.id.txt_show_map).getVisibility());

        hospitals.findViewById(R.id.ll_map).performClick();
        waitFor(() -> hospitals.getSupportFragmentManager().findFragmentByTag("hospitalsMapFragment") != null);
        RecyclerView strip = hospitals.findViewById(R.id.rv_doctor);
        waitFor(() -> strip.getChildCount() > 1);
        DoctorsTest.assertOwnHearts(strip, cedar);
        Object[] tapped = new Object[1];
        ((HospitalMapRecyclerViewAdapter) strip.getAdapter()).setOnItemClickListener((v, h) -> tapped[0] = h);
        strip.getChildAt(0).performClick();
        assertEquals(strip.getChildAt(0).getTag(), tapped[0]);
        Globals.latitude = 0.0;
        Globals.longitude = 0.0;
    }

    /**
     * A load-more that failed offline is asked for again; a refresh during a load-more shows its own
     * rows only; a search without match empties the list and says so.
     */
    @Test
    public void failedLoadMoreRetriedRefreshDropsPageUnderWaySearchEmpties() {
        signedInUser("03440000003");
        HospitalsActivity hospitals = openFromDrawer(launch(HomeActivity.class, new Intent()));
        RecyclerView rows = hospitals.findViewById(R.id.rv_doctor);
        waitFor(() -> rows.getChildCount() > 0);
        DoctorsTest.scrollToEndOffline(rows);
        DoctorsTest.mapListRefreshDuringLoadMoreThenSearch(hospitals, "hospitalsMapFragment", "hospitalsListFragment");
    }

    /** Opens Filters from the list, picks the city (null: none) and favourites, applies. */
    private static void applyFilter(HospitalsActivity hospitals, String cityName, boolean favourites) {
        hospitals.findViewById(R.id.btn_filters).performClick();
        Intent intent = shadowOf(hospitals).getNextStartedActivityForResult().intent;
        FilterActivity filter = launch(FilterActivity.class, intent);
        Spinner city = filter.findViewById(R.id.spinnerCity);
        waitFor(() -> city.getCount() > 1);
        int position = 0;
        for (int i = 1; i < city.getCount(); i++)
            if (city.getItemAtPosition(i).toString().equals(cityName)) position = i;
        city.setSelection(position);
        ((CheckBox) filter.findViewById(R.id.switchFavourite)).setChecked(favourites);
        filter.findViewById(R.id.btnApply).performClick();
        assertEquals(1, shadowOf(filter).getResultCode());
        shadowOf(hospitals).receiveResult(intent, 1, null);
    }
}
