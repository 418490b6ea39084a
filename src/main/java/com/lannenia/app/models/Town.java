/*
 * Holds one town record as Gson maps it from JSON. Each SerializedName ties a field to its
 * snake_case key, such as city_code to cityCode. The id is a long, while the created and updated
 * times stay raw strings and are never parsed. The getters and setters only read and write the
 * fields.
 */
package com.lannenia.app.models;

import com.google.gson.annotations.SerializedName;

public class Town {

    @SerializedName("id")
    long iD;

    @SerializedName("city_code")
    String cityCode;

    @SerializedName("city_town")
    String cityTown;

    @SerializedName("created_at")
    String createdAt;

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

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
