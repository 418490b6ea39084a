/*
 * Shows a searchable, paged list of hospitals kept in HospitalsActivity's static list, fetching
 * pages through WebServiceHelper and adding each page's rows to that list. A search, a
 * pull-to-refresh or a filter result clears the shared list, resets the page to 1 and calls
 * callWebService; scrolling to the end raises the page and calls it with isLoadMore set.
 * getCallBack numbers each request so only the latest answer reaches handleSuccessResponse or
 * handleFailure. Those either notify the existing adapter (load-more) or build a new one through
 * setAdapterData. The isLoadMore and isSwipeRefreshLayout flags pick which progress indicator
 * shows, and the success, failure and no-network paths clear them so scroll paging can resume.
 */
package com.lannenia.app.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lannenia.app.R;
import com.lannenia.app.activities.FilterActivity;
import com.lannenia.app.activities.HospitalCardActivity;
import com.lannenia.app.activities.HospitalsActivity;
import com.lannenia.app.adapters.HospitalListRecyclerViewAdapter;
import com.lannenia.app.dialogs.CustomDialog;
import com.lannenia.app.listners.OnRecyclerViewItemClickListener;
import com.lannenia.app.models.FilteredHospitalResponse;
import com.lannenia.app.models.Hospital;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.EndlessRecyclerOnScrollListener;
import com.lannenia.app.utils.Helper;
import com.lannenia.app.utils.TypeFaces;
import com.lannenia.app.webservices.WebServiceHelper;
import com.lannenia.app.webservices.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The Webservice methods run in a fixed order: callWebService builds the callback with
 * getCallBack, and that callback hands each answer to handleSuccessResponse or handleFailure.
 */
public class HospitalsListFragment extends BaseFragment implements View.OnClickListener, Webservice, SwipeRefreshLayout.OnRefreshListener {
    private ImageView imgSearch, imgClose;
    private EditText etSearch;
    private Button btnFilters;
    private RecyclerView rvDoctor;
    private HospitalListRecyclerViewAdapter hospitalListRecyclerViewAdapter;
    private TextView txtRecordZero;
    private WebServiceHelper webServiceHelper;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True from onRefresh until its answer or failure; while set, onLoadMore asks for nothing and
     * callWebService shows no blocking dialog.
     */
    private boolean isSwipeRefreshLayout = false;
    /**
     * True while a next-page request is pending; it picks the small spinner over the dialog, makes
     * a success notify the current adapter instead of rebuilding it, and makes a failure take back
     * currentPage.
     */
    private boolean isLoadMore = false;
    private ProgressBar pbMoreLoad;
    /**
     * Counts the requests sent. Only the latest one's answer is handled, so a page still on its way
     * when a new search, refresh or filter clears the list is not added to the new rows.
     */
    private static int requestCount = 0;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_hospital_list;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        imgSearch = view.findViewById(R.id.img_search);
        etSearch = view.findViewById(R.id.et_search);
        imgClose = view.findViewById(R.id.img_close);
        btnFilters = view.findViewById(R.id.btn_filters);
        rvDoctor = view.findViewById(R.id.rv_doctor);
        pbMoreLoad = view.findViewById(R.id.pb_more_load);
        txtRecordZero = view.findViewById(R.id.txt_record_zero);

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark);
    }

    @Override
    protected void manipulateViews(View view) {
        imgClose.setOnClickListener(this);
        btnFilters.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvDoctor.setLayoutManager(linearLayoutManager);
        webServiceHelper = new WebServiceHelper();
        // setAdapterData shows whatever rows the shared list already holds; paging goes on from
        // the page they reached (HospitalsActivity starts each visit at page 1).
        setAdapterData();

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // An empty field sends nothing, so the rows on screen stay; only a non-empty query
                // clears the shared rows, drops the adapter and asks for page 1.
                if (etSearch.getText().length() > 0) {
                    HospitalsActivity.hospitals.clear();
                    rvDoctor.setAdapter(null);
                    HospitalsActivity.currentPage = 1;
                    isLoadMore = false;
                    callWebService();
                } else {
                    Toast.makeText(getContext(), "Please Fill Search", Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // of it still runs.
                return false;
            }
        });
        applyFonts();
        // The scroll listener is attached after the first setAdapterData, so paging continues from
        // the rows already shown.
        loadMore();

    }

    private void loadMore() {
        rvDoctor.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // With currentPage 2 and lastPage 3 the page becomes 3 and is requested; at 3 of 3
                // nothing is sent, and nothing is sent during a refresh either.
                if (HospitalsActivity.currentPage < HospitalsActivity.lastPage && !isSwipeRefreshLayout) {
                    Log.i("Pageif", "" + HospitalsActivity.currentPage);
                    HospitalsActivity.currentPage = HospitalsActivity.currentPage + 1;
                    isLoadMore = true;
                    callWebService();
                } else {
                    Log.i("Pageelse", "" + HospitalsActivity.currentPage);
                }
            }
        });
    }

    public void applyFonts() {
        btnFilters.setTypeface(TypeFaces.getFont(getContext(), Constants.fontUbuntuMedium));
        txtRecordZero.setTypeface(TypeFaces.getFont(getContext(), Constants.fontUbuntuRegular));
    }

    @Override
    public void onClick(View view) {

        // The intent is built for every click but only the filters button uses it.
        Intent intent = new Intent(getActivity(), FilterActivity.class);
        switch (view.getId()) {
            case R.id.img_close:
                // Clearing the text does not reload the list; the rows from the last search stay.
                etSearch.setText("");
                break;
            case R.id.btn_filters:
                intent.putExtra(getString(R.string.typeIntent), getString(R.string.hospital));
                // onActivityResult checks only the result code, not this request code 1.
                startActivityForResult(intent, 1);
                break;
        }
    }

    public void setAdapterData() {

        swipeRefreshLayout.setRefreshing(false);
        isSwipeRefreshLayout = false;
        // The no-records text shows only for a list that exists and is empty; a null list leaves
        // it hidden.
        txtRecordZero.setVisibility(HospitalsActivity.hospitals != null && HospitalsActivity.hospitals.isEmpty() ? View.VISIBLE : View.GONE);
        // With an empty list no new adapter is set; the list stays without one, as the clear left
        // it, and the no-records text shows.
        if (HospitalsActivity.hospitals != null && HospitalsActivity.hospitals.size() > 0) {
            // The adapter receives the shared list itself, so rows added later by a load-more
            // appear after notifyDataSetChanged without a new adapter.
            hospitalListRecyclerViewAdapter = new HospitalListRecyclerViewAdapter(getContext(), HospitalsActivity.hospitals, R.layout.list_hospital);
            rvDoctor.setAdapter(hospitalListRecyclerViewAdapter);

            hospitalListRecyclerViewAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener<Hospital>() {
                @Override
                public void onItemClick(View view, Hospital hospital) {
                    Log.i("setOnClickListener", hospital.getFacilityId() + "SFSFS");
                    Intent intent = new Intent(getContext(), HospitalCardActivity.class);
                    intent.putExtra("facility_id", "" + hospital.getFacilityId());
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void callWebService() {
        if (Helper.isNetworkConnected(getContext())) {
            // The dialog is made for every call but shown only for a fresh load, because a refresh
            // has its own spinner and a load-more uses pbMoreLoad; the callback still dismisses
            // it.
            final ProgressDialog proggressDialog = Helper.proggressDialog(getContext(), getString(R.string.fetchingRecords));
            if (!isSwipeRefreshLayout && !isLoadMore)
                proggressDialog.show();
            if (isLoadMore) {
                pbMoreLoad.setVisibility(View.VISIBLE);
            }
            // The page number was already set by the caller (1 for a new load, the raised page for
            // a load-more) and is sent as text along with the search field.
            webServiceHelper.callFilteredHospitalsList((Callback) getCallBack(proggressDialog), etSearch.getText().toString(), "" + HospitalsActivity.currentPage);
        } else {
            // Without a network the refresh and load-more flags are cleared too, so scroll paging
            // is not left blocked, and the page onLoadMore counted is taken back.
            swipeRefreshLayout.setRefreshing(false);
            isSwipeRefreshLayout = false;
            if (isLoadMore)
                HospitalsActivity.currentPage--;
            isLoadMore = false;
            new CustomDialog(getContext(), getString(R.string.networkError), getString(R.string.noInternetConnection), null, getString(R.string.okInternetDialog)).show();
        }
    }

    @Override
    public Callback<?> getCallBack(final ProgressDialog proggressDialog) {
        // If request 3 is pending and a search sends request 4, requestCount becomes 4 and the
        // later answer to 3 is dropped; being static, the counter is shared by every instance of
        // this fragment.
        final int request = ++requestCount;
        return new Callback<FilteredHospitalResponse>() {
            @Override
            public void onResponse(Call<FilteredHospitalResponse> call, Response<FilteredHospitalResponse> response) {
                if (request != requestCount) {
                    // A newer request replaced this one, so its answer is dropped.
                } else if (response.isSuccessful()) {
                    handleSuccessResponse(response);
                } else {
                    handleFailure(response.code(), response.message());
                }

                // Dismissed for dropped answers too, so a replaced request never leaves its dialog
                // open.
                proggressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<FilteredHospitalResponse> call, Throwable t) {
                // A transport failure has no HTTP status, so it is reported with code 0.
                if (request == requestCount)
                    handleFailure(0, t.toString());
                Log.e(TAG, t.toString());
                proggressDialog.dismiss();
            }
        };
    }

    @Override
    public void handleSuccessResponse(Response<?> response) {
        FilteredHospitalResponse filteredHospitalResponse = (FilteredHospitalResponse) response.body();
        // A successful HTTP answer can still carry an error flag; only a clean page updates
        // lastPage and appends its rows after the existing ones.
        if (!filteredHospitalResponse.getError()) {
            HospitalsActivity.lastPage = filteredHospitalResponse.getResult().getLastPage();
            for (int i = 0; i < filteredHospitalResponse.getResult().getData().size(); i++) {
                HospitalsActivity.hospitals.add(filteredHospitalResponse.getResult().getData().get(i));
            }
        } else {
            new CustomDialog(getContext(), getString(R.string.alert), filteredHospitalResponse.getMessage(), null, getString(R.string.ok)).show();
            // A load-more refused by the server gives its page back, so the next scroll asks for
            // it again.
            if (isLoadMore)
                HospitalsActivity.currentPage--;
        }
        // For a load-more the adapter already holds the shared list, so notifying it is enough;
        // after a search, refresh or filter the adapter was removed and setAdapterData builds a
        // new one.
        if (isLoadMore){
            hospitalListRecyclerViewAdapter.notifyDataSetChanged();
        }
        else{
            setAdapterData();
        }

        isLoadMore = false;
        pbMoreLoad.setVisibility(View.GONE);
    }

    @Override
    public void handleFailure(int errorCode, String message) {
        webServiceHelper.handleFailure(getContext(), errorCode, message);
        swipeRefreshLayout.setRefreshing(false);
        isSwipeRefreshLayout = false;
        // A failed load-more's page is taken back, so a later load-more asks for it.
        if (isLoadMore)
            HospitalsActivity.currentPage--;
        isLoadMore = false;
        pbMoreLoad.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // Set before the call so no blocking dialog appears and scroll paging pauses until the
        // response, which rebuilds the adapter even if a load-more was under way.
        isSwipeRefreshLayout = true;
        isLoadMore = false;
        // Clearing before the call keeps the new page 1 rows from being added after the old rows.
        HospitalsActivity.hospitals.clear();
        rvDoctor.setAdapter(null);
        HospitalsActivity.currentPage = 1;
        callWebService();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result code of 1 reloads from page 1; any other result leaves the current rows
        // and page.
        if (resultCode == 1) {
            HospitalsActivity.currentPage = 1;
            HospitalsActivity.hospitals.clear();
            rvDoctor.setAdapter(null);
            isLoadMore = false;
            callWebService();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
