package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services location (the real client needs Google Play services on the
 * device): told of each new location.
 */
public interface LocationListener {

    void onLocationChanged(Location location);
}
