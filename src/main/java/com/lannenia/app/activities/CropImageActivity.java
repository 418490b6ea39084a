/*
 * Loads the file named by the "image_path" extra into a CropIwaView. Submit saves the crop as JPEG
 * at quality 100 to the same file, returns that path under "image_path" with result code 1, and
 * finishes. The back button finishes without setting a result.
 */
package com.lannenia.app.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.steelkiwi.cropiwa.CropIwaView;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;
import com.lannenia.app.R;

import java.io.File;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {


    private ImageButton imgBtnBack, imgBtnMenu;
    private TextView txtTitle;
    private CropIwaView cropView;
    private Button btnSubmit;
    private String imagePath;


    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_crop_image;
    }

    @Override
    protected void initViews() {
        imgBtnBack = (ImageButton) findViewById(R.id.img_btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        imgBtnMenu = (ImageButton) findViewById(R.id.img_btn_menu);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

    }

    @Override
    protected void manipulateViews() {
        imgBtnBack.setOnClickListener(this);
        imgBtnMenu.setOnClickListener(this);
        txtTitle.setText(res.getString(R.string.txt_my_files));
        imgBtnBack.setVisibility(View.VISIBLE);
        imgBtnMenu.setVisibility(View.INVISIBLE);

        // Replaces the title set a few lines above, so the header reads "Cropping".
        txtTitle.setText("Cropping");

        btnSubmit.setOnClickListener(this);

        // The extra is required, because the File constructor throws NullPointerException for
        // null.
        imagePath = getIntent().getStringExtra("image_path");


        cropView = (CropIwaView) findViewById(R.id.crop_view);
        cropView.setImageUri(Uri.fromFile(new File(imagePath)));


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_btn_back:
                finish();
                break;
            case R.id.btn_submit:
                File myFile = new File(imagePath);
                Uri uri = Uri.fromFile(myFile);

                // The cropped image overwrites the original file
                cropView.crop(new CropIwaSaveConfig.Builder(uri)
                        .setCompressFormat(Bitmap.CompressFormat.JPEG)
                        .setQuality(100)
                        .build());

                Intent intent = new Intent();
                // The path returned is the same one received, since the save config targets the
                // original file's Uri.
                intent.putExtra("image_path", "" + myFile.getPath());
                setResult(1, intent);
                finish();

                break;
        }
    }
}
