/*
 * Gson writes this object as the sign-up body and fills it again from the user replies. The
 * setters prepare the request, and the getters read the fields the replies carry.
 */
package com.lannenia.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * A user's profile: sent as the sign-up body and read back in the user replies. The keys are the
 * user's column names (first_name, primary_cell, ...).
 */
public class UserProfile {

    /**
     * There is no setter, so only a server reply fills the id; a profile built for sign-up has a
     * null id.
     */
    @SerializedName("user_id")
    private String userId;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("email")
    private String email;

    /**
     * Write-only: it is set for the request body, and this class offers no getter to read it back.
     */
    @SerializedName("password")
    private String password;

    @SerializedName("primary_cell")
    private String cell;

    /**
     * user_type, cnic and gender have setters only, so they are sent but never read through this
     * class.
     */
    @SerializedName("user_type")
    private String user_type;

    @SerializedName("cnic")
    private String cNIC;

    @SerializedName("gender")
    private String gender;

    @SerializedName("image_url")
    private String imageUrl;

    public String getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The mobile number, sent and read under primary_cell.
     */
    public String getCell() {
        return cell;
    }

    public void setCell(String cell) {
        this.cell = cell;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public void setcNIC(String cNIC) {
        this.cNIC = cNIC;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
