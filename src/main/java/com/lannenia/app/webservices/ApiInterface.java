/*
 * Declares the app's HTTP endpoints for Retrofit: each method's annotations give the verb, a path
 * relative to the base URL of the Retrofit instance implementing the interface, and how every
 * argument is sent, whether in the query string, as a form field, as a multipart part or as a
 * request body. Calling a method only builds a Call; nothing is sent until the caller executes or
 * enqueues it, and the reply is converted into the model class named in Call's type parameter. The
 * string constants are the wire names of those fields, so changing a value changes what the server
 * receives.
 */
package com.lannenia.app.webservices;

import com.lannenia.app.models.DetailResponse;
import com.lannenia.app.models.ErrorResponse;
import com.lannenia.app.models.FilterDataResponse;
import com.lannenia.app.models.FilteredDoctorResponse;
import com.lannenia.app.models.FilteredHospitalResponse;
import com.lannenia.app.models.GoogleMap;
import com.lannenia.app.models.HospitalDetailResponse;
import com.lannenia.app.models.MedicalRecordDeleteResponse;
import com.lannenia.app.models.MedicalRecordsListResponse;
import com.lannenia.app.models.MedicalRecordsUploadResponse;
import com.lannenia.app.models.RequestOTPResponse;
import com.lannenia.app.models.UserProfile;
import com.lannenia.app.models.UserProfileResponse;
import com.lannenia.app.models.UserReviewResponse;
import com.lannenia.app.models.VerifyOTPResponse;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * This interface is used to define methods for WebServiceHelper class
 */
public interface ApiInterface {

    /**
     * In this interface the names ending in _TWILIO are used only by requestOTP and the
     * three-argument verifyOTP, which call paths under protected/json/phones/verification instead
     * of the api/ paths used elsewhere.
     */
    String API_KEY_TWILIO = "api_key";
    String CODE_LENGTH_TWILIO = "code_length";
    /**
     * CONFIRM_PASSWORD, NEW_PASSWORD and OLD_PASSWORD are sent only by resetPassword, all as form
     * fields.
     */
    String CONFIRM_PASSWORD = "confirm_password";
    String COUNTRY_CODE_TWILIO = "country_code";
    /**
     * Sent as dr_id by doctorDetail, paramedicDetail and doctorFavourite, so paramedic ids travel
     * under the same key as doctor ids; getUserReviews sends it as a query parameter instead.
     */
    String DOCTOR_ID = "dr_id";
    /**
     * DOC_TYPE, NOTES and SUBJECT_DATE are multipart parts in the document upload and update
     * calls; DOC_TYPE is a plain form field in list and delete.
     */
    String DOC_TYPE = "doc_type";
    /**
     * Sent by hospitalDetail, hospitalFavourite and getHospitalReviews to name the hospital.
     */
    String FACILITY_ID = "facility_id";
    String FAVORITE_FLAG = "favorite_flag";
    /**
     * The doctor and hospital city keys share the value filter_city, and both town keys share
     * filter_town, so both filter endpoints receive identical city and town keys; the name keys
     * differ, filter_dr_name against filter_name.
     */
    String FILTER_DOC_CITY = "filter_city";
    String FILTER_DOC_DAY = "available_day";
    String FILTER_DOC_EXPERTISE = "filter_expertise";
    String FILTER_DOC_GENDER = "filter_gender";
    String FILTER_DOC_NAME = "filter_dr_name";
    String FILTER_DOC_TOWN = "filter_town";
    String FILTER_FAVORITE = "filter_favorite";
    String FILTER_HOS_CITY = "filter_city";
    String FILTER_HOS_FACILITY = "filter_facility";
    String FILTER_HOS_NAME = "filter_name";
    String FILTER_HOS_TOWN = "filter_town";
    /**
     * The GOOGLE_MAP_ names are the seven query keys of getDistanceDuration.
     */
    String GOOGLE_MAP_DEPARTURE_TIME = "departure_time";
    String GOOGLE_MAP_DESTINATION = "destination";
    String GOOGLE_MAP_KEY = "key";
    String GOOGLE_MAP_MODE = "mode";
    String GOOGLE_MAP_ORIGIN = "origin";
    String GOOGLE_MAP_TRAFFIC_MODEL = "traffic_model";
    String GOOGLE_MAP_UNITS = "units";
    String IMAGE_FILE = "image_file";
    String LOCALE_TWILIO = "locale";
    String NEW_PASSWORD = "new_password";
    String NOTES = "notes";
    String OLD_PASSWORD = "old_password";
    String OTP_CODE = "otp_code";
    /**
     * Sent as a string, not an int, by all three filter-page calls.
     */
    String PAGE = "page";
    String PASSWORD = "password";
    String PHONE_NUMBER_TWILIO = "phone_number";
    /**
     * Identifies the user by phone number: verifyOTP, verifyToHumwell and resendOTP put it in the
     * query string, while Login and forgotPassword send it as a form field.
     */
    String PRIMARY_CELL = "primary_cell";
    String SUBJECT_DATE = "subject_date";
    /**
     * A form field in most calls, but a multipart part in the document and profile-image uploads.
     */
    String USER_ID = "user_id";
    String VERIFICATION_CODE_TWILIO = "verification_code";
    String VIA_TWILIO = "via";

    //*************************************************Server Call**********************************************************************//

    @POST("api/user/create")
    @Headers("Content-Type: application/json")
    Call<UserProfileResponse> signUp(@Body UserProfile userProfile);

    /**
     * Both values go in the URL query string and, with no body parameter, the POST carries an
     * empty body despite the JSON content type; a second verifyOTP further down overloads this
     * name with different parameter types.
     */
    @POST("api/user/verify")
    @Headers("Content-Type: application/json")
    Call<ErrorResponse> verifyOTP(@Query(PRIMARY_CELL) String primaryCell, @Query(OTP_CODE) String otpCode);

    /**
     * Same query-only shape as verifyOTP, but with only the phone number and no JSON header.
     */
    @POST("api/user/verifytohumwell")
    Call<ErrorResponse> verifyToHumwell(@Query(PRIMARY_CELL) String primaryCell);

    /**
     * Query-only POST like verifyOTP, but its reply is read as a UserProfileResponse.
     */
    @POST("api/user/resend")
    @Headers("Content-Type: application/json")
    Call<UserProfileResponse> resendOTP(@Query(PRIMARY_CELL) String primaryCell);

    @FormUrlEncoded
    @POST("api/user/login")
    Call<UserProfileResponse> Login(@Field(PRIMARY_CELL) String number,
                                    @Field(PASSWORD) String password);

    @GET("api/filterdata")
    @Headers("Content-Type: application/json")
    Call<FilterDataResponse> getFilterData();

    /**
     * Arguments map to fields by position, so favorite comes second here but sixth in
     * getFilteredHospitalsList. Passing null for a filter omits its field, while an empty string
     * sends the key with an empty value.
     */
    @FormUrlEncoded
    @POST("api/doctor/filterpage")
    Call<FilteredDoctorResponse> getFilteredDoctorsList(@Field(USER_ID) String userId,
                                                        @Field(FILTER_FAVORITE) String favorite,
                                                        @Field(FILTER_DOC_NAME) String docName,
                                                        @Field(FILTER_DOC_EXPERTISE) String exp_id,
                                                        @Field(FILTER_DOC_GENDER) String gender,
                                                        @Field(FILTER_DOC_CITY) String city,
                                                        @Field(FILTER_DOC_TOWN) String town,
                                                        @Field(FILTER_DOC_DAY) String day,
                                                        @Field(PAGE) String page);

    /**
     * Sends name, town, city, facility and favourite in that order; the facility filter exists
     * only on this call.
     */
    @FormUrlEncoded
    @POST("api/facility/hospital/filterpage")
    Call<FilteredHospitalResponse> getFilteredHospitalsList(@Field(USER_ID) String userId,
                                                            @Field(FILTER_HOS_NAME) String hos_name,
                                                            @Field(FILTER_HOS_TOWN) String town,
                                                            @Field(FILTER_HOS_CITY) String city,
                                                            @Field(FILTER_HOS_FACILITY) String facility,
                                                            @Field(FILTER_FAVORITE) String fav,
                                                            @Field(PAGE) String page);

    /**
     * Takes the same fields in the same order as getFilteredDoctorsList and reuses
     * FilteredDoctorResponse, so only the path tells paramedics from doctors.
     */
    @FormUrlEncoded
    @POST("api/paramedics/filterpage")
    Call<FilteredDoctorResponse> getFilteredParamedicsList(@Field(USER_ID) String userId,
                                                           @Field(FILTER_FAVORITE) String favorite,
                                                           @Field(FILTER_DOC_NAME) String docName,
                                                           @Field(FILTER_DOC_EXPERTISE) String exp_id,
                                                           @Field(FILTER_DOC_GENDER) String gender,
                                                           @Field(FILTER_DOC_CITY) String city,
                                                           @Field(FILTER_DOC_TOWN) String town,
                                                           @Field(FILTER_DOC_DAY) String day,
                                                           @Field(PAGE) String page);

    @FormUrlEncoded
    @POST("api/user/forgot_password")
    Call<ErrorResponse> forgotPassword(@Field(PRIMARY_CELL) String number);

    /**
     * Posts to change_password and needs the old password, the new one twice and the user id, all
     * as form fields.
     */
    @FormUrlEncoded
    @POST("api/user/change_password")
    Call<ErrorResponse> resetPassword(@Field(OLD_PASSWORD) String oldPassword,
                                      @Field(NEW_PASSWORD) String newPassword,
                                      @Field(CONFIRM_PASSWORD) String confirmPassword,
                                      @Field(USER_ID) String user_id);

    /**
     * doctorDetail and paramedicDetail send identical fields and both read a DetailResponse; only
     * the path differs.
     */
    @FormUrlEncoded
    @POST("api/doctor/detail")
    Call<DetailResponse> doctorDetail(@Field(DOCTOR_ID) String dr_id, @Field(USER_ID) String userId);

    /**
     * Same shape as doctorDetail, but keyed by facility_id and read as a HospitalDetailResponse.
     */
    @FormUrlEncoded
    @POST("api/facility/hospital/detail")
    Call<HospitalDetailResponse> hospitalDetail(@Field(FACILITY_ID) String facility_id, @Field(USER_ID) String userId);

    /**
     * favorite_flag is a String sent exactly as given; nothing here limits its values.
     */
    @FormUrlEncoded
    @POST("api/favorite/create")
    Call<ErrorResponse> doctorFavourite(@Field(DOCTOR_ID) String dr_id, @Field(USER_ID) String userId, @Field(FAVORITE_FLAG) String favorite_flag);

    @FormUrlEncoded
    @POST("api/facility/hospital/favorite/create")
    Call<ErrorResponse> hospitalFavourite(@Field(FACILITY_ID) String facility_id, @Field(USER_ID) String userId, @Field(FAVORITE_FLAG) String favorite_flag);

    @FormUrlEncoded
    @POST("api/paramedics/detail")
    Call<DetailResponse> paramedicDetail(@Field(DOCTOR_ID) String dr_id, @Field(USER_ID) String userId);

    /**
     * Every argument becomes a query parameter on a GET, so passing null for departure_time or
     * traffic_model leaves that key out of the URL.
     */
    @GET("api/directions/json?")
    Call<GoogleMap> getDistanceDuration(@Query(GOOGLE_MAP_KEY) String key, @Query(GOOGLE_MAP_UNITS) String units, @Query(GOOGLE_MAP_ORIGIN) String origin, @Query(GOOGLE_MAP_DESTINATION) String destination,
                                        @Query(GOOGLE_MAP_MODE) String mode, @Query(GOOGLE_MAP_DEPARTURE_TIME) String departure_time, @Query(GOOGLE_MAP_TRAFFIC_MODEL) String traffic_model);

    /**
     * POST request to request OTP
     */
    @FormUrlEncoded
    @POST("protected/json/phones/verification/start")
    Call<RequestOTPResponse> requestOTP(@Field(API_KEY_TWILIO) String api_key, @Field(VIA_TWILIO) String via, @Field(COUNTRY_CODE_TWILIO) int country_code, @Field(PHONE_NUMBER_TWILIO) String phone_number, @Field(CODE_LENGTH_TWILIO) int code_length, @Field(LOCALE_TWILIO) String locale);

    /**
     * GET request to verify OTP
     */
    @GET("protected/json/phones/verification/check?api_key=YOUR_TWILIO_API_KEY")
    Call<VerifyOTPResponse> verifyOTP(@Query(PHONE_NUMBER_TWILIO) String phone_number, @Query(COUNTRY_CODE_TWILIO) int country_code, @Query(VERIFICATION_CODE_TWILIO) String verification_code);

    /**
     * POST request to upload Medical Record
     */
    @Multipart
    @POST("api/document/upload")
    Call<MedicalRecordsUploadResponse> uploadMedicalRecords(@Part MultipartBody.Part file, @Part MultipartBody.Part part, @Part(USER_ID) RequestBody userId, @Part(DOC_TYPE) RequestBody docType, @Part(NOTES) RequestBody notes, @Part(SUBJECT_DATE) RequestBody subject_date);

    //multipartbody.Part is used to send also the actual file name

    /**
     * POST request to upload/update profile image
     */
    @Multipart
    @POST("api/user/upload")
    Call<UserProfileResponse> uploadProfileImage(@Part(USER_ID) RequestBody user_id, @Part MultipartBody.Part file);

    /**
     * POST request to update Medical Record
     */
    @Multipart
    @POST("api/document/update")
    Call<MedicalRecordsUploadResponse> updateMedicalRecords(@Part MultipartBody.Part file, @Part MultipartBody.Part part, @Part(USER_ID) RequestBody userId, @Part(DOC_TYPE) RequestBody docType, @Part(NOTES) RequestBody notes, @Part(SUBJECT_DATE) RequestBody subject_date);

    /**
     * POST request to list Medical Records
     */
    @FormUrlEncoded
    @POST("api/document/list")
    Call<MedicalRecordsListResponse> listMedicalRecords(@Field(USER_ID) String user_id, @Field(DOC_TYPE) String doc_type);

    /**
     * POST request to delete Medical Record
     */
    @FormUrlEncoded
    @POST("api/document/delete")
    Call<MedicalRecordDeleteResponse> deleteMedicalRecord(@Field(USER_ID) String user_id, @Field(DOC_TYPE) String doc_type, @Field(IMAGE_FILE) String image_file);

    /**
     * POST request to fetch the reviews
     */
    @POST("api/review/get")
    @Headers("Content-Type: application/json")
    Call<UserReviewResponse> getUserReviews(@Query(DOCTOR_ID) String doc_id);

    /**
     * POST request to fetch the hospital reviews
     */
    @FormUrlEncoded
    @POST("api/facility/hospital/review/get")
    Call<UserReviewResponse> getHospitalReviews(@Field(FACILITY_ID) String facility_id);
}
