package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play services maps (its served build is AndroidX-only): draws nothing, but
 * keeps the camera target and zoom, the markers and the style, readable through the getters.
 */
public class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 2;
    private MapStyleOptions mapStyle;

    /** Sets the style; false when its JSON is not a style array. */
    public boolean setMapStyle(MapStyleOptions style) {
        try {
            new JSONArray(style.getJson());
        } catch (Exception e) {
            return false;
        }
        mapStyle = style;
        return true;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.zoom != null) {
            cameraZoom = update.zoom;
        }
    }

    /** Same as {@link #moveCamera}: there is nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** Removes all markers. */
    public void clear() {
        markers.clear();
    }

    /** The markers on the map, oldest first (for checks). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The camera's target (for checks). */
    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    /** The camera's zoom level (for checks). */
    public float getCameraZoom() {
        return cameraZoom;
    }

    /** The style last set successfully, or null (for checks). */
    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }
}
