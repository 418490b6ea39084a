/*
 * Edits one stored medical-record file: it shows the image, type, date and note passed in by the
 * caller and lets the user change the date, the notes or the picture. A picked picture is handed
 * to Helper with the existing image and thumbnail paths, then reloaded from its path. On submit,
 * uploadFile turns the two files and the text values into multipart fields kept in members.
 * callWebService then sends those members, so uploadFile must fill them first. A successful reply
 * updates the matching local record through QueryHelper, returns result 1 and closes the screen.
 */
package com.lannenia.app.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickResult;
import com.lannenia.app.R;
import com.lannenia.app.database.MedicalRecords;
import com.lannenia.app.database.QueryHelper;
import com.lannenia.app.dialogs.CustomDialog;
import com.lannenia.app.models.MedicalRecordsUploadResponse;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.Helper;
import com.lannenia.app.utils.TypeFaces;
import com.lannenia.app.webservices.WebServiceHelper;
import com.lannenia.app.webservices.Webservice;

import java.io.File;
import java.util.Calendar;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateFileActivity extends BaseActivity implements View.OnClickListener,Webservice{
    private TextView txtType;
    private TextView txtDate;
    private ImageView imgFile;
    private EditText edNotes;
    private Button btnSubmit;
    private ImageButton imgBtnBack;
    private TextView txtTitle;
    private ImageButton imgBtnMenu;
    /**
     * Type, path, note and date of the record, read from the launching intent's extras.
     */
    private String imageType;
    private String imagePath;
    private String imageNote;
    private String imageDate;
    /**
     * Path of the thumbnail file, built from the image file name in the thumbnails folder.
     */
    private String thumbPath;
    QueryHelper queryHelper;
    /**
     * Holds the chosen date. It starts at the current time, so the date picker opens on today
     * until a date is picked.
     */
    private Calendar myCalendar;
    private String fileName;
    /**
     * Multipart parts and text bodies that uploadFile builds and callWebService reads.
     */
    MultipartBody.Part image;
    MultipartBody.Part thumb;
    RequestBody userID;
    RequestBody fileType;
    RequestBody notes;
    RequestBody subjectDate;
    WebServiceHelper webServiceHelper;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_add_file;
    }

    @Override
    protected void initViews() {
        imgBtnBack = (ImageButton) findViewById(R.id.img_btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        imgBtnMenu = (ImageButton) findViewById(R.id.img_btn_menu);
        imgFile = (ImageView) findViewById(R.id.img_file);
        txtDate = (TextView) findViewById(R.id.txt_date);
        txtType = (TextView) findViewById(R.id.txt_type);
        edNotes = (EditText) findViewById(R.id.ed_notes);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        webServiceHelper = new WebServiceHelper();
        queryHelper = new QueryHelper(context);
    }

    @Override
    protected void manipulateViews() {
        imgBtnBack.setOnClickListener(this);
        imgBtnMenu.setOnClickListener(this);
        txtTitle.setText(res.getString(R.string.txt_my_files));
        imgBtnBack.setVisibility(View.VISIBLE);
        imgBtnMenu.setVisibility(View.INVISIBLE);
        btnSubmit.setOnClickListener(this);
        txtDate.setOnClickListener(this);

        Intent intent = getIntent();
        imageType = intent.getStringExtra("image_type");
        txtType.setText(imageType);
        imagePath = intent.getStringExtra("image_path");
        imageNote = intent.getStringExtra("image_note");
        imageDate = intent.getStringExtra("image_date");
        imgFile.setOnClickListener(this);

        // fileName is set only when the image file exists; otherwise it is still null when the
        // thumbnail path is built.
        File file = new File(imagePath);
        if (file.exists()) {
            fileName = file.getName();
        }

        thumbPath = Helper.getFilename(context, getString(R.string.folderThumbnails), fileName);

        Log.i("imagePath file", imagePath);
        Picasso.with(context).load(new File(imagePath)).into(imgFile);
        myCalendar = Calendar.getInstance();
        // monthOfYear is zero-based like Calendar.MONTH, so the three values go into the calendar
        // unchanged.
        date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // The date is shown in the display format from resources and kept separately in
                // yyyy-MM-dd for the upload.
                txtDate.setText(Helper.getDateFormatCalender(getString(R.string.dateFormat), myCalendar));
                subjectDateString = Helper.getDateFormatCalender("yyyy-MM-dd", myCalendar);
            }

        };
        // The incoming date is expected in yyyy-MM-dd and is converted to the display format.
        txtDate.setText(Helper.getDateFormat(imageDate, "yyyy-MM-dd", getString(R.string.dateFormat)));
        edNotes.setText(imageNote);
        applyFonts();
    }

    public void applyFonts() {
        txtTitle.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));

        txtType.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        txtDate.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        edNotes.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        btnSubmit.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
    }

    private DatePickerDialog.OnDateSetListener date;
    private String subjectDateString;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_btn_back:
                finish();
                break;
            case R.id.btn_submit:
                // The upload date is parsed back from the displayed text. It follows whatever the
                // date field shows, whether that came from the intent or from the picker.
                subjectDateString = Helper.getDateFormat(txtDate.getText().toString(), getString(R.string.dateFormat), "yyyy-MM-dd");
                // Drops Picasso's cached copy of the thumbnail path, so later loads of that path
                // read the file as it is on disk.
                Picasso.with(context).invalidate(new File(thumbPath));
                uploadFile(imagePath,thumbPath);

                break;
            case R.id.txt_date:

                // The picker opens on the calendar's current value and cannot go past today.
                DatePickerDialog dialog = new DatePickerDialog(context, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH));
                // to not get future date
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());

                dialog.show();
                break;
            case R.id.img_file:
                final PickSetup setup = new PickSetup();
                final PickImageDialog pickImageDialog = PickImageDialog.newInstance(setup);
                pickImageDialog.setOnPickResult(new IPickResult() {
                    @Override
                    public void onPickResult(PickResult r) {

                        try {

                            if (r.getError() == null) {
                                // The pick result goes to Helper.uploadImage twice, once with the
                                // image path and once with the thumbnail path, each with its own
                                // maximum height and width.
                                Helper.uploadImage(context, r, imagePath, Globals.maxHeightImageRecord, Globals.maxWidthImageRecord);
                                Helper.uploadImage(context, r, thumbPath, Globals.maxHeightImageThumb, Globals.maxWidthImageThumb);
                                // The path is unchanged, so Picasso's cache is cleared first;
                                // otherwise the cached old picture would be shown.
                                Picasso.with(context).invalidate(new File(imagePath));
                                Picasso.with(context).load(new File(imagePath)).into(imgFile);

                            } else {

                                // A pick error is shown as a toast and Helper is not called.
                                Toast.makeText(context, r.getError().getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // On any exception the user is told, and the previous image stays on
                            // screen.
                            e.printStackTrace();
                            Toast.makeText(context, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                pickImageDialog.show(this);
                break;
        }
    }

    private void uploadFile(String imagePath, String thumbPath) {

        File file = new File(imagePath);
        File file_thumb = new File(thumbPath);

        RequestBody FileRequestImage = RequestBody.create(MediaType.parse("image/*"), file);
        image = MultipartBody.Part.createFormData("image", file.getName(), FileRequestImage);

        RequestBody FileRequestThumb = RequestBody.create(MediaType.parse("image/*"), file_thumb);
        thumb = MultipartBody.Part.createFormData("thumb_image", file_thumb.getName(), FileRequestThumb);

        Log.i("file_", file.getName() + ":" + file + ":" + FileRequestImage);
        // The user ID comes from Globals, which sign-in fills. The other text parts are the
        // intent's type, the notes field and the date set at submit.
        userID = RequestBody.create(MediaType.parse("text/plain"), Globals.userID);
        fileType = RequestBody.create(MediaType.parse("text/plain"), imageType);
        notes = RequestBody.create(MediaType.parse("text/plain"), edNotes.getText().toString());
        subjectDate = RequestBody.create(MediaType.parse("text/plain"), subjectDateString);

        callWebService();
    }

    @Override
    public void callWebService() {
        if (Helper.isNetworkConnected(context)) {
            // Without a connection no progress dialog is shown and nothing is sent; the network
            // error dialog appears instead.
            ProgressDialog dialog = Helper.proggressDialog(context, getString(R.string.uploadRecord));
            dialog.show();
            // Sends the parts stored by uploadFile. getCallBack's Callback<?> is cast to the raw
            // type and gets the dialog it must dismiss.
            webServiceHelper.callUpdateMedicalRecords(image, thumb, userID, fileType, notes, subjectDate, (Callback) getCallBack(dialog));
        } else {

            CustomDialog customDialog = new CustomDialog(context, getString(R.string.networkError),
                    getString(R.string.noInternetConnection), null, getString(R.string.okInternetDialog));
            customDialog.show();

        }
    }

    @Override
    public Callback<?> getCallBack(final ProgressDialog dialog) {
        return new Callback<MedicalRecordsUploadResponse>() {
            @Override
            public void onResponse(Call<MedicalRecordsUploadResponse> call, Response<MedicalRecordsUploadResponse> response) {
                // A reply outside 200-299 goes to handleFailure with its HTTP code and status
                // text; the progress dialog is dismissed in both branches.
                if (response.isSuccessful()) {

                    handleSuccessResponse(response);

                } else {
                    handleFailure(response.code(), response.message());
                }

                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<MedicalRecordsUploadResponse> call, Throwable t) {
                // A transport failure is reported with code 0 and the exception text, then logged,
                // and the dialog is dismissed.
                handleFailure(0, t.toString());

                Log.e(TAG, t.toString());
                dialog.dismiss();
            }
        };
    }

    @Override
    public void handleSuccessResponse(Response<?> response) {
        final MedicalRecordsUploadResponse medicalRecordsUploadResponse = (MedicalRecordsUploadResponse) response.body();
        if (!medicalRecordsUploadResponse.getError()) {
            MedicalRecordsUploadResponse.Document document = medicalRecordsUploadResponse.getDocument();
            // The local record is looked up by the file name the server returns. Its format, URLs,
            // dates and notes are then replaced with the server's values.
            MedicalRecords medicalRecords = queryHelper.getRequiredMedicalRecord(document.getImageFile());
            medicalRecords.setFormat(document.getFormat());
            medicalRecords.setImageUrl(document.getUrl());
            // Status 2 is set on both the image and the thumbnail together with their new URLs.
            medicalRecords.setImageStatus(2);
            medicalRecords.setThumbUrl(document.getThumbUrl());
            medicalRecords.setThumbStatus(2);
            medicalRecords.setUpdatedAt(document.getUpdatedAt());
            medicalRecords.setSubject_date(document.getSubjectDate());
            medicalRecords.setNotes(document.getNotes());
            // The updated record is written back through insertMyRecords.
            queryHelper.insertMyRecords(medicalRecords);
            Log.i("image url", medicalRecordsUploadResponse.getDocument().getUrl());
            // Result code 1 goes back to the launching screen only on this success path, just
            // before this screen closes.
            setResult(1);
            finish();
        } else {
            // When the body's error flag is set, the screen stays open and shows the server
            // message.
            CustomDialog customDialog = new CustomDialog(context, getString(R.string.alert), medicalRecordsUploadResponse.getMessage(), null, getString(R.string.ok));
            customDialog.show();
        }

    }

    @Override
    public void handleFailure(int errorCode, String msg) {
        // WebServiceHelper handles both HTTP and transport failures.
        webServiceHelper.handleFailure(context, errorCode, msg);
    }
}
