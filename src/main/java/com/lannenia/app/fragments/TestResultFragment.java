/*
 * Shows the user's test-result records in a grid, taken from the server when online and from the
 * local database otherwise. Setup runs in initViews and then manipulateViews. callWebService
 * fetches the list, and getCallBack routes the answer to handleSuccessResponse or handleFailure. A
 * success stores the records locally before setDataIntoAdapter rebuilds the grid from the
 * database. The isSwipeRefreshLayout flag, set by onRefresh, keeps the progress dialog hidden
 * during pull-to-refresh and is cleared where a refresh ends. Adding a file saves a full image and
 * a thumbnail, then opens AddFileActivity, and a return with result code 1 reloads the grid.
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

public class TestResultFragment extends BaseFragment implements View.OnClickListener, Webservice, SwipeRefreshLayout.OnRefreshListener {

    //Views
    private ImageView imgView;
    private Button btnFilter, btnSort, btnType, btnDate, btnAddFile;
    private LinearLayout llBottomMenu;
    private RecyclerView rvFiles;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyFilesRecyclerViewAdapter myFilesRecyclerViewAdapter;

    //Helper Objects
    WebServiceHelper webServiceHelper;
    QueryHelper queryHelper;

    //Variables
    private boolean isSwipeRefreshLayout = false;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_others_files;
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        // Runs before manipulateViews, so every view and helper used there must be bound here.
        imgView = rootView.findViewById(R.id.img_view);
        btnFilter = rootView.findViewById(R.id.btn_filter);
        btnSort = rootView.findViewById(R.id.btn_sort);
        llBottomMenu = rootView.findViewById(R.id.ll_bottom_menu);
        btnDate = rootView.findViewById(R.id.btn_date);
        btnType = rootView.findViewById(R.id.btn_type);
        rvFiles = rootView.findViewById(R.id.rv_files);
        btnAddFile = rootView.findViewById(R.id.btn_add_file);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_green_dark, android.R.color.holo_orange_dark, android.R.color.holo_blue_dark);

        // webServiceHelper has to exist before manipulateViews, which may call callWebService at
        // once.
        webServiceHelper = new WebServiceHelper();
        queryHelper = new QueryHelper(getContext());
    }

    @Override
    protected void manipulateViews(View rootView) {
        imgView.setOnClickListener(this);
        btnFilter.setOnClickListener(this);
        btnSort.setOnClickListener(this);
        llBottomMenu.bringToFront();
        btnDate.setOnClickListener(this);
        btnType.setOnClickListener(this);
        btnAddFile.setOnClickListener(this);
        // Globals.gridRows is passed as the span count, the number of cells across each grid row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), Globals.gridRows);
        rvFiles.setLayoutManager(gridLayoutManager);
        applyFonts();

        // Offline, the grid shows only what earlier successful fetches saved to the database.
        if (Helper.isNetworkConnected(getContext()))
            callWebService();
        else
            setDataIntoAdapter();
    }

    public void applyFonts() {
        btnFilter.setTypeface(TypeFaces.getFont(getContext(), Constants.fontUbuntuMedium));
        btnSort.setTypeface(TypeFaces.getFont(getContext(), Constants.fontUbuntuMedium));
        btnDate.setTypeface(TypeFaces.getFont(getContext(), Constants.fontUbuntuMedium));
        btnType.setTypeface(TypeFaces.getFont(getContext(), Constants.fontUbuntuMedium));
        btnAddFile.setTypeface(TypeFaces.getFont(getContext(), Constants.fontUbuntuMedium));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sort:
                // Sort only toggles the bottom menu; its text turns blue while the menu is open
                // and grey while it is closed.
                if (llBottomMenu.getVisibility() == View.GONE) {
                    llBottomMenu.setVisibility(View.VISIBLE);
                    btnSort.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlue));
                } else {
                    llBottomMenu.setVisibility(View.GONE);
                    btnSort.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorGrey));
                }
                break;
            case R.id.btn_add_file:

                // The name joins the user id and the current milliseconds, e.g. user 7 at 1234
                // gives "71234.jpg". The same name is used in both the images and the thumbnails
                // folder.
                String fileName = Globals.userID + System.currentTimeMillis() + ".jpg";
                final String imagePath = Helper.getFilename(getContext(), getString(R.string.folderImages), fileName);

                final String thumbPath = Helper.getFilename(getContext(), getString(R.string.folderThumbnails), fileName);

                PickImageDialog.newInstance(new PickSetup()).setOnPickResult(new IPickResult() {
                    @Override
                    public void onPickResult(PickResult r) {
                        try {
                            // The same picked image is written twice, each copy scaled within its
                            // own maximum height and width.
                            if (r.getError() == null) {
                                Helper.uploadImage(getActivity(), r, imagePath, Globals.maxHeightImageRecord,Globals.maxWidthImageRecord);
                                Helper.uploadImage(getActivity(), r, thumbPath, Globals.maxHeightImageThumb,Globals.maxWidthImageThumb);
                                Log.i("imagePath", imagePath);
                                Intent intent = new Intent(getContext(), AddFileActivity.class);
                                intent.putExtra("image_type", getContext().getString(R.string.txt_testResult));
                                intent.putExtra("image_path", imagePath);
                                intent.putExtra("thumb_path", thumbPath);
                                intent.putExtra("image_note", "lab result");
                                // Request code 1 is not checked on return; onActivityResult looks
                                // only at the result code.
                                startActivityForResult(intent, 1);

                            } else {
                                Toast.makeText(getActivity(), r.getError().getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception ex) {
                            // A failure while saving or launching is logged, and the user is told
                            // it failed.
                            ex.printStackTrace();
                            Toast.makeText(getActivity(), R.string.error_occurred, Toast.LENGTH_LONG).show();
                        }
                    }
                }).show(getChildFragmentManager(),"testResultFragment");
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AddFileActivity and ViewFileActivity are both started with request code 1, so a result
        // code of 1 from either one reloads the grid from the database.
        if (resultCode == 1)
            setDataIntoAdapter();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void callWebService() {
        // Checked again here because onRefresh calls this method directly, without the check in
        // manipulateViews.
        if (Helper.isNetworkConnected(getContext())) {
            // The dialog is created on every online call because the callback dismisses it, but it
            // is shown only when no swipe refresh is running.
            final ProgressDialog progressDialog = Helper.proggressDialog(getContext(), getString(R.string.loadingRecords));
            if (!isSwipeRefreshLayout)
                progressDialog.show();
            // The document type sent is the same test-result string that setDataIntoAdapter uses
            // to read the database.
            webServiceHelper.callListMedicalRecords(Globals.userID, getContext().getString(R.string.txt_testResult), (Callback<MedicalRecordsListResponse>) getCallBack(progressDialog));
        } else {
            // An offline refresh stops the spinner and clears the flag before the network dialog
            // appears.
            swipeRefreshLayout.setRefreshing(false);
            isSwipeRefreshLayout = false;
            new CustomDialog(getContext(), getString(R.string.networkError), getString(R.string.noInternetConnection), null, getString(R.string.okInternetDialog)).show();
        }
    }

    @Override
    public Callback<?> getCallBack(final ProgressDialog progressDialog) {
        return new Callback<MedicalRecordsListResponse>() {
            @Override
            public void onResponse(Call<MedicalRecordsListResponse> call, Response<MedicalRecordsListResponse> response) {
                // A non-2xx reply passes its HTTP code and message on, and the dialog is closed
                // after either branch.
                if (response.isSuccessful())
                    handleSuccessResponse(response);
                else
                    handleFailure(response.code(), response.message());
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<MedicalRecordsListResponse> call, Throwable t) {
                // A transport failure has no HTTP code, so 0 is passed with the throwable's text.
                handleFailure(0, t.toString());
                Log.e(TAG, t.toString());
                progressDialog.dismiss();
            }
        };
    }

    @Override
    public void handleSuccessResponse(Response<?> response) {
        // An answer that comes after its tab was left is dropped, as the fragment has no context.
        if (!isAdded()) {
            return;
        }
        // The body is cast to the list type without a null check, and the server's error flag
        // decides the branch.
        MedicalRecordsListResponse medicalRecordsResponse = (MedicalRecordsListResponse) response.body();
        if (!medicalRecordsResponse.getError()) {
            // The records are saved first, so the adapter built next reads them back from the
            // database.
            Helper.saveDataToDatabase(getContext(), medicalRecordsResponse);
            setDataIntoAdapter();
        } else {
            // Ends the refresh as a failure does, and says so.
            handleFailure(0, null);
        }
    }

    @Override
    public void handleFailure(int code, String message) {
        // Returns early without stopping the spinner when the fragment is no longer attached,
        // because there is no context to use.
        if (!isAdded()) {
            return;
        }
        webServiceHelper.handleFailure(getContext(), code, message);
        swipeRefreshLayout.setRefreshing(false);
        isSwipeRefreshLayout = false;
    }

    public void setDataIntoAdapter() {
        // Each call ends any refresh in progress and builds a new adapter rather than updating the
        // old one. The click listener must therefore be attached again every time.
        swipeRefreshLayout.setRefreshing(false);
        isSwipeRefreshLayout = false;
        // Passes the string resource id here, while callWebService passes the resolved string.
        myFilesRecyclerViewAdapter = Helper.getMedicalRecordsList(getContext(), R.string.txt_testResult);
        rvFiles.setAdapter(myFilesRecyclerViewAdapter);
        myFilesRecyclerViewAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener<MedicalRecords>() {
            @Override
            public void onItemClick(View view, MedicalRecords item) {
                // The tapped record's details go to ViewFileActivity as extras, and returning with
                // result code 1 reloads the grid.
                Intent intent = new Intent(getContext(), ViewFileActivity.class);
                intent.putExtra("image_type", item.getDoc_type());
                intent.putExtra("image_url", item.getImageUrl());
                intent.putExtra("image_path", item.getImagePath());
                intent.putExtra("image_date", item.getSubject_date());
                intent.putExtra("image_note", item.getNotes());
                intent.putExtra("image_name", item.getImage_file());

                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void onRefresh() {
        // The flag is set before the call so the progress dialog stays hidden under the refresh
        // spinner.
        isSwipeRefreshLayout = true;
        callWebService();
    }
}
