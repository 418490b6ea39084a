package com.bogdwellers.pinchtozoom;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Stand-in for the com.bogdwellers.pinchtozoom library (not served by any registry here): a touch
 * listener for an ImageView that zooms with two fingers and pans with one, through the view's
 * image matrix.
 */
public class ImageMatrixTouchHandler implements View.OnTouchListener {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private ImageView imageView;
    private float lastX, lastY;
    private int lastPointers;

    public ImageMatrixTouchHandler(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                imageView.setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        imageView = (ImageView) view;
        if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
            // Starts from the matrix the current scale type draws with, so the image does not jump.
            matrix.set(imageView.getImageMatrix());
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(matrix);
        }
        scaleDetector.onTouchEvent(event);
        int pointers = event.getPointerCount();
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pointers == 1 && lastPointers == 1) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            imageView.setImageMatrix(matrix);
        }
        lastX = event.getX();
        lastY = event.getY();
        lastPointers = event.getActionMasked() == MotionEvent.ACTION_UP ? 0 : pointers;
        return true;
    }
}
