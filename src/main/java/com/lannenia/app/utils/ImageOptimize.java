package com.lannenia.app.utils;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap optimization
 */
public class ImageOptimize {

    private float maxHeight;
    private float maxWidth;
    private AppCompatActivity mContext;
    private String imagePath;

    /**
     * maxHeight and maxWidth bound the output bitmap in pixels. imagePath is where the result is
     * written, and it is the value compressImage returns.
     */
    public ImageOptimize(AppCompatActivity context, String imagePath, float maxHeight, float maxWidth) {
        mContext = context;
        this.maxHeight = maxHeight;
        this.maxWidth = maxWidth;
        this.imagePath = imagePath;

    }

    /**
     * Decodes the image behind imageUri and scales it to fit inside maxWidth x maxHeight while
     * keeping its aspect ratio. It then applies the EXIF rotation, writes the result as a
     * quality-100 JPEG to imagePath, and returns imagePath. A destination that can't be written
     * throws IllegalStateException.
     */
    public String compressImage(String imageUri) {

        String filePath = getRealPathFromURI(imageUri);
        Bitmap scaledBitmap;

        BitmapFactory.Options options = new BitmapFactory.Options();

//      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
//      you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        float imgRatio = (float) actualWidth / (float) actualHeight;
        float maxRatio = maxWidth / maxHeight;

//      width and height values are set maintaining the aspect ratio of the image

        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            // A smaller ratio than the bound means height is the limiting side; otherwise width
            // limits. For example, 4000x3000 with bounds 1000x1000 gives a ratio of 1.33 against
            // 1.0, so width is capped at 1000 and height becomes 0.25 * 3000 = 750.
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                // When the ratios are equal, both bounds are reached at once.
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }

//      setting inSampleSize value allows to load a scaled down version of the original image

        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

//      inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

//      this options allow android to claim the bitmap memory if it runs low on memory
        options.inPurgeable = true;
        options.inInputShareable = true;
        // Gives the decoder a 16 KB scratch buffer.
        options.inTempStorage = new byte[16 * 1024];

        try {
//          load the bitmap from its path
            bmp = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            scaledBitmap = null;
        }

        // After the second decode, outWidth and outHeight hold the subsampled size. For example,
        // 4000x3000 decoded with inSampleSize 4 is 1000x750, so a 1000x750 target gives ratio 1.0.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling about the centre works with drawing the source centred below. Example: middleX
        // 500 with a 1000-wide source puts its left edge at 0, and the scale keeps it filling the
        // target.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

//      check the rotation of the image and display it properly
        ExifInterface exifInterface;
        try {
            exifInterface = new ExifInterface(filePath);
            // A missing tag reads as ORIENTATION_UNDEFINED, and that or any other value than the
            // three rotations leaves the matrix as identity.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Log.d("EXIF", "Exif: " + orientation);

            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {

                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {

                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {

                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }

            // A 90 or 270 degree rotation swaps the output width and height.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                    matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream out;
        try {
            out = new FileOutputStream(imagePath);
//          write the compressed bitmap at the destination specified by filename.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + imagePath, e);
        }

        return imagePath;

    }

    private String getRealPathFromURI(String contentURI) {
        Uri contentUri = Uri.parse(contentURI);
        Cursor cursor = mContext.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            // When the resolver returns no cursor, the Uri's path part is used as the file path.
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            // Without the data column the Uri's path part is used, as with no cursor.
            String path = index == -1 ? contentUri.getPath() : cursor.getString(index);
            cursor.close();
            return path;
        }
    }

    /**
     * Starts from the smaller of the rounded height and width ratios. It then raises the sample
     * size until the decoded pixel count is at most twice the requested count. Example: 4000x3000
     * to 1000x750 gives 4, and 12,000,000 / 16 = 750,000 stays within the 1,500,000 cap.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        int inSampleSize = 1;

        if (actualHeight > reqHeight || actualWidth > reqWidth) {

            final int heightRatio = Math.round((float) actualHeight / (float) reqHeight);
            final int widthRatio = Math.round((float) actualWidth / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        final float totalPixels = actualWidth * actualHeight;

        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }


    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = mContext.managedQuery(contentUri, proj, null, null, null);            //query for specific file
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);        //get the column index from the returned cursor
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }


}
