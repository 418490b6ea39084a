/*
 * Fills the local database through QueryHelper's insert methods and reads back what the filter
 * screen lists: towns selected by city code, expertise selected by category, and a row count for
 * each table. Lists come back in insertion order. Each item's toString is its display name, which
 * texts joins into a string that can be compared.
 */
package com.lannenia.app.rules;

import com.lannenia.app.AppTestBase;
import com.lannenia.app.database.Availablity;
import com.lannenia.app.database.Categories;
import com.lannenia.app.database.City;
import com.lannenia.app.database.Expertise;
import com.lannenia.app.database.Gender;
import com.lannenia.app.database.QueryHelper;
import com.lannenia.app.database.Town;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** What the filter screen reads back from the local database: towns of a city, expertise per category, counts. */
public class QueryHelperTest extends AppTestBase {

    /**
     * Maps each item to its toString, so a list compares as e.g. "[Lahore, Karachi]".
     */
    private static List<String> texts(List<?> items) {
        List<String> texts = new ArrayList<>();
        for (Object item : items) texts.add(item.toString());
        return texts;
    }

    @Test
    public void filterListsReadBackByCityAndCategory() {
        QueryHelper db = new QueryHelper(context);
        db.insertCity(new City("LHR", "Lahore", "", ""));
        db.insertCity(new City("KHI", "Karachi", "", ""));
        db.insertTown(new Town("1", "LHR", "Gulberg", "", ""));
        db.insertTown(new Town("2", "KHI", "Clifton", "", ""));
        db.insertTown(new Town("3", "LHR", "DHA", "", ""));
        db.insertGender(new Gender("Female"));
        db.insertAvailablity(new Availablity("Monday"));
        Categories doctor = new Categories("Doctor"), paramedics = new Categories("Paramedics");
        db.insertCategories(doctor);
        db.insertCategories(paramedics);
        // Expertise is tied to a category, given either as the row read back from the database or
        // as the object inserted; Neurologist uses the latter and still lists under Doctor.
        db.insertExpertise(new Expertise("Cardiologist", "Heart", db.getCategory("Doctor")));
        db.insertExpertise(new Expertise("Nurse", "Care", db.getCategory("Paramedics")));
        db.insertExpertise(new Expertise("Neurologist", "Brain", doctor));

        // Cities come back in the order they were inserted.
        assertEquals("[Lahore, Karachi]", texts(db.getCities()).toString());
        assertEquals("LHR", db.getCities().get(0).getCity_code());
        assertEquals("[Gulberg, DHA]", texts(db.getTowns("LHR")).toString());
        assertEquals("[Clifton]", texts(db.getTowns("KHI")).toString());
        // An unknown city code gives an empty list.
        assertEquals(0, db.getTowns("ISB").size());
        List<Expertise> doctors = db.getExpertiseList("Doctor");
        assertEquals("[Cardiologist, Neurologist]", texts(doctors).toString());
        assertEquals("Heart", doctors.get(0).getExpertiseTip());
        assertEquals("[Nurse]", texts(db.getExpertiseList("Paramedics")).toString());
        // An unknown category gives null.
        assertNull(db.getCategory("Hospital"));
        assertEquals("[Female]", texts(db.getGendersList()).toString());
        assertEquals("[Monday]", texts(db.getAvailablitiesList()).toString());
        // Counts in order: 2 cities, 3 towns, 1 gender, 3 expertise rows, 1 availability.
        assertEquals("2 3 1 3 1", db.getCityCount() + " " + db.getTownCount() + " " + db.getGenderCount() + " "
                + db.getExpertiseCount() + " " + db.getavailablityCount());
    }
}
