/*
 * Gson maps the reply's error flag and its review_list array. Each element of the array becomes a
 * Review holding the sender's names, the review text and a picture URL.
 */
package com.lannenia.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reviews of a doctor or a hospital.
 */
public class UserReviewResponse {

    @SerializedName("error")
    private boolean error;

    /**
     * Stays null when the reply has no review_list key, so a caller has to check it before
     * iterating.
     */
    @SerializedName("review_list")
    private List<Review> reviewList;

    public boolean getError() {
        return error;
    }

    public List<Review> getReviewList() {
        return reviewList;
    }

    /**
     * One review: its text and who wrote it, with the writer's picture.
     */
    public static class Review {

        /**
         * The first and last names arrive under separate keys, so a caller has to join them to
         * show a full name.
         */
        @SerializedName("sender_first_name")
        private String senderFirstName;

        @SerializedName("sender_last_name")
        private String senderLastName;

        @SerializedName("review")
        private String review;

        @SerializedName("image_url")
        private String imageUrl;

        public String getSenderFirstName() {
            return senderFirstName;
        }

        public String getSenderLastName() {
            return senderLastName;
        }

        public String getReview() {
            return review;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
