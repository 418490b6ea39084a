/*
 * Contract for a screen's web-service call: start it, build its callback with a progress dialog,
 * and handle success or failure.
 */
package com.lannenia.app.webservices;

import android.app.ProgressDialog;

import retrofit2.Callback;
import retrofit2.Response;

public interface Webservice {

    void handleSuccessResponse(Response<?> response);

    void callWebService();

    Callback<?> getCallBack(ProgressDialog progressDialog);

    void handleFailure(int errorCode, String reason);

}
