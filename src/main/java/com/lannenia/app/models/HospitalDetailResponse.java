package com.lannenia.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * A hospital's details, with the user's favourite flag.
 */
public class HospitalDetailResponse {

    @SerializedName("result")
    private Hospital result;

    public Hospital getResult() {
        return result;
    }
}
