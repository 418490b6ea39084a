package com.lannenia.app.utils;

import com.lannenia.app.R;

/**
 * State the screens share: the signed-in user, the list being shown, the filter choices with their
 * spinner positions, the device location and the image size bounds.
 */
public class Globals {

    /**
     * The signed-in user; null until sign-in or the saved session fills them.
     */
    public static String userID;
    public static String userName;
    public static String userEmail;
    public static String userMobile;
    public static String userImage;

    /**
     * Title of the practitioner list (the doctors or the paramedics string); it picks the endpoint.
     */
    public static String title = "";

    /**
     * Filter choices sent with the list requests; an empty string means no filter.
     */
    public static String city = "";
    public static String town = "";
    public static String gender = "";
    public static String expertise = "";
    public static String availability = "";
    public static boolean favourite = false;

    /**
     * Spinner positions of the filter choices, 0 being the "select" placeholder.
     */
    public static int spinnerCityPos = 0;
    public static int spinnerTownPos = 0;
    public static int spinnerGenderPos = 0;
    public static int spinnerExpertisePos = 0;
    public static int spinnerAvailablityPos = 0;

    /**
     * Category whose expertise list the filter screen shows; the list request sets it.
     */
    public static String selectedCategory = "Doctor";

    /**
     * Device location; 0.0, 0.0 means no fix yet.
     */
    public static double latitude = 0.0;
    public static double longitude = 0.0;

    /**
     * Columns of the medical records grid.
     */
    public static int gridRows = 3;

    /**
     * Size bounds in pixels of the profile picture, a record image and its thumbnail.
     */
    public static int maxHeightImageProfile = 300;
    public static int maxWidthImageProfile = 300;
    public static int maxHeightImageRecord = 1024;
    public static int maxWidthImageRecord = 1024;
    public static int maxHeightImageThumb = 200;
    public static int maxWidthImageThumb = 200;

    /**
     * Image a list shows when a picture cannot be loaded; the drawer sets the hospital one before
     * opening the hospitals.
     */
    public static int placeholder_image = R.drawable.default_profile_pic;

    public static String packageName = "com.lannenia.app";
}
