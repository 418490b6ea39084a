package com.lannenia.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * A doctor or paramedic, as listed by the filter pages and as returned by the detail call.
 * Coordinates are text and may be null when the server has none.
 */
public class Doctor {

    @SerializedName("dr_id")
    private String drId;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("expertise")
    private String expertise;

    @SerializedName("qualification")
    private String qualification;

    @SerializedName("experience")
    private String experience;

    @SerializedName("reg_num")
    private String regNum;

    @SerializedName("institution")
    private String institution;

    @SerializedName("latitude")
    private String latitude;

    @SerializedName("longitude")
    private String longitude;

    @SerializedName("favorite_flag")
    private boolean favoriteFlag;

    public String getDrId() {
        return drId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getExpertise() {
        return expertise;
    }

    public String getQualification() {
        return qualification;
    }

    public String getExperience() {
        return experience;
    }

    /**
     * The registration number.
     */
    public String getRegNum() {
        return regNum;
    }

    public String getInstitution() {
        return institution;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Whether the user marked this doctor as a favourite (the lists call it this way).
     */
    public boolean isFavorite() {
        return favoriteFlag;
    }

    /**
     * The same favourite flag (the detail screen calls it this way).
     */
    public boolean isFavoriteFlag() {
        return favoriteFlag;
    }
}
