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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.codesgood.views.JustifiedTextView;
import com.lannenia.app.R;
import com.lannenia.app.activities.DoctorCardActivity;
import com.lannenia.app.activities.DoctorsActivity;
import com.lannenia.app.activities.FilterActivity;
import com.lannenia.app.adapters.DoctorListRecyclerViewAdapter;
import com.lannenia.app.dialogs.CustomDialog;
import com.lannenia.app.listners.OnRecyclerViewItemClickListener;
import com.lannenia.app.models.Doctor;
import com.lannenia.app.models.FilteredDoctorResponse;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.EndlessRecyclerOnScrollListener;
import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.Helper;
import com.lannenia.app.utils.TypeFaces;
import com.lannenia.app.webservices.WebServiceHelper;
import com.lannenia.app.webservices.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Paged doctor list. It fills the shared DoctorsActivity.doctor list, which the map fragment also
 * reads. A new search, pull-to-refresh or filter result clears that list and restarts at page 1.
 */
public class DoctorsListFragment extends BaseFragment implements View.OnClickListener, Webservice, SwipeRefreshLayout.OnRefreshListener {

    private ImageView imgSearch, imgClose;
    private EditText etSearch;
    private RecyclerView rvDoctor;
    private TextView txtRecordZero;
    private ProgressBar pbMoreLoad;
    private Button btnFilters, btnFilterSearch;
    private LinearLayout llSearch;
    private JustifiedTextView txtSearch;
    private WebServiceHelper webServiceHelper;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DoctorListRecyclerViewAdapter doctorListRecyclerViewAdapter;
    /**
     * These two flags pick the progress indicator in callWebService. They also decide whether a
     * response refreshes the current adapter or builds a new one.
     */
    private boolean isSwipeRefreshLayout = false;
    private boolean isLoadMore = false;
    /**
     * Set from each successful response. While it is 0, onLoadMore never fetches, because
     * currentPage starts at 1. Static like the shared rows, so a list re-created by the List tab
     * pages on from the page reached. A new visit, search, refresh or filter starts at page 1.
     */
    private static int lastPage = 0;
    private static int currentPage = 1;
    /**
     * Counts the requests sent. Only the latest one's answer is handled, so a page still on its way
     * when a new search, refresh or filter clears the list is not added to the new rows.
     */
    private static int requestCount = 0;


    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        imgSearch = view.findViewById(R.id.img_search);
        etSearch = view.findViewById(R.id.et_search);
        imgClose = view.findViewById(R.id.img_close);
        btnFilters = view.findViewById(R.id.btn_filters);
        btnFilterSearch = view.findViewById(R.id.btn_filter_search);
        rvDoctor = view.findViewById(R.id.rv_doctor);
        pbMoreLoad = view.findViewById(R.id.pb_more_load);
        txtRecordZero = view.findViewById(R.id.txt_record_zero);
        llSearch = view.findViewById(R.id.ll_search);
        txtSearch = view.findViewById(R.id.txt_search);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);
    }

    @Override
    protected void manipulateViews(View view) {
        imgClose.setOnClickListener(this);
        btnFilters.setOnClickListener(this);
        btnFilterSearch.setOnClickListener(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvDoctor.setLayoutManager(mLayoutManager);

        webServiceHelper = new WebServiceHelper();

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty query only shows a toast and sends no request. Returning false lets the
                // editor also run its default action.
                if (etSearch.getText().length() > 0) {
                    DoctorsActivity.doctor.clear();
                    rvDoctor.setAdapter(null);
                    currentPage = 1;
                    isLoadMore = false;
                    callWebService();
                } else {
                    Toast.makeText(getContext(), "Please Fill Search", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });

        applyFonts();

        loadMore();

        // Under the doctors title, the list starts hidden behind a prompt and filter button, and
        // nothing is fetched until a filter result arrives. Otherwise the list shows and page 1
        // loads at once. Rows the shared list already holds (back from the map) show again
        // without a new request.
        if (Globals.title.equals(getContext().getString(R.string.doctors))) {
            llSearch.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
            btnFilters.setVisibility(View.GONE);
            txtSearch.setVisibility(View.VISIBLE);
            btnFilterSearch.setVisibility(View.VISIBLE);
        } else {
            llSearch.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            btnFilters.setVisibility(View.VISIBLE);
            txtSearch.setVisibility(View.GONE);
            btnFilterSearch.setVisibility(View.GONE);
            if (DoctorsActivity.doctor.isEmpty()) {
                currentPage = 1;
                callWebService();
            }
        }
        setAdapterData();
    }

    private void loadMore() {
        rvDoctor.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // fetch the next page unless already on the last one or refreshing
                if (currentPage < lastPage && !isSwipeRefreshLayout) {
                    Log.i("Pageif",  "" + currentPage);
                    // Incremented before the call because callWebService sends currentPage as the
                    // page. With lastPage 3, scrolling fetches 2, then 3, then stops.
                    currentPage++;
                    isLoadMore = true;
                    callWebService();
                } else {
                    Log.i("Pageelse",  "" + currentPage);
                }
            }
        });
    }

    public void applyFonts() {
        btnFilters.setTypeface(TypeFaces.getFont(getContext(), Constants.fontUbuntuMedium));
        txtRecordZero.setTypeface(TypeFaces.getFont(getContext(), Constants.fontUbuntuRegular));
        btnFilterSearch.setTypeface(TypeFaces.getFont(getContext(), Constants.fontUbuntuMedium));
        txtSearch.setTypeface(TypeFaces.getFont(getContext(), Constants.fontUbuntuRegular));
    }

    @Override
    public void onClick(View view) {
        // Both filter buttons open the same screen with request code 1. onActivityResult checks
        // only the result code.
        Intent intent = new Intent(getActivity(),FilterActivity.class);
        switch (view.getId()) {
            case R.id.btn_filters:
                startActivityForResult(intent,1);
                break;
            case R.id.btn_filter_search:
                startActivityForResult(intent,1);
                break;
            case R.id.img_close:
                etSearch.setText("");
                break;
            default:
                break;
        }
    }

    public void setAdapterData() {
        // Ends the swipe spinner even when no doctors came back. In that case the list stays
        // without an adapter, as the clear left it, and says so once the list is on show.
        swipeRefreshLayout.setRefreshing(false);
        isSwipeRefreshLayout = false;
        txtRecordZero.setVisibility(DoctorsActivity.doctor.isEmpty() && swipeRefreshLayout.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
        if (DoctorsActivity.doctor != null && DoctorsActivity.doctor.size() > 0) {
            setVisibility();
            // A new adapter is built over the shared list. Appended pages go through
            // notifyDataSetChanged on this instance instead.
            doctorListRecyclerViewAdapter = new DoctorListRecyclerViewAdapter(getContext(), DoctorsActivity.doctor, R.layout.list_doctor);
            rvDoctor.setAdapter(doctorListRecyclerViewAdapter);
            doctorListRecyclerViewAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener<Doctor>() {
                @Override
                public void onItemClick(View view, Doctor model) {
                    Log.i("setOnClickListener", model.getDrId()+"SFSFS");
                    Intent intent = new Intent(getContext(),DoctorCardActivity.class);
                    intent.putExtra("dr_id",model.getDrId());
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void callWebService() {
        if (Helper.isNetworkConnected(getContext())) {
            // A dialog is created on every call but shown only for a plain first-page load.
            // Refresh and load-more use their own indicators, and the callback dismisses it on
            // either outcome.
            ProgressDialog dialog = Helper.proggressDialog(getContext(), getString(R.string.fetchingRecords));

            if (!isSwipeRefreshLayout && !isLoadMore) {
                dialog.show();
            }
            if(isLoadMore){
                pbMoreLoad.setVisibility(View.VISIBLE);
            }
            // The page goes as a decimal string, e.g. page 2 is sent as "2". The search text is
            // sent even when empty.
            webServiceHelper.callFilteredDoctorsList(getContext(), (Callback<FilteredDoctorResponse>) getCallBack(dialog), Globals.userID, etSearch.getText().toString(), ""+currentPage);

        } else {
            // Offline: clears the refresh and load-more state, and takes back the page onLoadMore
            // counted, so a later pull or load-more can try again.
            swipeRefreshLayout.setRefreshing(false);
            isSwipeRefreshLayout = false;
            if (isLoadMore) {
                currentPage--;
            }
            isLoadMore = false;
            new CustomDialog(getContext(), getString(R.string.networkError), getString(R.string.noInternetConnection), null, getString(R.string.okInternetDialog)).show();
        }
    }

    @Override
    public Callback<?> getCallBack(final ProgressDialog dialog) {
        final int request = ++requestCount;
        return new Callback<FilteredDoctorResponse>() {
            @Override
            public void onResponse(Call<FilteredDoctorResponse> call, Response<FilteredDoctorResponse> response) {
                if (request != requestCount) {
                    // A newer request replaced this one, so its answer is dropped.
                } else if (response.isSuccessful()) {
                    handleSuccessResponse(response);
                } else {
                    handleFailure(response.code(), response.message());
                }
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<FilteredDoctorResponse> call, Throwable t) {
                // Transport failures carry code 0, since there is no HTTP status.
                if (request == requestCount) {
                    handleFailure(0, t.toString());
                }
                Log.e(TAG, t.toString());
                dialog.dismiss();
            }
        };
    }

    @Override
    public void handleSuccessResponse(Response<?> response) {
        // Expects a body on every successful response.
        FilteredDoctorResponse model = (FilteredDoctorResponse) response.body();

        if (!model.getError()) {
            // lastPage and the appended doctors change only when the response's error flag is
            // false.
            lastPage = model.getResult().getLastPage();
            for (int i = 0; i < model.getResult().getData().size(); i++) {
                DoctorsActivity.doctor.add(model.getResult().getData().get(i));
            }
        } else {
            new CustomDialog(getContext(), getString(R.string.alert), model.getMessage(), null, getString(R.string.ok)).show();
            if (isLoadMore) {
                currentPage--;
            }
        }

        // For a load-more page the new items were appended to the list the adapter already holds,
        // so a refresh is enough. Otherwise the adapter is rebuilt.
        if (isLoadMore) {
            doctorListRecyclerViewAdapter.notifyDataSetChanged();
        } else {
            setAdapterData();
        }
        // Cleared on both paths so the next scroll to the end can fetch again.
        isLoadMore = false;
        pbMoreLoad.setVisibility(View.GONE);
    }

    @Override
    public void handleFailure(int errorCode, String errorMessage) {
        // Clears all loading state so neither refresh nor load-more stays stuck after a failure,
        // and takes back the page a failed load-more counted, so a later load-more asks for it.
        webServiceHelper.handleFailure(getContext(), errorCode, errorMessage);
        swipeRefreshLayout.setRefreshing(false);
        isSwipeRefreshLayout = false;
        if (isLoadMore) {
            currentPage--;
        }
        isLoadMore = false;
        pbMoreLoad.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_doctors_list;
    }

    @Override
    public void onRefresh() {
        // Set before the call so no blocking dialog appears and onLoadMore stays idle until the
        // response, which rebuilds the adapter even if a load-more was under way.
        isSwipeRefreshLayout = true;
        isLoadMore = false;
        DoctorsActivity.doctor.clear();
        rvDoctor.setAdapter(null);
        currentPage = 1;
        callWebService();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 restarts the list at page 1; any other result leaves it as it is.
        if (resultCode == 1) {
            if (DoctorsActivity.doctor != null && DoctorsActivity.doctor.size() > 0){
                DoctorsActivity.doctor.clear();
                rvDoctor.setAdapter(null);
            }
            currentPage = 1;
            isLoadMore = false;
            callWebService();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Once data exists, shows the list controls and the activity's list/map switches, undoing the
     * prompt layout from manipulateViews.
     */
    public void setVisibility(){
        DoctorsActivity.llList.setVisibility(View.VISIBLE);
        DoctorsActivity.llMap.setVisibility(View.VISIBLE);
        llSearch.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        btnFilters.setVisibility(View.VISIBLE);
        txtSearch.setVisibility(View.GONE);
        btnFilterSearch.setVisibility(View.GONE);

    }
}
