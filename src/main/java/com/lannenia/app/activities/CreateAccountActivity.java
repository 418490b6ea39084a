/*
 * Sign-up screen. On submit a chain of input checks runs, and only when every check passes is a
 * UserProfile built and sent through WebServiceHelper.callSignUp. A successful reply copies the
 * user's details into Globals and moves to VerificationCodeActivity; a server-reported error is
 * shown in a dialog. Two eye icons toggle whether each password field is masked, and pressing back
 * leads to SignInActivity.
 */
package com.lannenia.app.activities;

import android.app.ProgressDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannenia.app.R;
import com.lannenia.app.dialogs.CustomDialog;
import com.lannenia.app.models.UserProfile;
import com.lannenia.app.models.UserProfileResponse;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.Helper;
import com.lannenia.app.utils.InputValidator;
import com.lannenia.app.utils.TypeFaces;
import com.lannenia.app.webservices.WebServiceHelper;
import com.lannenia.app.webservices.Webservice;

import retrofit2.Call;
import retrofit2.Response;

public class CreateAccountActivity extends BaseActivity implements View.OnClickListener, Webservice {

    private TextView txt_title, txt_confirm;
    private EditText ed_first_name, ed_Last_name, ed_email, ed_password, ed_confirm_password, ed_mobile;
    private ImageView img_show_password, img_show_Cpassword;
    private Button btn_submit;
    private CheckBox chb_confirm;
    /**
     * Track whether each password field currently shows plain text. They start false, so the first
     * tap reveals the field, and each later tap flips the state.
     */
    boolean visiblePassword = false;
    boolean visibleCPassword = false;

    WebServiceHelper webServiceHelper;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_create_account;
    }


    @Override
    protected void initViews() {
        webServiceHelper = new WebServiceHelper();
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_confirm = (TextView) findViewById(R.id.txt_confirm);
        ed_first_name = (EditText) findViewById(R.id.ed_first_name);
        ed_Last_name = (EditText) findViewById(R.id.ed_Last_name);
        ed_email = (EditText) findViewById(R.id.ed_email);
        ed_password = (EditText) findViewById(R.id.ed_password);
        ed_confirm_password = (EditText) findViewById(R.id.ed_confirm_password);
        ed_mobile = (EditText) findViewById(R.id.ed_mobile);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        chb_confirm = (CheckBox) findViewById(R.id.chb_confirm);
        img_show_password = (ImageView) findViewById(R.id.img_show_password);
        img_show_Cpassword = (ImageView) findViewById(R.id.img_show_Cpassword);
        // Clears any error on the checkbox as soon as it is ticked; unticking leaves the error
        // state unchanged.
        chb_confirm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b)
                    chb_confirm.setError(null);
            }
        });
    }

    @Override
    protected void manipulateViews() {
        btn_submit.setOnClickListener(this);
        img_show_password.setOnClickListener(this);
        img_show_Cpassword.setOnClickListener(this);
        settypeFace();
    }

    public void settypeFace() {
        txt_title.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        txt_confirm.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        ed_first_name.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        ed_Last_name.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        ed_email.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        ed_password.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        ed_confirm_password.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        ed_mobile.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        btn_submit.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The nested checks stop at the first failure, in this order: terms ticked, first
                // name, last name, email, password, confirmation, matching passwords, numeric
                // mobile.
                InputValidator inputValidatior = new InputValidator();
                if (inputValidatior.isChecked(chb_confirm,null)) {
                    if (!inputValidatior.isNullOrEmptyEditText(ed_first_name, null)) {
                        if (!inputValidatior.isNullOrEmptyEditText(ed_Last_name, null)) {
                            if (inputValidatior.isValidEmail(ed_email, "Email Adress!")) {
                                if (inputValidatior.isValidPassword(ed_password, null, false)) {
                                    if (inputValidatior.isValidPassword(ed_confirm_password, null, false)) {
                                        // This if has no braces, so it governs the following if,
                                        // and callWebService runs only when the passwords match
                                        // and the mobile number is numeric.
                                        if (inputValidatior.isPass_n_CPass_Same(ed_password, ed_confirm_password))
                                            if (inputValidatior.isNumeric(ed_mobile, null)) {
                                                callWebService();
                                            }
                                    }
                                }
                            }
                        }
                    }
                }
                break;

            case R.id.img_show_password:
                if (visiblePassword) {
                    visiblePassword = false;
                    // The PASSWORD variation masks the text. The reveal branch also sets the font
                    // again, so the plain-text field keeps Ubuntu Regular.
                    ed_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                } else {
                    visiblePassword = true;
                    ed_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
                    ed_password.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));

                }
                // Puts the cursor after the last character, so typing continues at the end after
                // the toggle.
                ed_password.setSelection(ed_password.getText().length());

                break;

            case R.id.img_show_Cpassword:
                if (visibleCPassword) {
                    visibleCPassword = false;
                    ed_confirm_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                } else {
                    visibleCPassword = true;
                    ed_confirm_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL);
                    ed_confirm_password.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));

                }
                ed_confirm_password.setSelection(ed_confirm_password.getText().length());

                break;
        }
    }

    @Override
    public void callWebService() {
        // The profile is built from the trimmed-free raw field text. user_type "1" and the "NA"
        // values for cNIC and gender are fixed for every sign-up from this screen.
        UserProfile profile = new UserProfile();
        profile.setFirstName(ed_first_name.getText().toString());
        profile.setLastName(ed_Last_name.getText().toString());
        profile.setEmail(ed_email.getText().toString());
        profile.setPassword(ed_password.getText().toString());
        profile.setCell(ed_mobile.getText().toString());
        profile.setUser_type("1");
        profile.setcNIC("NA");
        profile.setGender("NA");
        // When offline, no request is made and only the network dialog appears.
        if (Helper.isNetworkConnected(context)) {
            ProgressDialog dialog = Helper.proggressDialog(context, getString(R.string.signingUp));
            dialog.show();

            retrofit2.Callback<UserProfileResponse> callBack = getCallBack(dialog);
            webServiceHelper.callSignUp(profile, callBack);
        } else {
            new CustomDialog(context, getString(R.string.networkError), getString(R.string.noInternetConnection), null, getString(R.string.okInternetDialog)).show();
        }
    }

    @Override
    public retrofit2.Callback<UserProfileResponse> getCallBack(final ProgressDialog dialog) {
        return new retrofit2.Callback<UserProfileResponse>() {
            @Override
            public void onResponse(Call<UserProfileResponse> call, Response<UserProfileResponse> response) {
                if (response.isSuccessful()) {
                    handleSuccessResponse(response);
                } else {
                    handleFailure(response.code(), response.message());
                }
                // Dismissed after either branch, so the dialog closes whether the reply succeeded
                // or not.
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<UserProfileResponse> call, Throwable t) {
                // Code 0 marks a transport failure that has no HTTP status.
                handleFailure(0, t.toString());
                Log.e(TAG, t.toString());
                dialog.dismiss();
            }
        };
    }

    @Override
    public void handleSuccessResponse(Response<?> response) {
        UserProfileResponse userProfileResponse = (UserProfileResponse) response.body();
        if (!userProfileResponse.getError()) {
            // Other screens read these globals; AddFileActivity, for example, uploads
            // Globals.userID. userName joins the names with a space, e.g. "Ana" and "Lee" give
            // "Ana Lee".
            Globals.userID = userProfileResponse.getUser().getUserId();
            Globals.userName = userProfileResponse.getUser().getFirstName() + " " + userProfileResponse.getUser().getLastName();
            Globals.userMobile = userProfileResponse.getUser().getCell();
            Globals.userEmail = userProfileResponse.getUser().getEmail();
            Globals.userImage = userProfileResponse.getUser().getImageUrl();
            // BaseActivity's helper also finishes this activity, so back from verification does
            // not return here.
            startActivity(VerificationCodeActivity.class);
        } else {
            new CustomDialog(context, getString(R.string.alert), userProfileResponse.getMessage(), null, getString(R.string.ok)).show();
        }
    }

    @Override
    public void handleFailure(int errorCode, String message) {
        webServiceHelper.handleFailure(context, errorCode, message);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after the default back handling, so the sign-in screen is started and shown on top.
        startActivity(SignInActivity.class);
    }

}
