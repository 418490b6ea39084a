package com.lannenia.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A directions reply: its routes, or an error message when there are none.
 */
public class GoogleMap {

    @SerializedName("routes")
    private List<Route> routes;

    @SerializedName("error_message")
    private String error_message;

    public List<Route> getRoutes() {
        return routes;
    }

    /**
     * Null when the request succeeded.
     */
    public String getError_message() {
        return error_message;
    }
}
