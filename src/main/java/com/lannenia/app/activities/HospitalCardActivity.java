/*
 * Shows one facility's details and its reviews by making two requests in a chain. manipulateViews
 * reads the facility id, sets isHospitalDetails and calls callWebService. The detail answer fills
 * the image, name, address, rating, detail text and favourite icon, then clears the flag and calls
 * callWebService again, so the same request, callback and success methods serve the reviews
 * request. isHospitalDetails is the shared switch that picks the loading message, endpoint,
 * callback type and handler branch, so it must hold the right value before each callWebService
 * call. When both coordinates parse, a separate request fetches drive time and distance and
 * reveals the map link.
 */
package com.lannenia.app.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.lannenia.app.R;
import com.lannenia.app.adapters.DoctorReviewRecyclerViewAdapter;
import com.lannenia.app.dialogs.CustomDialog;
import com.lannenia.app.models.GoogleMap;
import com.lannenia.app.models.HospitalDetailResponse;
import com.lannenia.app.models.UserReviewResponse;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.Helper;
import com.lannenia.app.utils.TypeFaces;
import com.lannenia.app.webservices.ApiClient;
import com.lannenia.app.webservices.ApiInterface;
import com.lannenia.app.webservices.WebServiceHelper;
import com.lannenia.app.webservices.Webservice;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HospitalCardActivity extends BaseActivity implements View.OnClickListener, Webservice {

    private ImageButton imgBtnBack, imgBtnMenu;
    private TextView txtTitle, txtName, txtAddress, txtDetails, txtReviewsZero,
            txtShowMap, txtRating, txtReview;
    private CircularImageView imgDoctor;
    private RatingBar ratBar;
    private RecyclerView rvReview;
    private Button btnAddReview;
    private ImageView imgFavourite;
    private ProgressBar pbImg;

    private Intent intent;
    private String facilityID;
    private HospitalDetailResponse detailResponse;
    private WebServiceHelper webServiceHelper;
    /**
     * Facility coordinates parsed from the detail answer. The map click listener is registered
     * only after both parse, so the map intent never uses the initial 0.0 values.
     */
    double latitude, longitude;
    private DoctorReviewRecyclerViewAdapter doctorReviewRecyclerViewAdapter;
    /**
     * True while the detail request is in flight and false for the reviews request. The loading
     * message, the request sent, the callback type built and the success branch run all depend on
     * it.
     */
    boolean isHospitalDetails = false;
    /**
     * The loading dialog last shown; onDestroy dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in onDestroy. Answers that arrive later are dropped, so no dialog opens on the closed
     * screen and the reviews request is not chained.
     */
    private boolean isClosed = false;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_hospital_card;
    }

    @Override
    protected void initViews() {
        imgBtnBack = (ImageButton) findViewById(R.id.img_btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        imgBtnMenu = (ImageButton) findViewById(R.id.img_btn_menu);
        imgDoctor = (CircularImageView) findViewById(R.id.img_doctor);
        pbImg = (ProgressBar) findViewById(R.id.pb_img);
        txtName = (TextView) findViewById(R.id.txt_name);
        txtAddress = (TextView) findViewById(R.id.txt_address);
        txtRating = (TextView) findViewById(R.id.txt_rating);
        ratBar = (RatingBar) findViewById(R.id.rat_bar);
        txtDetails = (TextView) findViewById(R.id.txt_details);
        txtShowMap = (TextView) findViewById(R.id.txt_show_map);
        txtReviewsZero = (TextView) findViewById(R.id.txt_reviews_zero);
        txtReview = (TextView) findViewById(R.id.txt_review);
        rvReview = (RecyclerView) findViewById(R.id.rv_review);
        imgFavourite = (ImageView) findViewById(R.id.img_favourite);
        btnAddReview = (Button) findViewById(R.id.btn_add_review);
        intent = getIntent();
        webServiceHelper = new WebServiceHelper();
    }

    @Override
    protected void manipulateViews() {
        imgBtnBack.setOnClickListener(this);
        imgBtnMenu.setOnClickListener(this);
        txtTitle.setText(getString(R.string.hospitals));
        imgBtnBack.setVisibility(View.VISIBLE);
        imgBtnMenu.setVisibility(View.INVISIBLE);
        imgFavourite.setOnClickListener(this);
        btnAddReview.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvReview.setLayoutManager(linearLayoutManager);
        // The facility id is sent with both requests and is also passed to the favourite toggle.
        facilityID = intent.getStringExtra("facility_id");
        // Must be true before callWebService so that the detail request goes first; the reviews
        // request starts only from handleSuccessResponse.
        isHospitalDetails = true;
        callWebService();
        applyFonts();
    }

    public void applyFonts() {
        txtTitle.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        txtName.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        txtAddress.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        txtShowMap.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        txtRating.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        txtDetails.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        txtReview.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        txtReviewsZero.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        btnAddReview.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.img_btn_back:
                finish();
                break;
            case R.id.img_btn_menu:

                break;
            case R.id.img_favourite:
                // Helper does the toggling and is given the icon view to update together with the
                // facility id.
                Helper.setFavorite(context, imgFavourite, "", facilityID);
                break;
            // Reachable only after handleSuccessResponse registered this listener, which needs
            // both coordinates to have parsed.
            case R.id.txt_show_map:
                try {
                    // Globals coordinates are the start and the facility's are the destination;
                    // for example 1.5,2.5 and 3.0,4.0 give saddr=1.5,2.5&daddr=3.0,4.0.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?saddr="
                                    + Globals.latitude + ","
                                    + Globals.longitude
                                    + "&daddr="
                                    + latitude + ","
                                    + longitude));
                    startActivity(intent);
                } catch (NumberFormatException e) {
                    Log.i("NumberFormatException", e.getMessage());
                } catch (Exception e) {
                    Log.i("Exception", e.getMessage());
                }
                break;
        }
    }

    @Override
    public void callWebService() {
        // With no network only a dialog appears and no request is sent, so if this happens in the
        // reviews phase the reviews never load.
        if (Helper.isNetworkConnected(context)) {
            String msg = isHospitalDetails ? res.getString(R.string.loadingDetails) : res.getString(R.string.loadingReviews);
            // The field keeps only the latest dialog for onDestroy; each dialog is also passed to
            // its own callback, which dismisses it.
            progressDialog = Helper.proggressDialog(context, msg);
            progressDialog.show();
            if (isHospitalDetails)
                webServiceHelper.callHospitalDetail((Callback) getCallBack(progressDialog), facilityID, Globals.userID);
            else
                webServiceHelper.callHospitalReviews(facilityID, (Callback) getCallBack(progressDialog));
        } else {
            new CustomDialog(context, getString(R.string.networkError),
                    getString(R.string.noInternetConnection), null, getString(R.string.okInternetDialog)).show();
        }
    }

    @Override
    public Callback<?> getCallBack(final ProgressDialog progressDialog) {
        // The callback type must match the request that callWebService starts with the same flag
        // value, because handleSuccessResponse casts the body by that flag.
        if (isHospitalDetails) {
            return new Callback<HospitalDetailResponse>() {
                @Override
                public void onResponse(Call<HospitalDetailResponse> call, Response<HospitalDetailResponse> response) {
                    if (response.isSuccessful()) {
                        handleSuccessResponse(response);
                    } else {
                        handleFailure(response.code(), response.message());
                    }
                    // In the detail phase the handler above has already cleared the flag and shown
                    // the reviews dialog, so this dismisses the older detail dialog while the new
                    // one stays up.
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<HospitalDetailResponse> call, Throwable t) {
                    // A status of 0 tells WebServiceHelper.handleFailure that there was no HTTP
                    // answer, only a transport error.
                    handleFailure(0, t.toString());
                    Log.e(TAG, t.toString());
                    progressDialog.dismiss();
                }
            };
        } else {
            return new Callback<UserReviewResponse>() {
                @Override
                public void onResponse(Call<UserReviewResponse> call, Response<UserReviewResponse> response) {
                    if (response.isSuccessful()) {
                        handleSuccessResponse(response);
                    } else {
                        handleFailure(response.code(), response.message());
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(Call<UserReviewResponse> call, Throwable t) {
                    handleFailure(0, t.toString());
                    Log.e(TAG, t.toString());
                    progressDialog.dismiss();
                }
            };
        }
    }

    @Override
    public void handleSuccessResponse(Response<?> response) {
        if (isClosed) {
            return;
        }
        if (isHospitalDetails) {
            // The cast holds because the callback was built under the same flag value; a
            // successful response is expected to carry a body.
            detailResponse = (HospitalDetailResponse) response.body();
            // Picasso loads into the circular view asynchronously; on success or error the spinner
            // is hidden, and on error the hospital placeholder is shown.
            Picasso.with(context).load(Helper.isUrlValid(detailResponse.getResult()
                    .getImageUrl())).into(imgDoctor, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    pbImg.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    imgDoctor.setImageResource(R.drawable.placeholder_hospital);
                    pbImg.setVisibility(View.GONE);
                }
            });
            txtName.setText(detailResponse.getResult().getFacilityName());
            txtAddress.setText(detailResponse.getResult().getAddress());
            // The rating is turned into text first and then parsed, so this works whether the
            // model holds a number or a string; if parsing fails the bar keeps its previous value.
            txtRating.setText(detailResponse.getResult().getRating() + "");

            try {
                float rating = Float.parseFloat(detailResponse
                        .getResult().getRating() + "");
                ratBar.setRating(rating);
            } catch (NumberFormatException e) {
                Log.i("NumberFormatException", e.getMessage());
            } catch (Exception e) {
                Log.i("Exception", e.getMessage());
            }

            // Facilities always comes first, and each optional field is added only when
            // Helper.isNullOrNaOrEmpty is false. Each label carries its own separator: "\n" starts
            // a new line and ", " continues the current one. For example, with no beds and OT "2",
            // the text is "Facilities: X, OT: 2" on one line.
            SpannableStringBuilder detail = new SpannableStringBuilder();
            Helper.boldString("Facilities", ": " + detailResponse.getResult().getFacilities(), detail);
            if (!Helper.isNullOrNaOrEmpty(detailResponse.getResult().getBeds())) {
                Helper.boldString("\nBeds", ": " + detailResponse.getResult().getBeds(), detail);
            }
            if (!Helper.isNullOrNaOrEmpty(detailResponse.getResult().getOt())) {
                Helper.boldString(", OT", ": " + detailResponse.getResult().getOt(), detail);
            }
            if (!Helper.isNullOrNaOrEmpty(detailResponse.getResult().getEr())) {
                Helper.boldString(", ER", ": " + detailResponse.getResult().getEr(), detail);
            }
            if (!Helper.isNullOrNaOrEmpty(detailResponse.getResult().getIcu())) {
                Helper.boldString(", ICU", ": " + detailResponse.getResult().getIcu(), detail);
            }
            if (!Helper.isNullOrNaOrEmpty(detailResponse.getResult().getCcu())) {
                Helper.boldString(", CCU", ": " + detailResponse.getResult().getCcu(), detail);
            }
            if (!Helper.isNullOrNaOrEmpty(detailResponse.getResult().getParking())) {
                Helper.boldString("\nParking", ": " + detailResponse.getResult().getParking(), detail);
            }
            if (!Helper.isNullOrNaOrEmpty(detailResponse.getResult().getContactPoc())) {
                Helper.boldString("\nPOC", ": " + detailResponse.getResult().getContactPoc(), detail);
            }
            if (!Helper.isNullOrNaOrEmpty(detailResponse.getResult().getLandMark())) {
                Helper.boldString("\nLand Mark", ": " + detailResponse.getResult().getLandMark(), detail);
            }
            txtDetails.setText(detail);

            // parseDouble throws on null or text that is not a number. The exception is logged,
            // and the listener and distance request below are skipped.
            try {
                latitude = Double.parseDouble(detailResponse.getResult().getLatitude());
                longitude = Double.parseDouble(detailResponse.getResult().getLongitude());
                if (detailResponse.getResult().getLatitude() != null) {
                    txtShowMap.setOnClickListener(this);
                    // Origin and destination are sent as "lat,lng" strings built from the Globals
                    // and facility coordinates.
                    callDistanceDuration(Globals.latitude + "," + Globals.longitude, latitude + "," + longitude);
                }
            } catch (NumberFormatException e) {
                Log.i("NumberFormatException", e.getMessage());
            } catch (Exception e) {
                Log.i("Exception", e.getMessage());
            }

            // Only the favourite state is set here; otherwise the icon keeps whatever image it
            // already has.
            if (detailResponse.getResult().isFavoriteFlag())
                imgFavourite.setImageResource(R.drawable.ic_favourite_red);
            // The flag must be cleared before calling again; otherwise callWebService would send
            // the detail request again and this branch would repeat it endlessly.
            isHospitalDetails = false;
            callWebService();
        } else {
            UserReviewResponse reviewResponse = (UserReviewResponse) response.body();
            // If the answer reports no error, a new adapter with the returned list replaces any
            // earlier one. If it reports an error, the zero-reviews text is shown instead.
            if (!reviewResponse.getError()) {
                List<UserReviewResponse.Review> reviewList = reviewResponse.getReviewList();
                doctorReviewRecyclerViewAdapter = new DoctorReviewRecyclerViewAdapter(context, reviewList, R.layout.list_review);
                rvReview.setAdapter(doctorReviewRecyclerViewAdapter);
            } else {
                txtReviewsZero.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void handleFailure(int statusCode, String message) {
        // Late failures after onDestroy are dropped so no failure dialog opens on the closed
        // screen.
        if (isClosed) {
            return;
        }
        webServiceHelper.handleFailure(context, statusCode, message);
    }

    /**
     * Builds a client for the maps service and asks for driving time and distance between the two
     * points. Units, mode and traffic model come from string resources, and the current time in
     * milliseconds is sent as text.
     */
    private void callDistanceDuration(String origin, String destination) {
        ApiInterface apiDistanceDuration = ApiClient.getClientGoogleMap().create(ApiInterface.class);
        long time = System.currentTimeMillis();
        Log.i("currentTime", time + "  origin=" + origin + "&destination=" + destination);
        Call<GoogleMap> responseCall
                = apiDistanceDuration.getDistanceDuration(context.getString(R.string.google_maps_key), context.getString(R.string.metricMap), origin, destination, context.getString(R.string.drivingMap), time + "", context.getString(R.string.bestGuess));
        // The request runs asynchronously, and Retrofit on Android calls back on the main thread,
        // so the view updates below are made there; this callback does not check isClosed.
        responseCall.enqueue(new Callback<GoogleMap>() {
            @Override
            public void onResponse(Call<GoogleMap> call, Response<GoogleMap> response) {
                try {
                    //Here we will get All route
                    for (int i = 0; i < response.body().getRoutes().size(); i++) {
                        //Here we are getting every Route and every Route have a pair of Distance and Duration
                        String distance = response.body().getRoutes().get(i).getLegs().get(0).getDistance().getText();
                        // Each route's first leg is read. Any exception, including a missing body,
                        // is caught below and only logged.
                        String duration = response.body().getRoutes().get(i).getLegs().get(0).getDurationInTraffic().getText();
                        // The link reads the show-on-map label, then on a new line the first leg's
                        // traffic duration and distance.
                        txtShowMap.setText(context.getString(R.string.showOnMap) + "\n" + duration + " " + distance);
                        txtShowMap.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Log.d("onResponse", "There is an error");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<GoogleMap> call, Throwable t) {
                // A failed request is only logged, and the link keeps the text and visibility it
                // already had.
                Log.d("onFailure", "There is an error");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isClosed = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
