package com.google.android.gms.common;

/**
 * Stand-in for Google Play services common (the real client needs Google Play services on the
 * device): why a connection failed.
 */
public class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
