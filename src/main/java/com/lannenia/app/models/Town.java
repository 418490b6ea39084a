package com.lannenia.app.models;

import com.google.gson.annotations.SerializedName;

public class Town {

    @SerializedName("id")
    long iD;

    @SerializedName("city_code")
    String cityCode;

    @SerializedName("city_town")
    String cityTown;

    /**
     * Holds the created_at value despite the field name.
     */
    @SerializedName("created_at")
    String cityAt;

    @SerializedName("updated_at")
    String updatedAt;

    public long getiD() {
        return iD;
    }

    public void setiD(long iD) {
        this.iD = iD;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityTown() {
        return cityTown;
    }

    public void setCityTown(String cityTown) {
        this.cityTown = cityTown;
    }

    public String getCityAt() {
        return cityAt;
    }

    public void setCityAt(String cityAt) {
        this.cityAt = cityAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
