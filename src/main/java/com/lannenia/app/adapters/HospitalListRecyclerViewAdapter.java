/*
 * Binds a list of Hospital records to recycled rows showing a photo, name, address, rating,
 * favourite heart and a two-step map link. onBindViewHolder fills each row and attaches per-row
 * listeners. On its first tap, the map link calls callDistanceDuration, which asks the Google Maps
 * directions service through Retrofit and writes the driving time and distance back into that same
 * TextView; the link's label then decides what the next tap does. Row taps go through the
 * adapter's own onClick, which reads the Hospital stored as the row's tag and forwards it to the
 * listener set with setOnItemClickListener. Current coordinates come from the shared
 * Globals.latitude and Globals.longitude.
 */
package com.lannenia.app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lannenia.app.R;
import com.lannenia.app.listners.OnRecyclerViewItemClickListener;
import com.lannenia.app.models.GoogleMap;
import com.lannenia.app.models.Hospital;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.Helper;
import com.lannenia.app.utils.TypeFaces;
import com.lannenia.app.webservices.ApiClient;
import com.lannenia.app.webservices.ApiInterface;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class HospitalListRecyclerViewAdapter extends RecyclerView.Adapter<HospitalListRecyclerViewAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Stays null until setOnItemClickListener is called; while it is null, onClick ignores row
     * taps.
     */
    private OnRecyclerViewItemClickListener<Hospital> itemClickListener;
    /**
     * Held by reference and read on every bind; nothing in this class edits it, so the caller has
     * to call the RecyclerView notify methods after changing it.
     */
    private List<Hospital> items;
    private Context context;
    /**
     * Layout resource inflated for each row; it has to contain every id that ViewHolder looks up,
     * otherwise findViewById gives null and binding throws.
     */
    private int itemLayout;

    public HospitalListRecyclerViewAdapter(Context context, List<Hospital> items, int itemLayout) {
        this.context = context;
        this.items = items;
        this.itemLayout = itemLayout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);
        // One listener for all rows: the adapter itself, which finds the row's Hospital through
        // the tag set in onBindViewHolder.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Hospital item = items.get(position);
        // The tag is reset on every bind, so a recycled row reports its current hospital to
        // onClick rather than the one it showed before.
        holder.itemView.setTag(item);

        holder.txtName.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        holder.txtAddress.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        holder.txtRating.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        holder.txtShowMap.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));

        // Picasso resizes to the square list_iv_width_height size but, with onlyScaleDown, only
        // shrinks images larger than that. Both callbacks hide the row's progress bar, and a
        // failed load shows Globals.placeholder_image instead.
        Picasso.with(context).load(Helper.isUrlValid(item.getImageUrl())).resize(
                context.getResources().getDimensionPixelSize(
                        R.dimen.list_iv_width_height),
                context.getResources().getDimensionPixelSize(
                        R.dimen.list_iv_width_height)).onlyScaleDown().into(
                holder.imgHospital, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.pbImg.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        holder.imgHospital.setImageResource(Globals.placeholder_image);
                        holder.pbImg.setVisibility(View.GONE);

                    }
                });

        holder.txtName.setText(item.getFacilityName());
        holder.txtAddress.setText(item.getAddress());

        try {
            // The rating is turned into text and parsed back, so a rating of 4.5 gives 4.5f. If
            // parsing throws, setRating is skipped, the bar keeps the value the reused row last
            // had, and the exception is only logged.
            float r = Float.parseFloat(item.getRating() + "");
            holder.ratBar.setRating(r);

        } catch (NumberFormatException e) {

            Log.i("NumberFormatException", e.getMessage());
        } catch (Exception e) {

            Log.i("Exception", e.getMessage());
        }

        // The same text form of the rating is shown beside the bar, even when parsing failed
        // above.
        holder.txtRating.setText(item.getRating() + "");

        //To set favorite if item is marked favorite
        if (item.isFavoriteFlag()) {
            // Both branches set an icon, so a recycled row never keeps the previous hospital's
            // heart.
            holder.imgFavourite.setImageResource(R.drawable.ic_favourite_red);
        } else {
            holder.imgFavourite.setImageResource(R.drawable.ic_favourite);
        }

        // A reused row starts from its own first step, not another hospital's time and distance.
        holder.txtShowMap.setText(context.getString(R.string.show_estimated_time_and_distance));
        // The link is hidden, keeping its space, only when both current coordinates are below 4.
        // Otherwise it is shown, whether or not the hospital has coordinates.
        if (Globals.latitude < 4 && Globals.longitude < 4) {
            holder.txtShowMap.setVisibility(View.INVISIBLE);
        } else {
            holder.txtShowMap.setVisibility(View.VISIBLE);
        }

        // A new listener replaces the old one on each bind, so the closure refers to the row's
        // current item and holder.
        holder.txtShowMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The link works in two steps keyed on its own label. The first tap switches the
                // label to showOnMap and asks for the driving time and distance, which are added
                // under it, but only if both current coordinates exceed 3 and the hospital has a
                // latitude. Any later tap opens directions.
                if (holder.txtShowMap.getText().toString().equals(context.getString(R.string.show_estimated_time_and_distance))) {

                    Log.i("latLongCurr", Globals.latitude + "");
                    // For example, Globals.latitude 12.5 and longitude 80.1 with a hospital at
                    // "13.0","80.2" send origin "12.5,80.1" and destination "13.0,80.2". The label
                    // is switched before the request is sent, so a failed request still leaves the
                    // link ready to open directions on the next tap.
                    if (Globals.latitude > 3 && Globals.longitude > 3 && item.getLatitude() != null) {

                        holder.txtShowMap.setText(context.getString(R.string.showOnMap));
                        callDistanceDuration(Globals.latitude + "," + Globals.longitude, item.getLatitude() + "," + item.getLongitude(), holder.txtShowMap);

                    }
                } else {

                    try {
                        // Coordinates are parsed as doubles while building the maps URL. A
                        // non-numeric hospital value throws NumberFormatException and a null one
                        // throws NullPointerException; both are only logged, and no activity
                        // starts.
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?" + "saddr=" + Globals.latitude + "," + Globals.longitude + "&daddr=" +
                                        Double.parseDouble(item.getLatitude()) + "," + Double.parseDouble(item.getLongitude())));
                        Log.i("distanceTime", "http://maps.google.com/maps?" + "saddr=" + Globals.latitude + "," + Globals.longitude + "&daddr=" +
                                Double.parseDouble(item.getLatitude()) + "," + Double.parseDouble(item.getLongitude()));
                        context.startActivity(intent);

                    } catch (NumberFormatException e) {

                        Log.i("NumberFormatException", e.getMessage());
                    } catch (Exception e) {

                        Log.i("Exception", e.getMessage());
                    }

                }


            }
        });

        holder.imgFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Helper.setFavorite receives the heart view, an empty string and the facility id
                // as text.
                Helper.setFavorite(context, holder.imgFavourite, "", "" + item.getFacilityId());
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's child views once per inflated layout, so binding does not search the view
     * tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CircularImageView imgHospital;
        private ImageView imgFavourite;
        private ProgressBar pbImg;
        private TextView txtName;
        private TextView txtAddress;
        private TextView txtShowMap;
        private TextView txtRating;
        private RatingBar ratBar;

        public ViewHolder(View view) {
            super(view);
            imgHospital = (CircularImageView) view.findViewById(R.id.img_hospital);
            imgFavourite = (ImageView) view.findViewById(R.id.img_favourite);
            pbImg = (ProgressBar) view.findViewById(R.id.pb_img);
            txtName = (TextView) view.findViewById(R.id.txt_name);
            txtAddress = (TextView) view.findViewById(R.id.txt_address);
            txtShowMap = (TextView) view.findViewById(R.id.txt_show_map);
            txtRating = (TextView) view.findViewById(R.id.txt_rating);
            ratBar = (RatingBar) view.findViewById(R.id.rat_bar);
        }
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // The tag was set in onBindViewHolder; the cast relies on every row view coming from
            // this adapter's onCreateViewHolder.
            Hospital itemHolder = (Hospital) v.getTag();
            itemClickListener.onItemClick(v, itemHolder);
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener<Hospital> listener) {
        this.itemClickListener = listener;
    }

    /**
     * Call api to get distance and duration between selected location and Other lat lng
     *
     * @param origin
     * @param destination
     */
    private void callDistanceDuration(final String origin, final String destination, final TextView txtDistDurHospital) {

        // A new service proxy is created on every call, from the client returned by
        // ApiClient.getClientGoogleMap.
        ApiInterface apiService = ApiClient.getClientGoogleMap().create(ApiInterface.class);
        // The current time in milliseconds is sent as text. In order, the call's arguments are
        // google_maps_key, metricMap, origin, destination, drivingMap, this time and bestGuess.
        final long timeMillis = System.currentTimeMillis();
        Log.i("currentTime", timeMillis + "  origin=" + origin + "&destination=" + destination);
        Log.i("currentTime", context.getString(R.string.metricMap) + " " + origin + " " + destination + context.getString(R.string.drivingMap) + " " + timeMillis + " " + context.getString(R.string.bestGuess));
        Call<GoogleMap> call = apiService.getDistanceDuration(context.getString(R.string.google_maps_key), context.getString(R.string.metricMap), origin, destination, context.getString(R.string.drivingMap), timeMillis + "",
                context.getString(R.string.bestGuess));

        // enqueue sends the request off the main thread. Retrofit on Android delivers the
        // callbacks on the main thread, so the TextView can be updated directly inside them.
        call.enqueue(new retrofit2.Callback<GoogleMap>() {

            @Override
            public void onResponse(Call<GoogleMap> call, Response<GoogleMap> response) {

                try {
                    // body() is null for an unsuccessful HTTP response; the next line then throws,
                    // and the catch leaves the label as plain showOnMap.
                    GoogleMap res = response.body();

                    if (res.getError_message() == null) {

                        // Only the first leg of each route is read, and each route overwrites the
                        // label, so the last route's duration and distance remain. With no routes,
                        // the label stays plain showOnMap.
                        for (int i = 0; i < response.body().getRoutes().size(); i++) {
                            String distance = response.body().getRoutes().get(i).getLegs().get(0).getDistance().getText();
                            String duration = response.body().getRoutes().get(i).getLegs().get(0).getDurationInTraffic().getText();

                            // The label becomes three lines: showOnMap, the duration text, then
                            // the distance text. It no longer matches the first-step text, so the
                            // next tap opens directions.
                            txtDistDurHospital.setText(context.getString(R.string.showOnMap) + "\n" + duration + "\n" + distance);
                            Log.i("currentTimeSet", context.getString(R.string.showOnMap) + "\n" + duration + "\n" + distance);

                        }

                    } else {
                        // The service's error message is shown as a toast, and the label is reset
                        // to showOnMap alone.
                        Toast.makeText(context, res.getError_message(), Toast.LENGTH_SHORT).show();

                        txtDistDurHospital.setText(context.getString(R.string.showOnMap));
                    }

                } catch (Exception e) {
                    Log.d("onResponse", "There is an error");
                    e.printStackTrace();
                }
            }

            // On a network or conversion failure only a log line is written. The label was already
            // switched to showOnMap, so the next tap opens directions without any time or
            // distance.
            @Override
            public void onFailure(Call<GoogleMap> call, Throwable t) {
                // Log error here since request failed
                Log.d("onFailure", "There is an error");
            }
        });

    }
}
