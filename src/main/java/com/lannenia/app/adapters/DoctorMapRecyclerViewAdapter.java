/*
 * Fills a RecyclerView with Doctor rows linked to a GoogleMap supplied by the caller. Each row
 * shows the doctor's photo, name, expertise and favorite heart, and the photo's border marks the
 * selected doctor. Tapping a photo selects that row, rebinds all rows so the borders change, and
 * moves the map to the doctor with one red marker. If the doctor has no latitude, the tap shows a
 * dialog instead. Taps elsewhere on the row go to the listener through the Doctor stored as the
 * view tag.
 */
package com.lannenia.app.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lannenia.app.R;
import com.lannenia.app.dialogs.CustomDialog;
import com.lannenia.app.listners.OnRecyclerViewItemClickListener;
import com.lannenia.app.models.Doctor;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.Helper;
import com.lannenia.app.utils.TypeFaces;

import java.util.List;

public class DoctorMapRecyclerViewAdapter extends
        RecyclerView.Adapter<DoctorMapRecyclerViewAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * -1 until a photo is tapped; only the photo listener changes it, and binding reads it to pick
     * the border color.
     */
    int selectedPosition = -1;
    private Context context;
    /**
     * Shared with the caller; each photo tap clears every marker on it before adding its own.
     */
    private GoogleMap googleMap;
    private List<Doctor> items;
    private int itemLayout;
    private OnRecyclerViewItemClickListener<Doctor> itemClickListener;

    public DoctorMapRecyclerViewAdapter(Context context, GoogleMap googleMap, List<Doctor> items, int itemLayout) {
        this.context = context;
        this.googleMap = googleMap;
        this.items = items;
        this.itemLayout = itemLayout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);
        v.setOnClickListener(this);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Doctor item = items.get(position);
        // Set on every bind so onClick hands the listener this row's doctor, not one a recycled
        // view showed before.
        holder.itemView.setTag(item);
        holder.txtName.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        holder.txtExpertise.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        // The photo is scaled down to fit the map image size on both sides. Either outcome hides
        // the progress bar, and a failure shows the default picture.
        Picasso.with(context).load(Helper.isUrlValid(item.getImageUrl())).resize(context.getResources().getDimensionPixelSize(R.dimen.map_iv_width_height), context.getResources().getDimensionPixelSize(R.dimen.map_iv_width_height)).onlyScaleDown().into(holder.imgDoctor, new Callback() {
            @Override
            public void onSuccess() {
                holder.pbImg.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                holder.imgDoctor.setImageResource(R.drawable.default_profile_pic);
                holder.pbImg.setVisibility(View.GONE);
            }
        });
        if (item.isFavorite()) {
            holder.imgFavourite.setImageResource(R.drawable.ic_favourite_red);
        } else {
            holder.imgFavourite.setImageResource(R.drawable.ic_favourite);
        }
        holder.txtName.setText(item.getFirstName() + " " + item.getLastName());
        holder.txtExpertise.setText(item.getExpertise());

        // Highlight the selected doctor, or the first one when nothing is selected yet
        if (selectedPosition == position) {
            holder.imgDoctor.setBorderColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        } else {
            // Example: before any tap, row 0 gets the dark border and the rest grey; after tapping
            // row 3, only row 3 is dark and row 0 turns grey.
            if (selectedPosition == -1 && position == 0)
                holder.imgDoctor.setBorderColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            else
                holder.imgDoctor.setBorderColor(ContextCompat.getColor(context, R.color.colorGrey));
        }

        holder.imgDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getLatitude() != null) {
                    try {
                        // Selection and rebind come before parsing, so a bad coordinate still
                        // moves the highlight while the map stays as it was.
                        selectedPosition = position;
                        // A full rebind is needed because the row highlighted before must turn
                        // grey as well.
                        notifyDataSetChanged();
                        CameraUpdate center =
                                CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(item.getLatitude()),
                                        Double.parseDouble(item.getLongitude())));
                        CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);
                        // Clears all markers first, so only the tapped doctor's marker remains.
                        googleMap.clear();
                        // Jumps to the doctor at once, then animates the zoom to level 16 from
                        // there.
                        googleMap.moveCamera(center);
                        googleMap.animateCamera(zoom);
                        // The info window opens straight away, with the first name as title and
                        // the institution as snippet.
                        googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(item.getLatitude()),
                                        Double.parseDouble(item.getLongitude())))
                                .title(item.getFirstName())
                                .snippet(item.getInstitution())
                                .draggable(false)
                                .icon(BitmapDescriptorFactory
                                        .defaultMarker(BitmapDescriptorFactory.HUE_RED))).showInfoWindow();
                    } catch (NumberFormatException nfe) {
                        // Thrown for non-numeric text; a null longitude gives a
                        // NullPointerException instead, caught below. Both are only logged.
                        Log.i("NumberFormatException", nfe.getMessage());
                    } catch (Exception e) {
                        Log.i("Exception", e.getMessage());
                    }
                } else {
                    // A null latitude skips both selection and map, and shows the
                    // location-not-available message in a dialog.
                    new CustomDialog(context, context.getString(R.string.exceptionTitle), context.getString(R.string.locationNotAvailable), null, context.getString(R.string.ok)).show();
                }
            }
        });

        holder.imgFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Helper.setFavorite(context, holder.imgFavourite, item.getDrId(), "");
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored until setOnItemClickListener is called.
        if (itemClickListener != null) {
            Doctor obj = (Doctor) view.getTag();
            itemClickListener.onItemClick(view, obj);
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener<Doctor> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CircularImageView imgDoctor;
        private ProgressBar pbImg;
        private TextView txtName;
        private TextView txtExpertise;
        private ImageView imgFavourite;

        public ViewHolder(View v) {
            super(v);
            imgDoctor = (CircularImageView) v.findViewById(R.id.img_doctor);
            pbImg = (ProgressBar) v.findViewById(R.id.pb_img);
            txtName = (TextView) v.findViewById(R.id.txt_name);
            txtExpertise = (TextView) v.findViewById(R.id.txt_expertise);
            imgFavourite = (ImageView) v.findViewById(R.id.img_favourite);
        }
    }
}
