/*
 * Binds hospitals to a strip of round photos next to a GoogleMap; tapping a photo marks that row
 * as selected and moves the map to that hospital. selectedPosition is the state shared between the
 * photo tap and onBindViewHolder. The tap stores the row position and calls notifyDataSetChanged,
 * and each rebind then gives the selected photo a colorPrimaryDark border and the others grey. The
 * GoogleMap passed to the constructor is cleared and given a single marker on each tap that has
 * coordinates. Row taps go to the listener set with setOnItemClickListener, via the Hospital kept
 * as the row's tag.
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
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lannenia.app.R;
import com.lannenia.app.dialogs.CustomDialog;
import com.lannenia.app.listners.OnRecyclerViewItemClickListener;
import com.lannenia.app.models.Hospital;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.Helper;
import com.lannenia.app.utils.TypeFaces;

import java.util.List;

public class HospitalMapRecyclerViewAdapter extends RecyclerView.Adapter<HospitalMapRecyclerViewAdapter.ViewHolder> implements View.OnClickListener {

    private OnRecyclerViewItemClickListener<Hospital> itemClickListener;
    private List<Hospital> items;
    private Context context;
    private int itemLayout;
    /**
     * Used only in the photo tap handler, where it is cleared and given the selected hospital's
     * marker.
     */
    private GoogleMap googleMap;
    /**
     * -1 means no photo has been tapped yet, in which case onBindViewHolder highlights position 0.
     * The field is package-private, so code in the same package can read or change it.
     */
    int selectedPosition = -1;

    public HospitalMapRecyclerViewAdapter(Context context, GoogleMap googleMap, List<Hospital> items, int itemLayout) {
        this.context = context;
        this.googleMap = googleMap;
        this.items = items;
        this.itemLayout = itemLayout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Hospital item = items.get(position);
        holder.itemView.setTag(item);

        holder.txtName.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        holder.txtExpertise.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));

        // Loads into imgDoctor at the square map_iv_width_height size, only shrinking larger
        // images. Both callbacks hide the progress bar, and on error the placeholder from Globals
        // is shown.
        Picasso.with(context).load(Helper.isUrlValid(item.getImageUrl())).resize(
                context.getResources().getDimensionPixelSize(
                        R.dimen.map_iv_width_height),
                context.getResources().getDimensionPixelSize(
                        R.dimen.map_iv_width_height)).onlyScaleDown().into(
                holder.imgDoctor, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.pbImg.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        holder.imgDoctor.setImageResource(Globals.placeholder_image);
                        holder.pbImg.setVisibility(View.GONE);

                    }
                });

        //To set favorite if item is marked favorite
        if (item.isFavoriteFlag()) {
            holder.imgFavourite.setImageResource(R.drawable.ic_favourite_red);
        } else {
            holder.imgFavourite.setImageResource(R.drawable.ic_favourite);
        }
        holder.txtName.setText(item.getFacilityName());

        // For example, with selectedPosition -1 only row 0 gets the dark border; after a tap on
        // row 3, only row 3 does. Every branch sets a colour, so a reused row never keeps an old
        // border.
        if (selectedPosition == position) {
            holder.imgDoctor.setBorderColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        } else if (selectedPosition == -1 && position == 0) {
            holder.imgDoctor.setBorderColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        } else {
            holder.imgDoctor.setBorderColor(ContextCompat.getColor(context, R.color.colorGrey));
        }
        // The handler captures the item and position as they were at this bind.
        holder.imgDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(item.getLatitude()!=null) {

                    try {


                        // The selection is stored and every row is rebound before the coordinates
                        // are parsed. A hospital with non-numeric coordinates therefore still gets
                        // the highlighted border, even though the map does not move.
                        selectedPosition = position;
                        notifyDataSetChanged();


                        LatLng latLng = new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()));
                        CameraUpdate update = CameraUpdateFactory.newLatLng(latLng);
                        CameraUpdate zoom = CameraUpdateFactory.zoomTo(16);
                        // Clearing first removes markers from earlier taps, so after a tap the map
                        // holds only this hospital's marker.
                        googleMap.clear();

                        // Move the camera instantly to the location.
                        googleMap.moveCamera(update);

                        // Zoom in, animating the camera.
                        googleMap.animateCamera(zoom);

                        // The coordinates are parsed a second time for the marker. Its info
                        // window, opened straight away, shows the facility name and address.
                        Marker marker = googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude())))
                                .title(item.getFacilityName())
                                .snippet(item.getAddress())
                                .draggable(false)
                                .icon(BitmapDescriptorFactory
                                        .defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                        marker.showInfoWindow();


                    } catch (NumberFormatException e) {

                        Log.i("NumberFormatException", e.getMessage());
                    } catch (Exception e) {

                        Log.i("Exception", e.getMessage());
                    }
                }else
                {

                    // With no latitude the map is left as it was, and a dialog is built from the
                    // exceptionTitle, locationNotAvailable and ok strings; the border selection
                    // does not change.
                    new CustomDialog(context, context.getString(R.string.exceptionTitle), context.getString(R.string.locationNotAvailable), null, context.getString(R.string.ok)).show();
                }


            }
        });

        holder.imgFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Helper.setFavorite gets the heart view, an empty string and the facility id as
                // text, the same as in the list adapter.
                Helper.setFavorite(context, holder.imgFavourite, "", "" + item.getFacilityId());
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CircularImageView imgDoctor;
        private ProgressBar pbImg;
        private TextView txtName;
        private TextView txtExpertise;
        private ImageView imgFavourite;


        public ViewHolder(View view) {
            super(view);
            imgDoctor = (CircularImageView) view.findViewById(R.id.img_doctor);
            pbImg = (ProgressBar) view.findViewById(R.id.pb_img);
            txtName = (TextView) view.findViewById(R.id.txt_name);
            txtExpertise = (TextView) view.findViewById(R.id.txt_expertise);
            imgFavourite = (ImageView) view.findViewById(R.id.img_favourite);

        }
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // Reads the Hospital stored as the tag in onBindViewHolder; taps are ignored while no
            // listener is set.
            Hospital itemHolder = (Hospital) v.getTag();
            itemClickListener.onItemClick(v, itemHolder);
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener<Hospital> listener) {
        this.itemClickListener = listener;
    }
}
