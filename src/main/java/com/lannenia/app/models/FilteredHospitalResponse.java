package com.lannenia.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the hospitals that match the filter, with the number of the last page.
 */
public class FilteredHospitalResponse {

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
     * The page: its hospitals and the last page number.
     */
    public static class Result {

        @SerializedName("last_page")
        private int lastPage;

        @SerializedName("data")
        private List<Hospital> data;

        public int getLastPage() {
            return lastPage;
        }

        /**
         * The hospitals of this page; the screens append later pages to this list.
         */
        public List<Hospital> getData() {
            return data;
        }
    }
}
