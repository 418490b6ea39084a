/*
 * Shows one stored medical-record image with its type, date and notes, and lets the user update or
 * delete the record. The path and details arrive as intent extras. A file already on disk is
 * loaded through Picasso with pinch-to-zoom. Otherwise it is fetched through DownloadManager, and
 * a broadcast receiver shows it and rewrites the local database record when the download
 * completes. Updating reuses the incoming intent, retargeted to UpdateFileActivity, and on return
 * re-reads the record from the database. Deleting calls the server first and removes the local
 * row, image and thumbnail only on success; a completed delete, or leaving after an update, sets
 * result code 1.
 */
package com.lannenia.app.activities;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.lannenia.app.R;
import com.lannenia.app.database.MedicalRecords;
import com.lannenia.app.database.QueryHelper;
import com.lannenia.app.dialogs.CustomDialog;
import com.lannenia.app.models.MedicalRecordDeleteResponse;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.Helper;
import com.lannenia.app.utils.TypeFaces;
import com.lannenia.app.webservices.WebServiceHelper;
import com.lannenia.app.webservices.Webservice;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewFileActivity extends BaseActivity implements View.OnClickListener, Webservice {
    private ImageView img_delete;
    private ImageButton imgBtnBack, imgBtnMenu;
    private TextView txtType, txtNotes, txtTitle, txtDate;
    private Button btnUpdate;
    /**
     * Record details copied from the launching intent's extras. imageType, imageNote and imageDate
     * are refreshed from the database after an update.
     */
    private String imagePath, imageUrl, imageType, imageNote, imageDate, imageName;
    WebServiceHelper webServiceHelper;
    private ProgressBar pbImg;
    /**
     * DownloadManager handle, plus the id that enqueue returns. The receiver reacts only to
     * completion broadcasts whose download id equals DL_ID.
     */
    DownloadManager dm;
    long DL_ID;
    ImageView imgFile;
    /**
     * Last path segment of imagePath. It is the key for the database lookups and for the local row
     * delete.
     */
    String fileName;
    /**
     * File for imagePath. It is null when no path extra was given.
     */
    File file = null;
    /**
     * The launching intent. manipulateViews retargets it to UpdateFileActivity, and it is reused
     * to start the update screen.
     */
    Intent intent;
    /**
     * True only after the receiver is registered on the download path, so onDestroy unregisters it
     * just in that case. Unregistering a receiver that was never registered throws.
     */
    private boolean isRegistered = false;
    /**
     * Set once the update screen returns. It makes both back paths report result code 1.
     */
    private boolean isUpdate = false;
    BroadcastReceiver receiver;

    @Override
    protected void initViews() {
        imgBtnBack = (ImageButton) findViewById(R.id.img_btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        imgBtnMenu = (ImageButton) findViewById(R.id.img_btn_menu);
        img_delete = (ImageView) findViewById(R.id.img_delete);
        imgFile = (ImageView) findViewById(R.id.img_file);
        pbImg = (ProgressBar) findViewById(R.id.pb_img);
        txtDate = (TextView) findViewById(R.id.txt_date);
        txtType = (TextView) findViewById(R.id.txt_type);
        txtNotes = (TextView) findViewById(R.id.txt_notes);
        btnUpdate = (Button) findViewById(R.id.btn_update);
        webServiceHelper = new WebServiceHelper();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_view_file;
    }

    @Override
    protected void manipulateViews() {
        imgBtnBack.setOnClickListener(this);
        imgBtnMenu.setOnClickListener(this);
        txtTitle.setText(res.getString(R.string.txt_my_files));
        imgBtnBack.setVisibility(View.VISIBLE);
        imgBtnMenu.setVisibility(View.INVISIBLE);
        img_delete.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        txtDate.setOnClickListener(this);
        intent = getIntent();
        // Changing the class of the received intent keeps all its extras, so the update screen
        // gets the same record details without copying them.
        intent.setClass(context, UpdateFileActivity.class);
        // The receiver is built every time but registered only on the download path below.
        receiver = getReceiver();

        // The details are read only when an image_type extra is present. Without it imagePath
        // stays null and neither load branch runs.
        if (intent.hasExtra("image_type")) {
            imageUrl = intent.getStringExtra("image_url");
            imageType = intent.getStringExtra("image_type");
            txtType.setText(imageType);
            imagePath = intent.getStringExtra("image_path");
            imageNote = intent.getStringExtra("image_note");
            imageDate = intent.getStringExtra("image_date");
            imageName = intent.getStringExtra("image_name");
        }
        if (imagePath != null) {
            file = new File(imagePath);
            fileName = file.getName();
        }
        if (file != null && file.exists()) {
            isRegistered = false;
            // MemoryPolicy NO_CACHE and NO_STORE skip Picasso's memory cache on read and write, so
            // each load decodes the file on disk. The zoom touch handler is attached only after a
            // successful load.
            Picasso.with(context).load(new File(imagePath)).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imgFile, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    ImageMatrixTouchHandler touchHandler = new ImageMatrixTouchHandler(context);
                    imgFile.setOnTouchListener(touchHandler);
                    pbImg.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    imgFile.setImageResource(R.drawable.not_availble);
                    pbImg.setVisibility(View.GONE);
                }
            });
        } else if (file != null) {
            // Not on disk yet: download it and show it once the download completes
            DownloadManager.Request request = Helper.downloadImage(context, imageUrl, imageName);
            dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            // The receiver matches the id returned here against the completion broadcast.
            DL_ID = dm.enqueue(request);
            isRegistered = true;
            registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        }
        // The date is passed with the input pattern yyyy-MM-dd and the display pattern
        // dd-MMM-yyyy.
        txtDate.setText(Helper.getDateFormat(imageDate, "yyyy-MM-dd", "dd-MMM-yyyy"));
        txtNotes.setText(imageNote);
        applyFonts();
    }

    public void applyFonts() {
        // Medium weight goes to the title, type, date and button, and regular weight to the notes.
        txtTitle.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        txtType.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        txtDate.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        txtNotes.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        btnUpdate.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_btn_back:
                if (isUpdate) {
                    setResult(1);
                }
                finish();
                break;
            case R.id.btn_update:
                if (intent.hasExtra("image_type")) {
                    // Request code 1 is the one onActivityResult checks before it reloads the
                    // record.
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.img_delete:

                final CustomDialog customDialog = new CustomDialog(context, getString(R.string.alert), "Do you really want to delete this record!", getString(R.string.cancel), getString(R.string.ok));
                customDialog.show();
                // The OK button inside the dialog gets a listener that sends the delete request
                // and then closes the dialog.
                Button btnOk = (Button) customDialog.findViewById(R.id.btn_ok);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callWebService();
                        customDialog.dismiss();
                    }
                });

                break;
            default:
                break;
        }
    }

    @Override
    public void callWebService() {
        if (Helper.isNetworkConnected(context)) {
            ProgressDialog proggressDialog = Helper.proggressDialog(context, getString(R.string.deletingRecord));
            proggressDialog.show();
            File file = new File(imagePath);
            if (file.exists()) {
                String fileName = file.getName();
                webServiceHelper.callDeleteMedicalRecords(Globals.userID, imageType, fileName, (Callback) getCallBack(proggressDialog));
            } else {
                proggressDialog.dismiss();
                Toast.makeText(context, "ImageNot Downloaded yet", Toast.LENGTH_SHORT).show();
            }
        } else {
            CustomDialog customDialog = new CustomDialog(context, getString(R.string.networkError), getString(R.string.noInternetConnection), null, getString(R.string.okInternetDialog));
            customDialog.show();
        }
    }

    @Override
    public Callback<?> getCallBack(final ProgressDialog progressDialog) {
        Callback<MedicalRecordDeleteResponse> mDeleteRecordCallback = new Callback<MedicalRecordDeleteResponse>() {
            @Override
            public void onResponse(Call<MedicalRecordDeleteResponse> call, Response<MedicalRecordDeleteResponse> response) {
                if (response.isSuccessful()) {
                    handleSuccessResponse(response);
                } else {
                    handleFailure(response.code(), response.message());
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<MedicalRecordDeleteResponse> call, Throwable throwable) {
                handleFailure(0, throwable.toString());
                Log.e(TAG, throwable.toString());
                progressDialog.dismiss();
            }
        };
        return mDeleteRecordCallback;
    }

    @Override
    public void handleSuccessResponse(Response<?> response) {
        MedicalRecordDeleteResponse medicalRecordDeleteResponse = (MedicalRecordDeleteResponse) response.body();
        if (!medicalRecordDeleteResponse.isError()) {
            Log.i("message of response", medicalRecordDeleteResponse.getMessage());
            File file = new File(imagePath);
            // If the image is no longer on disk, the local cleanup is skipped, but the screen
            // still closes with result code 1.
            if (file.exists()) {
                String fileName = file.getName();
                QueryHelper queryHelper = new QueryHelper(context);
                queryHelper.daleteMedicalRecordWhereImageIsEqualTo(fileName);
                // The thumbnail path is built from the thumbnails folder and the same file name as
                // the image.
                String thumbNail = Helper.getFilename(context, getString(R.string.folderThumbnails), fileName);
                file.delete();
                File file2 = new File(thumbNail);
                if (file2.exists()) {
                    file2.delete();
                }
            }
            setResult(1);
            finish();
        } else {
            CustomDialog customDialog = new CustomDialog(context, getString(R.string.alert), medicalRecordDeleteResponse.getMessage(), null, getString(R.string.ok));
            customDialog.show();
        }
    }

    @Override
    public void handleFailure(int statusCode, String errorMessage) {
        webServiceHelper.handleFailure(context, statusCode, errorMessage);

    }

    /**
     * Builds the completion receiver for the download started in manipulateViews. It ignores
     * broadcasts for other download ids and queries DownloadManager for the status of DL_ID. On
     * success it shows the image and updates the matching database record.
     */
    public BroadcastReceiver getReceiver() {
        return new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The extra defaults to -1 when the broadcast lacks it.
                if (DL_ID == intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(DL_ID);
                    Cursor c = dm.query(query);
                    // An empty cursor means DownloadManager has no row for that id, so the cursor
                    // is closed before returning.
                    if (!c.moveToFirst()) {
                        Log.e("Error", "Download error: cursor is empty");
                        c.close();
                        return;
                    }

                    if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {

                        Log.i("Success", "Download failed: no success status");
                    }
                    if (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                        Log.i("Success", "Download success status");
                        // This loads the File built from imagePath, not the local URI that
                        // DownloadManager reports.
                        Picasso.with(context).load(file).into(imgFile, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {

                                pbImg.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                imgFile.setImageResource(R.drawable.not_availble);
                                pbImg.setVisibility(View.GONE);
                            }
                        });
                        // The stored record is pointed at the images folder path plus the file
                        // name and given image status 2, then written back through
                        // insertMyRecords. The record is read again only to log its image URL.
                        QueryHelper queryHelper = new QueryHelper(context);
                        MedicalRecords medicalRecords = queryHelper.getRequiredMedicalRecord(fileName);
                        medicalRecords.setImagePath(Helper.getPath(context, context.getString(R.string.folderImages)) + "/" + fileName);
                        medicalRecords.setImageStatus(2);
                        queryHelper.insertMyRecords(medicalRecords);
                        String iamgeUrl = queryHelper.getRequiredMedicalRecord(fileName).getImageUrl();
                        Log.i("Success", iamgeUrl);
                    }

                    // The local URI is logged for each completed download with this id, whether it
                    // succeeded or not, and the cursor is closed afterwards.
                    Log.i("path", "File download complete. Location: " + "\n" + "" + c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                    c.close();
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver only when the download path registered it.
        super.onDestroy();
        if (isRegistered) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            isUpdate = true;
            QueryHelper queryHelper = new QueryHelper(context);
            MedicalRecords medicalRecords = queryHelper.getRequiredMedicalRecord(fileName);
            imageType = medicalRecords.getDoc_type();
            txtType.setText(imageType);
            imageNote = medicalRecords.getNotes();
            imageDate = medicalRecords.getSubject_date();
            // The next update screen opens with the new values.
            intent.putExtra("image_type", imageType).putExtra("image_note", imageNote).putExtra("image_date", imageDate);

            // The image is reloaded from disk with caching off, and the zoom handler is reattached
            // on success.
            Picasso.with(context).load(new File(imagePath)).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imgFile, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    ImageMatrixTouchHandler touchHandler = new ImageMatrixTouchHandler(context);
                    imgFile.setOnTouchListener(touchHandler);
                    pbImg.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    imgFile.setImageResource(R.drawable.not_availble);
                    pbImg.setVisibility(View.GONE);
                }
            });
        }
        txtDate.setText(Helper.getDateFormat(imageDate, "yyyy-MM-dd", "dd-MMM-yyyy"));
        txtNotes.setText(imageNote);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (isUpdate) {
            setResult(1);
        }
        super.onBackPressed();

    }
}
