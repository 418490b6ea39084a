/*
 * Wraps the app's Retrofit API calls. Each method builds a call on one of three service proxies
 * and enqueues it asynchronously. The result goes to the Callback the caller passes in. Several
 * methods read shared static state in Globals (title, filter values, favourite flag, userID) to
 * pick an endpoint or fill arguments, so that state must be set before they are called.
 * handleFailure turns an error code and reason into a dialog the caller can show when a callback
 * fails.
 */
package com.lannenia.app.webservices;

import android.content.Context;
import android.widget.Toast;

import com.lannenia.app.R;
import com.lannenia.app.dialogs.CustomDialog;
import com.lannenia.app.models.DetailResponse;
import com.lannenia.app.models.ErrorResponse;
import com.lannenia.app.models.FilterDataResponse;
import com.lannenia.app.models.FilteredDoctorResponse;
import com.lannenia.app.models.FilteredHospitalResponse;
import com.lannenia.app.models.HospitalDetailResponse;
import com.lannenia.app.models.MedicalRecordDeleteResponse;
import com.lannenia.app.models.MedicalRecordsListResponse;
import com.lannenia.app.models.MedicalRecordsUploadResponse;
import com.lannenia.app.models.RequestOTPResponse;
import com.lannenia.app.models.UserProfile;
import com.lannenia.app.models.UserProfileResponse;
import com.lannenia.app.models.UserReviewResponse;
import com.lannenia.app.models.VerifyOTPResponse;
import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.Helper;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;

public class WebServiceHelper {

    /**
     * Three proxies, one per base client: medical-record calls use apiServiceRecords, OTP request
     * and the int-code verifyOTP use apiServiceTwilio, and all other calls use apiService. They
     * are built in field initialisers, so every new WebServiceHelper calls create again.
     */
    ApiInterface apiServiceRecords = ApiClient.getClientRecords().create(ApiInterface.class);
    ApiInterface apiServiceTwilio = ApiClient.getClientTwilio().create(ApiInterface.class);
    ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

    public WebServiceHelper() {
    }

    /**
     * A null reason becomes the unknown-reason string. A nonzero code is put in front: code 404
     * with reason "Not found" shows the errorCode string, then "404", a line break, then "Not
     * found". Code 0 shows the reason alone.
     */
    public void handleFailure(Context context, int errorCode, String reason) {

        if (reason == null)
            reason = context.getString(R.string.unknownReason);

        if (errorCode != 0)
            reason = context.getString(R.string.errorCode) + errorCode + "\n" + reason;

        new CustomDialog(context, context.getString(R.string.exceptionTitle), reason, null, context.getString(R.string.okInternetDialog)).show();

    }

    //Sign in
    public void callSignIn(String number, String password, Callback<UserProfileResponse> callback) {
        // enqueue returns at once and runs the request in the background; the callback later gets
        // either the response or the failure.
        apiService.Login(number, password).enqueue(callback);
    }

    //Sign up
    public void callSignUp(UserProfile user, Callback<UserProfileResponse> callback) {
        apiService.signUp(user).enqueue(callback);
    }

    //Reset password
    public void callResetPassword(String oldPassword, String newPassword, String userId, Callback<ErrorResponse> callback) {
        apiService.resetPassword(oldPassword, newPassword, newPassword, userId).enqueue(callback);
    }

    //Get doctor detail
    public void callDoctorDetail(Context context, Callback<DetailResponse> callback, String id, String userId) {

        Call<DetailResponse> response;

        // Only an exact match with the doctors string takes the doctor endpoint; any other title
        // goes to the paramedic one. Globals.title must be non-null or equals throws.
        if (Globals.title.equals(context.getString(R.string.doctors)))
            response = apiService.doctorDetail(id, userId);
        else
            response = apiService.paramedicDetail(id, userId);

        response.enqueue(callback);

    }

    public void callUserReviews(String id, Callback<UserReviewResponse> callback) {
        apiService.getUserReviews(id).enqueue(callback);
    }

    public void verifyOTP(String phone, String otp, Callback<ErrorResponse> callback) {
        apiService.verifyOTP(phone, otp).enqueue(callback);
    }

    public void resendOTP(String phone, Callback<UserProfileResponse> callback) {
        apiService.resendOTP(phone).enqueue(callback);
    }

    public void getFilterData(Callback<FilterDataResponse> callback) {
        apiService.getFilterData().enqueue(callback);
    }

    public void callUploadFile(RequestBody userID, MultipartBody.Part file, Callback<UserProfileResponse> callback) {
        apiService.uploadProfileImage(userID, file).enqueue(callback);
    }

    /**
     * Only user id, search name and page come from parameters; every filter is read from Globals.
     * Callers must set expertise, gender, city, town, availability and favourite first. The
     * favourite value is turned into text by concatenation, so 1 becomes "1".
     */
    public void callFilteredDoctorsList(Context context, Callback<FilteredDoctorResponse> callback, String userId, String searchName, String page) {

        Call<FilteredDoctorResponse> response;

        // The argument order must match the interface: user id, favourite, search name,
        // expertise, gender, city, town, availability, page.
        if (Globals.title.equals(context.getString(R.string.doctors))) {
            //0. user id, 1. favorite, 2. search name, 3.expertise, 4. gender, 5. city, 6.town, 7.availability, 8.page
            response = apiService.getFilteredDoctorsList(userId, "" + Globals.favourite, searchName, Globals.expertise, Globals.gender, Globals.city, Globals.town, Globals.availability, page);
            // Globals.selectedCategory is written as a side effect, so code reading it afterwards
            // sees the category of the latest list request.
            Globals.selectedCategory = "Doctor";
        } else {
            Globals.selectedCategory = "Paramedics";
            response = apiService.getFilteredParamedicsList(userId, "" + Globals.favourite, searchName, Globals.expertise, Globals.gender, Globals.city, Globals.town, Globals.availability, page);
        }
        response.enqueue(callback);
    }

    public void callFavoriteAsyncTask(Context context, String drId, String facilityId, String userID, String favorite) {

        // The task starts only when a network is connected; otherwise a short toast is shown and
        // no request is made.
        if (Helper.isNetworkConnected(context))
            new FavoriteAsyncTask().execute(drId, facilityId, userID, favorite);
        else
            Toast.makeText(context, context.getString(R.string.noInternetConnection), Toast.LENGTH_SHORT).show();

    }

    /**
     * The favourite flag here is the third argument, after the doctor id and the user id.
     */
    public void callDoctorFavorite(Callback<ErrorResponse> callback, String doctorId, String userID, String favorite) {
        apiService.doctorFavourite(doctorId, userID, favorite).enqueue(callback);
    }

    public void callHospitalFavorite(Callback<ErrorResponse> callback, String hospitalId, String userId, String favorite) {
        apiService.hospitalFavourite(hospitalId, userId, favorite).enqueue(callback);
    }

    public void callForgotPassword(Callback<ErrorResponse> callback, String number) {
        apiService.forgotPassword(number).enqueue(callback);
    }

    public void callUploadMedicalRecords(MultipartBody.Part medicalRecordFile, MultipartBody.Part thumbnailFile, RequestBody userId, RequestBody docType, RequestBody notes, RequestBody subjectDate, Callback<MedicalRecordsUploadResponse> callback) {
        // Upload and update send the same six parts in the same order and differ only in the
        // interface method they call.
        apiServiceRecords.uploadMedicalRecords(medicalRecordFile, thumbnailFile, userId, docType, notes, subjectDate).enqueue(callback);
    }

    public void callListMedicalRecords(String userId, String docType, Callback<MedicalRecordsListResponse> callback) {
        apiServiceRecords.listMedicalRecords(userId, docType).enqueue(callback);
    }

    public void callDeleteMedicalRecords(String userId, String docType, String fileName, Callback<MedicalRecordDeleteResponse> callback) {
        apiServiceRecords.deleteMedicalRecord(userId, docType, fileName).enqueue(callback);
    }

    public void callUpdateMedicalRecords(MultipartBody.Part medicalRecordFile, MultipartBody.Part thumbnailFile, RequestBody userId, RequestBody docType, RequestBody notes, RequestBody subjectDate, Callback<MedicalRecordsUploadResponse> callback) {
        apiServiceRecords.updateMedicalRecords(medicalRecordFile, thumbnailFile, userId, docType, notes, subjectDate).enqueue(callback);
    }

    /**
     * Unlike the doctor list, the user id comes from Globals.userID rather than a parameter. The
     * order here is user id, search name, town, city, expertise, favourite, page.
     */
    public void callFilteredHospitalsList(Callback<FilteredHospitalResponse> callback, String searchName, String page) {

        Call<FilteredHospitalResponse> response;
        // Without a selected expertise, expertise id "6" is sent
        if (Globals.expertise.isEmpty())
            response = apiService.getFilteredHospitalsList(Globals.userID, searchName, Globals.town, Globals.city, "6", "" + Globals.favourite, page);
        else
            response = apiService.getFilteredHospitalsList(Globals.userID, searchName, Globals.town, Globals.city, Globals.expertise, "" + Globals.favourite, page);

        response.enqueue(callback);

    }

    public void callHospitalDetail(Callback<HospitalDetailResponse> callback, String id, String userId) {
        apiService.hospitalDetail(id, userId).enqueue(callback);
    }

    public void callHospitalReviews(String id, Callback<UserReviewResponse> callback) {
        apiService.getHospitalReviews(id).enqueue(callback);
    }

    /**
     * This overload goes to the Twilio service and takes the country code as an int. The other
     * verifyOTP goes to the main service.
     */
    public void verifyOTP(int countryCode, String number, String verificationCode, Callback<VerifyOTPResponse> callback) {
        // The interface takes the number before the country code, so the arguments are reordered
        // from this method's own signature.
        apiServiceTwilio.verifyOTP(number, countryCode, verificationCode).enqueue(callback);
    }

    public void resendOrRequestOTP(String number, String via, Callback<RequestOTPResponse> callback) {
        // Only the number and the channel vary between calls; every other request value is fixed
        // here.
        apiServiceTwilio.requestOTP("YOUR_TWILIO_API_KEY", via, 92, number, 4, "en").enqueue(callback);
    }

    /**
     * Goes through the main service, not the Twilio one.
     */
    public void verifyToHumwell(String number, Callback<ErrorResponse> callback) {
        apiService.verifyToHumwell(number).enqueue(callback);
    }

}
