/*
 * Lets the user pick a prescription photo, email it with their contact details and a note, and
 * then optionally upload it as a medical record and store that record locally. On open,
 * manipulateViews fixes the image and thumbnail paths, stamps the current date and shows an intro
 * dialog whose OK button starts pickImage, which writes both image files. Submit checks the
 * network and that the image file exists, then calls sendEmail. A successful send updates a
 * per-date order counter in the "ORDERS" preferences and asks whether to save. Yes runs
 * uploadFile, which fills the multipart fields before callWebService reads them; no deletes both
 * files and closes the screen.
 */
package com.lannenia.app.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.creativityapps.gmailbackgroundlibrary.BackgroundMail;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickResult;
import com.lannenia.app.R;
import com.lannenia.app.database.MedicalRecords;
import com.lannenia.app.database.QueryHelper;
import com.lannenia.app.dialogs.CustomDialog;
import com.lannenia.app.dialogs.CustomDialogReadMoreText;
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

/**
 * Implements the Webservice contract: callWebService starts the upload, getCallBack routes the
 * reply to handleSuccessResponse or handleFailure, and all of them share the multipart fields set
 * by uploadFile.
 */
public class EmailSenderActivity extends BaseActivity implements View.OnClickListener, Webservice {
    /**
     * Set once per screen in manipulateViews; the image and thumbnail share one file name in two
     * folders, and every pick overwrites those same two files.
     */
    private String imagePath, thumbPath, imageName;


    private ImageView imgFile;
    private EditText edNotes;
    private Button btnSubmit, btnChange;

    private TextView txtDate, txtType;
    private Calendar myCalendar;
    private DatePickerDialog.OnDateSetListener date;
    private ImageButton imgBtnBack, imgBtnMenu;
    private TextView txtTitle;
    /**
     * Server-format copy (yyyy-MM-dd) of the date shown in txtDate; both are always written
     * together from myCalendar.
     */
    private String subjectDateString;
    /**
     * Taken from the prescription string resource and sent as the upload's file type.
     */
    private String imageType;
    WebServiceHelper webServiceHelper;
    QueryHelper queryHelper;

    /***
     * for web service
     **********/
    MultipartBody.Part image, thumb;
    /**
     * Filled by uploadFile and read by callWebService, so uploadFile must run first or these are
     * still null.
     */
    RequestBody userID, fileType, notes, subjectDate;
    /**
     * Editor on the "ORDERS" preferences, opened in manipulateViews and used by the mail success
     * callback to keep the order count.
     */
    SharedPreferences.Editor editor;

    @Override
    protected void initViews() {
        imgBtnBack = findViewById(R.id.img_btn_back);
        txtTitle = findViewById(R.id.txt_title);
        imgBtnMenu = findViewById(R.id.img_btn_menu);
        imgFile = findViewById(R.id.img_file);
        txtDate = findViewById(R.id.txt_date);
        txtType = findViewById(R.id.txt_type);
        edNotes = findViewById(R.id.ed_notes);
        btnSubmit = findViewById(R.id.btn_submit);
        btnChange = findViewById(R.id.btn_change);

        webServiceHelper = new WebServiceHelper();
        queryHelper = new QueryHelper(context);

    }

    @Override
    protected void manipulateViews() {
        imgBtnBack.setOnClickListener(this);
        imgBtnMenu.setOnClickListener(this);
        txtTitle.setText("Send Prescription");
        imgBtnBack.setVisibility(View.VISIBLE);
        imgBtnMenu.setVisibility(View.INVISIBLE);
        btnSubmit.setOnClickListener(this);
        btnChange.setOnClickListener(this);
        // The date label gets no click listener here, so the subject date stays at the current day
        // set below.
        txtDate.setOnClickListener(null);
        imageType = context.getString(R.string.txt_prescription);
        txtType.setText(imageType);

        myCalendar = Calendar.getInstance();
        // Updates the calendar, the displayed date and subjectDateString in one step so the shown
        // and sent dates never disagree.
        date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                txtDate.setText(Helper.getDateFormatCalender(getString(R.string.dateFormat), myCalendar));
                subjectDateString = Helper.getDateFormatCalender("yyyy-MM-dd", myCalendar);
            }
        };
        // Seeds both date strings from today's calendar so an upload has a subject date even if no
        // date is ever picked.
        txtDate.setText(Helper.getDateFormatCalender(getString(R.string.dateFormat), myCalendar));
        subjectDateString = Helper.getDateFormatCalender("yyyy-MM-dd", myCalendar);

        applyFonts();
        // User ID and millisecond time are joined with no separator, so ID "12" and time 345 give
        // "12345.jpg".
        imageName = Globals.userID + System.currentTimeMillis() + ".jpg";
        imagePath = Helper.getFilename(context, getString(R.string.folderImages), imageName);
        thumbPath = Helper.getFilename(context, getString(R.string.folderThumbnails), imageName);
        SharedPreferences preferences = getSharedPreferences("ORDERS", MODE_PRIVATE);
        editor = preferences.edit();

        // The OK button opens the picker before dismissing, so the first pick follows straight
        // from reading the instructions.
        CustomDialogReadMoreText customDialogReadMoreText = new CustomDialogReadMoreText(context,
                getString(R.string.scan_prescription_order_medicines_title),
                getString(R.string.scan_prescription_order_medicines_detail),
                null,
                "ORDER");
        customDialogReadMoreText.show();
        Button yesButton = customDialogReadMoreText.findViewById(R.id.btn_ok);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImage();
                customDialogReadMoreText.dismiss();
            }
        });
    }

    /**
     * Opens the image picker; a successful pick writes the full image and thumbnail to the fixed
     * paths and previews the full image.
     */
    private void pickImage() {
        PickSetup setup = new PickSetup();
        PickImageDialog dialogFragment = PickImageDialog.newInstance(setup);

        dialogFragment.setOnPickResult(new IPickResult() {
            @Override
            public void onPickResult(PickResult result) {
                try {
                    if (result.getError() == null) {
                        // Both files are written from the same pick, with different bounds for the
                        // full record and the thumbnail. A failure of either one is caught below
                        // and shown to the user.
                        Helper.uploadImage(context, result, imagePath, Globals.maxHeightImageRecord, Globals.maxWidthImageRecord);
                        Helper.uploadImage(context, result, thumbPath, Globals.maxHeightImageThumb, Globals.maxWidthImageThumb);

                        Log.i("imagePath", imagePath);
                        Log.i("imagePath file", imagePath);
                        // Logs the name and its last three characters, which are "jpg" for the
                        // name built in manipulateViews.
                        Log.i("imageName", imageName + "\n" + imageName.substring(imageName.length() - 3));

                        // Caching is off because a re-pick writes to the same path; a cached
                        // bitmap from that path would show the earlier photo.
                        Picasso.with(context).load(new File(imagePath)).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imgFile);
                        // Gives the preview pinch-to-zoom and pan.
                        ImageMatrixTouchHandler imageMatrixTouchHandler = new ImageMatrixTouchHandler(context);
                        imgFile.setOnTouchListener(imageMatrixTouchHandler);
                    } else {
                        Toast.makeText(context, result.getError().getMessage(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                }
            }
        });

        dialogFragment.show(EmailSenderActivity.this);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_email_sender;
    }

    public void applyFonts() {

        txtTitle.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        txtType.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        txtDate.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        edNotes.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        btnSubmit.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_btn_back:
                finish();
                break;
            case R.id.txt_date:
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
                // Caps the picker at now so the subject date cannot be in the future.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
                break;
            case R.id.btn_submit:
                if (Helper.isNetworkConnected(context)) {
                    // The file exists only after a pick has written it, so this stands in for "an
                    // image was chosen".
                    if (new File(imagePath).exists()) {
                        sendEmail(imagePath);
                    } else {
                        CustomDialog customDialog = new CustomDialog(context, getString(R.string.alert), getString(R.string.select_prescription), null, getString(R.string.ok));
                        customDialog.show();
                    }
                } else {
                    CustomDialog customDialog = new CustomDialog(context, getString(R.string.networkError), getString(R.string.noInternetConnection), null, getString(R.string.okInternetDialog));
                    customDialog.show();
                }
                break;
            case R.id.btn_change:
                pickImage();
                break;
        }
    }

    /**
     * Emails the picked image as an attachment, with the user's name, email, mobile and typed note
     * in the body and their email in the subject.
     */
    private void sendEmail(String imagePath) {
        BackgroundMail.newBuilder(context)
                .withSendingMessage(R.string.sending_prescription)
                .withUsername("sender@mail.example")
                .withPassword("YOUR_MAIL_PASSWORD")
                .withMailto("recipient@mail.example")

                .withSubject(getString(R.string.prescription_from_humwell) + " " + Globals.userEmail)
                .withBody("\n\n" + "Name: " + Globals.userName + "\nEmail: " + Globals.userEmail + "\nMobile: " + Globals.userMobile + "\n\n" + "Note: " + edNotes.getText().toString() + "\n\n")
                .withAttachments(imagePath)
                .withSendingMessageSuccess(R.string.prescription_sent_successfully)
                .withSendingMessageError(R.string.error_occurred)
                .withOnSuccessCallback(new BackgroundMail.OnSuccessCallback() {
                    @Override
                    public void onSuccess() {
                        // Reset the order count when the stored date differs from the selected one
                        SharedPreferences preferences = getSharedPreferences("ORDERS", MODE_PRIVATE);
                        // Count rule, traced: stored date equal to the selected one with count 3
                        // gives 4; a different stored date resets to 0, and because apply updates
                        // the in-memory values at once, the read below gives 0 and the result is
                        // 1; no stored date skips the reset and the default 0 gives 1.
                        String date = preferences.getString("ordersDate", null);
                        if (date != null &&
                                !Helper.getDateFormatCalender(getString(R.string.dateFormat), myCalendar).equals(date)) {
                            editor.putInt("orders", 0);
                            editor.apply();
                        }
                        int orders = preferences.getInt("orders", 0);
                        editor.putInt("orders", orders + 1);
                        // Stores the display-format date, so the next comparison uses the same
                        // format as the check above.
                        editor.putString("ordersDate", Helper.getDateFormatCalender(getString(R.string.dateFormat), myCalendar));
                        editor.apply();

                        // Yes uploads both files as a record; No deletes both local files and
                        // closes, so unsaved prescriptions leave no files behind.
                        final CustomDialog customDialog = new CustomDialog(context, getString(R.string.save_prescription), getString(R.string.save_message), getString(R.string.no), getString(R.string.yes));
                        customDialog.show();
                        Button yesButton = customDialog.findViewById(R.id.btn_ok);
                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Gives the same name that manipulateViews built, since imagePath
                                // ends with it.
                                imageName = new File(imagePath).getName();
                                uploadFile(imagePath, thumbPath);
                                customDialog.dismiss();
                            }
                        });

                        Button noButton = customDialog.findViewById(R.id.btn_cancel);
                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                File target = new File(imagePath);
                                File thumbTarget = new File(thumbPath);
                                if (target.exists()) {
                                    target.delete();
                                }
                                if (thumbTarget.exists()) {
                                    thumbTarget.delete();
                                }
                                customDialog.dismiss();
                                finish();
                            }
                        });
                    }
                })
                .withOnFailCallback(new BackgroundMail.OnFailCallback() {
                    // Nothing extra is done on failure; the screen and the picked file stay, so
                    // submit can be pressed again.
                    @Override
                    public void onFail() {
                    }
                })
                .send();
    }

    /**
     * Wraps both files as image parts under the form names "image" and "thumb_image", and the user
     * ID, file type, notes and subject date as plain-text parts, then starts the call.
     */
    private void uploadFile(String imagePath, String thumbPath) {
        File file = new File(imagePath);
        File thumb = new File(thumbPath);

        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        this.image = MultipartBody.Part.createFormData("image", file.getName(), requestFile);

        RequestBody requestFileThumb = RequestBody.create(MediaType.parse("image/*"), thumb);
        this.thumb = MultipartBody.Part.createFormData("thumb_image", thumb.getName(), requestFileThumb);

        userID = RequestBody.create(MediaType.parse("text/plain"), Globals.userID);
        fileType = RequestBody.create(MediaType.parse("text/plain"), imageType);
        notes = RequestBody.create(MediaType.parse("text/plain"), edNotes.getText().toString());
        subjectDate = RequestBody.create(MediaType.parse("text/plain"), subjectDateString);

        callWebService();
    }

    @Override
    public void callWebService() {
        // Network is checked again because time has passed since the email check and the user's
        // choice.
        if (Helper.isNetworkConnected(context)) {
            ProgressDialog progressDialog = Helper.proggressDialog(context, getString(R.string.uploadRecord));
            progressDialog.show();
            // The raw Callback cast is needed because getCallBack returns Callback<?>.
            webServiceHelper.callUploadMedicalRecords(image, thumb, userID, fileType, notes, subjectDate, (Callback) getCallBack(progressDialog));
        } else {
            CustomDialog customDialog = new CustomDialog(context, getString(R.string.networkError), getString(R.string.noInternetConnection), null, getString(R.string.okInternetDialog));
            customDialog.show();
        }
    }

    @Override
    public Callback<?> getCallBack(final ProgressDialog progressDialog) {
        return new Callback<MedicalRecordsUploadResponse>() {
            @Override
            public void onResponse(Call<MedicalRecordsUploadResponse> call, Response<MedicalRecordsUploadResponse> response) {
                // Non-2xx replies go to handleFailure with the HTTP code; the progress dialog is
                // dismissed on both paths.
                if (response.isSuccessful()) {
                    handleSuccessResponse(response);
                } else {
                    handleFailure(response.code(), response.message());
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<MedicalRecordsUploadResponse> call, Throwable t) {
                // Code 0 marks a transport failure that has no HTTP response, such as a dropped
                // connection.
                handleFailure(0, t.toString());
                Log.e(TAG, t.toString());
                progressDialog.dismiss();
            }
        };
    }

    @Override
    public void handleSuccessResponse(Response<?> response) {
        MedicalRecordsUploadResponse medicalRecordsUploadResponse = ((MedicalRecordsUploadResponse) response.body());
        // A successful HTTP reply can still carry an error flag; only when it is false is the
        // record saved.
        if (!medicalRecordsUploadResponse.getError()) {
            Log.i("image url", medicalRecordsUploadResponse.getDocument().getUrl());
            MedicalRecordsUploadResponse.Document document = medicalRecordsUploadResponse.getDocument();

            // Pairs the server's document fields and URLs with the local image and thumbnail
            // paths, so the stored record points to both copies.
            MedicalRecords medicalRecords = new MedicalRecords(document.getImageFile(),
                    document.getFormat(),
                    document.getSubjectDate(),
                    document.getUrl(),
                    document.getNotes(),
                    document.getOwnerUserId(),
                    document.getDocType(),
                    document.getCreatedAt(),
                    imagePath,
                    2,
                    document.getThumbUrl(),
                    thumbPath,
                    2,
                    document.getUpdatedAt());
            queryHelper.insertMyRecords(medicalRecords);

            // Result code 1 is set only on this path, so the caller can tell that a record was
            // saved.
            setResult(1);
            finish();
        } else {
            // Shows the server's message and keeps the screen open.
            CustomDialog customDialog = new CustomDialog(context, getString(R.string.alert), medicalRecordsUploadResponse.getMessage(), null, getString(R.string.ok));
            customDialog.show();
        }

    }

    @Override
    public void handleFailure(int errorCode, String reason) {
        // Handled by WebServiceHelper, which gets 0 for transport failures and the HTTP code
        // otherwise.
        webServiceHelper.handleFailure(context, errorCode, reason);
    }
}
