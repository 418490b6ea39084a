/*
 * Base activity that wraps each subclass screen in a navigation drawer: setContentView inflates
 * the drawer frame, places the subclass layout inside layout_container, then wires the drawer's
 * header, logout entry and menu list. It also sets the shared context, activity, res and TAG
 * fields, so subclasses must call setContentView before using them. A menu tap closes the drawer
 * and runs the chosen navigation half a second later on the shared handler. Each item applies its
 * own network, permission or daily-order check. onRequestPermissionsResult completes the
 * storage-permission path of the Medical Records item.
 */
package com.lannenia.app.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Picasso;
import com.lannenia.app.R;
import com.lannenia.app.adapters.MenuAdapter;
import com.lannenia.app.dialogs.CustomDialog;
import com.lannenia.app.models.DataList;
import com.lannenia.app.permissions.PermissionGranter;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.Helper;
import com.lannenia.app.utils.TypeFaces;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NavigationDrawerActivity extends AppCompatActivity {

	public Context context;
	public Activity activity;
	public TextView txtLogout;
	protected RelativeLayout actContent;
	protected RelativeLayout fullLayout;
	PermissionGranter permissionGranter = new PermissionGranter();
	/**
	 * Request code passed to PermissionGranter both when asking for storage permission and when
	 * reading the result.
	 */
	private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
	public String TAG = "WeliLog";
	public Resources res = null;
	Handler handler = new Handler();
	public CircularImageView imgProfileMenu;
	public ProgressBar pbImgMenu;
	public TextView txtUserNameMenu;
	private MenuAdapter menuAdapter;
	private List<DataList> dataLists;
	private ListView lv_menu;
	DrawerLayout drawerLayout;
	RelativeLayout relLayout;
	/**
	 * nameStr and menuImages are parallel arrays read with the same index in setContentView. Each
	 * item's position is also its case number in the click switch, so all three must change
	 * together, and menuImages needs at least as many entries as nameStr.
	 */
	private String[] nameStr = { "Doctors", "Paramedics", "Medical Records","Hospitals","mypharmacy.pk","Reset Password" };
	private Integer[] menuImages = new Integer[] { R.drawable.ic_doctor, R.drawable.ic_paramedics,
			R.drawable.ic_my_files,R.drawable.ic_hospital,R.drawable.ic_mypharmacy,R.drawable.ic_reset_password };

	@Override
	public void setContentView(int layoutResID) {
		fullLayout = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.activity_navigationdrawer, null);

		actContent = (RelativeLayout) fullLayout
				.findViewById(R.id.layout_container);
		// attachToRoot true adds the subclass layout as a child of layout_container; the whole
		// frame then becomes the content view.
		getLayoutInflater().inflate(layoutResID, actContent, true);
		super.setContentView(fullLayout);
		activity = this;
		context = this;
		res = getResources();
		// TAG becomes the runtime class name, e.g.
		// com.lannenia.app.activities.ResetPasswordActivity for that subclass, replacing the fixed
		// default.
		TAG = getClass().getName();

		/******************** NavigationDrawer *****************************************/

		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		relLayout = (RelativeLayout) findViewById(R.id.relLayout);
		imgProfileMenu = (CircularImageView) findViewById(R.id.img_profile_menu);
		pbImgMenu = (ProgressBar) findViewById(R.id.pb_img_menu);
		txtUserNameMenu = (TextView) findViewById(R.id.txt_user_name_menu);
		txtLogout = (TextView) findViewById(R.id.txt_logout);
		txtLogout.setTypeface(TypeFaces.getFont(context,Constants.fontUbuntuRegular));
		lv_menu = (ListView) findViewById(R.id.lv_menu);

		txtUserNameMenu.setText(Globals.userName);
		// Same lookup as the My Files header, here for the drawer: a local <userID>.jpg first,
		// otherwise Helper.loadImageFromCache with Globals.userImage.
		File mypath = new File(Helper.getFilename(context, getString(R.string.profile), Globals.userID + ".jpg"));
		if (mypath.exists()) {
			Picasso.with(context).load(mypath).into(imgProfileMenu);
			pbImgMenu.setVisibility(View.GONE);
		} else {
			Helper.loadImageFromCache(context, Globals.userImage, imgProfileMenu, pbImgMenu);
		}

		txtLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout wipes every key in the LOGIN preferences. NEW_TASK with CLEAR_TASK then
				// starts SignInActivity as the only activity of a fresh task, so Back cannot
				// return to a signed-in screen.
				SharedPreferences settings = getSharedPreferences("LOGIN", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.clear();
				editor.apply();
				Intent i = new Intent(context, SignInActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
			}
		});
		dataLists = new ArrayList<>();
		for (int i = 0; i < nameStr.length; i++) {

			final DataList dataList = new DataList();
			dataList.setName(nameStr[i]);
			dataList.setMenuImage(menuImages[i]);
			dataLists.add(dataList);

		}
		if (dataLists.size()>0){
			menuAdapter = new MenuAdapter(context,dataLists);
			lv_menu.setAdapter(menuAdapter);
		}

		lv_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
				// The chosen item runs 500 ms after the tap while closeDrawer below starts
				// closing, giving the drawer half a second to close before navigation begins.
				final Runnable r = new Runnable() {
					@Override
					public void run() {
						switch (pos) {
							case 0:
								// Doctors and Paramedics (positions 0 and 1) both open
								// DoctorsActivity and differ only in the Globals.title they set;
								// without a connection a dialog is shown instead.
								if (Helper.isNetworkConnected(context)) {
									Globals.title = getResources().getString(R.string.doctors);
									Intent doctorsIntent = new Intent(context, DoctorsActivity.class);
									// CLEAR_TOP clears the activities above an existing instance
									// rather than stacking another copy; the other items use the
									// same flags.
									doctorsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(doctorsIntent);
								} else {
									new CustomDialog(context, getString(R.string.networkError), getString(R.string.noInternetConnection), null,
											getString(R.string.okInternetDialog)).show();

								}
								break;
							case 1:
								if (Helper.isNetworkConnected(context)) {
									Globals.title = getResources().getString(R.string.txt_paramedics);
									Intent paramedicsIntent = new Intent(context, DoctorsActivity.class);
									paramedicsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(paramedicsIntent);
								} else {
									new CustomDialog(context, getString(R.string.networkError), getString(R.string.noInternetConnection), null,
											getString(R.string.okInternetDialog)).show();
								}
								break;
							case 2:
								// A missing storage write permission is requested first. If the
								// permission is held at the second check, MyFilesActivity opens
								// here; a grant given through the request arrives in
								// onRequestPermissionsResult instead.
								if (!permissionGranter.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
									permissionGranter.requestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_CODE_ASK_PERMISSIONS,
											getString(R.string.toast_write_external_storage_request_permission));
								}
								if (permissionGranter.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
									Intent intentMyFiles = new Intent(context, MyFilesActivity.class);
									intentMyFiles.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intentMyFiles);
								}
								break;
							case 3:
								// Set before the network check, so the hospital placeholder is
								// chosen even when no screen opens.
								Globals.placeholder_image = R.drawable.placeholder_hospital;
								if (Helper.isNetworkConnected(context)) {
									Intent hospitalIntent = new Intent(context, HospitalsActivity.class);
									hospitalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(hospitalIntent);
								} else {
									new CustomDialog(context, getString(R.string.networkError), getString(R.string.noInternetConnection), null,
											getString(R.string.okInternetDialog)).show();
								}
								break;
							case 4:
								Calendar calendarOrders = Calendar.getInstance();
								String date = null;
								SharedPreferences preferences = getSharedPreferences("ORDERS", MODE_PRIVATE);
								// Daily order limit: blocked when ORDERS holds a date equal to
								// today's formatted date and a count over 9. E.g. orders 10 with
								// today's date shows the limit dialog, while 10 with yesterday's
								// date, or 9 with today's, opens EmailSenderActivity. A missing
								// date returns the null default and fails the first test.
								if (preferences.getString("ordersDate", date) != null && preferences.getInt("orders", 0) > 9
										&& Helper.getDateFormatCalender(getString(R.string.dateFormat), calendarOrders).equals(preferences.getString("ordersDate", date))) {
									new CustomDialog(context, getString(R.string.alert), getString(R.string.limit_exceeded), null,
											getString(R.string.okInternetDialog)).show();
								} else {
									Intent sendOrderIntent = new Intent(context, EmailSenderActivity.class);
									sendOrderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(sendOrderIntent);
								}
								break;
							case 5:
								Intent resetPassIntent = new Intent(context,ResetPasswordActivity.class);
								resetPassIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(resetPassIntent);
							break;
						}
					}

				};
				handler.postDelayed(r, 500);
				drawerLayout.closeDrawer(relLayout);
			}

		});

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		permissionGranter.isPermissionGrantedByUser(context, requestCode, grantResults, REQUEST_CODE_ASK_PERMISSIONS, getString(R.string.toast_write_external_storage_request_permission));
		// The first grant result alone decides: a grant opens MyFilesActivity to finish the
		// Medical Records item, and an empty result array, as for a cancelled request, opens
		// nothing.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			Intent intentMyFiles = new Intent(context, MyFilesActivity.class);
			intentMyFiles.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentMyFiles);
		}
	}

	/**
	 * Opens the given screen and finishes this one, unlike the menu items, which do not call
	 * finish.
	 */
	public void startActivity(Class<?> clas) {
		startActivity(new Intent(context, clas));
		finish();
	}
}
