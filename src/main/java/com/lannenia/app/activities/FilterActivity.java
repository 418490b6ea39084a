/*
 * Lets the user pick list filters (city, town, gender, expertise, availability, favourites) from
 * spinners filled from the local database, and saves the choices in Globals. On creation,
 * callWebService downloads the filter lists only if no city is stored yet. DataLoader writes the
 * downloaded lists to the database off the UI thread and then rebuilds the spinners. When the
 * screen opens, the positions saved in Globals are restored, and the town list is rebuilt each
 * time a city is chosen. Apply copies the selections into Globals, sets result code 1 and closes
 * the screen.
 */
package com.lannenia.app.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ryanharter.android.tooltips.ToolTipLayout;
import com.lannenia.app.R;
import com.lannenia.app.adapters.CustomAdapter;
import com.lannenia.app.adapters.CustomMultilineAdapter;
import com.lannenia.app.database.Availablity;
import com.lannenia.app.database.Categories;
import com.lannenia.app.database.City;
import com.lannenia.app.database.Expertise;
import com.lannenia.app.database.Gender;
import com.lannenia.app.database.QueryHelper;
import com.lannenia.app.database.Town;
import com.lannenia.app.dialogs.CustomDialog;
import com.lannenia.app.models.FilterDataResponse;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.Helper;
import com.lannenia.app.utils.TypeFaces;
import com.lannenia.app.webservices.WebServiceHelper;
import com.lannenia.app.webservices.Webservice;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class FilterActivity extends BaseActivity implements View.OnClickListener, Webservice {

    Spinner spinnerCity, spinnerTown, spinnerExpertise, spinnerAvailable,
            spinnerGender;
    CheckBox switchFavourite;
    /**
     * Each flag is 1 when its filter is set and 0 when it is not; saveSelection sets them, and the
     * apply handler logs their sum.
     */
    private int filterCity = 0, filterTown = 0, filterGender = 0,
            filterExpertise = 0, filterAvailable = 0, filterFavourite = 0;
    Button btnApply, btnDownloadFilters;
    TextView tVFavourites;
    private ImageButton imgBtnBack;
    private TextView txtTitle;
    private static final int POINTER_SIZE = 30;
    private ToolTipLayout mToolTipLayout;
    LinearLayout llFilters;
    private WebServiceHelper webServiceHelper;
    private QueryHelper queryHelper;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_filter;
    }

    @Override
    protected void initViews() {

        mToolTipLayout = (ToolTipLayout) findViewById(R.id.tooltip_container);
        llFilters = (LinearLayout) findViewById(R.id.llFilters);
        btnDownloadFilters = (Button) findViewById(R.id.btnDownloadFilters);
        btnApply = (Button) findViewById(R.id.btnApply);
        webServiceHelper = new WebServiceHelper();
        // The download check runs before queryHelper is assigned below, which is why
        // callWebService makes its own QueryHelper. llFilters and btnDownloadFilters are already
        // found by this point, so it can hide or show them.
        callWebService();
        imgBtnBack = (ImageButton) findViewById(R.id.img_btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        spinnerCity = (Spinner) findViewById(R.id.spinnerCity);
        spinnerTown = (Spinner) findViewById(R.id.spinnerTown);
        spinnerExpertise = (Spinner) findViewById(R.id.spinnerExpertise);
        spinnerGender = (Spinner) findViewById(R.id.spinnerGender);
        spinnerAvailable = (Spinner) findViewById(R.id.spinnerAvailable);
        switchFavourite = (CheckBox) findViewById(R.id.switchFavourite);
        tVFavourites = (TextView) findViewById(R.id.tVFavourites);
        // Globals.favourite keeps the checkbox state from the last apply, so it is restored here.
        if (Globals.favourite) {
            switchFavourite.setChecked(true);
        }
        queryHelper = new QueryHelper(context);
    }


    @Override
    protected void manipulateViews() {
        imgBtnBack.setVisibility(View.VISIBLE);
        imgBtnBack.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_title)).setText("Filters");
        ((ImageButton) findViewById(R.id.img_btn_menu)).setVisibility(View.INVISIBLE);
        // Adapters are built only after initViews has created queryHelper, because every list is
        // read through it.
        setSpinnerAdapters();
        applyFonts();
    }


    /**
     * This method applies custom fonts to the title, the favourites label and the apply button,
     * and hides the expertise, gender and availability spinners when a type was passed in the intent
     */
    public void applyFonts() {
        txtTitle.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        tVFavourites.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        btnApply.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));

        // When the screen is opened with the type extra, the gender and expertise spinners also
        // get no adapters (see initializeAdapters), so hiding them keeps empty controls off the
        // screen.
        if (getIntent().hasExtra(getString(R.string.typeIntent))) {
            spinnerExpertise.setVisibility(View.GONE);
            spinnerGender.setVisibility(View.GONE);
            spinnerAvailable.setVisibility(View.GONE);
        }
    }

    /**
     * Town choices depend on the city, so the town adapter is replaced on every city change rather
     * than built once in initializeAdapters.
     */
    public void setOnItemSelectedListnerOnCity() {
        spinnerCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder city at index 0 carries the not-selected code, and loadTownList
                // turns that into a list holding only the placeholder town.
                City city = (City) spinnerCity.getSelectedItem();
                CustomAdapter<Town> adapter = new CustomAdapter<>(context, R.layout.spinner_text_view_selected, loadTownList(city.getCity_code()));
                adapter.setDropDownViewResource(R.layout.spinner_text_view);
                spinnerTown.setAdapter(adapter);
                // Restores the town position saved by getTownSelection, for the saved city only
                // (another city's town list may be shorter).
                if (position == Globals.spinnerCityPos) {
                    spinnerTown.setSelection(Globals.spinnerTownPos);
                }
                // A new listener is attached after each adapter swap; its handlers do nothing.
                setOnItemSelectedListnerOnTown();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    /**
     * Called for the gender and expertise spinners, but it attaches nothing.
     */
    public void setOnItemSelectedListnerOnExpertise() {

    }

    /**
     * The town selection is read only when Apply is pressed (getTownSelection), so these handlers
     * are empty.
     */
    public void setOnItemSelectedListnerOnTown() {
        spinnerTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Availability is read only on apply, so these handlers are empty.
     */
    public void setOnItemSelectedListnerOnAvailable() {
        spinnerAvailable.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Gender is read on apply through getGenderSelection, so these handlers are empty.
     */
    public void setOnItemSelectedListnerOnGender() {
        spinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The city listener is attached after initializeAdapters has restored the saved positions, so
     * its first callback sees the saved city and can restore the saved town. DataLoader calls this
     * method again after a download to refill every spinner.
     */
    public void setSpinnerAdapters() {
        initializeAdapters();
        if (!getIntent().hasExtra(getString(R.string.typeIntent))) {
            setOnItemSelectedListnerOnGender();
            setOnItemSelectedListnerOnExpertise();
        }
        setOnItemSelectedListnerOnCity();
        setOnItemSelectedListnerOnAvailable();
    }

    public void initializeAdapters() {
        // Gender and expertise adapters are set only when no type extra was passed, matching the
        // spinners hidden in applyFonts; their getSelectedItem then stays null, which the gender
        // and expertise readers check for.
        if (!getIntent().hasExtra(getString(R.string.typeIntent))) {
            setOnItemSelectedListnerOnGender();
            setOnItemSelectedListnerOnExpertise();
            CustomMultilineAdapter expertiseAdapter = new CustomMultilineAdapter<>(this, R.layout.spinner_text_view_selected_multiline, loadExpertiseList());
            CustomAdapter genderAdapter = new CustomAdapter<>(this, R.layout.spinner_text_view_selected, loadGenderList());
            expertiseAdapter.setDropDownViewResource(R.layout.spinner_text_view);
            genderAdapter.setDropDownViewResource(R.layout.spinner_text_view);
            spinnerExpertise.setAdapter(expertiseAdapter);
            spinnerGender.setAdapter(genderAdapter);
        }


        // Each load method puts a placeholder at index 0, and the get*Selection methods treat
        // position 0 as no filter.
        CustomAdapter cityAdapter = new CustomAdapter<>(this, R.layout.spinner_text_view_selected, loadCityList());
        CustomAdapter availabilityAdapter = new CustomAdapter<>(this, R.layout.spinner_text_view_selected, loadAvailablitiesList());


        cityAdapter.setDropDownViewResource(R.layout.spinner_text_view);
        availabilityAdapter.setDropDownViewResource(R.layout.spinner_text_view);


        spinnerCity.setAdapter(cityAdapter);
        spinnerAvailable.setAdapter(availabilityAdapter);


        // This must run after the adapters are set; a saved position has no effect on a spinner
        // without items.
        loadLastSelection();

    }

    /**
     * Positions come from the last apply in this process. All are 0 until then, which selects the
     * placeholders.
     */
    public void loadLastSelection() {
        spinnerCity.setSelection(Globals.spinnerCityPos);
        spinnerExpertise.setSelection(Globals.spinnerExpertisePos);
        spinnerGender.setSelection(Globals.spinnerGenderPos);
        spinnerAvailable.setSelection(Globals.spinnerAvailablityPos);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnApply:
                // The selections must be saved before the result is set, since the caller reads
                // Globals after the screen closes.
                saveSelection();
                // Logs how many filters are active; for example, a chosen city plus favourites
                // gives 1+1 = 2.
                Log.i("Filter", "" + (filterCity + filterTown + filterGender + filterExpertise + filterAvailable + filterFavourite));
                // Result code 1 tells the caller that filters were applied; the back button closes
                // the screen without setting it.
                setResult(1);
                finish();
                break;
            case R.id.btnDownloadFilters:
                callWebService();
                break;
            case R.id.img_btn_back:
                finish();
                break;

        }

    }

    public List<City> loadCityList() {
        List<City> cities = queryHelper.getCities();
        // The placeholder city uses the not-selected code, which loadTownList checks to skip the
        // database.
        cities.add(0, new City(getString(R.string.cityNotSelectedCode), "Select City", "", ""));
        return cities;
    }

    public List<Town> loadTownList(String cityID) {
        List<Town> townList = new ArrayList<>();
        // cityID must be non-null. The placeholder city's code skips the database, leaving only
        // the placeholder town.
        if (!cityID.equals(getString(R.string.cityNotSelectedCode))) {
            townList = queryHelper.getTowns(cityID);
        }
        // The placeholder town is always at index 0, also when the city has no towns, so the town
        // spinner is never empty.
        townList.add(0, new Town("00", "00", getString(R.string.selectTownLabel), "", ""));
        return townList;
    }

    public List<Gender> loadGenderList() {
        List<Gender> genders = queryHelper.getGendersList();
        // Index 0 is the prompt entry; getGenderSelection treats it as no filter.
        genders.add(0, new Gender(getString(R.string.selectGender)));
        return genders;
    }


    public List<Expertise> loadExpertiseList() {

        // Expertise is limited to the category of the list the screen was opened for.
        List<Expertise> expertises = queryHelper.getExpertiseList(Globals.title.equals(getString(R.string.doctors)) ? "Doctor" : "Paramedics");
        Categories category = new Categories("Select Category");
        // The prompt expertise gets an unsaved placeholder category so it has the same shape as
        // stored rows.
        expertises.add(0, new Expertise(getString(R.string.selectExpertise), "", category));
        return expertises;
    }

    public List<Availablity> loadAvailablitiesList() {
        List<Availablity> availables = queryHelper.getAvailablitiesList();
        availables.add(0, new Availablity(getString(R.string.selectAvailability)));
        return availables;
    }


    @Override
    public void callWebService() {
        QueryHelper queryHelper = new QueryHelper(context);
        // Downloads happen only while no city is stored; once DataLoader has written the lists,
        // later visits read them from the database.
        if (queryHelper.getCityCount() < 1) {
            if (Helper.isNetworkConnected(context)) {
                // The filter panel stays hidden until DataLoader has filled the database, so the
                // spinners are never shown without data.
                llFilters.setVisibility(View.INVISIBLE);
                ProgressDialog progressDialog = Helper.proggressDialog(context, getResources().getString(R.string.loadingData));
                progressDialog.show();
                webServiceHelper.getFilterData((retrofit2.Callback<FilterDataResponse>) getCallBack(progressDialog));
            } else {
                llFilters.setVisibility(View.INVISIBLE);
                btnDownloadFilters.setVisibility(View.VISIBLE);
                CustomDialog customDialog = new CustomDialog(context, getString(R.string.networkError), getString(R.string.noInternetConnection), null, getString(R.string.okInternetDialog));
                customDialog.show();
            }
        }
    }

    /**
     * Both callback paths dismiss the progress dialog, so it closes on success, on an HTTP error
     * and on a network failure.
     */
    @Override
    public retrofit2.Callback<?> getCallBack(final ProgressDialog progressDialog) {
        return new retrofit2.Callback<FilterDataResponse>() {
            @Override
            public void onResponse(Call<FilterDataResponse> call, Response<FilterDataResponse> response) {
                if (response.isSuccessful()) {
                    handleSuccessResponse(response);
                } else {
                    // A non-2xx response passes its HTTP status code and message on to
                    // handleFailure.
                    handleFailure(response.code(), response.message());
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<FilterDataResponse> call, Throwable t) {
                // No HTTP status exists for a transport failure, so 0 is passed as the status
                // code.
                handleFailure(0, t.toString());
                Log.e(TAG, t.toString());
                progressDialog.dismiss();
            }
        };
    }

    @Override
    public void handleSuccessResponse(Response<?> response) {
        // Reached only for successful HTTP responses, but the body carries its own error flag.
        FilterDataResponse filterDataResponse = (FilterDataResponse) response.body();
        // When the body reports an error, only the server message is shown and nothing is stored.
        // The download button is shown so the lists can be asked for again.
        if (!filterDataResponse.getError()) {
            DataLoader dataLoader = new DataLoader(context);
            // The inserts run on a background thread so the many database writes do not block the
            // UI.
            dataLoader.execute(filterDataResponse);
        } else {
            btnDownloadFilters.setVisibility(View.VISIBLE);
            CustomDialog customDialog = new CustomDialog(context, getString(R.string.alert), filterDataResponse.getMessage(), null, getString(R.string.ok));
            customDialog.show();
        }
    }

    @Override
    public void handleFailure(int statusCode, String errorMessage) {
        // The download button is shown so the user can try the download again; the shared helper
        // then reports the failure.
        btnDownloadFilters.setVisibility(View.VISIBLE);
        webServiceHelper.handleFailure(context, statusCode, errorMessage);
    }


    /**
     * Writes one downloaded FilterDataResponse to the local database. onPreExecute and
     * onPostExecute run on the UI thread, around doInBackground on a worker thread. Only data[0]
     * is used.
     */
    class DataLoader extends AsyncTask<FilterDataResponse, Void, String> {

        Context con = null;
        QueryHelper queryHelper;
        ProgressDialog progressDialog;

        public DataLoader(Context context) {
            con = context;
            // This QueryHelper is separate from the activity's one and is used only by this task.
            queryHelper = new QueryHelper(con);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A second progress dialog covers the insert phase, after the download dialog has been
            // dismissed.
            progressDialog = Helper.proggressDialog(con, "Inserting Data");
            progressDialog.show();
        }


        @Override
        protected String doInBackground(FilterDataResponse... data) {

            FilterDataResponse filterDataResponse = data[0];
            // Rows are inserted as received; except for the categories below, nothing is checked
            // against rows already stored.
            for (FilterDataResponse.City mCity : filterDataResponse.getCity()) {
                City city = new City(mCity.getCity_code(), mCity.getCity_name(), mCity.getCreated_at(), mCity.getUpdate_at());
                queryHelper.insertCity(city);
            }
            for (FilterDataResponse.Town mTown : filterDataResponse.getTown()) {
                Town town = new Town(mTown.getTown_id(), mTown.getCity_code(), mTown.getTown_name(), mTown.getCreated_at(), mTown.getUpdated_at());
                queryHelper.insertTown(town);
            }
            for (FilterDataResponse.Gender mGender : filterDataResponse.getGender()) {
                Gender gender = new Gender(mGender.getGender_type());
                queryHelper.insertGender(gender);
            }
            Categories doctorCategory = null, paramedicsCategory = null;

            // A category is looked up, or created if missing, only when its expertise list is
            // non-empty. When the list is empty, the loop below does not run, so the null category
            // is never stored.
            if (filterDataResponse.getExpertise_doctor().size() > 0) {
                doctorCategory = queryHelper.getCategory("Doctor");
                if (doctorCategory == null) {
                    doctorCategory = new Categories("Doctor");
                    queryHelper.insertCategories(doctorCategory);
                }
            }
            for (FilterDataResponse.Expertise mExpertise : filterDataResponse.getExpertise_doctor()) {
                Expertise expertise = new Expertise(mExpertise.getExpertise_name(), mExpertise.getExpertise_tip(), doctorCategory);
                queryHelper.insertExpertise(expertise);
            }
            // Paramedic expertise gets its own category, found or created the same way as the
            // doctor one.
            if (filterDataResponse.getExpertise_paramedics().size() > 0) {
                paramedicsCategory = queryHelper.getCategory("Paramedics");
                if (paramedicsCategory == null) {
                    paramedicsCategory = new Categories("Paramedics");
                    queryHelper.insertCategories(paramedicsCategory);
                }
            }
            for (FilterDataResponse.Expertise mExpertise : filterDataResponse.getExpertise_paramedics()) {
                Expertise expertise = new Expertise(mExpertise.getExpertise_name(), mExpertise.getExpertise_tip(), paramedicsCategory);
                queryHelper.insertExpertise(expertise);
            }
            for (FilterDataResponse.Available mAvailable : filterDataResponse.getAvailable()) {
                Availablity availablity = new Availablity(mAvailable.getAvailable_day());
                queryHelper.insertAvailablity(availablity);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The logged counts are totals in the database, not the number of rows just inserted.
            Log.i("Cities", "cities inserted" + queryHelper.getCityCount());
            Log.i("Towns", "towns inserted" + queryHelper.getTownCount());
            Log.i("Genders", "genders inserted" + queryHelper.getGenderCount());
            Log.i("expertise", "expertise inserted" + queryHelper.getExpertiseCount());
            Log.i("Availabilities", "Availabilities inserted" + queryHelper.getavailablityCount());
            progressDialog.dismiss();
            // The spinners are rebuilt from the new rows before the panel is shown and the
            // download button hidden.
            setSpinnerAdapters();
            llFilters.setVisibility(View.VISIBLE);
            btnDownloadFilters.setVisibility(View.GONE);
        }
    }


    /**
     * Each reader writes its value and spinner position to Globals, where loadLastSelection and
     * initViews pick them up the next time the screen opens.
     */
    public void saveSelection() {
        getCitySelection();
        getTownSelection();
        getGenderSelection();
        getExpertiseSelection();
        getAvailabilitySelection();
        Globals.favourite = switchFavourite.isChecked();
        if (switchFavourite.isChecked()) {
            filterFavourite = 1;
        } else {
            filterFavourite = 0;
        }
    }

    public void getCitySelection() {
        City city = (City) spinnerCity.getSelectedItem();

        // Position 0 is the placeholder city, so it clears the filter and resets the saved
        // position.
        if (spinnerCity.getSelectedItemPosition() != 0) {
            Globals.city = city.getCity_name();
            Globals.spinnerCityPos = spinnerCity.getSelectedItemPosition();
            filterCity = 1;
        } else {
            Globals.city = "";
            Globals.spinnerCityPos = 0;
            filterCity = 0;
        }
    }

    public void getTownSelection() {
        Town town = (Town) spinnerTown.getSelectedItem();

        // The saved town position applies only to the saved city, as the city listener checks.
        if (spinnerTown.getSelectedItemPosition() != 0) {
            Globals.town = town.getTown_name();
            Globals.spinnerTownPos = spinnerTown.getSelectedItemPosition();
            filterTown = 1;
        } else {
            Globals.town = "";
            Globals.spinnerTownPos = 0;
            filterTown = 0;
        }
    }

    public void getGenderSelection() {
        Gender gender = (Gender) spinnerGender.getSelectedItem();
        // The null check handles the type-extra case, where this spinner has no adapter and so no
        // selected item; the filter is then cleared.
        if (gender != null && spinnerGender.getSelectedItemPosition() != 0) {
            Globals.gender = gender.getGender();
            Globals.spinnerGenderPos = spinnerGender.getSelectedItemPosition();
            filterGender = 1;
        } else {
            Globals.gender = "";
            Globals.spinnerGenderPos = 0;
            filterGender = 0;
        }
    }

    public void getExpertiseSelection() {
        Expertise expertise = (Expertise) spinnerExpertise.getSelectedItem();
        // As with gender, a spinner without an adapter gives no item, which clears the expertise
        // filter.
        if (expertise != null && spinnerExpertise.getSelectedItemPosition() != 0) {
            Globals.expertise = expertise.getExpertise();
            Globals.spinnerExpertisePos = spinnerExpertise.getSelectedItemPosition();
            filterExpertise = 1;
        } else {
            Globals.expertise = "";
            Globals.spinnerExpertisePos = 0;
            filterExpertise = 0;
        }
    }

    public void getAvailabilitySelection() {
        Availablity avl = (Availablity) spinnerAvailable.getSelectedItem();
        // Position 0 is the availability prompt; any other position stores its day as the filter
        // value.
        if (spinnerAvailable.getSelectedItemPosition() != 0) {
            Globals.availability = avl.getAvaialableDay();
            Globals.spinnerAvailablityPos = spinnerAvailable.getSelectedItemPosition();
            filterAvailable = 1;
        } else {
            Globals.availability = "";
            Globals.spinnerAvailablityPos = 0;
            filterAvailable = 0;
        }
    }


}
