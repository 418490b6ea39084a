/*
 * Shows the hospitals already in HospitalsActivity's shared list on a styled Google map, with a
 * horizontal strip of cards below it. manipulateViews asks for the map asynchronously, and
 * onMapReady applies a style from a raw resource, hands the list and map to the card adapter and,
 * if the first hospital's latitude isn't empty, centres a red marker on it. getHospitalMarkerView
 * clears the map first, so a call to it leaves just one marker. Nothing is fetched here; a null or
 * empty list only shows the no-records text.
 */
package com.lannenia.app.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lannenia.app.R;
import com.lannenia.app.activities.HospitalsActivity;
import com.lannenia.app.adapters.HospitalMapRecyclerViewAdapter;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.TypeFaces;

public class HospitalsMapFragment extends BaseFragment implements OnMapReadyCallback {

    private SupportMapFragment mapView;
    private GoogleMap googleMap;
    private HospitalMapRecyclerViewAdapter hospitalMapRecyclerViewAdapter;
    private RecyclerView rvDoctor;
    private TextView txtName, txtAddress, txtRecordZero;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_hospital_map;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // The map is a child fragment, so it is found through the child fragment manager rather
        // than in the inflated view.
        mapView = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        txtName = view.findViewById(R.id.txt_doctor);
        txtAddress = view.findViewById(R.id.txt_address);
        rvDoctor = view.findViewById(R.id.rv_doctor);
        txtRecordZero = view.findViewById(R.id.txt_record_zero);
    }

    @Override
    protected void manipulateViews(View view) {
        // googleMap stays null until onMapReady runs, so marker code must not run before that
        // callback.
        mapView.getMapAsync(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvDoctor.setLayoutManager(linearLayoutManager);
        applyFonts();
    }

    public void applyFonts() {
        txtName.setTypeface(TypeFaces.getFont(getContext(), Constants.fontUbuntuRegular));
        txtAddress.setTypeface(TypeFaces.getFont(getContext(), Constants.fontUbuntuRegular));
        txtRecordZero.setTypeface(TypeFaces.getFont(getContext(), Constants.fontUbuntuRegular));
    }

    @Override
    public void onMapReady(GoogleMap gMap) {
        googleMap = gMap;
        try {
            Log.e(TAG, "Style parsing Run.");
            // setMapStyle returns false for style JSON it can't parse, and a missing resource
            // throws NotFoundException; in both cases the map keeps its default look and setup
            // goes on.
            boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(
                    getActivity(), R.raw.map_style_json));
            if (!success) {
                Log.e(TAG, "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Can't find style. Error: ", e);
        }
        if (HospitalsActivity.hospitals != null && HospitalsActivity.hospitals.size() > 0) {
            // The adapter receives the map along with the same shared list instance that the list
            // fragment fills.
            hospitalMapRecyclerViewAdapter = new HospitalMapRecyclerViewAdapter(getContext(), googleMap, HospitalsActivity.hospitals, R.layout.list_hospital_map);
            rvDoctor.setAdapter(hospitalMapRecyclerViewAdapter);
            // An empty latitude on the first hospital skips the marker; other values go through
            // Double.parseDouble, so the longitude must parse as well.
            if (!HospitalsActivity.hospitals.get(0).getLatitude().isEmpty()) {
                getHospitalMarkerView(Double.parseDouble(HospitalsActivity.hospitals.get(0).getLatitude()), Double.parseDouble(HospitalsActivity.hospitals.get(0).getLongitude()),
                        HospitalsActivity.hospitals.get(0).getFacilityName(), HospitalsActivity.hospitals.get(0).getAddress());
            }
        } else {
            txtRecordZero.setVisibility(View.VISIBLE);
        }
    }

    public void getHospitalMarkerView(double latitude, double longitude, String name, String address) {
        final CameraUpdate location = CameraUpdateFactory.newLatLng(
                new LatLng(latitude, longitude));
        // The camera jumps to the point first, then animates to zoom level 16 there.
        final CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);
        // Clearing removes earlier markers so the map shows only the hospital passed in.
        googleMap.clear();
        googleMap.moveCamera(location);
        googleMap.animateCamera(zoom);
        // Opening the info window right away shows the name as title and the address as snippet
        // without a tap.
        googleMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).title(name).snippet(address).draggable(false).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))).showInfoWindow();
    }


}
