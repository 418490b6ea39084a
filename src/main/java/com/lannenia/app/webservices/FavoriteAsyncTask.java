/*
 * Sends a favourite request off the UI thread: doInBackground builds a WebServiceHelper and picks
 * the doctor or hospital favourite call from its string arguments, passing the callback from
 * getCallBack.
 */
package com.lannenia.app.webservices;

import android.os.AsyncTask;
import android.util.Log;

import com.lannenia.app.models.ErrorResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteAsyncTask extends AsyncTask<String, Void, String> {

    private WebServiceHelper webServiceHelper;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        //Method to run in background thread(other than UI Thread)
        webServiceHelper = new WebServiceHelper();

        Log.i("paramFavorite", params[0]+params[1]+params[2]);

        // Four strings are expected. An empty params[1] selects the doctor call with params 0, 2
        // and 3; anything else selects the hospital call with params 1, 2 and 3. A null params[1]
        // throws NullPointerException.
        if (params[1].isEmpty()) {
        webServiceHelper.callDoctorFavorite((Callback<ErrorResponse>) getCallBack()
                , params[0], params[2], params[3]);
        } else {
            webServiceHelper.callHospitalFavorite((Callback<ErrorResponse>) getCallBack()
                    , params[1], params[2], params[3]);
        }

        // The result is always null, so onPostExecute receives null.
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }

    public Callback<?> getCallBack() {
        return new Callback<ErrorResponse>() {
            @Override
            public void onResponse(Call<ErrorResponse> call, Response<ErrorResponse> response) {

                if (response.isSuccessful()) {


                }
            }

            @Override
            public void onFailure(Call<ErrorResponse> call, Throwable t) {

            }
        };
    }
}
