/*
 * Builds the basic information form directly, fills each of its listed fields and presses submit,
 * then checks three outcomes: no next screen is started, no dialog has been shown and the activity
 * keeps running.
 */
package com.lannenia.app.jobs;

import android.widget.EditText;

import com.lannenia.app.AppTestBase;
import com.lannenia.app.R;
import com.lannenia.app.activities.BasicInformationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The basic information form opens when started; its submit does nothing, as written. */
public class BasicInformationTest extends AppTestBase {

    @Test
    public void formOpensAndSubmitDoesNothing() {
        BasicInformationActivity form = Robolectric.buildActivity(BasicInformationActivity.class).setup().get();
        // Each listed field gets "12", so no field is left empty when submit is pressed.
        int[] fields = {R.id.ed_country, R.id.ed_city, R.id.ed_address, R.id.ed_postal_code, R.id.ed_blood_group,
                R.id.ed_top, R.id.ed_bottom, R.id.ed_pulse, R.id.ed_height, R.id.ed_weight, R.id.ed_eyesight,
                R.id.ed_blood_sugar};
        for (int field : fields)
            ((EditText) form.findViewById(field)).setText("12");
        form.findViewById(R.id.btn_submit).performClick();
        // A null next-started intent means the click started no screen.
        assertNull(shadowOf(form).getNextStartedActivity());
        // A null latest dialog means no dialog appeared at any point in this test, not only after
        // the click.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(form.isFinishing());
    }
}
