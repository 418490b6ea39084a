package com.lannenia.app.models;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of sign-up, login, resend and profile-picture upload: the error flag, a message and the
 * user's profile.
 */
public class UserProfileResponse {

    @SerializedName("error")
    private boolean error;

    @SerializedName("message")
    private String message;

    @SerializedName("user")
    private UserProfile user;

    public boolean getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public UserProfile getUser() {
        return user;
    }
}
