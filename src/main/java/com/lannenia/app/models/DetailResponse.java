/*
 * Gson maps the reply's error, message and result keys onto these fields; result holds a single
 * Doctor, the same type the filter pages list.
 */
package com.lannenia.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * A doctor's or paramedic's details, with the user's favourite flag.
 */
public class DetailResponse {

    @SerializedName("error")
    private boolean error;

    @SerializedName("message")
    private String message;

    @SerializedName("result")
    private Doctor result;

    public boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public Doctor getResult() {
        return result;
    }
}
