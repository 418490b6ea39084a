/*
 * Signs a user in or requests a new password, and skips both when a saved login is found. On start
 * the saved profile is copied from the "LOGIN" preferences into Globals, and a full profile opens
 * HomeActivity at once. Taps set the isSignIn flag and call callWebService, which shows a progress
 * dialog and sends either the sign-in or the forgot-password request with a callback from
 * getCallBack. The same flag later picks the response type. getCallBack and handleSuccessResponse
 * cast the body correctly only while the flag still holds the value onClick set.
 */
package com.lannenia.app.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannenia.app.R;
import com.lannenia.app.dialogs.CustomDialog;
import com.lannenia.app.models.ErrorResponse;
import com.lannenia.app.models.UserProfileResponse;
import com.lannenia.app.permissions.PermissionGranter;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.Helper;
import com.lannenia.app.utils.InputValidator;
import com.lannenia.app.utils.TypeFaces;
import com.lannenia.app.webservices.WebServiceHelper;
import com.lannenia.app.webservices.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignInActivity extends BaseActivity implements View.OnClickListener, Webservice {
    PermissionGranter permissionGranter = new PermissionGranter();
    /**
     * Request code sent with the permission request and checked by PermissionGranter when the
     * result comes back.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;


    private EditText ed_username;
    private EditText ed_password;
    private TextView txt_sign_up;
    private Button btn_sign_in;
    private TextView txt_forgot_password;
    /**
     * True for a sign-in request and false for a forgot-password request; callWebService,
     * getCallBack and handleSuccessResponse read it to choose the request, the callback type and
     * the body cast.
     */
    boolean isSignIn = false;
    /**
     * Tracks whether the password is shown as plain text; it flips on each tap of the
     * show-password image.
     */
    boolean visiblePassword = false;
    WebServiceHelper webServiceHelper;
    private ImageView imgShowPassword;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_signin;
    }

    @Override
    protected void initViews() {
        ed_username = (EditText) findViewById(R.id.ed_username);
        ed_password = (EditText) findViewById(R.id.ed_password);
        txt_sign_up = (TextView) findViewById(R.id.txt_sign_up);


        txt_forgot_password = (TextView) findViewById(R.id.txt_forgot_password);

        btn_sign_in = (Button) findViewById(R.id.btn_sign_in);
        imgShowPassword = (ImageView) findViewById(R.id.img_show_password);
        webServiceHelper = new WebServiceHelper();

        // Resizes the window when the keyboard opens, so the fields and buttons stay reachable
        // above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        SharedPreferences prefs = getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
        // Each key read here is written under the same name after a successful sign-in; a key that
        // was never saved gives null.
        Globals.userID = prefs.getString("userID", null);
        Globals.userName = prefs.getString("userName", null);
        Globals.userImage = prefs.getString("userImage", null);
        Globals.userEmail = prefs.getString("userEmail", null);
        Globals.userMobile = prefs.getString("userMobile", null);
        // Already logged in: skip straight to the home screen
        if (Globals.userID != null && Globals.userName != null && Globals.userMobile != null) {
            // Email and image are not required, so a profile with only ID, name and mobile still
            // counts as logged in. Finishing removes this screen from the back stack, so Back on
            // the home screen does not return here.
            startActivity(new Intent(context, HomeActivity.class));
            finish();
        }
    }

    @Override
    protected void manipulateViews() {
        txt_sign_up.setOnClickListener(this);
        txt_forgot_password.setOnClickListener(this);
        btn_sign_in.setOnClickListener(this);
        imgShowPassword.setOnClickListener(this);

        applyFonts();


        String[] permissions = {
                Manifest.permission.READ_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // The request is made only if at least one of the four permissions is missing; the answer
        // arrives in onRequestPermissionsResult.
        if (!PermissionGranter.hasMultiplePermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    public void applyFonts() {
        ed_username.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        ed_password.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        txt_sign_up.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        txt_forgot_password.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        btn_sign_in.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Hands the grant results to PermissionGranter with the expected request code and the
        // message string to use for them.
        permissionGranter.isPermissionGrantedByUser(context, requestCode,
                grantResults, SignInActivity.REQUEST_CODE_ASK_PERMISSIONS, getString(R.string.permissions_all));
    }

    public void onClick(View view) {
        // isNullOrEmptyEditText returns true for an empty field, so each negated check lets the
        // flow go on only when the field has text.
        InputValidator inputValidator = new InputValidator();
        switch (view.getId()) {
            case R.id.txt_sign_up:
                startActivity(CreateAccountActivity.class);
                break;

            case R.id.btn_sign_in:

                // Sign-in needs both the username and the password; forgot-password below needs
                // only the username.
                if (!inputValidator.isNullOrEmptyEditText(ed_username, null)) {

                    if (!inputValidator.isNullOrEmptyEditText(ed_password, null)) {
                        isSignIn = true;
                        callWebService();
                    }
                }
                break;
            case R.id.txt_forgot_password:
                if (!inputValidator.isNullOrEmptyEditText(ed_username, null)) {
                    // The flag is set before callWebService because that method and the callback
                    // it builds read it to choose the request.
                    isSignIn = false;
                    callWebService();
                }
                break;
            case R.id.img_show_password:
                if (visiblePassword) {
                    visiblePassword = false;
                    // text | password variation
                    ed_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    visiblePassword = true;
                    // The text class without the password variation shows the characters as typed;
                    // the font is set again after the input type changes.
                    ed_password.setInputType(InputType.TYPE_CLASS_TEXT);
                    ed_password.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
                }
                // Puts the cursor back at the end of the text after the input type changes.
                ed_password.setSelection(ed_password.getText().length());
                break;


        }

    }

    @Override
    public void handleSuccessResponse(Response<?> response) {
        // The body is cast by the current mode: UserProfileResponse for sign-in and ErrorResponse
        // for forgot-password, matching the callback types from getCallBack.
        if (isSignIn) {
            UserProfileResponse userProfileResponse = (UserProfileResponse) response.body();
            if (!userProfileResponse.getError()) {
                Globals.userID = userProfileResponse.getUser().getUserId();
                // The display name is the first name, a space, then the last name, e.g. "Ana" and
                // "Lee" give "Ana Lee".
                Globals.userName = userProfileResponse.getUser().getFirstName() + " " +
                        userProfileResponse.getUser().getLastName();
                Globals.userImage = userProfileResponse.getUser().getImageUrl();
                Globals.userEmail = userProfileResponse.getUser().getEmail();
                Globals.userMobile = userProfileResponse.getUser().getCell();
                SharedPreferences pref = getSharedPreferences("LOGIN", MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString("userID", Globals.userID);
                edit.putString("userName", Globals.userName);
                edit.putString("userImage", Globals.userImage);
                edit.putString("userEmail", Globals.userEmail);
                edit.putString("userMobile", Globals.userMobile);
                // apply writes the keys in the background; Globals already hold the values, so the
                // next screen can read them at once.
                edit.apply();

                startActivity(HomeActivity.class);
            } else {
                // A message containing the text -1 leads to the account-not-verified dialog; any
                // other error message is shown as it is.
                if (userProfileResponse.getMessage().contains("-1")) {
                    CustomDialog customDialog = new CustomDialog(context, getString(R.string.alert),
                            "Your account is not verified, verify your account first!", null, getString(R.string.ok));
                    customDialog.show();

                    customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            // When the dialog closes, the entered username is stored as the mobile
                            // number before VerificationCodeActivity opens with the extra "1".
                            Globals.userMobile = ed_username.getText().toString();

                            startActivity(VerificationCodeActivity.class, "1");
                        }
                    });
                } else {
                    CustomDialog customDialog = new CustomDialog(context, getString(R.string.alert),
                            userProfileResponse.getMessage(), null, getString(R.string.ok));
                    customDialog.show();
                }
            }
        } else {
            ErrorResponse errorResponse = (ErrorResponse) response.body();
            // Either value of the error flag shows the server message in the same alert dialog.
            if (!errorResponse.getError()) {
                CustomDialog customDialog = new CustomDialog(context, getString(R.string.alert),
                        errorResponse.getMessage(), null, getString(R.string.ok));
                customDialog.show();
            } else {
                CustomDialog customDialog = new CustomDialog(context, getString(R.string.alert),
                        errorResponse.getMessage(), null, getString(R.string.ok));
                customDialog.show();
            }
        }

    }

    @Override
    public Callback<?> getCallBack(final ProgressDialog dialog) {
        // The flag picks the callback's body type, so Retrofit parses the reply as the model that
        // the matching request returns.
        if (isSignIn) {
            return new Callback<UserProfileResponse>() {
                @Override
                public void onResponse(Call<UserProfileResponse> call, Response<UserProfileResponse> response) {
                    // A reply outside 200-299 goes to handleFailure with its HTTP code and status
                    // text; the progress dialog is dismissed after either branch.
                    if (response.isSuccessful()) {
                        handleSuccessResponse(response);

                    } else {
                        handleFailure(response.code(), response.message());
                    }

                    dialog.dismiss();
                }

                @Override
                public void onFailure(Call<UserProfileResponse> call, Throwable t) {
                    // A transport failure, such as no connection or a timeout, is reported with
                    // code 0 and the exception text, then logged.
                    handleFailure(0, t.toString());

                    Log.e(TAG, t.toString());
                    dialog.dismiss();
                }
            };

        } else {
            return new Callback<ErrorResponse>() {
                @Override
                public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                    if (response.isSuccessful()) {
                        handleSuccessResponse(response);

                    } else {
                        handleFailure(response.code(), response.message());
                    }

                    dialog.dismiss();
                }

                @Override
                public void onFailure(Call<ErrorResponse> call, Throwable t) {
                    handleFailure(0, t.toString());

                    Log.e(TAG, t.toString());
                    dialog.dismiss();
                }
            };
        }
    }

    @Override
    public void handleFailure(int errorCode, String msg) {
        // WebServiceHelper handles both HTTP and transport failures for this screen.
        webServiceHelper.handleFailure(context, errorCode, msg);
    }

    @Override
    public void callWebService() {
        // Without a connection no progress dialog is shown and no request is sent; only the
        // network error dialog appears.
        if (Helper.isNetworkConnected(context)) {
            String message;
            if (isSignIn)
                message = getResources().getString(R.string.verifying_Credentials);
            else
                message = getResources().getString(R.string.requestingNewPassword);
            ProgressDialog dialog = Helper.proggressDialog(context, message);
            dialog.show();
            // getCallBack returns Callback<?>, so it is cast to the raw type to match the helper's
            // parameter. The same dialog is passed so the callback can dismiss it.
            if (isSignIn)
                webServiceHelper.callSignIn(ed_username.getText().toString(),
                        ed_password.getText().toString(),
                        (Callback) getCallBack(dialog));
            else
                webServiceHelper.callForgotPassword((Callback) getCallBack(dialog), ed_username.getText().toString());
        } else {

            CustomDialog customDialog = new CustomDialog(context, getString(R.string.networkError),
                    getString(R.string.noInternetConnection), null, getString(R.string.okInternetDialog));
            customDialog.show();

        }
    }
}
