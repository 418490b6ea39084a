package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps (its served build is AndroidX-only): makes marker icons.
 */
public final class BitmapDescriptorFactory {

    public static final float HUE_RED = 0.0f;

    private BitmapDescriptorFactory() {
    }

    /** The default marker tinted with the given hue (0 to 360). */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
