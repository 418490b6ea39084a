package com.lannenia.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * A leg of a route: its distance and its driving time in traffic.
 */
public class Leg {

    @SerializedName("distance")
    private Distance distance;

    @SerializedName("duration_in_traffic")
    private Duration durationInTraffic;

    public Distance getDistance() {
        return distance;
    }

    public Duration getDurationInTraffic() {
        return durationInTraffic;
    }

    /**
     * A distance as text for the user, e.g. "4.3 km".
     */
    public static class Distance {

        @SerializedName("text")
        private String text;

        public String getText() {
            return text;
        }
    }

    /**
     * A duration as text for the user, e.g. "12 mins".
     */
    public static class Duration {

        @SerializedName("text")
        private String text;

        public String getText() {
            return text;
        }
    }
}
