package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps (its served build is AndroidX-only): a marker icon,
 * here only the hue of the default marker.
 */
public class BitmapDescriptor {

    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }
}
