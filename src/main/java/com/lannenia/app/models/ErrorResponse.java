package com.lannenia.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * The plain server reply: an error flag and a message, e.g. {"error": false, "message": "Done"}.
 */
public class ErrorResponse {

    @SerializedName("error")
    private boolean error;

    @SerializedName("message")
    private String message;

    /**
     * True when the server refused the request; the message then says why.
     */
    public boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
