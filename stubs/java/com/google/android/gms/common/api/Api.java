package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services common (the real client needs Google Play services on the
 * device): names an API added to a {@link GoogleApiClient}.
 */
public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
