package com.vansuita.pickimage.bean;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Stand-in for the com.vansuita.pickimage library (not served by any registry here): the outcome
 * of a pick, i.e. the image's Uri, a filesystem path holding it, its decoded bitmap, or the error.
 */
public class PickResult {

    private final Uri uri;
    private final String path;
    private final Bitmap bitmap;
    private final Exception error;

    public PickResult(Uri uri, String path, Bitmap bitmap, Exception error) {
        this.uri = uri;
        this.path = path;
        this.bitmap = bitmap;
        this.error = error;
    }

    /** The picked image's Uri as returned by the camera or gallery. */
    public Uri getUri() {
        return uri;
    }

    /** A readable file holding the picked image. */
    public String getPath() {
        return path;
    }

    /** The picked image, decoded. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Null on success, otherwise why the pick failed. */
    public Exception getError() {
        return error;
    }
}
