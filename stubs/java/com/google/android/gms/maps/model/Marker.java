package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services maps (its served build is AndroidX-only): a marker placed on
 * a {@code GoogleMap}, remembering whether its info window was opened.
 */
public class Marker {

    private final MarkerOptions options;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    /** Opens the marker's title/snippet bubble. */
    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }
}
