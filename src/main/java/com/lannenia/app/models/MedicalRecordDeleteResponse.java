package com.lannenia.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of a medical record deletion.
 */
public class MedicalRecordDeleteResponse {

    @SerializedName("error")
    private boolean error;

    @SerializedName("message")
    private String message;

    /**
     * True when the server did not delete the record; the message then says why.
     */
    public boolean isError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
