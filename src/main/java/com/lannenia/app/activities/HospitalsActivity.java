/*
 * Shows a page of hospitals and switches between a list view and a map view. onCreate runs
 * initViews, manipulateViews and applyFonts in that order, then requests the first page. The
 * answer is stored in the public static hospitals and lastPage fields, and the list fragment is
 * placed in the container. The two toggle rows restyle each other and replace the container's
 * fragment with a new list or map fragment.
 */
package com.lannenia.app.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannenia.app.R;
import com.lannenia.app.dialogs.CustomDialog;
import com.lannenia.app.fragments.HospitalsListFragment;
import com.lannenia.app.fragments.HospitalsMapFragment;
import com.lannenia.app.models.FilteredHospitalResponse;
import com.lannenia.app.models.Hospital;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.Helper;
import com.lannenia.app.utils.TypeFaces;
import com.lannenia.app.webservices.WebServiceHelper;
import com.lannenia.app.webservices.Webservice;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HospitalsActivity extends NavigationDrawerActivity implements View.OnClickListener, Webservice {

    /**
     * Each successful answer that reports no error replaces the whole list instead of adding to
     * it. It is null only until the first initViews runs.
     */
    public static List<Hospital> hospitals = null;
    /**
     * currentPage is sent as the page parameter, and lastPage comes from the response. Being
     * static, both keep their values across instances of this activity, so initViews sets
     * currentPage back to 1.
     */
    public static int currentPage = 1, lastPage;

    /**
     * top view
     */
    private ImageButton imgBtnBack, imgBtnMenu;
    private TextView txtTitle;
    /**
     * center view
     */
    private LinearLayout llList, llMap;
    private TextView tvList, tvMap;
    private ImageView ivList, ivMap;

    private WebServiceHelper webServiceHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospitals);
        initViews();
        manipulateViews();
        applyFonts();
        callWebService();
    }

    public void initViews() {
        // Runs before any view lookup, so whatever Helper resets is cleared before this screen's
        // first request.
        new Helper().clearConstants();
        imgBtnBack = (ImageButton) findViewById(R.id.img_btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        imgBtnMenu = (ImageButton) findViewById(R.id.img_btn_menu);
        llList = (LinearLayout) findViewById(R.id.ll_list);
        llMap = (LinearLayout) findViewById(R.id.ll_map);
        tvMap = (TextView) findViewById(R.id.tv_map);
        ivMap = (ImageView) findViewById(R.id.iv_map);
        tvList = (TextView) findViewById(R.id.tv_list);
        ivList = (ImageView) findViewById(R.id.iv_list);
        // Reset before the request, so anything that reads the list before the answer arrives sees
        // an empty list and not the previous screen's data.
        hospitals = new ArrayList<>();
        currentPage = 1;
        webServiceHelper = new WebServiceHelper();
    }

    public void manipulateViews() {
        imgBtnBack.setOnClickListener(this);
        imgBtnMenu.setOnClickListener(this);
        llList.setOnClickListener(this);
        llMap.setOnClickListener(this);
        txtTitle.setText(getString(R.string.hospitals));
        imgBtnBack.setVisibility(View.VISIBLE);
    }

    public void applyFonts() {
        txtTitle.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        tvMap.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        tvList.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
    }

    @Override
    public void onClick(View v) {
        // A transaction is started on every click, but it is committed only in the list and map
        // cases.
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

        switch (v.getId()) {
            case R.id.img_btn_back:
                finish();
                break;
            case R.id.img_btn_menu:
                Helper.hideSoftKeyboard(activity);
                drawerLayout.openDrawer(relLayout);
                break;
            case R.id.ll_list:
                // Selecting the list turns the list half blue with a white icon and white text,
                // and turns the map half white with a blue icon; the map case below is the mirror
                // image.
                llList.setBackgroundResource(R.drawable.selecter_list_option_left_blue);
                llMap.setBackgroundResource(R.drawable.selecter_list_option_right_white);
                ivMap.setImageResource(R.drawable.ic_map_blue);
                ivList.setImageResource(R.drawable.ic_list_white);
                tvMap.setTextColor(ContextCompat.getColor(context, R.color.colorBottomTabText));
                tvList.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                // Each tap creates a new fragment instance instead of reusing the one already
                // shown.
                mFragmentTransaction.replace(R.id.fragment_container, new HospitalsListFragment(), "hospitalsListFragment");
                mFragmentTransaction.commit();
                break;
            case R.id.ll_map:
                llMap.setBackgroundResource(R.drawable.selecter_list_option_right_blue);
                llList.setBackgroundResource(R.drawable.selecter_list_option_left_white);
                ivMap.setImageResource(R.drawable.ic_map_white);
                ivList.setImageResource(R.drawable.ic_list_black_24);
                tvMap.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                tvList.setTextColor(ContextCompat.getColor(context, R.color.colorBottomTabText));
                mFragmentTransaction.replace(R.id.fragment_container, new HospitalsMapFragment(), "hospitalsMapFragment");
                mFragmentTransaction.commit();
                break;
        }
    }

    @Override
    public void callWebService() {
        if (Helper.isNetworkConnected(context)) {
            // This dialog is held only by the callback, which dismisses it whatever the outcome.
            ProgressDialog progressDialog = Helper.proggressDialog(context, getString(R.string.fetchingRecords));
            progressDialog.show();
            // The first filter argument is an empty string, and the page number is sent as text;
            // for example currentPage 1 sends "1".
            webServiceHelper.callFilteredHospitalsList((Callback) getCallBack(progressDialog), "", currentPage + "");
        } else {
            new CustomDialog(context, getString(R.string.networkError),
                    getString(R.string.noInternetConnection), null, getString(R.string.okInternetDialog)).show();
        }
    }

    @Override
    public Callback<?> getCallBack(final ProgressDialog progressDialog) {
        return new Callback<FilteredHospitalResponse>() {
            @Override
            public void onResponse(Call<FilteredHospitalResponse> call, Response<FilteredHospitalResponse> response) {
                // A non-2xx answer goes to handleFailure and does not replace the fragment.
                if (response.isSuccessful()) {
                    handleSuccessResponse(response);
                } else {
                    handleFailure(response.code(), response.message());
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<FilteredHospitalResponse> call, Throwable t) {
                // Status 0 marks a transport error that produced no HTTP response.
                handleFailure(0, t.toString());
                Log.e(TAG, t.toString());
                progressDialog.dismiss();
            }
        };
    }

    @Override
    public void handleSuccessResponse(Response<?> response) {
        // A successful response is expected to carry a body; the error flag inside the body
        // decides the branch.
        FilteredHospitalResponse hospitalResponse = (FilteredHospitalResponse) response.body();
        // On a reported error only the message is shown, and hospitals keeps its previous value,
        // which is an empty list after initViews, so a later pull or search can clear it.
        if (!hospitalResponse.getError()) {
            // hospitals gets the data for the current page only, and lastPage records the last
            // page number from the answer.
            hospitals = hospitalResponse.getResult().getData();
            lastPage = hospitalResponse.getResult().getLastPage();
        } else {
            new CustomDialog(context, getString(R.string.alert), hospitalResponse.getMessage(),
                    null, getString(R.string.ok)).show();
        }
        // The list fragment replaces the container's fragment after every successful HTTP response,
        // even when the body reports an error, so it may see no hospitals. A response that comes
        // after the state was saved still shows the list; after a destroy it is dropped.
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.fragment_container, new HospitalsListFragment(), "doctorsListFragment");
        mFragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void handleFailure(int statusCode, String message) {
        // All failure handling, for HTTP errors and for status 0, is passed to WebServiceHelper
        // with this screen's context.
        webServiceHelper.handleFailure(context, statusCode, message);
    }
}
