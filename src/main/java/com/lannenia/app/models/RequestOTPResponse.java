package com.lannenia.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the phone-verification service when a code is requested.
 */
public class RequestOTPResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("message")
    private String message;

    /**
     * True when the code was sent.
     */
    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
