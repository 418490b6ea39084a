package com.lannenia.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the doctors (or paramedics) that match the filter, with the number of the last page.
 */
public class FilteredDoctorResponse {

    @SerializedName("error")
    private boolean error;

    @SerializedName("message")
    private String message;

    @SerializedName("result")
    private Result result;

    public boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public Result getResult() {
        return result;
    }

    /**
     * The page: its doctors and the last page number.
     */
    public static class Result {

        @SerializedName("last_page")
        private int lastPage;

        @SerializedName("data")
        private List<Doctor> data;

        public int getLastPage() {
            return lastPage;
        }

        public List<Doctor> getData() {
            return data;
        }
    }
}
