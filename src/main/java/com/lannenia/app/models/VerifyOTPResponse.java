package com.lannenia.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the phone-verification service when a code is checked.
 */
public class VerifyOTPResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    /**
     * True when the code matches the one sent to the phone.
     */
    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
