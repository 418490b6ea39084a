/*
 * Checks the paramedics list opened from the home drawer against the test server. After the first
 * page loads, the test searches by name, filters by expertise through the filter screen,
 * refreshes, switches to the map and back, and checks the visible names after each step. The list,
 * filter, map and name helpers come from DoctorsTest, so this screen is driven with the same tools
 * as the doctors list.
 */
package com.lannenia.app.jobs;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannenia.app.AppTestBase;
import com.lannenia.app.R;
import com.lannenia.app.activities.DoctorsActivity;
import com.lannenia.app.activities.FilterActivity;
import com.lannenia.app.activities.HomeActivity;
import com.lannenia.app.fragments.DoctorsListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static com.lannenia.app.jobs.DoctorsTest.apply;
import static com.lannenia.app.jobs.DoctorsTest.map;
import static com.lannenia.app.jobs.DoctorsTest.names;
import static com.lannenia.app.jobs.DoctorsTest.openFilters;
import static com.lannenia.app.jobs.DoctorsTest.select;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The drawer lists the paramedics at once; search by name, filters, refresh and the map. */
public class ParamedicsTest extends AppTestBase {

    @Test
    public void drawerListsParamedicsThenSearchFilterRefreshAndMap() {
        signedInUser("03009300001");
        HomeActivity home = launch(HomeActivity.class, new Intent());
        ListView menu = home.findViewById(R.id.lv_menu);
        // Position 1 of the menu opens the list whose title is checked below.
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        DoctorsActivity list = launch(DoctorsActivity.class, nextStarted(home));
        assertEquals("Paramedics", ((TextView) list.findViewById(R.id.txt_title)).getText().toString());
        RecyclerView rows = list.findViewById(R.id.rv_doctor);
        // The list counts as loaded once its adapter is set.
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(Arrays.asList("Saima Bibi", "Imran Ali", "Rabia Khalid", "Naveed Hussain"), names());
        // One page only: its end asks for no more.
        rows.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, rows.getAdapter().getItemCount());

        // Search by name; an empty search only asks for text.
        EditText search = list.findViewById(R.id.et_search);
        // The search runs with the field still empty, which only raises the toast.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Please Fill Search", ShadowToast.getTextOfLatestToast());
        search.setText("imran");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> names().equals(Arrays.asList("Imran Ali")));
        // Closing the search brings back the full list, which the filter step starts from.
        list.findViewById(R.id.img_close).performClick();

        // The filter screen offers the paramedics' expertise.
        FilterActivity filter = openFilters(list, R.id.btn_filters);
        Spinner expertise = filter.findViewById(R.id.spinnerExpertise);
        // Four entries are offered on the expertise spinner.
        assertEquals(4, expertise.getCount());
        select(expertise, "Nurse");
        apply(list, filter);
        waitFor(() -> names().equals(Arrays.asList("Saima Bibi", "Naveed Hussain")));

        ((DoctorsListFragment) list.getSupportFragmentManager().findFragmentByTag("doctorsListFragment")).onRefresh();
        // The count check also confirms that the refresh keeps the filter and replaces the rows
        // instead of appending them.
        waitFor(() -> names().equals(Arrays.asList("Saima Bibi", "Naveed Hussain")) && rows.getAdapter().getItemCount() == 2);

        list.findViewById(R.id.ll_map).performClick();
        // The map fragment is looked up by tag, and the wait ends at exactly one marker for the
        // two filtered names.
        waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("doctorsMapFragment") != null
                && map(list).getMarkers().size() == 1);
        assertEquals("Saima Bibi", map(list).getMarkers().get(0).getTitle());

        // Back on the list, each paramedic shows once.
        list.findViewById(R.id.ll_list).performClick();
        // Waits until the list has a new adapter and the map fragment is gone, so the names come
        // from the rebuilt list.
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.rv_doctor)).getAdapter() != null
                && list.getSupportFragmentManager().findFragmentByTag("doctorsMapFragment") == null);
        assertEquals(Arrays.asList("Saima Bibi", "Naveed Hussain"), names());
    }
}
