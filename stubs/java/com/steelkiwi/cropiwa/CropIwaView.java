package com.steelkiwi.cropiwa;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the com.steelkiwi.cropiwa library (not served by any registry here): an ImageView
 * showing the image of {@link #setImageUri}; {@link #crop} writes its centred square, at once, to
 * the config's Uri in the config's format and quality.
 */
public class CropIwaView extends ImageView {

    private Bitmap bitmap;

    public CropIwaView(Context context) {
        super(context);
    }

    public CropIwaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the image at the Uri and shows it. */
    public void setImageUri(Uri uri) {
        try {
            InputStream in = "file".equals(uri.getScheme())
                    ? new FileInputStream(new File(uri.getPath()))
                    : getContext().getContentResolver().openInputStream(uri);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            setImageBitmap(bitmap);
        } catch (Exception e) {
            Log.e("CropIwaView", "Cannot load " + uri, e);
        }
    }

    /** Writes the centred square of the shown image to the config's Uri; done on return. */
    public void crop(CropIwaSaveConfig config) {
        if (bitmap == null) {
            return;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        Uri uri = config.getDstUri();
        try {
            OutputStream out = "file".equals(uri.getScheme())
                    ? new FileOutputStream(new File(uri.getPath()))
                    : getContext().getContentResolver().openOutputStream(uri);
            try {
                cropped.compress(config.getCompressFormat(), config.getQuality(), out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e("CropIwaView", "Cannot save " + uri, e);
        }
    }
}
