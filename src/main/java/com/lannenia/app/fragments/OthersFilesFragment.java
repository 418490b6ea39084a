/*
 * Shows the records of the others type for the user in Globals.userID as a grid, filling it from
 * the local database and refreshing that database from a web service. manipulateViews uses the
 * views and helpers that initViews sets, so it must run after it. When online it requests the
 * list, saves a good answer to the database and then rebuilds the adapter from the database;
 * offline it rebuilds from the database alone. Pull-to-refresh runs the same request but skips the
 * blocking progress dialog, tracked by isSwipeRefreshLayout. The add button picks an image, writes
 * a full copy and a thumbnail and opens AddFileActivity.
 */
package com.lannenia.app.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vansuita.pickimage.bean.PickResult;
import com.vansuita.pickimage.bundle.PickSetup;
import com.vansuita.pickimage.dialog.PickImageDialog;
import com.vansuita.pickimage.listeners.IPickResult;
import com.lannenia.app.R;
import com.lannenia.app.activities.AddFileActivity;
import com.lannenia.app.activities.ViewFileActivity;
import com.lannenia.app.adapters.MyFilesRecyclerViewAdapter;
import com.lannenia.app.database.MedicalRecords;
import com.lannenia.app.database.QueryHelper;
import com.lannenia.app.dialogs.CustomDialog;
import com.lannenia.app.listners.OnRecyclerViewItemClickListener;
import com.lannenia.app.models.MedicalRecordsListResponse;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.Helper;
import com.lannenia.app.utils.TypeFaces;
import com.lannenia.app.webservices.WebServiceHelper;
import com.lannenia.app.webservices.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing Webservice lets the request callback built in getCallBack route its outcome back
 * into handleSuccessResponse and handleFailure on this same fragment.
 */
public class OthersFilesFragment extends BaseFragment implements View.OnClickListener, Webservice, SwipeRefreshLayout.OnRefreshListener {

    private ImageView imgView;
    private Button btnFilter;
    private Button btnSort;
    private LinearLayout llBottomMenu;
    private Button btnDate;
    private Button btnType;
    private RecyclerView rvFiles;
    private Button btnAddFile;
    private MyFilesRecyclerViewAdapter myFilesRecyclerViewAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True only while a request started by a pull gesture is pending; callWebService reads it to
     * skip the progress dialog, since the swipe spinner already shows, and setDataIntoAdapter,
     * handleFailure and the offline branch set it back to false.
     */
    private boolean isSwipeRefreshLayout = false;

    QueryHelper queryHelper;

    WebServiceHelper webServiceHelper;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        imgView = (ImageView) view.findViewById(R.id.img_view);
        btnFilter = (Button) view.findViewById(R.id.btn_filter);
        btnSort = (Button) view.findViewById(R.id.btn_sort);
        llBottomMenu = (LinearLayout) view.findViewById(R.id.ll_bottom_menu);
        btnDate = (Button) view.findViewById(R.id.btn_date);
        btnType = (Button) view.findViewById(R.id.btn_type);
        rvFiles = (RecyclerView) view.findViewById(R.id.rv_files);
        btnAddFile = (Button) view.findViewById(R.id.btn_add_file);

        // SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // Registering this fragment makes a pull gesture call onRefresh, which sets the flag
        // before requesting.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);

        // Initializing classes
        webServiceHelper = new WebServiceHelper();
        queryHelper = new QueryHelper(getContext());

    }

    @Override
    protected void manipulateViews(View view) {
        imgView.setOnClickListener(this);
        btnFilter.setOnClickListener(this);
        btnSort.setOnClickListener(this);
        llBottomMenu.bringToFront();
        btnDate.setOnClickListener(this);
        btnType.setOnClickListener(this);
        btnAddFile.setOnClickListener(this);

        // Globals.gridRows is passed as the span count, which for the default vertical orientation
        // is the number of columns in each row.
        GridLayoutManager lLayout = new GridLayoutManager(getActivity(), Globals.gridRows);
        rvFiles.setLayoutManager(lLayout);
        applyFonts();

        // Online, the server list is fetched first and the grid is built only after it is saved;
        // offline, the grid shows whatever the database already holds, with no error dialog,
        // unlike the offline branch of callWebService.
        if (Helper.isNetworkConnected(getContext())) {
            callWebService();
        } else {
            setDataIntoAdapter();
        }

    }

    /**
     * Each of the five buttons gets the same medium typeface, fetched once per button.
     */
    public void applyFonts() {
        btnFilter.setTypeface(TypeFaces.getFont(getContext(), Constants.fontUbuntuMedium));
        btnSort.setTypeface(TypeFaces.getFont(getContext(), Constants.fontUbuntuMedium));
        btnDate.setTypeface(TypeFaces.getFont(getContext(), Constants.fontUbuntuMedium));
        btnType.setTypeface(TypeFaces.getFont(getContext(), Constants.fontUbuntuMedium));
        btnAddFile.setTypeface(TypeFaces.getFont(getContext(), Constants.fontUbuntuMedium));
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_others_files;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sort:
                // Toggles the sort menu: a GONE menu is shown and the sort text turns blue, while
                // any other state, INVISIBLE included, hides it and turns the text grey.
                if (llBottomMenu.getVisibility() == View.GONE) {
                    llBottomMenu.setVisibility(View.VISIBLE);
                    btnSort.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlue));
                } else {
                    llBottomMenu.setVisibility(View.GONE);
                    btnSort.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGrey));
                }
                break;
            case R.id.btn_add_file:
                // The name joins the user ID and the current time in milliseconds, so a user 7 at
                // time 123456 gets "7123456.jpg"; two taps in the same millisecond would give the
                // same name.
                String fileName = Globals.userID + System.currentTimeMillis() + ".jpg";
                // The same name is placed under both the images and thumbnails folders, so a
                // record's full image and its thumbnail differ only by folder.
                final String imagePath = Helper.getFilename(getContext(), getString(R.string.folderImages), fileName);
                final String thumbPath = Helper.getFilename(getContext(), getString(R.string.folderThumbnails), fileName);


                // Pick image
                PickImageDialog.newInstance(new PickSetup()).setOnPickResult(new IPickResult() {

                    @Override
                    public void onPickResult(PickResult r) {
                        try {
                            if (r.getError() == null) {
                                // Two copies are written from one pick, the first within the
                                // record height and width limits and the second within the
                                // thumbnail limits, before AddFileActivity is started with both
                                // paths.
                                Helper.uploadImage(getActivity(), r, imagePath, Globals.maxHeightImageRecord, Globals.maxWidthImageRecord);
                                Helper.uploadImage(getActivity(), r, thumbPath, Globals.maxHeightImageThumb, Globals.maxWidthImageThumb);
                                Log.i("imagePath", imagePath);
                                Intent i = new Intent(getContext(), AddFileActivity.class);
                                // The type is the same others label that callWebService uses to
                                // ask for this list, and the note is preset to "report".
                                i.putExtra("image_type", getContext().getString(R.string.txt_others));
                                i.putExtra("image_path",imagePath);
                                i.putExtra("thumb_path",thumbPath);
                                i.putExtra("image_note","report");
                                // Request code 1 is used here and in setDataIntoAdapter;
                                // onActivityResult reloads on a result code of 1 whatever the
                                // request code.
                                startActivityForResult(i, 1);
                            } else {
                                // A pick that reports an error writes no file and opens nothing;
                                // only the picker's own message is shown.
                                Toast.makeText(getActivity(), r.getError().getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            // Any exception here is printed and the user is told it failed.
                            e.printStackTrace();
                            Toast.makeText(getActivity(), R.string.error_occurred, Toast.LENGTH_LONG).show();
                        }
                    }


                }).show(getChildFragmentManager(),"othersFilesFragment");


                break;
        }
    }

    /**
     * Rebuilds the grid from the database only when the result code is 1; any other result code, a
     * cancelled screen included, leaves the current adapter in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refresh Adapter on result
        if (resultCode == 1) {
            setDataIntoAdapter();
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void callWebService() {
        // Is connected to internet
        if (Helper.isNetworkConnected(getContext())) {

            // The dialog is made on every call but shown only for non-swipe loads; the callback
            // dismisses it on every path, so a dialog that never showed is dismissed too.
            ProgressDialog prgPageLoader = Helper.proggressDialog(getContext(), getString(R.string.loadingRecords));

            if (!isSwipeRefreshLayout) {
                prgPageLoader.show();
            }

            // The raw Callback cast is needed because getCallBack is declared to return
            // Callback<?>; the others label string filters the request to that type.
            webServiceHelper.callListMedicalRecords(Globals.userID,getContext().getString(R.string.txt_others), (Callback) getCallBack(prgPageLoader));

        } else {
            // Offline, the swipe spinner is stopped and the flag cleared here, as no callback will
            // run to do it.
            swipeRefreshLayout.setRefreshing(false);
            isSwipeRefreshLayout = false;
            new CustomDialog(getContext(),getString(R.string.networkError),getString(R.string.noInternetConnection),null,getString(R.string.okInternetDialog)).show();
            // No internet connection.
        }

    }

    @Override
    public Callback<?> getCallBack(final ProgressDialog prgDialog) {
        // Both outcomes hand off to this fragment first and dismiss the dialog after, even when
        // the handler returned early because the fragment was detached.
        return new Callback<MedicalRecordsListResponse>() {
            @Override
            public void onResponse(Call<MedicalRecordsListResponse> call, Response<MedicalRecordsListResponse> response) {
                // Successful response code
                if (response.isSuccessful()) {
                    handleSuccessResponse(response);
                } else {
                    // Error response code
                    handleFailure(response.code(), response.message());
                }
                prgDialog.dismiss();
            }

            // A transport failure has no HTTP status, so code 0 goes to handleFailure with the
            // throwable's text, which is also logged.
            @Override
            public void onFailure(Call<MedicalRecordsListResponse> call, Throwable error) {
                // Request failed
                handleFailure(0, error.toString());
                Log.e(TAG, error.toString());
                prgDialog.dismiss();
            }
        };
    }


    @Override
    public void handleSuccessResponse(Response<?> response) {
        // An answer that comes after its tab was left is dropped, as the fragment has no context.
        if (!isAdded()) {
            return;
        }
        // The body's own error flag is checked next, so a successful HTTP status can still end on
        // the failure path when that flag is true.
        MedicalRecordsListResponse medicalRecordsResponse = (MedicalRecordsListResponse) response.body();
        if (!medicalRecordsResponse.getError()) {
            // Saving must come before setDataIntoAdapter, which reads the list back from the
            // database rather than from this response.
            Helper.saveDataToDatabase(getContext(), medicalRecordsResponse);
            setDataIntoAdapter();
        } else {
            // Ends the refresh as a failure does, and says so.
            handleFailure(0, null);
        }
    }

    @Override
    public void handleFailure(int code, String message) {
        // A detached fragment has no context to show a message with, so the call is dropped and
        // the spinner and flag are left as they are.
        if (!isAdded()) {
            return;
        }
        // The user-facing message for the code is left to WebServiceHelper; this fragment only
        // ends the refresh state.
        webServiceHelper.handleFailure(getContext(), code, message);
        swipeRefreshLayout.setRefreshing(false);
        isSwipeRefreshLayout = false;
    }

    public void setDataIntoAdapter() {
        // Clearing the spinner and flag here ends a refresh on both the success path and the
        // offline start-up path.
        swipeRefreshLayout.setRefreshing(false);
        isSwipeRefreshLayout = false;
        // The adapter is built from the database, filtered by the resource ID of the others label;
        // each call makes a new adapter, so the click listener is attached again below.
        myFilesRecyclerViewAdapter = Helper.getMedicalRecordsList(getContext(), R.string.txt_others);
        rvFiles.setAdapter(myFilesRecyclerViewAdapter);
        myFilesRecyclerViewAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener<MedicalRecords>() {
            @Override
            public void onItemClick(View view, MedicalRecords data) {
                // Passes the record's type, URL, local path, date, notes and file name; request
                // code 1 lets onActivityResult reload the grid when the viewer returns a result
                // code of 1.
                Intent i = new Intent(getContext(), ViewFileActivity.class);
                i.putExtra("image_type", data.getDoc_type());
                i.putExtra("image_url", data.getImageUrl());
                i.putExtra("image_path",data.getImagePath());
                i.putExtra("image_date",data.getSubject_date());
                i.putExtra("image_note",data.getNotes());
                i.putExtra("image_name",data.getImage_file());
                startActivityForResult(i, 1);
            }
        });
    }

    @Override
    public void onRefresh() {
        // The flag must be set before callWebService so that it skips showing the progress dialog
        // while the swipe spinner runs.
        isSwipeRefreshLayout = true;
        callWebService();
    }

}
