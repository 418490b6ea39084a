package com.lannenia.app.utils;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Form checks. Each one marks the field with an error when it fails (and clears it when it
 * passes) and returns its verdict; a non-null message is used in the error text.
 */
public class InputValidator {

    /**
     * Shortest password accepted.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;

    /**
     * Returns true when the field is empty or only spaces.
     */
    public boolean isNullOrEmptyEditText(EditText editText, String message) {
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            editText.setError(message != null ? message + " is required" : "This field is required");
            editText.requestFocus();
            return true;
        }
        editText.setError(null);
        return false;
    }

    /**
     * Returns true when the field holds an e-mail address.
     */
    public boolean isValidEmail(EditText editText, String message) {
        String email = editText.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            editText.setError(message != null ? "Invalid " + message : "Invalid email address");
            editText.requestFocus();
            return false;
        }
        editText.setError(null);
        return true;
    }

    /**
     * Returns true when the password has at least 6 characters; with needsLetterAndDigit it must
     * also hold a letter and a digit.
     */
    public boolean isValidPassword(EditText editText, String message, boolean needsLetterAndDigit) {
        String password = editText.getText().toString();
        String error = null;
        if (password.length() < PASSWORD_MIN_LENGTH) {
            error = "Password must have at least " + PASSWORD_MIN_LENGTH + " characters";
        } else if (needsLetterAndDigit && !(password.matches(".*[A-Za-z].*") && password.matches(".*[0-9].*"))) {
            error = "Password must contain a letter and a digit";
        }
        if (error != null) {
            editText.setError(message != null ? message : error);
            editText.requestFocus();
            return false;
        }
        editText.setError(null);
        return true;
    }

    /**
     * Returns true when the confirmation equals the password; otherwise the confirmation is marked.
     */
    public boolean isPass_n_CPass_Same(EditText password, EditText confirmPassword) {
        if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
            confirmPassword.setError("Passwords do not match");
            confirmPassword.requestFocus();
            return false;
        }
        confirmPassword.setError(null);
        return true;
    }

    /**
     * Returns true when the field holds digits only (at least one).
     */
    public boolean isNumeric(EditText editText, String message) {
        String text = editText.getText().toString().trim();
        if (!text.matches("[0-9]+")) {
            editText.setError(message != null ? message + " must be a number" : "Enter digits only");
            editText.requestFocus();
            return false;
        }
        editText.setError(null);
        return true;
    }

    /**
     * Returns true when the box is ticked.
     */
    public boolean isChecked(CheckBox checkBox, String message) {
        if (!checkBox.isChecked()) {
            checkBox.setError(message != null ? message : "Please accept the terms and conditions");
            checkBox.requestFocus();
            return false;
        }
        checkBox.setError(null);
        return true;
    }
}
