package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps (its served build is AndroidX-only): a latitude and
 * longitude in degrees.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
