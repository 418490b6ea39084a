/*
 * Lets a signed-in user change their password, with three password fields, a show/hide toggle for
 * each and local checks on the reset button. The request goes out through WebServiceHelper, and
 * its result comes back through the Webservice callbacks. The path runs from the reset click
 * handler to callWebService, then the Retrofit callback from getCallBack, then
 * handleSuccessResponse or handleFailure. The progress dialog is dismissed on every callback
 * outcome. Layout and views come through the BaseActivity hooks getLayoutResourceId, initViews and
 * manipulateViews.
 */
package com.lannenia.app.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lannenia.app.R;
import com.lannenia.app.dialogs.CustomDialog;
import com.lannenia.app.models.ErrorResponse;
import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.Helper;
import com.lannenia.app.utils.InputValidator;
import com.lannenia.app.webservices.WebServiceHelper;
import com.lannenia.app.webservices.Webservice;

import retrofit2.Call;
import retrofit2.Response;

public class ResetPasswordActivity extends BaseActivity implements Webservice {

    private EditText ed_old_password, ed_password, ed_Cpassword;
    private ImageView img_show_old_password, imgShowPassword, img_show_Cpassword;
    /**
     * One visibility flag per field, all starting hidden; each toggle flips only its own flag and
     * input type.
     */
    boolean visibleOldPassword = false, visiblePassword = false, visibleCPassword = false;
    private Button btn_reset;
    private InputValidator iValidator;
    private WebServiceHelper webServiceHelper;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected void initViews() {
        ed_old_password = (EditText) findViewById(R.id.ed_old_password);
        ed_password = (EditText) findViewById(R.id.ed_password);
        ed_Cpassword = (EditText) findViewById(R.id.ed_Cpassword);
        btn_reset = (Button) findViewById(R.id.btn_reset);
        img_show_old_password = (ImageView) findViewById(R.id.img_show_old_password);
        imgShowPassword = (ImageView) findViewById(R.id.img_show_password);
        img_show_Cpassword = (ImageView) findViewById(R.id.img_show_Cpassword);
        iValidator = new InputValidator();
        webServiceHelper = new WebServiceHelper();
    }

    @Override
    protected void manipulateViews() {
        img_show_old_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Masked means TEXT plus TEXT_VARIATION_PASSWORD, and shown means plain TEXT; the
                // flag records which is current, so the next tap switches to the other.
                if (visibleOldPassword) {
                    visibleOldPassword = false;
                    ed_old_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    visibleOldPassword = true;
                    ed_old_password.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                ed_old_password.setSelection(ed_old_password.getText().length());
            }
        });

        imgShowPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (visiblePassword) {
                    visiblePassword = false;
                    ed_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    visiblePassword = true;
                    ed_password.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                ed_password.setSelection(ed_password.getText().length());
            }
        });

        img_show_Cpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (visibleCPassword) {
                    visibleCPassword = false;
                    ed_Cpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    visibleCPassword = true;
                    ed_Cpassword.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                ed_Cpassword.setSelection(ed_Cpassword.getText().length());
            }
        });

        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, and the first failure stops the chain. All three fields
                // must be non-empty, then the new password must pass isValidPassword, then new and
                // confirm must match. The old password is only checked for emptiness, and the
                // request goes out only when every check passes.
                if(!iValidator.isNullOrEmptyEditText(ed_old_password,null))
                    if(!iValidator.isNullOrEmptyEditText(ed_password,null))
                        if(!iValidator.isNullOrEmptyEditText(ed_Cpassword,null))
                            if (iValidator.isValidPassword(ed_password, null, false))
                                if (iValidator.isPass_n_CPass_Same(ed_password, ed_Cpassword)) {
                                    callWebService();
                                }
            }
        });

    }

    @Override
    public void callWebService() {
        // Offline, no request is made and a no-connection dialog shows. The progress dialog exists
        // only on the online path, and the callback is what dismisses it.
        if (Helper.isNetworkConnected(context)) {
            ProgressDialog pd = Helper.proggressDialog(context, getString(R.string.requestingResetPassword));
            pd.show();
            retrofit2.Callback<ErrorResponse> callback = getCallBack(pd);
            // Sends the old password, the new password and Globals.userID; the confirm field is
            // not sent, because it was only compared locally.
            webServiceHelper.callResetPassword(ed_old_password.getText().toString(), ed_password.getText().toString(), Globals.userID, callback);
        } else {
            new CustomDialog(context, getString(R.string.networkError), getString(R.string.noInternetConnection), null,
                    getString(R.string.okInternetDialog)).show();
        }

    }

    @Override
    public retrofit2.Callback<ErrorResponse> getCallBack(final ProgressDialog pd) {
        return new retrofit2.Callback<ErrorResponse>() {
            @Override
            public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {

                // Non-2xx replies, e.g. 500, go to handleFailure with the HTTP code and message;
                // the dismiss runs after either branch.
                if (response.isSuccessful()) {
                    handleSuccessResponse(response);
                } else {
                    handleFailure(response.code(), response.message());
                }
                pd.dismiss();
            }

            @Override
            public void onFailure(Call<ErrorResponse> call, Throwable t) {
                // A transport error carries no HTTP code, so 0 is passed along with the
                // throwable's text.
                handleFailure(0, t.toString());
                Log.e(TAG, t.toString());
                pd.dismiss();
            }
        };
    }

    @Override
    public void handleSuccessResponse(Response<?> response) {
        // For a 2xx reply the body is read as ErrorResponse; its error flag, not the HTTP status,
        // decides whether the change succeeded.
        ErrorResponse errorResponse = (ErrorResponse) response.body();
        // The server's message is shown even on success. After a change, dismissing the dialog
        // closes this screen; after an error, e.g. a wrong old password, the form stays.
        CustomDialog dialog = new CustomDialog(context, getString(R.string.alert), errorResponse.getMessage(), null,
                getString(R.string.ok));
        dialog.show();
        if (!errorResponse.getError()) {
            // The listener is attached after show and still takes effect, because it fires when
            // the user later dismisses the dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
    }

    @Override
    public void handleFailure(int statusCode, String message) {
        // Both HTTP and transport failures are handed to WebServiceHelper with this screen's
        // context.
        webServiceHelper.handleFailure(context, statusCode, message);
    }
}
