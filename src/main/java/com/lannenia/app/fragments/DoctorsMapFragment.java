/*
 * Shows the doctors in the shared DoctorsActivity.doctor list as a horizontal strip over a styled
 * map. The map loads asynchronously: manipulateViews asks for it, and onMapReady keeps it, applies
 * the raw style and builds the strip adapter from the map and the list. It then marks the first
 * doctor, or shows the empty-list text when there are none. googleMap stays null until onMapReady,
 * so getDoctorMarkerView works only after that call.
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
import com.lannenia.app.activities.DoctorsActivity;
import com.lannenia.app.adapters.DoctorMapRecyclerViewAdapter;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.TypeFaces;

public class DoctorsMapFragment extends BaseFragment implements OnMapReadyCallback {

    private SupportMapFragment mapView;
    private TextView txtDoctor, txtAddress, txtRecordZero;
    private RecyclerView rvDoctor;
    private DoctorMapRecyclerViewAdapter doctorMapRecyclerViewAdapter;
    /**
     * Null until onMapReady supplies it.
     */
    private GoogleMap googleMap;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // The map is a nested fragment in this layout, so it is found through the child fragment
        // manager instead of findViewById.
        mapView = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        txtDoctor = view.findViewById(R.id.txt_doctor);
        txtAddress = view.findViewById(R.id.txt_address);
        rvDoctor = view.findViewById(R.id.rv_doctor);
        txtRecordZero = view.findViewById(R.id.txt_record_zero);
    }

    @Override
    protected void manipulateViews(View view) {
        // Returns at once, and onMapReady runs later with the map, after this method and
        // applyFonts have finished.
        mapView.getMapAsync(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rvDoctor.setLayoutManager(mLayoutManager);

        applyFonts();
    }

    public void applyFonts() {
        txtDoctor.setTypeface(TypeFaces.getFont(getContext(), Constants.fontUbuntuRegular));
        txtAddress.setTypeface(TypeFaces.getFont(getContext(), Constants.fontUbuntuRegular));
        txtRecordZero.setTypeface(TypeFaces.getFont(getContext(), Constants.fontUbuntuRegular));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        try {
            Log.e(TAG, "Style parsing Run.");
            // setMapStyle returns false when the JSON cannot be parsed, and loadRawResourceStyle
            // throws NotFoundException when the resource is missing. Either way the map keeps its
            // default look and setup goes on.
            boolean success = this.googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_style_json));

            if (!success) {
                Log.e(TAG, "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "Can't find style. Error: ", e);
        }

        // An empty list leaves the strip without an adapter and shows only the no-records text.
        if (DoctorsActivity.doctor != null && DoctorsActivity.doctor.size() > 0) {
            doctorMapRecyclerViewAdapter = new DoctorMapRecyclerViewAdapter(getContext(), this.googleMap, DoctorsActivity.doctor, R.layout.list_doctor_map);
            rvDoctor.setAdapter(doctorMapRecyclerViewAdapter);

            // A marker is placed only when the first doctor has a latitude and a longitude. Both
            // coordinates are parsed as doubles.
            if (!DoctorsActivity.doctor.get(0).getLatitude().isEmpty() && !DoctorsActivity.doctor.get(0).getLongitude().isEmpty()) {
                // The marker's title is the first and last name joined by a space, with the
                // institution as its snippet.
                getDoctorMarkerView(Double.parseDouble(DoctorsActivity.doctor.get(0).getLatitude()), Double.parseDouble(DoctorsActivity.doctor.get(0).getLongitude()), DoctorsActivity.doctor.get(0).getFirstName() + " " + DoctorsActivity.doctor.get(0).getLastName(), DoctorsActivity.doctor.get(0).getInstitution());
            }
        } else {
            txtRecordZero.setVisibility(View.VISIBLE);
        }
    }

    public void getDoctorMarkerView(double lat, double lng, String fullName, String institution) {
        CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(lat, lng));
        CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);

        // Removes every marker already on the map, so each call leaves exactly one.
        googleMap.clear();

        // Updates the location and zoom of the MapView
        googleMap.moveCamera(center);
        // The centre moves at once, then zoom level 16 is animated around that centre.
        googleMap.animateCamera(zoom);
        // showInfoWindow opens the title and snippet bubble straight away, without a tap.
        googleMap.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lng))
                .title(fullName)
                .snippet(institution)
                .draggable(false)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))).showInfoWindow();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_doctors_map;
    }
}
