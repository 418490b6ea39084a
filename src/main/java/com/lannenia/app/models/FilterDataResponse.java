package com.lannenia.app.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Everything the filter screen stores on first use: cities, towns, genders, the expertise of
 * doctors and of paramedics, and the days a doctor can be available.
 */
public class FilterDataResponse {

    @SerializedName("error")
    private boolean error;

    @SerializedName("message")
    private String message;

    @SerializedName("city")
    private List<City> city;

    @SerializedName("town")
    private List<Town> town;

    @SerializedName("gender")
    private List<Gender> gender;

    @SerializedName("expertise_doctor")
    private List<Expertise> expertise_doctor;

    @SerializedName("expertise_paramedics")
    private List<Expertise> expertise_paramedics;

    @SerializedName("available")
    private List<Available> available;

    public boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public List<City> getCity() {
        return city;
    }

    public List<Town> getTown() {
        return town;
    }

    public List<Gender> getGender() {
        return gender;
    }

    public List<Expertise> getExpertise_doctor() {
        return expertise_doctor;
    }

    public List<Expertise> getExpertise_paramedics() {
        return expertise_paramedics;
    }

    public List<Available> getAvailable() {
        return available;
    }

    /**
     * A city, keyed by its code; towns point to it through the same code.
     */
    public static class City {

        @SerializedName("city_code")
        private String city_code;

        @SerializedName("city_name")
        private String city_name;

        @SerializedName("created_at")
        private String created_at;

        @SerializedName("updated_at")
        private String updated_at;

        public String getCity_code() {
            return city_code;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getCreated_at() {
            return created_at;
        }

        /**
         * The updated_at value (the caller names it without the "d").
         */
        public String getUpdate_at() {
            return updated_at;
        }
    }

    /**
     * A town of the city with the given code.
     */
    public static class Town {

        @SerializedName("town_id")
        private String town_id;

        @SerializedName("city_code")
        private String city_code;

        @SerializedName("town_name")
        private String town_name;

        @SerializedName("created_at")
        private String created_at;

        @SerializedName("updated_at")
        private String updated_at;

        public String getTown_id() {
            return town_id;
        }

        public String getCity_code() {
            return city_code;
        }

        public String getTown_name() {
            return town_name;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getUpdated_at() {
            return updated_at;
        }
    }

    /**
     * A gender choice of the filter.
     */
    public static class Gender {

        @SerializedName("gender_type")
        private String gender_type;

        public String getGender_type() {
            return gender_type;
        }
    }

    /**
     * An expertise with the tip shown next to it.
     */
    public static class Expertise {

        @SerializedName("expertise_name")
        private String expertise_name;

        @SerializedName("expertise_tip")
        private String expertise_tip;

        public String getExpertise_name() {
            return expertise_name;
        }

        public String getExpertise_tip() {
            return expertise_tip;
        }
    }

    /**
     * A day a doctor can be available.
     */
    public static class Available {

        @SerializedName("available_day")
        private String available_day;

        public String getAvailable_day() {
            return available_day;
        }
    }
}
