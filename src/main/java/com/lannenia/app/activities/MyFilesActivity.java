/*
 * Shows the user's medical files screen inside the navigation drawer frame: a header with the
 * user's name and profile picture, and three tabs (prescriptions, test results, others) that each
 * swap their own list fragment into fragment_container. onCreate must call setContentView before
 * initViews, because the inherited setContentView builds the drawer frame and also sets the
 * context field that manipulateViews and applyFonts use. One click listener, this activity, serves
 * the back and menu buttons and the three tabs. Each tab click repaints all three tab backgrounds
 * so just the tapped one looks pressed.
 */
package com.lannenia.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.lannenia.app.R;
import com.lannenia.app.fragments.OthersFilesFragment;
import com.lannenia.app.fragments.PrescriptionFragment;
import com.lannenia.app.fragments.TestResultFragment;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.Helper;
import com.lannenia.app.utils.TypeFaces;

import java.io.File;

public class MyFilesActivity extends NavigationDrawerActivity implements View.OnClickListener {
    private ImageButton imgBtnBack, imgBtnMenu;
    private TextView txtTitle;
    private CircularImageView imgUser;
    private ProgressBar pbImg;
    private TextView txtUserName, txtLastUpdate, txtTotal, txtOther, txtTestResult, txtPrescription;
    private LinearLayout tabs;
    private RelativeLayout fragmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through NavigationDrawerActivity.setContentView, which nests activity_myfiles
        // inside the drawer layout and sets context, activity, drawerLayout and relLayout;
        // everything below depends on that having run.
        setContentView(R.layout.activity_myfiles);
        initViews();
        manipulateViews();
        // On first creation the prescription list fills the container; after a recreation the
        // restored fragment stays. Each tab tap replaces the fragment in the same container.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment prescriptionFragment = new PrescriptionFragment();
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.fragment_container, prescriptionFragment, "prescriptionFragment");
            fragmentTransaction.commit();
        }

    }

    /**
     * Binds the view fields by id; it only finds them after setContentView has inflated the nested
     * layout.
     */
    public void initViews() {
        imgBtnBack = (ImageButton) findViewById(R.id.img_btn_back);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        imgBtnMenu = (ImageButton) findViewById(R.id.img_btn_menu);
        pbImg = (ProgressBar) findViewById(R.id.pb_img);
        imgUser = (CircularImageView) findViewById(R.id.img_user);
        txtUserName = (TextView) findViewById(R.id.txt_user_name);
        txtLastUpdate = (TextView) findViewById(R.id.txt_last_update);
        txtTotal = (TextView) findViewById(R.id.txt_total);
        tabs = (LinearLayout) findViewById(R.id.tabs);
        txtOther = (TextView) findViewById(R.id.txt_other);
        txtTestResult = (TextView) findViewById(R.id.txt_test_result);
        txtPrescription = (TextView) findViewById(R.id.txt_prescription);
        fragmentContainer = (RelativeLayout) findViewById(R.id.fragment_container);
    }

    public void manipulateViews() {
        imgBtnBack.setOnClickListener(this);
        imgBtnMenu.setOnClickListener(this);
        txtTitle.setText(getResources().getString(R.string.txt_my_files));
        // The back button is forced visible here whatever the layout sets.
        imgBtnBack.setVisibility(View.VISIBLE);
        txtUserName.setText(Globals.userName);
        txtOther.setOnClickListener(this);
        txtTestResult.setOnClickListener(this);
        txtPrescription.setOnClickListener(this);
        // Looks first for a locally stored picture named after the user id, e.g. user id 42 asks
        // Helper.getFilename for 42.jpg under the R.string.profile name; when that file exists
        // Picasso loads it and the spinner is hidden here.
        File mypath = new File(Helper.getFilename(context, getString(R.string.profile), Globals.userID + ".jpg"));
        if (mypath.exists()) {
            Picasso.with(context).load(mypath).into(imgUser);
            pbImg.setVisibility(View.GONE);
        } else {
            // Without a local file, Globals.userImage and the spinner both go to
            // Helper.loadImageFromCache, so hiding the spinner is left to that call.
            Helper.loadImageFromCache(context, Globals.userImage, imgUser, pbImg);
        }
        applyFonts();
    }

    public void applyFonts() {
        txtTitle.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        txtUserName.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        txtOther.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        txtTestResult.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        txtPrescription.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));

    }

    @Override
    public void onClick(View v) {
        // A new transaction is begun on every click, but only the three tab cases commit it.
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        switch (v.getId()) {
            case R.id.img_btn_back:
                finish();
                break;
            case R.id.img_btn_menu:
                // drawerLayout and relLayout are set by NavigationDrawerActivity.setContentView;
                // the keyboard is hidden before the drawer opens.
                Helper.hideSoftKeyboard(activity);
                drawerLayout.openDrawer(relLayout);
                break;
            case R.id.txt_other:
                // Tab look rule: the outer tabs (prescription on the left, others on the right)
                // use rounded-corner drawables, and the middle test-result tab uses a flat colour,
                // each in pressed or unpressed form. Each tab case sets all three.
                txtOther.setBackgroundResource(R.drawable.rounded_corners_layout_top_right_press_tab);
                txtPrescription.setBackgroundResource(R.drawable.rounded_corners_layout_top_left_unpress_tab);
                txtTestResult.setBackgroundColor(ContextCompat.getColor(context, R.color.colorTabUnPress));
                Fragment othersFilesFragment = new OthersFilesFragment();
                // replace removes the earlier tab's fragment, so one list shows at a time.
                fragmentTransaction.replace(R.id.fragment_container, othersFilesFragment, "othersFilesFragment");
                fragmentTransaction.commit();
                break;
            case R.id.txt_prescription:
                txtPrescription.setBackgroundResource(R.drawable.rounded_corners_layout_top_left_press_tab);
                txtOther.setBackgroundResource(R.drawable.rounded_corners_layout_top_right_unpress_tab);
                txtTestResult.setBackgroundColor(ContextCompat.getColor(context, R.color.colorTabUnPress));
                // A new fragment instance is made on each tap, so tapping the tab already showing
                // still replaces its fragment with a fresh one.
                Fragment prescriptionFragment = new PrescriptionFragment();
                fragmentTransaction.replace(R.id.fragment_container, prescriptionFragment, "prescriptionFragment");
                fragmentTransaction.commit();
                break;
            case R.id.txt_test_result:
                txtTestResult.setBackgroundColor(ContextCompat.getColor(context, R.color.colorTabPress));
                txtPrescription.setBackgroundResource(R.drawable.rounded_corners_layout_top_left_unpress_tab);
                txtOther.setBackgroundResource(R.drawable.rounded_corners_layout_top_right_unpress_tab);
                Fragment testResultFragment = new TestResultFragment();
                fragmentTransaction.replace(R.id.fragment_container, testResultFragment, "testResultFragment");
                fragmentTransaction.commit();
                break;
        }
    }
}
