/*
 * Drives phone-number verification by one-time code: it requests a code, runs a three-minute
 * countdown, verifies the code typed in or read from an incoming SMS, then completes a second
 * server verification before opening the home screen. The int field serviceIndex is the shared
 * state that ties the steps together. callWebService, getCallBack and handleSuccessResponse each
 * switch on it, so it must be set before a call and must still hold the same value when the
 * response arrives. A successful code check sets it to the third step and calls again, which
 * chains the two verifications. The resend button's label doubles as state and tells onClick
 * whether a countdown is running.
 */
package com.lannenia.app.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lannenia.app.R;
import com.lannenia.app.dialogs.CustomDialog;
import com.lannenia.app.listners.SmsListener;
import com.lannenia.app.models.ErrorResponse;
import com.lannenia.app.models.RequestOTPResponse;
import com.lannenia.app.models.VerifyOTPResponse;
import com.lannenia.app.permissions.PermissionGranter;
import com.lannenia.app.receiver.SmsReceiver;
import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.Helper;
import com.lannenia.app.webservices.WebServiceHelper;
import com.lannenia.app.webservices.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerificationCodeActivity extends BaseActivity implements Webservice {

    private EditText et_code;
    private Button btnResendCode, btnCallMe;
    /**
     * The code sent for verification. Both the SMS listener and the resend-button path overwrite
     * it before each verification request.
     */
    private String verification_Code = "0000";
    /**
     * The running countdown, kept so onDestroy can cancel it. It is null until the first countdown
     * starts.
     */
    CountDownTimer countDownTimer;
    WebServiceHelper webServiceHelper;
    /**
     * Selects which of the three requests callWebService makes, which callback type getCallBack
     * builds and which branch handleSuccessResponse takes. It holds one of the three byte
     * constants below.
     */
    int serviceIndex = 0;
    final byte REQUETD_OTP_SERVICE = 0;
    final byte VERIFY_OTP_SERVICE = 1;
    final byte VERIFY_HUMWELL_SERVICE = 2;
    /**
     * Request code passed to the permission request and handed again to the permission helper in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    PermissionGranter permissionGranter = new PermissionGranter();
    /**
     * Delivery channel sent with a code request, either "sms" or "call". onClick sets it before
     * each request it makes.
     */
    String via = "sms";

    /**
     * Does nothing before the first countdown because of the null check.
     */
    public void stopCountDown () {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Moves the flow to the verification step and starts a 180000 ms countdown that ticks every
     * 1000 ms and shows the remaining time on the resend button. While that label differs from the
     * resend text, onClick treats a press as a request to verify. onFinish restores the resend
     * text and re-enables the call-me button, so a new code can be requested once the three
     * minutes run out.
     */
    public void startCountDown () {
        serviceIndex = VERIFY_OTP_SERVICE;
        countDownTimer = new CountDownTimer(180000, 1000) {
            public void onTick(long millisUntilFinished) {
                // With 125000 ms left this gives 125 s, which is minute 2 and seconds 5, shown as
                // "2:05".
                long seconds = millisUntilFinished / 1000;
                long minute = (seconds / 60);
                seconds = seconds % 60;
                // With at most 180 s left, minute is never above 3 here, so the modulo never
                // changes it.
                minute = minute % 60;
                btnResendCode.setText(getResources().getString(R.string.txt_verify_code) + ": " + minute + ":" + (seconds < 10 ? "0" : "") + seconds);
            }

            public void onFinish() {
                btnResendCode.setText(getResources().getString(R.string.txt_resend_code));
                btnCallMe.setEnabled(true);
                btnCallMe.setAlpha(1);
            }
        }.start();
    }

    @Override
    protected void initViews() {
        webServiceHelper = new WebServiceHelper();
        et_code = (EditText) findViewById(R.id.et_code);
        btnResendCode = (Button) findViewById(R.id.btn_resend_code);
        btnCallMe = (Button) findViewById(R.id.btn_call_me);
        serviceIndex = REQUETD_OTP_SERVICE;
        requestOTPService();

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_verification_code;
    }

    @Override
    protected void manipulateViews() {
        if (!permissionGranter.hasPermission(context, Manifest.permission.RECEIVE_SMS)) {
            permissionGranter.requestPermission(context, Manifest.permission.RECEIVE_SMS, REQUEST_CODE_ASK_PERMISSIONS, getString(R.string.toast_msg_to_user_on_request_permission));
        }
        SmsReceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                // The code follows the first ":" in the SMS body
                if (messageText == null) {
                    return;
                }
                int separatorIndex = messageText.indexOf(":");
                if (separatorIndex < 0 || messageText.length() < separatorIndex + 6) {
                    return;
                }
                // Takes the four characters that start two places after the separator, which skips
                // the space after it. Example: for "Code: 1234" the separator is at 4, the length
                // check needs at least 10 characters, and substring(6, 10) gives "1234".
                verification_Code = messageText.substring(separatorIndex + 2, separatorIndex + 6);
                et_code.setText(verification_Code);
                // verifyOTPService does not set serviceIndex itself. The request sent is whichever
                // one serviceIndex selects at that moment, and that is verification once a
                // countdown has started.
                if (et_code.length() > 3) {
                    verifyOTPService();
                }
                Log.d(TAG, "messageReceived() called");
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionGranter.isPermissionGrantedByUser(context, requestCode, grantResults, REQUEST_CODE_ASK_PERMISSIONS, getString(R.string.toast_msg_enter_code_on_its_own));
    }


    /**
     * Reads the resend button's label as state. While the label shows the countdown, a press
     * verifies the typed code. Once it shows the resend text, a press asks for a new code by SMS.
     * Any other view requests a code by call, and only when the label shows the resend text.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btn_resend_code) {
            if (!btnResendCode.getText().equals(getResources().getString(R.string.txt_resend_code))) {
                if (et_code.length() > 3) {
                    et_code.setError(null);
                    serviceIndex = VERIFY_OTP_SERVICE;
                    // The typed text replaces any code taken from an SMS.
                    verification_Code = et_code.getText().toString();
                    verifyOTPService();
                } else {
                    et_code.setError(getString(R.string.enterCodeHere));
                }
            } else if (btnResendCode.getText().equals(getResources().getString(R.string.txt_resend_code))) {
                btnCallMe.setEnabled(false);
                btnCallMe.setAlpha(0.3f);
                via = "sms";
                serviceIndex = REQUETD_OTP_SERVICE;
                requestOTPService();
                // The label stays on the resend text until startCountDown runs from the request's
                // callback. The call-me button stays dimmed to 0.3 alpha and disabled until that
                // countdown finishes.
                btnResendCode.setText(getString(R.string.txt_resend_code));

            }
        } else if (btnResendCode.getText().equals(getResources().getString(R.string.txt_resend_code))) {
            // Same request as the resend path, but delivered by call.
            via = "call";
            btnCallMe.setEnabled(false);
            btnCallMe.setAlpha(0.3f);
            serviceIndex = REQUETD_OTP_SERVICE;
            requestOTPService();
        }
    }

    /**
     * requestOTPService, verifyOTPService and verifyOTPHumwellService each only call
     * callWebService. The request that goes out depends solely on serviceIndex, so the caller has
     * to set it beforehand.
     */
    public void requestOTPService() {

        callWebService();
    }

    public void verifyOTPService() {

        callWebService();
    }

    public void verifyOTPHumwellService() {

        callWebService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer runs on while the screen is hidden and stops with the screen.
        stopCountDown();
    }

    @Override
    public void callWebService() {
        if (Helper.isNetworkConnected(context)) {
            String proggressText = "";
            switch (serviceIndex) {
                case REQUETD_OTP_SERVICE:
                    proggressText = getResources().getString(R.string.requestingCode);
                    break;

                case VERIFY_OTP_SERVICE:
                    proggressText = getResources().getString(R.string.verifyingCode);

                    break;
                case VERIFY_HUMWELL_SERVICE:
                    proggressText = getResources().getString(R.string.completingVerification);

                    break;
            }

            ProgressDialog proggressDialog = Helper.proggressDialog(context, proggressText);
            proggressDialog.show();
            switch (serviceIndex) {
                case REQUETD_OTP_SERVICE:
                    // Requests a code for Globals.userMobile over the channel held in via.
                    webServiceHelper.resendOrRequestOTP(Globals.userMobile, via, (Callback) getCallBack(proggressDialog));

                    break;
                case VERIFY_OTP_SERVICE:
                    // Sends verification_Code for the stored mobile number.
                    webServiceHelper.verifyOTP(92, Globals.userMobile, verification_Code, (Callback) getCallBack(proggressDialog));

                    break;
                case VERIFY_HUMWELL_SERVICE:
                    webServiceHelper.verifyToHumwell(Globals.userMobile, (Callback) getCallBack(proggressDialog));

                    break;
            }


        } else {
            CustomDialog customDialog = new CustomDialog(context, getString(R.string.networkError), getString(R.string.noInternetConnection), null, getString(R.string.okInternetDialog));
            customDialog.show();
        }

    }

    @Override
    public Callback<?> getCallBack(final ProgressDialog progressDialog) {


        switch (serviceIndex) {
            case REQUETD_OTP_SERVICE:
                Callback<RequestOTPResponse> requestOTPCallBack = new Callback<RequestOTPResponse>() {
                    @Override
                    public void onResponse(Call<RequestOTPResponse> call, Response<RequestOTPResponse> response) {
                        if (response.isSuccessful()) {
                            handleSuccessResponse(response);
                        } else {
                            handleFailure(response.code(), response.message());
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Call<RequestOTPResponse> call, Throwable throwable) {
                        // A failed code request still starts the countdown, so the screen enters
                        // the timed entry state. An HTTP error response does not start it.
                        startCountDown();
                        handleFailure(0, throwable.toString());
                        Log.e(TAG, throwable.toString());
                        progressDialog.dismiss();
                    }
                };
                return requestOTPCallBack;
            case VERIFY_OTP_SERVICE:
                Callback<VerifyOTPResponse> verifyOTPCallBack = new Callback<VerifyOTPResponse>() {
                    @Override
                    public void onResponse(Call<VerifyOTPResponse> call, Response<VerifyOTPResponse> response) {
                        if (response.isSuccessful()) {
                            handleSuccessResponse(response);
                        } else {
                            handleFailure(response.code(), response.message());
                        }
                        progressDialog.dismiss();

                    }

                    @Override
                    public void onFailure(Call<VerifyOTPResponse> call, Throwable throwable) {
                        handleFailure(0, throwable.toString());
                        Log.e(TAG, throwable.toString());
                        progressDialog.dismiss();
                    }
                };
                return verifyOTPCallBack;
            case VERIFY_HUMWELL_SERVICE:
                Callback<ErrorResponse> verifyToHumwellCallBack = new Callback<ErrorResponse>() {
                    @Override
                    public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {
                        if (response.isSuccessful()) {
                            handleSuccessResponse(response);
                        } else {
                            handleFailure(response.code(), response.message());
                        }
                        progressDialog.dismiss();

                    }

                    @Override
                    public void onFailure(Call<ErrorResponse> call, Throwable throwable) {
                        handleFailure(0, throwable.toString());
                        Log.e(TAG, throwable.toString());
                        progressDialog.dismiss();
                    }
                };
                return verifyToHumwellCallBack;
            default:
                return null;
        }


    }

    @Override
    public void handleSuccessResponse(Response<?> response) {


        switch (serviceIndex) {

            case REQUETD_OTP_SERVICE:
                // The countdown starts whether or not the server reports success, so resending
                // waits for the countdown either way.
                startCountDown();
                RequestOTPResponse requestOTPResponse = (RequestOTPResponse) response.body();
                // On a false success flag, the server's message is shown and the code field is
                // cleared for a new attempt.
                if (requestOTPResponse.getSuccess()) {
                    Toast.makeText(context, getString(R.string.sentCodeTo) + Globals.userMobile, Toast.LENGTH_SHORT).show();
                } else {
                    CustomDialog customDialog = new CustomDialog(context, getString(R.string.alert), requestOTPResponse.getMessage(), null, getString(R.string.ok));
                    customDialog.show();
                    et_code.setText("");
                }
                break;
            case VERIFY_OTP_SERVICE:
                VerifyOTPResponse verifyOTPResponse = (VerifyOTPResponse) response.body();
                if (verifyOTPResponse.getSuccess()) {
                    // A correct code advances to the third step and sends it at once. The two
                    // verifications therefore run back to back, each behind its own progress
                    // dialog.
                    serviceIndex = VERIFY_HUMWELL_SERVICE;
                    verifyOTPHumwellService();
                } else {
                    CustomDialog customDialog = new CustomDialog(context, getString(R.string.alert), verifyOTPResponse.getMessage(), null, getString(R.string.ok));
                    customDialog.show();
                    et_code.setText("");
                }
                break;
            case VERIFY_HUMWELL_SERVICE:

                ErrorResponse errorResponse = (ErrorResponse) response.body();
                // This body reports failure through an error flag, so false means the flow
                // finished and the home screen opens.
                if (!errorResponse.getError()) {
                    startActivity(HomeActivity.class);
                } else {
                    CustomDialog customDialog = new CustomDialog(context, getString(R.string.alert), errorResponse.getMessage(), null, getString(R.string.ok));
                    customDialog.show();
                    et_code.setText("");
                }
                break;

        }

    }

    @Override
    public void handleFailure(int statusCode, String errorMessage) {
        // Delegates to WebServiceHelper. A statusCode of 0 comes from a transport failure rather
        // than an HTTP status.
        webServiceHelper.handleFailure(context, statusCode, errorMessage);

    }

}
