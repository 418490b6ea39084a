/*
 * Runs the signed-in home screen: it shows the user's name and profile picture, routes taps to the
 * doctors, files, drawer and profile-picture flows, and keeps the device location in Globals. When
 * Globals.userID is set, manipulateViews loads the picture from a local file, or else from the
 * stored URL while a copy downloads, and builds a Google API client whose fused location updates
 * write latitude and longitude into Globals; otherwise it sends the user to sign-in. Tapping the
 * picture leads through image pick, a scaled copy, CropImageActivity, and onActivityResult to
 * uploadFile. uploadFile fills the userID and body fields, then callWebService sends them, and the
 * callback handles the reply. A successful reply replaces the local file, reloads both picture
 * views and saves the new URL in preferences.
 */
package com.lannenia.app.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickResult;
import com.lannenia.app.R;
import com.lannenia.app.dialogs.CustomDialog;
import com.lannenia.app.models.UserProfileResponse;
import com.lannenia.app.permissions.PermissionGranter;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.Helper;
import com.lannenia.app.utils.TypeFaces;
import com.lannenia.app.webservices.WebServiceHelper;
import com.lannenia.app.webservices.Webservice;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Besides handling clicks, the class fills the Webservice contract (callWebService, getCallBack,
 * handleSuccessResponse, handleFailure) and the Google API connection and location listener
 * callbacks, so one instance is both the upload requester and the location receiver.
 */
public class HomeActivity extends NavigationDrawerActivity implements
        View.OnClickListener,
        Webservice,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private ImageView imgSearch;
    private ImageView imgClose;
    private EditText edSearch;
    private TextView txtWelipedia;
    private CircularImageView imgProfile;
    private ProgressBar pbImg;
    private TextView txtUserName;
    private ImageButton imgBtnNotification;
    private TextView txtNotification;
    private TextView txtLastUpdate;
    private TextView txtReportName;
    private TextView txtBloodPressure;
    private TextView txtResult;
    private TextView txtTitle;
    private ImageButton imgBtnMenu;
    private ImageButton imgBtnDoctor;
    private TextView txtDoctor;
    private ImageButton imgBtnMedicine;
    private TextView txtMedicine;
    private ImageButton imgBtnLab;
    private TextView txtLab;
    /**
     * Created in initViews; callWebService and handleFailure dereference it, so initViews must run
     * before any upload.
     */
    WebServiceHelper webServiceHelper;
    /**
     * Text part holding the user ID; uploadFile sets it right before callWebService reads it, so
     * it must not be sent earlier.
     */
    RequestBody userID;
    /**
     * Request codes tell onRequestPermissionsResult which flow to resume: 123 reloads the profile
     * picture, 124 opens MyFilesActivity.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS_PROFILE = 123;
    private static final int REQUEST_CODE_ASK_PERMISSIONS_MEDICAL_RECORDS = 124;
    /**
     * Multipart image part, set by uploadFile together with userID just before the request is
     * sent.
     */
    MultipartBody.Part body;
    PermissionGranter permissionGranter = new PermissionGranter();
    private Location mLocation;
    private LocationManager mLocationManager;

    private LocationRequest mLocationRequest;
    /**
     * Both intervals are in milliseconds: 2 * 1000 = 2000, the same as the fastest interval, so
     * updates are asked for about every two seconds.
     */
    private long UPDATE_INTERVAL = 2 * 1000;
    private long FASTEST_INTERVAL = 2000;

    /**
     * Last received coordinates, copied into Globals.latitude and Globals.longitude each time they
     * change.
     */
    private double lat, lng;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Path of the scaled copy written by Helper.uploadImage, passed to CropImageActivity as
     * "image_path".
     */
    String imagePath = "";
    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later; only a second press
     * while it is set exits.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // Example: a press at 0 ms shows the toast, a press at 1500 ms leaves the screen, but a
        // press at 2500 ms finds the flag cleared and only shows the toast again.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this,
                "Please click BACK again to exit",
                Toast.LENGTH_SHORT).show();
        // The Handler is created on the main thread here, so the reset runs there too and never
        // races the flag check above.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Order matters: manipulateViews and applyFonts dereference the view fields that initViews
        // assigns.
        initViews();
        manipulateViews();
        applyFonts();
    }

    public void initViews() {
        imgSearch = (ImageView) findViewById(R.id.img_search);
        imgClose = (ImageView) findViewById(R.id.img_close);
        edSearch = (EditText) findViewById(R.id.ed_search);
        txtWelipedia = (TextView) findViewById(R.id.txt_welipedia);

        imgProfile = (CircularImageView) findViewById(R.id.img_profile);
        pbImg = (ProgressBar) findViewById(R.id.pb_img);
        txtUserName = (TextView) findViewById(R.id.txt_user_name);

        imgBtnNotification = (ImageButton) findViewById(R.id.img_btn_notification);
        txtNotification = (TextView) findViewById(R.id.txt_notification);

        txtLastUpdate = (TextView) findViewById(R.id.txt_last_update);
        txtReportName = (TextView) findViewById(R.id.txt_report_name);
        txtBloodPressure = (TextView) findViewById(R.id.txt_blood_pressure);
        txtResult = (TextView) findViewById(R.id.txt_result);

        txtTitle = (TextView) findViewById(R.id.txt_title);
        imgBtnMenu = (ImageButton) findViewById(R.id.img_btn_menu);

        imgBtnDoctor = (ImageButton) findViewById(R.id.img_btn_doctor);
        txtDoctor = (TextView) findViewById(R.id.txt_doctor);

        imgBtnMedicine = (ImageButton) findViewById(R.id.img_btn_medicine);
        txtMedicine = (TextView) findViewById(R.id.txt_medicine);

        imgBtnLab = (ImageButton) findViewById(R.id.img_btn_lab);
        txtLab = (TextView) findViewById(R.id.txt_lab);

        webServiceHelper = new WebServiceHelper();

    }

    public void manipulateViews() {
        // A user ID must be non-null and not empty. Otherwise the user is sent to sign-in, and
        // mGoogleApiClient is never built, which is why onStart checks it for null.
        if (Globals.userID != null && Globals.userID.length() > 0) {
            // Coordinates start at 0.0, which the rest of the class also uses to mean "no fix
            // yet", until onConnected or onLocationChanged supplies real values.
            Globals.packageName = context.getPackageName();
            Globals.latitude = 0.0;
            Globals.longitude = 0.0;
            imgBtnMenu.setOnClickListener(this);
            imgClose.setOnClickListener(this);
            imgBtnNotification.setOnClickListener(this);
            imgBtnDoctor.setOnClickListener(this);
            imgBtnMedicine.setOnClickListener(this);
            imgBtnLab.setOnClickListener(this);
            imgProfile.setOnClickListener(this);
            txtNotification.setOnClickListener(this);

            txtTitle.setText(getResources().getString(R.string.app_name));
            txtUserName.setText(Globals.userName);

            // The permission request is asynchronous, so the check below passes only if the
            // permission was already held; otherwise the image is loaded later in
            // onRequestPermissionsResult under code 123.
            if (!permissionGranter.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionGranter.requestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE_ASK_PERMISSIONS_PROFILE, getString(R.string.toast_write_external_storage_request_permission));
            if (permissionGranter.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The local copy sits in the profile folder and is named after the user ID, e.g.
                // user "42" gives "42.jpg".
                File file = new File(Helper.getFilename(context, getString(R.string.profile), Globals.userID + ".jpg"));
                Log.d("Files", "Size: "+ new File(""+Helper.getPath(context, getString(R.string.profile))).list().length);
                // A file on disk is shown directly and hides the spinner; if there is none, the
                // URL is shown through the cache and a copy is downloaded under the same name for
                // the next launch.
                if (file.exists()) {
                    Picasso.with(context).load(file).into(imgProfile);
                    pbImg.setVisibility(View.GONE);
                } else {
                    Helper.loadImageFromCache(context, Globals.userImage, imgProfile, pbImg);
                    Helper.downloadProfileImage(context, Globals.userImage, Globals.userID + ".jpg");
                }
            }


            // Built only on this branch, so mGoogleApiClient stays null for a signed-out user; it
            // is connected in onStart, not here.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();

            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // The returned flag is ignored; the call matters only because it shows the settings
            // prompt when no provider is on.
            checkLocation(); //check whether location service is enable or not
        } else {
            Intent intent = new Intent(context, SignInActivity.class);
            startActivity(intent);
            // finish removes the home screen, so back from sign-in does not return to it.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_PROFILE) {
            permissionGranter.isPermissionGrantedByUser(context, requestCode, grantResults, REQUEST_CODE_ASK_PERMISSIONS_PROFILE, getString(R.string.toast_write_external_storage_request_permission));
            // Only the first result is checked, and an empty array (an interrupted request)
            // counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                File file = new File(Helper.getFilename(context, getString(R.string.profile), Globals.userID + ".jpg"));
                if (file.exists()) {
                    Picasso.with(context).load(file).into(imgProfile);
                    pbImg.setVisibility(View.GONE);
                } else {
                    Helper.loadImageFromCache(context, Globals.userImage, imgProfile, pbImg);
                    Helper.downloadProfileImage(context, Globals.userImage, Globals.userID + ".jpg");
                }
            } else {
                Helper.loadImageFromCache(context, Globals.userImage, imgProfile, pbImg);
            }
        } else if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_MEDICAL_RECORDS) {
            permissionGranter.isPermissionGrantedByUser(context, requestCode, grantResults, REQUEST_CODE_ASK_PERMISSIONS_MEDICAL_RECORDS, getString(R.string.toast_write_external_storage_request_permission));

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(context, MyFilesActivity.class);
                startActivity(intent);
            }
        } 


    }


    public void applyFonts() {
        // Called after initViews because it sets typefaces on the text views assigned there.
        txtTitle.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        txtUserName.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        txtDoctor.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        txtLab.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.img_btn_menu:
                // The keyboard is hidden first so it does not stay over the drawer.
                Helper.hideSoftKeyboard(activity);
                drawerLayout.openDrawer(relLayout);
                break;
            case R.id.img_close:
                edSearch.setText("");
                break;
            case R.id.img_btn_doctor:
                // Globals.title is set to the doctors label before DoctorsActivity starts; with no
                // network, a dialog is shown and nothing is launched.
                if (Helper.isNetworkConnected(context)) {
                    Globals.title = getResources().getString(R.string.doctors);
                    Intent intent = new Intent(context, DoctorsActivity.class);
                    startActivity(intent);
                } else {
                    new CustomDialog(context,
                            getString(R.string.networkError),
                            getString(R.string.noInternetConnection),
                            null,
                            getString(R.string.okInternetDialog)).show();
                }

                break;
            case R.id.img_btn_lab:

                // Same two-step pattern as the profile picture: if permission is missing, the
                // launch happens in onRequestPermissionsResult under code 124 once the user grants
                // it.
                if (!permissionGranter.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    permissionGranter.requestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE_ASK_PERMISSIONS_MEDICAL_RECORDS, getString(R.string.toast_write_external_storage_request_permission));


                if (permissionGranter.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Intent intent = new Intent(context, MyFilesActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.img_profile:
                // PickImageDialog returns the chosen image; a scaled copy, limited by the Globals
                // maximum height and width, is written to the user's profile file path and then
                // opened in CropImageActivity with request code 0.
                PickImageDialog.newInstance(new PickSetup()).setOnPickResult(new IPickResult() {
                    @Override
                    public void onPickResult(PickResult r) {

                        try {
                            if (r.getError() == null) {
                                imagePath = Helper.uploadImage(context, r, Helper.getFilename(context, getString(R.string.profile), Globals.userID + ".jpg"), Globals.maxHeightImageProfile, Globals.maxWidthImageProfile);
                                Log.i("imagePath", imagePath);

                                Intent intent = new Intent(context, CropImageActivity.class);
                                intent.putExtra("image_path", imagePath);
                                startActivityForResult(intent, 0);
                            } else {
                                Toast.makeText(context, r.getError().getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, getString(R.string.error_occurred), Toast.LENGTH_LONG).show();
                        }
                    }
                }).show(this);
                break;
            case R.id.txt_notification:
                break;
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        // Without fine or coarse location permission the method returns quietly, leaving Globals
        // at 0.0; no permission is requested here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Updates are requested before the last known location is read, so a later fix still
        // arrives through onLocationChanged even if none is cached now.
        startLocationUpdates();
        mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLocation == null) {
            startLocationUpdates();
        }
        if (mLocation != null) {
            Log.i("Location Load", Double.toString(mLocation.getLatitude()) + "," + Double.toString(mLocation.getLongitude()));
            lat = mLocation.getLatitude();
            lng = mLocation.getLongitude();
            Globals.latitude = lat;
            Globals.longitude = lng;

        } else {
            Globals.latitude = 0.0;
            Globals.longitude = 0.0;
        }

    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Connection Suspended");
        // Reconnecting at once lets onConnected run again and re-register location updates.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // Failure is only logged; no retry is made, and Globals keeps whatever coordinates it
        // already had.
        Log.i(TAG, "Connection failed. Error: " + result.getErrorCode());
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The null check covers the sign-in redirect path, where the client is never built.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // disconnect from the GoogleApiClient
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();

        }
    }

    /**
     * Starting the location updates
     */
    protected void startLocationUpdates() {

        // High accuracy with both intervals at 2000 ms; the request object is rebuilt on each
        // call.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);

        // requestLocationUpdates needs a granted location permission, so the check is repeated
        // here even though onConnected already did it.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // This activity is the listener, so each fix reaches onLocationChanged; the client must be
        // connected, which holds because only onConnected calls this method.
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
        Log.d("reque", "--->>>>");
    }


    @Override
    public void onLocationChanged(Location location) {

        String msg = "Updated Location: " +
                Double.toString(location.getLatitude()) + "," +
                Double.toString(location.getLongitude());
        // Each fix overwrites the fields and Globals with no filtering, so Globals always holds
        // the newest reading.
        lat = location.getLatitude();
        lng = location.getLongitude();
        Globals.latitude = lat;
        Globals.longitude = lng;
        Log.i("Location", msg);

    }


    private boolean checkLocation() {
        // The alert appears when neither GPS nor network location is on; the returned value is
        // read fresh, not cached.
        if (!isLocationEnabled())
            showAlert();
        return isLocationEnabled();
    }

    private void showAlert() {
        // The positive button opens the system location settings; cancel only closes the dialog,
        // and nothing here re-checks the setting on return.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.enableLocation)
                .setMessage(R.string.locationSettingsMessage)
                .setPositiveButton(R.string.locationSettings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(myIntent);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                });
        dialog.show();
    }

    private boolean isLocationEnabled() {
        // Location counts as enabled if either the GPS or the network provider is on, e.g. GPS off
        // but network on gives true.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        } else {
            return false;
        }
    }

    private void uploadFile(String imgPath) {
        File file = new File(imgPath);
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        body = MultipartBody.Part.createFormData("image", file.getName(), requestBody);

        Log.i("file_", file.getName() + ":" + file + ":" + requestBody);

        userID = RequestBody.create(MediaType.parse("text/plain"), Globals.userID);

        callWebService();

    }

    @Override
    public void callWebService() {
        if (Helper.isNetworkConnected(context)) {
            // The progress dialog is handed to the callback, which dismisses it on success, HTTP
            // error and transport failure alike.
            ProgressDialog progressDialog = Helper.proggressDialog(context, getString(R.string.uploadFile));
            progressDialog.show();
            webServiceHelper.callUploadFile(userID,
                    body,
                    (Callback) getCallBack(progressDialog));
        } else {
            new CustomDialog(context,
                    getString(R.string.networkError),
                    getString(R.string.noInternetConnection),
                    null,
                    getString(R.string.okInternetDialog)).show();
        }
    }

    @Override
    public Callback<?> getCallBack(final ProgressDialog progressDialog) {
        return new Callback<UserProfileResponse>() {
            @Override
            public void onResponse(Call<UserProfileResponse> call, Response<UserProfileResponse> response) {
                // Non-2xx replies go to handleFailure with the HTTP code and message; transport
                // errors in onFailure use code 0 and the exception text.
                if (response.isSuccessful()) {
                    handleSuccessResponse(response);
                } else {
                    handleFailure(response.code(), response.message());
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<UserProfileResponse> call, Throwable t) {
                handleFailure(0, t.toString());
                Log.e(TAG, t.toString());
                progressDialog.dismiss();
            }
        };
    }

    @Override
    public void handleSuccessResponse(Response<?> response) {
        // The body is read as UserProfileResponse, and its error flag, not the HTTP status,
        // decides between updating the picture and showing the server message.
        UserProfileResponse userProfileResponse = (UserProfileResponse) response.body();
        if (!userProfileResponse.getError()) {
            Globals.userImage = userProfileResponse.getUser().getImageUrl();

            File file = new File(Helper.getFilename(context, getString(R.string.profile), Globals.userID + ".jpg"));
            // The old local file is deleted before the new download, so a later launch cannot show
            // the outdated picture from disk.
            if (file.exists()) {
                file.delete();
            }

            Helper.downloadProfileImage(context, userProfileResponse.getUser().getImageUrl(), Globals.userID + ".jpg");
            // Both the home picture and the menu picture load the new URL bypassing the cache,
            // since the old image may still be cached under that view.
            Helper.loadImageWithoutCache(context, Globals.userImage, imgProfile, pbImg);
            Helper.loadImageWithoutCache(context, Globals.userImage, imgProfileMenu, pbImgMenu);

            SharedPreferences.Editor loginEditor;
            // Saving "userImage" in the "LOGIN" preferences keeps the new URL for later sessions,
            // and apply() writes it asynchronously.
            SharedPreferences appSharedPrefs = getSharedPreferences("LOGIN", MODE_PRIVATE);
            loginEditor = appSharedPrefs.edit();

            loginEditor.putString("userImage", Globals.userImage);

            loginEditor.apply();

        } else {
            new CustomDialog(context,
                    getString(R.string.alert),
                    userProfileResponse.getMessage(),
                    null,
                    getString(R.string.ok)).show();
        }
    }

    @Override
    public void handleFailure(int code, String message) {
        // All failure handling, including code 0 for transport errors, is left to
        // WebServiceHelper.
        webServiceHelper.handleFailure(context, code, message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 starts an upload, using the cropped path from the "image_path" extra;
        // other codes are ignored, and super runs in every case.
        if (resultCode == 1) {
            Log.i("imagePath file result", data.getStringExtra("image_path"));
            uploadFile(data.getStringExtra("image_path"));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
