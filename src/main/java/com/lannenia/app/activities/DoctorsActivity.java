/*
 * Hosts a doctors screen whose single fragment container switches between a list fragment and a
 * map fragment. onCreate runs initViews, manipulateViews and applyFonts in that order. initViews
 * finds the views and resets the static doctor list, and manipulateViews adds the list fragment
 * unless one was restored. The two toggle tabs in onClick restyle both halves and replace the
 * fragment in the container.
 */
package com.lannenia.app.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannenia.app.R;
import com.lannenia.app.fragments.DoctorsListFragment;
import com.lannenia.app.fragments.DoctorsMapFragment;
import com.lannenia.app.models.Doctor;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.Helper;
import com.lannenia.app.utils.TypeFaces;

import java.util.ArrayList;
import java.util.List;

public class DoctorsActivity extends NavigationDrawerActivity implements View.OnClickListener {

    private ImageButton imgBtnBack;
    private TextView txtTitle;
    private ImageButton imgBtnMenu;
    private ImageView ivList, ivMap;
    private TextView tvList, tvMap;
    /**
     * Public and static, so they are reachable without an instance. Each onCreate reassigns them,
     * so they always point to the most recently created screen's views.
     */
    public static LinearLayout llList, llMap;
    /**
     * Set to a new, empty list in initViews, so each creation of this screen starts with no
     * doctors held in it.
     */
    public static List<Doctor> doctor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctors);
        initViews();
        manipulateViews();
        applyFonts();
    }

    public void initViews() {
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
        doctor = new ArrayList<>();
    }

    public void manipulateViews() {
        imgBtnBack.setOnClickListener(DoctorsActivity.this);
        imgBtnMenu.setOnClickListener(DoctorsActivity.this);
        llList.setOnClickListener(DoctorsActivity.this);
        llMap.setOnClickListener(DoctorsActivity.this);
        txtTitle.setText(Globals.title);
        imgBtnBack.setVisibility(View.VISIBLE);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        DoctorsListFragment doctorsListFragment = new DoctorsListFragment();
        // The first fragment is added unless one was restored after a recreation. The toggles below
        // use replace, so the container never holds both.
        if (fragmentManager.findFragmentById(R.id.fragment_container) == null) {
            fragmentTransaction.add(R.id.fragment_container, doctorsListFragment, "doctorsListFragment");
            fragmentTransaction.commit();
        }
    }

    public void applyFonts() {
        txtTitle.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        tvMap.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        tvList.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
    }

    @Override
    public void onClick(View v) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        switch (v.getId()) {
            case R.id.img_btn_back:
                finish();
                break;

            case R.id.img_btn_menu:
                // The keyboard is hidden before the drawer opens; drawerLayout and relLayout are
                // not declared here and come from the NavigationDrawerActivity parent.
                Helper.hideSoftKeyboard(activity);
                drawerLayout.openDrawer(relLayout);
                break;

            case R.id.ll_list:
                // The selected half gets the blue background with a white icon and white text, and
                // the other half gets the white background with the tab text colour. The map case
                // mirrors this.
                llList.setBackgroundResource(R.drawable.selecter_list_option_left_blue);
                llMap.setBackgroundResource(R.drawable.selecter_list_option_right_white);
                ivMap.setImageResource(R.drawable.ic_map_blue);
                ivList.setImageResource(R.drawable.ic_list_white);
                tvMap.setTextColor(ContextCompat.getColor(context, R.color.colorBottomTabText));
                tvList.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                DoctorsListFragment doctorsListFragment = new DoctorsListFragment();
                // replace drops whichever fragment is present and builds a new one, even when the
                // tab tapped is already selected.
                fragmentTransaction.replace(R.id.fragment_container, doctorsListFragment, "doctorsListFragment");
                fragmentTransaction.commit();
                break;

            case R.id.ll_map:
                llMap.setBackgroundResource(R.drawable.selecter_list_option_right_blue);
                llList.setBackgroundResource(R.drawable.selecter_list_option_left_white);
                ivMap.setImageResource(R.drawable.ic_map_white);
                ivList.setImageResource(R.drawable.ic_list_black_24);
                tvMap.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
                tvList.setTextColor(ContextCompat.getColor(context, R.color.colorBottomTabText));
                DoctorsMapFragment doctorsMapFragment = new DoctorsMapFragment();
                fragmentTransaction.replace(R.id.fragment_container, doctorsMapFragment, "doctorsMapFragment");
                fragmentTransaction.commit();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Immersive mode with hidden navigation is set again on every resume, because the system
        // clears the hidden bars once the user brings them back.
        getWindow().getDecorView().setSystemUiVisibility
                (View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
