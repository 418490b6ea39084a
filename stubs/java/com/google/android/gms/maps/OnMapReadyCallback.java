package com.google.android.gms.maps;

/**
 * Stand-in for Google Play services maps (its served build is AndroidX-only): told when the map
 * of a {@link SupportMapFragment} is ready.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
