/*
 * Displays an image chosen earlier, lets the user pick a subject date and edit a note, then
 * uploads the image and its thumbnail as a multipart request with the user id, file type, notes
 * and date. The launching Intent supplies the file paths, type and note. BaseActivity.onCreate
 * calls initViews and then manipulateViews, so the helpers and views exist before any click
 * arrives. On submit, uploadFile fills the request fields and then calls callWebService, which
 * reads them. A successful reply is stored as a MedicalRecords row through QueryHelper, and the
 * activity finishes with result code 1.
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

import com.squareup.picasso.Picasso;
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
import retrofit2.Response;

public class AddFileActivity extends BaseActivity implements View.OnClickListener, Webservice {

    private ImageButton imgBtnBack, imgBtnMenu;
    private TextView txtTitle, txtDate, txtType;
    private ImageView imgFile;
    private EditText edNotes;
    private Button btnSubmit;

    /**
     * Both paths come from the "image_path" and "thumb_path" extras. They are used to build the
     * upload parts and are also stored as the local paths in the saved record.
     */
    private String imagePath, thumbPath;
    private String imageType, imageNote;
    String imageName;
    /**
     * Holds the chosen date as yyyy-MM-dd, which is the form that is uploaded, while txtDate shows
     * the same date in the R.string.dateFormat pattern. Both values are always set together.
     */
    private String subjectDateString;
    private DatePickerDialog.OnDateSetListener date;
    /**
     * Starts at the current time and is updated by the date listener. The dialog opens on its
     * fields, so reopening the picker shows the last chosen date.
     */
    private Calendar myCalendar;

    /**
     * These request parts are assigned in uploadFile and read by callWebService, so uploadFile
     * must run first.
     */
    MultipartBody.Part image;
    MultipartBody.Part thumb;
    RequestBody userID, fileType, notes, subjectDate;

    WebServiceHelper webServiceHelper;

    QueryHelper queryHelper;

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
        // context is already set, because BaseActivity.onCreate assigns it before calling
        // initViews.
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

        Intent i = getIntent();
        imageType = i.getStringExtra("image_type");
        txtType.setText(imageType);
        imagePath = i.getStringExtra("image_path");
        thumbPath = i.getStringExtra("thumb_path");
        imageNote = i.getStringExtra("image_note");

        // imagePath must be present in the Intent, because the File constructor throws
        // NullPointerException for null.
        File fil = new File(imagePath);
        imageName = fil.getName();
        Log.i("imagePath file", imagePath);
        // Logs the last three characters of the name, e.g. "scan.jpg" gives "jpg", so the name
        // needs at least three characters.
        Log.i("imageName", imageName + "\n" + imageName.substring(imageName.length() - 3));
        Picasso.with(context).load(new File(imagePath)).into(imgFile);

        myCalendar = Calendar.getInstance();

        // Stores the picked year, the zero-based month and the day, then refreshes both the shown
        // date and the upload string from the calendar.
        date = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                txtDate.setText(Helper.getDateFormatCalender(getString(R.string.dateFormat), myCalendar));
                subjectDateString = Helper.getDateFormatCalender("yyyy-MM-dd", myCalendar);

            }

        };

        // Initial values, so submitting without opening the picker sends today's date.
        txtDate.setText(Helper.getDateFormatCalender(getString(R.string.dateFormat), myCalendar));
        subjectDateString = Helper.getDateFormatCalender("yyyy-MM-dd", myCalendar);
        // Prefills the note from the extra, e.g. imageNote "report" gives "This report is ".
        edNotes.setText("This " + imageNote + " is ");
        applyFonts();

    }

    public void applyFonts() {
        txtTitle.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        txtType.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        txtDate.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        edNotes.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        btnSubmit.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_btn_back:
                finish();
                break;
            case R.id.txt_date:
                DatePickerDialog dialog = new DatePickerDialog(context, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                // Caps the picker at the current time, so a future date cannot be chosen.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
                break;
            case R.id.btn_submit:

                File fil = new File(imagePath);
                imageName = fil.getName();
                uploadFile(imagePath, thumbPath);
                break;
        }
    }

    private void uploadFile(String path, String thumbPath) {
        File file = new File(path);
        File thumbFile = new File(thumbPath);

        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        image = MultipartBody.Part.createFormData("image", file.getName(), requestFile);

        RequestBody requestFileThumb = RequestBody.create(MediaType.parse("image/*"), thumbFile);
        thumb = MultipartBody.Part.createFormData("thumb_image", thumbFile.getName(), requestFileThumb);

        // Globals.userID must already be set, for example by CreateAccountActivity after a
        // successful sign-up.
        userID = RequestBody.create(MediaType.parse("text/plain"), Globals.userID);
        fileType = RequestBody.create(MediaType.parse("text/plain"), imageType);
        notes = RequestBody.create(MediaType.parse("text/plain"), edNotes.getText().toString());
        subjectDate = RequestBody.create(MediaType.parse("text/plain"), subjectDateString);

        callWebService();

    }

    @Override
    public void callWebService() {
        // When offline only a dialog is shown; pressing submit again rebuilds the parts and
        // retries.
        if (Helper.isNetworkConnected(context)) {
            ProgressDialog dialog = Helper.proggressDialog(context, getString(R.string.uploadRecord));
            dialog.show();

            // Raw cast, because getCallBack is declared to return Callback<?>.
            retrofit2.Callback callBack = (retrofit2.Callback) getCallBack(dialog);
            webServiceHelper.callUploadMedicalRecords(image, thumb, userID, fileType, notes, subjectDate, callBack);
        } else {
            new CustomDialog(context, getString(R.string.networkError), getString(R.string.noInternetConnection), null, getString(R.string.okInternetDialog)).show();
        }
    }

    @Override
    public retrofit2.Callback<?> getCallBack(final ProgressDialog dialog) {
        return new retrofit2.Callback<MedicalRecordsUploadResponse>() {
            @Override
            public void onResponse(Call<MedicalRecordsUploadResponse> call, Response<MedicalRecordsUploadResponse> response) {
                if (response.isSuccessful()) {
                    handleSuccessResponse(response);
                } else {
                    handleFailure(response.code(), response.message());
                }
                // The progress dialog is dismissed after either branch has been handled.
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<MedicalRecordsUploadResponse> call, Throwable t) {
                // Code 0 stands for a transport failure that has no HTTP status. WebServiceHelper
                // receives it with the exception text.
                handleFailure(0, t.toString());
                Log.e(TAG, t.toString());
                dialog.dismiss();
            }
        };
    }

    @Override
    public void handleSuccessResponse(Response<?> response) {
        MedicalRecordsUploadResponse myFileResponse = (MedicalRecordsUploadResponse) response.body();
        if (!myFileResponse.getError()) {
            Log.i("image url", myFileResponse.getDocument().getUrl());


            MedicalRecordsUploadResponse.Document doc = myFileResponse.getDocument();

            // Combines the fields returned by the server with the on-device imagePath and
            // thumbPath, so the row holds both the remote URLs and the local files.
            MedicalRecords medicalRecords = new MedicalRecords(doc.getImageFile(), doc.getFormat(), doc.getSubjectDate(), doc.getUrl(), doc.getNotes(), doc.getOwnerUserId(), doc.getDocType(), doc.getCreatedAt(), imagePath, 2, doc.getThumbUrl(), thumbPath, 2, doc.getUpdatedAt());
            queryHelper.insertMyRecords(medicalRecords);

            // Code 1 reaches the caller only on success. Leaving with the back button finishes
            // with the default RESULT_CANCELED.
            setResult(1);
            finish();

        } else {
            // The server's message is shown and the activity stays open, so the user can submit
            // again.
            new CustomDialog(context, getString(R.string.alert), myFileResponse.getMessage(), null, getString(R.string.ok)).show();
        }

    }

    @Override
    public void handleFailure(int errorCode, String message) {
        webServiceHelper.handleFailure(context, errorCode, message);
    }
}
