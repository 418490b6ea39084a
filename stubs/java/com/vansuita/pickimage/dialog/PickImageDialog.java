package com.vansuita.pickimage.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.listeners.IPickResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the com.vansuita.pickimage library (not served by any registry here): a dialog
 * offering "Camera" and "Gallery". It starts the system camera or content picker from this
 * fragment and, on the result, hands a {@link PickResult} (Uri, a file path, the bitmap, or the
 * error) to the {@link IPickResult}. A cancelled pick only dismisses the dialog.
 */
public class PickImageDialog extends DialogFragment {

    private static final int REQUEST_CAMERA = 7401;
    private static final int REQUEST_GALLERY = 7402;

    private IPickResult onPickResult;
    private Uri cameraUri;

    /** A new dialog; the setup carries no options here. */
    public static PickImageDialog newInstance(PickSetup setup) {
        return new PickImageDialog();
    }

    /** Sets who receives the picked image. */
    public PickImageDialog setOnPickResult(IPickResult onPickResult) {
        this.onPickResult = onPickResult;
        return this;
    }

    /** Shows the dialog in the activity's fragment manager. */
    public PickImageDialog show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), "PickImageDialog");
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Plain buttons rather than list items: list items would dismiss the dialog, and so
        // remove this fragment, before the picked image comes back.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(button("Camera", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startCamera();
            }
        }));
        layout.addView(button("Gallery", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Gallery"), REQUEST_GALLERY);
            }
        }));
        return new AlertDialog.Builder(getActivity()).setTitle("Choose").setView(layout).create();
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(getActivity());
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    /** Asks the camera to write into a new media store entry; without one it returns a thumbnail. */
    private void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            cameraUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } catch (Exception e) {
            cameraUri = null;
        }
        if (cameraUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            dismissAllowingStateLoss();
            return;
        }
        PickResult result;
        try {
            result = read(requestCode, data);
        } catch (Exception e) {
            result = new PickResult(null, null, null, e);
        }
        dismissAllowingStateLoss();
        if (onPickResult != null) {
            onPickResult.onPickResult(result);
        }
    }

    /** Builds the result: a file path for the picked image (copied to the cache when needed). */
    private PickResult read(int requestCode, Intent data) throws Exception {
        Uri uri = requestCode == REQUEST_GALLERY && data != null ? data.getData() : cameraUri;
        String path;
        if (requestCode == REQUEST_CAMERA && data != null && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            // No output entry was given: the camera returned only a thumbnail.
            File file = cacheFile();
            OutputStream out = new FileOutputStream(file);
            try {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            path = file.getPath();
            uri = Uri.fromFile(file);
        } else if (uri == null) {
            throw new Exception("No image was picked");
        } else if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            File file = cacheFile();
            InputStream in = getActivity().getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            path = file.getPath();
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new Exception("The picked file is not an image");
        }
        return new PickResult(uri, path, bitmap, null);
    }

    private File cacheFile() {
        return new File(getActivity().getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
    }
}
