/*
 * Gson maps one hospital object onto these fields, with the same shape whether it comes from a
 * list page or from the detail reply. A key missing from a reply leaves its field at the Java
 * default: null for the texts, 0 for the id and the rating, and false for the favourite flag.
 */
package com.lannenia.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * A hospital, as listed by the filter pages and as returned by the detail call, which adds the
 * facility details (beds, OT, ER, ...). Coordinates are text and may be null.
 */
public class Hospital {

    /**
     * A number here, unlike the text id of Doctor, so a missing key reads as 0 rather than null.
     */
    @SerializedName("facility_id")
    private int facilityId;

    @SerializedName("facility_name")
    private String facilityName;

    @SerializedName("address")
    private String address;

    @SerializedName("image_url")
    private String imageUrl;

    /**
     * A float, so a missing rating reads as 0 and cannot be told apart from a real rating of 0.
     */
    @SerializedName("rating")
    private float rating;

    @SerializedName("latitude")
    private String latitude;

    @SerializedName("longitude")
    private String longitude;

    /**
     * Only isFavoriteFlag reads this flag; Hospital has no isFavorite accessor as Doctor does.
     */
    @SerializedName("favorite_flag")
    private boolean favoriteFlag;

    /**
     * All facility fields are plain text, and none of them is parsed or checked here.
     */
    @SerializedName("facilities")
    private String facilities;

    /**
     * Stays null when a reply leaves the key out.
     */
    @SerializedName("beds")
    private String beds;

    @SerializedName("ot")
    private String ot;

    @SerializedName("er")
    private String er;

    @SerializedName("icu")
    private String icu;

    @SerializedName("ccu")
    private String ccu;

    @SerializedName("parking")
    private String parking;

    @SerializedName("contact_poc")
    private String contactPoc;

    @SerializedName("land_mark")
    private String landMark;

    public int getFacilityId() {
        return facilityId;
    }

    public String getFacilityName() {
        return facilityName;
    }

    public String getAddress() {
        return address;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public float getRating() {
        return rating;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public boolean isFavoriteFlag() {
        return favoriteFlag;
    }

    public String getFacilities() {
        return facilities;
    }

    public String getBeds() {
        return beds;
    }

    public String getOt() {
        return ot;
    }

    public String getEr() {
        return er;
    }

    public String getIcu() {
        return icu;
    }

    public String getCcu() {
        return ccu;
    }

    public String getParking() {
        return parking;
    }

    /**
     * The point of contact.
     */
    public String getContactPoc() {
        return contactPoc;
    }

    public String getLandMark() {
        return landMark;
    }
}
