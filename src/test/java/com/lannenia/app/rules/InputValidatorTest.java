/*
 * Checks InputValidator against real EditText and CheckBox widgets. Each check returns a verdict,
 * sets the widget's error on failure and clears it on success. The error is either a default
 * message or one formed from the second argument, and input is trimmed first, as the blank and
 * padded values show.
 */
package com.lannenia.app.rules;

import android.widget.CheckBox;
import android.widget.EditText;

import com.lannenia.app.utils.InputValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The form checks of sign-in, create account and change password: verdict and marked error. */
@RunWith(RobolectricTestRunner.class)
public class InputValidatorTest {

    /**
     * One validator serves all the checks in a test.
     */
    private final InputValidator validator = new InputValidator();

    /**
     * Built on the application context that Robolectric provides, so no activity is needed.
     */
    private static EditText field(String text) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setText(text);
        return editText;
    }

    /**
     * Turns the error into a String, or null when none is set.
     */
    private static String error(EditText editText) {
        return editText.getError() == null ? null : editText.getError().toString();
    }

    @Test
    public void emptyNumericAndTicked() {
        // Whitespace alone counts as empty.
        EditText blank = field("   ");
        assertTrue(validator.isNullOrEmptyEditText(blank, null));
        assertEquals("This field is required", error(blank));
        // A name given as the second argument becomes "Name is required".
        EditText named = field("");
        assertTrue(validator.isNullOrEmptyEditText(named, "Name"));
        assertEquals("Name is required", error(named));
        // A passing check clears the error an earlier failure set.
        blank.setText("Ann");
        assertFalse(validator.isNullOrEmptyEditText(blank, null));
        assertNull(error(blank));

        // The hyphen makes the number non-numeric.
        EditText mobile = field("0300-1234567");
        assertFalse(validator.isNumeric(mobile, null));
        assertEquals("Enter digits only", error(mobile));
        // An empty field is not numeric either.
        assertFalse(validator.isNumeric(field(""), null));
        // Surrounding spaces are trimmed before the digit check.
        mobile.setText(" 03001234567 ");
        assertTrue(validator.isNumeric(mobile, null));
        assertNull(error(mobile));

        // A new CheckBox starts unticked.
        CheckBox terms = new CheckBox(RuntimeEnvironment.getApplication());
        assertFalse(validator.isChecked(terms, null));
        assertEquals("Please accept the terms and conditions", terms.getError().toString());
        terms.setChecked(true);
        assertTrue(validator.isChecked(terms, null));
        assertNull(terms.getError());
    }

    @Test
    public void email() {
        EditText email = field("ann@mail");
        // The second argument is put after "Invalid " in the message.
        assertFalse(validator.isValidEmail(email, "Email Adress!"));
        assertEquals("Invalid Email Adress!", error(email));
        EditText plain = field("ann.mail.example");
        assertFalse(validator.isValidEmail(plain, null));
        assertEquals("Invalid email address", error(plain));
        email.setText(" ann@mail.example ");
        assertTrue(validator.isValidEmail(email, "Email Adress!"));
        assertNull(error(email));
    }

    @Test
    public void passwordLengthLetterDigitAndConfirmation() {
        EditText password = field("abc12");
        // Five characters are below the minimum of 6.
        assertFalse(validator.isValidPassword(password, null, false));
        assertEquals("Password must have at least 6 characters", error(password));
        password.setText("abcdef");
        // With the last argument false, only length is checked.
        assertTrue(validator.isValidPassword(password, null, false));
        assertNull(error(password));
        // With it true, the password also needs both a letter and a digit.
        assertFalse(validator.isValidPassword(password, null, true));
        assertEquals("Password must contain a letter and a digit", error(password));
        assertFalse(validator.isValidPassword(field("123456"), null, true));
        assertTrue(validator.isValidPassword(field("abc123"), null, true));
        EditText shortOne = field("a1");
        // A custom message replaces the default one.
        validator.isValidPassword(shortOne, "Too short", true);
        assertEquals("Too short", error(shortOne));

        EditText confirm = field("abcdeF");
        // The comparison is case-sensitive, and the error goes on the confirmation field.
        assertFalse(validator.isPass_n_CPass_Same(password, confirm));
        assertEquals("Passwords do not match", error(confirm));
        confirm.setText("abcdef");
        assertTrue(validator.isPass_n_CPass_Same(password, confirm));
        assertNull(error(confirm));
    }
}
