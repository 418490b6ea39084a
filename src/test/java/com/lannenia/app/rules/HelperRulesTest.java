package com.lannenia.app.rules;

import android.webkit.URLUtil;

import com.lannenia.app.utils.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Helper's rules the record screens and the cards rest on: dates, picture addresses, "NA" values. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    @Test
    public void datesAreRewrittenBetweenTheServerAndTheScreenPatterns() {
        // A record's date as the view screen shows it, and back as the update screen sends it.
        assertEquals("01-Mar-2020", Helper.getDateFormat("2020-03-01", "yyyy-MM-dd", "dd-MMM-yyyy"));
        assertEquals("2020-03-01", Helper.getDateFormat("01-Mar-2020", "dd-MMM-yyyy", "yyyy-MM-dd"));
        // Not in the pattern: shown as it came.
        assertEquals("March 2020", Helper.getDateFormat("March 2020", "yyyy-MM-dd", "dd-MMM-yyyy"));

        Calendar calendar = Calendar.getInstance();
        calendar.set(2021, Calendar.DECEMBER, 5);
        assertEquals("05-Dec-2021", Helper.getDateFormatCalender("dd-MMM-yyyy", calendar));
        assertEquals("2021-12-05", Helper.getDateFormatCalender("yyyy-MM-dd", calendar));
    }

    @Test
    public void onlyWebAddressesAreLoadedAsPictures() {
        assertEquals("http://host/a.png", Helper.isUrlValid("http://host/a.png"));
        assertEquals("https://host/a.png", Helper.isUrlValid("https://host/a.png"));
        // Anything else gives a non-empty address no loader takes, so the fallback picture shows.
        for (String bad : new String[]{null, "", "NA", "ftp://host/a.png", "a.png"}) {
            String url = Helper.isUrlValid(bad);
            assertFalse(url.isEmpty());
            assertFalse(bad, URLUtil.isNetworkUrl(url));
        }
    }

    @Test
    public void missingValuesAreNullBlankOrNa() {
        for (String missing : new String[]{null, "", "  ", "NA", "na", "N/A"}) {
            assertTrue(String.valueOf(missing), Helper.isNullOrNaOrEmpty(missing));
        }
        assertFalse(Helper.isNullOrNaOrEmpty("12 years"));
        assertFalse(Helper.isNullOrNaOrEmpty("NADRA"));
    }
}
