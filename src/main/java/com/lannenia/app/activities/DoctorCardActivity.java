/*
 * Shows one doctor's profile card. It fetches the details for the id in the launching intent and
 * fills the text views, photo, favourite icon and a map marker, then requests that doctor's
 * reviews and lists them. One set of methods, callWebService, getCallBack and
 * handleSuccessResponse, serves both requests, and the isDoctorDetails flag decides which request
 * is sent, which callback type is built and how the body is read. A good details answer clears the
 * flag and starts the reviews request, so the two always run in that order. Once the coordinates
 * parse, a driving distance and time lookup fills the show-on-map label.
 */
package com.lannenia.app.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.lannenia.app.R;
import com.lannenia.app.adapters.DoctorReviewRecyclerViewAdapter;
import com.lannenia.app.dialogs.CustomDialog;
import com.lannenia.app.models.DetailResponse;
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

public class DoctorCardActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, Webservice {

    private CircularImageView imgDoctor;
    private TextView txtReview;
    private TextView txtReviewsZero;
    private RecyclerView rvReview;
    private DoctorReviewRecyclerViewAdapter doctorReviewRecyclerViewAdapter;
    private ImageButton imgBtnBack;
    private TextView txtTitle;
    private ImageButton imgBtnMenu;
    /**
     * txtShowMap gets its click listener only after the doctor's coordinates parse, so its
     * directions case in onClick cannot run with the zero defaults of latitude and longitude.
     */
    private TextView txtName, txtExpertise, txtQualification, txtRegNum, txtExperience, txtInstitution, txtShowMap;
    private ImageView imgFavourite;
    private ProgressBar pbImg;
    private GoogleMap googleMap;
    private Intent intent;
    private String drID;
    private Button btnCall;
    private SupportMapFragment mapView;
    private Button btnAddReview;
    /**
     * The doctor's coordinates, parsed from the details answer. They stay 0.0 until then and feed
     * both the directions link and the distance lookup.
     */
    double latitude, longitude;
    private DetailResponse detailResponse;
    private WebServiceHelper webServiceHelper;
    /**
     * Chooses which of the two requests the shared web-service methods deal with: true for doctor
     * details, false for reviews. manipulateViews sets it to true, and it is cleared only after a
     * details answer without an error.
     */
    boolean isDoctorDetails = false;
    /**
     * The loading dialog last shown; onDestroy dismisses it.
     */
    private ProgressDialog pDialog;
    /**
     * Set in onDestroy. Answers that arrive later are dropped, so no dialog opens on the closed
     * screen and the reviews request is not chained.
     */
    private boolean isClosed = false;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_doctor_card;
    }

    @Override
    protected void initViews() {
        imgBtnBack = (ImageButton) findViewById(R.id.img_btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        imgBtnMenu = (ImageButton) findViewById(R.id.img_btn_menu);
        imgDoctor = (CircularImageView) findViewById(R.id.img_doctor);
        pbImg = (ProgressBar) findViewById(R.id.pb_img);
        txtName = (TextView) findViewById(R.id.txt_name);
        txtExpertise = (TextView) findViewById(R.id.txt_expertise);
        txtQualification = (TextView) findViewById(R.id.txt_qualification);
        txtRegNum = (TextView) findViewById(R.id.txt_reg_num);
        txtExperience = (TextView) findViewById(R.id.txt_experience);
        txtInstitution = (TextView) findViewById(R.id.txt_institution);
        imgFavourite = (ImageView) findViewById(R.id.img_favourite);
        txtShowMap = (TextView) findViewById(R.id.txt_show_map);
        btnCall = (Button) findViewById(R.id.btnCall);
        // The map is a fragment, so it is found through the support fragment manager rather than
        // by findViewById.
        mapView = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
        txtReview = (TextView) findViewById(R.id.txt_review);
        txtReviewsZero = (TextView) findViewById(R.id.txt_reviews_zero);
        rvReview = (RecyclerView) findViewById(R.id.rv_review);
        btnAddReview = (Button) findViewById(R.id.btn_add_review);
        // Stored so that manipulateViews can read the "dr_id" extra, which makes manipulateViews
        // depend on initViews having run first.
        intent = getIntent();
        webServiceHelper = new WebServiceHelper();
    }

    @Override
    protected void manipulateViews() {
        // The map loads asynchronously. onMapReady stores googleMap, which handleSuccessResponse
        // later uses for the camera and the marker.
        mapView.getMapAsync(DoctorCardActivity.this);
        imgBtnBack.setOnClickListener(DoctorCardActivity.this);
        imgBtnMenu.setOnClickListener(DoctorCardActivity.this);
        txtTitle.setText(Globals.title);
        imgBtnBack.setVisibility(View.VISIBLE);
        imgBtnMenu.setVisibility(View.INVISIBLE);
        imgFavourite.setOnClickListener(DoctorCardActivity.this);
        btnCall.setOnClickListener(DoctorCardActivity.this);
        btnAddReview.setOnClickListener(DoctorCardActivity.this);
        RecyclerView.LayoutManager reviewLayoutManager = new LinearLayoutManager(DoctorCardActivity.this, LinearLayoutManager.VERTICAL, false);
        rvReview.setLayoutManager(reviewLayoutManager);
        // The same drID is used for the details request, the reviews request and the favourite
        // toggle.
        drID = intent.getStringExtra("dr_id");
        // Details go first; the reviews request is started from handleSuccessResponse once details
        // succeed.
        isDoctorDetails = true;
        callWebService();

        applyFonts();
    }

    public void applyFonts() {
        txtTitle.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        txtName.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        txtExpertise.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        txtExperience.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        txtInstitution.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        txtShowMap.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        btnCall.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        txtReview.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        txtReviewsZero.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        btnAddReview.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        btnCall.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_btn_back:
                finish();
                break;
            case R.id.img_btn_menu:
                break;
            case R.id.img_favourite:
                Helper.setFavorite(context, imgFavourite, drID,"");
                break;
            case R.id.txt_show_map:
                try {
                // Builds a directions link from the user's stored position in Globals to the
                // doctor's position, as source and destination query values. For example, a user
                // at 1.5,2.5 and a doctor at 3.0,4.0 give saddr=1.5,2.5&daddr=3.0,4.0. The link
                // goes to whatever app handles ACTION_VIEW.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps"+"?saddr="+ Globals.latitude+","+Globals.longitude+"&daddr="+latitude+","+longitude));
                   startActivity(intent);
                }
                catch (NumberFormatException e) {
                    Log.i("NumberFormatException", e.getMessage());
                }
                catch (Exception e) {
                    Log.i("Exception", e.getMessage());
                }
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Applies the JSON map style from raw resources. setMapStyle returns false when the style
        // cannot be parsed, and a missing resource throws NotFoundException; both cases only log
        // and leave the default map look.
        try {
            Log.e(TAG, "Style parsing Run.");
            boolean success = this.googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this, R.raw.map_style_json));
            if (!success) {
                Log.e(TAG, "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Can't find style. Error: ", e);
        }

    }

    @Override
    public void callWebService() {
        // Without a network only an alert appears and no request starts. Since reviews are chained
        // off the details answer, they are not requested either.
        if (Helper.isNetworkConnected(context)) {
            String msg = isDoctorDetails ? res.getString(R.string.loadingDetails) : res.getString(R.string.loadingReviews);
            // pDialog is replaced on every call. Each callback captures the dialog passed to it,
            // so the details callback still dismisses its own dialog after the chained reviews
            // call has put a new one in pDialog.
            pDialog = Helper.proggressDialog(context, msg);
            pDialog.show();
            if (isDoctorDetails) {
                // The raw Callback cast is needed because getCallBack returns Callback<?>. The
                // real type follows the flag: DetailResponse for details, UserReviewResponse for
                // reviews.
                webServiceHelper.callDoctorDetail(context, (Callback) getCallBack(pDialog), drID,Globals.userID);
            } else {
                webServiceHelper.callUserReviews(drID, (Callback) getCallBack(pDialog));
            }
        } else {
            new CustomDialog(context, getString(R.string.networkError), getString(R.string.noInternetConnection), null, getString(R.string.okInternetDialog)).show();
        }
    }

    @Override
    public Callback<?> getCallBack(final ProgressDialog pDialog) {
        Callback<?> callback = null;
        // The flag is read when the callback is built, so the callback's body type matches the
        // request that callWebService is about to send.
        if (isDoctorDetails) {
            callback = new Callback<DetailResponse>() {
                @Override
                public void onResponse(Call<DetailResponse> call, Response<DetailResponse> response) {
                    // Non-success HTTP codes go to handleFailure with the code and message.
                    // Dismissal comes after handling, so after a good details answer the reviews
                    // dialog is already showing before the details dialog closes.
                    if (response.isSuccessful()) {
                        handleSuccessResponse(response);
                    } else {
                        handleFailure(response.code(), response.message());
                    }
                    pDialog.dismiss();
                }

                @Override
                public void onFailure(Call<DetailResponse> call, Throwable t) {
                    // Transport or parsing failures pass code 0 and the throwable's text, which
                    // sets them apart from HTTP error codes.
                    handleFailure(0, t.toString());
                    Log.e(TAG, t.toString());
                    pDialog.dismiss();
                }
            };
        } else {
            callback = new Callback<UserReviewResponse>() {
                @Override
                public void onResponse(Call<UserReviewResponse> call, Response<UserReviewResponse> response) {
                    if (response.isSuccessful()) {
                        handleSuccessResponse(response);
                    } else {
                        handleFailure(response.code(), response.message());
                    }
                    pDialog.dismiss();
                }

                @Override
                public void onFailure(Call<UserReviewResponse> call, Throwable t) {
                    handleFailure(0, t.toString());
                    Log.e(TAG, t.toString());
                    pDialog.dismiss();
                }
            };
        }
        return callback;
    }

    @Override
    public void handleSuccessResponse(Response<?> response) {
        if (isClosed) {
            return;
        }
        if (isDoctorDetails) {
            // The body is cast by the current flag. This is consistent because the flag changes
            // only just before the reviews request is sent.
            detailResponse = (DetailResponse) response.body();
            // When getError is true, the server's message is shown in an alert and the reviews
            // request is not made.
            if (!detailResponse.getError()) {
                // Picasso loads the photo into the circular view. The progress bar hides on both
                // outcomes, and a failed load falls back to the default profile picture.
                Picasso.with(context).load(Helper.isUrlValid(detailResponse.getResult().getImageUrl())).into(imgDoctor, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        pbImg.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        imgDoctor.setImageResource(R.drawable.default_profile_pic);
                        pbImg.setVisibility(View.GONE);
                    }
                });
                txtName.setText(detailResponse.getResult().getFirstName() + " " + detailResponse.getResult().getLastName());
                txtExpertise.setText(detailResponse.getResult().getExpertise());
                txtQualification.setText(detailResponse.getResult().getQualification());
                // The registration number and experience views are hidden, rather than left blank,
                // when Helper.isNullOrNaOrEmpty accepts the value.
                if (Helper.isNullOrNaOrEmpty(detailResponse.getResult().getRegNum())) {
                    txtRegNum.setVisibility(View.GONE);
                } else {
                    txtRegNum.setText(detailResponse.getResult().getRegNum());
                }

                if (Helper.isNullOrNaOrEmpty(detailResponse.getResult().getExperience())) {
                    txtExperience.setVisibility(View.GONE);
                } else {
                    txtExperience.setText(detailResponse.getResult().getExperience());
                }
                txtInstitution.setText(detailResponse.getResult().getInstitution());
                // The red heart is set only when the flag is true; otherwise the icon from the
                // layout stays.
                if (detailResponse.getResult().isFavoriteFlag()) {
                    imgFavourite.setImageResource(R.drawable.ic_favourite_red);
                }
                // Coordinates arrive as strings. Any parse or map error inside the try is only
                // logged, which leaves no marker, no directions listener and no distance text,
                // while the reviews request below still runs.
                if (detailResponse.getResult().getLatitude() != null) {
                    try {
                        latitude = Double.parseDouble(detailResponse.getResult().getLatitude());
                        longitude = Double.parseDouble(detailResponse.getResult().getLongitude());

                        CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(detailResponse.getResult().getLatitude()), Double.parseDouble(detailResponse.getResult().getLongitude())));
                        // The camera jumps to the doctor's position at once, then animates to zoom
                        // level 16.
                        CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);

                        googleMap.moveCamera(center);
                        googleMap.animateCamera(zoom);
                        // HUE_RED gives the red default marker. showInfoWindow opens the name and
                        // institution at once.
                        googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(detailResponse.getResult().getLatitude()), Double.parseDouble(detailResponse.getResult().getLongitude())))
                                .title(detailResponse.getResult().getFirstName())
                                .snippet(detailResponse.getResult().getInstitution())
                                .draggable(false)
                                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))).showInfoWindow();
                        txtShowMap.setOnClickListener(DoctorCardActivity.this);
                        // Origin and destination go as "lat,lng" strings, for example "1.5,2.5"
                        // for the user and "3.0,4.0" for the doctor.
                        callDistanceDuration(Globals.latitude + "," + Globals.longitude, latitude + "," + longitude);
                    } catch (NumberFormatException e) {
                        Log.i("NumberFormatException", e.getMessage());
                    } catch (Exception e) {
                        Log.i("Exception", e.getMessage());
                    }

                }
                // Details loaded; load the reviews next
                isDoctorDetails = false;
                callWebService();
            } else {
                new CustomDialog(context, getString(R.string.alert), detailResponse.getMessage(), null, getString(R.string.ok)).show();
            }
        } else {
            UserReviewResponse reviewResponse = (UserReviewResponse) response.body();
            // With no error, a new adapter replaces any earlier one. With an error, the
            // zero-reviews text is shown and the list stays empty.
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
    public void handleFailure(int respCode, String message) {
        if (isClosed) {
            return;
        }
        // Turning the code and message into user feedback is left to webServiceHelper; a code of 0
        // marks a transport failure.
        webServiceHelper.handleFailure(context, respCode, message);
    }

    private void callDistanceDuration(String origin, String destination) {

        // A separate Retrofit client for the Google Maps service. The request carries the API key,
        // unit system, travel mode and traffic model, all taken from string resources.
        ApiInterface apiService = ApiClient.getClientGoogleMap().create(ApiInterface.class);

        // The departure time is the current milliseconds since the epoch, sent as a decimal
        // string.
        long unixTime = System.currentTimeMillis();

        Log.i("currentTime", unixTime + "  origin=" + origin + "&destination=" + destination);

        Call<com.lannenia.app.models.GoogleMap> call = apiService.getDistanceDuration(context.getString(R.string.google_maps_key),
                context.getString(R.string.metricMap), origin, destination, context.getString(R.string.drivingMap), unixTime + "", context.getString(R.string.bestGuess));
        call.enqueue(new Callback<com.lannenia.app.models.GoogleMap>() {
            @Override
            public void onResponse(Call<com.lannenia.app.models.GoogleMap> call, Response<com.lannenia.app.models.GoogleMap> response) {
                try {
                    // For each route, the first leg's distance and traffic-aware duration are
                    // written to the label as the show-on-map text, a newline, then duration and
                    // distance, so with several routes the last one's text remains. Any missing
                    // field throws, is caught, and leaves the label as it was.
                    for (int i = 0; i < response.body().getRoutes().size(); i++) {
                        String distance = response.body().getRoutes().get(i).getLegs().get(0).getDistance().getText();
                        String duration = response.body().getRoutes().get(i).getLegs().get(0).getDurationInTraffic().getText();
                        txtShowMap.setText(context.getString(R.string.showOnMap) + "\n" + duration + " " + distance);
                        txtShowMap.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Log.d("onResponse", "There is an error");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<com.lannenia.app.models.GoogleMap> call, Throwable t) {
                // A failed lookup only logs; the label keeps its earlier text and visibility.
                Log.d("onFailure", "There is an error");
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isClosed = true;
        // pDialog is still null if no request ever started, for example with no network at launch.
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }

}
