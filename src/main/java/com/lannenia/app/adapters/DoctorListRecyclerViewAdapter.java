/*
 * Fills a RecyclerView with Doctor rows: a photo loaded by Picasso behind a progress bar, name,
 * expertise, qualification, experience, a favorite heart and a map label. When the device
 * coordinates in Globals and the doctor's latitude are known, binding a row starts an asynchronous
 * Google Maps directions request through callDistanceDuration, and its callback rewrites that
 * label with driving time and distance. Tapping the label opens a maps URL from the device to the
 * doctor. A tap on the row reaches the listener set by setOnItemClickListener through the Doctor
 * stored as the row's view tag.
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
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lannenia.app.R;
import com.lannenia.app.listners.OnRecyclerViewItemClickListener;
import com.lannenia.app.models.Doctor;
import com.lannenia.app.models.GoogleMap;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.Globals;
import com.lannenia.app.utils.Helper;
import com.lannenia.app.utils.TypeFaces;
import com.lannenia.app.webservices.ApiClient;
import com.lannenia.app.webservices.ApiInterface;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class DoctorListRecyclerViewAdapter extends
        RecyclerView.Adapter<DoctorListRecyclerViewAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    /**
     * Kept by reference, not copied; getItemCount reads its current size, so the owner must notify
     * the adapter after changing it.
     */
    private List<Doctor> items;
    private int itemLayout;
    /**
     * Null until setOnItemClickListener is called; row taps are ignored while it is null.
     */
    private OnRecyclerViewItemClickListener<Doctor> itemClickListener;

    public DoctorListRecyclerViewAdapter(Context context, List<Doctor> items, int itemLayout) {
        this.context = context;
        this.items = items;
        this.itemLayout = itemLayout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);
        // One listener, the adapter itself, serves every row; it tells rows apart by the tag set
        // in onBindViewHolder.
        v.setOnClickListener(this);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Doctor item = items.get(position);
        // Set on every bind because a recycled view would otherwise still carry the previous
        // doctor to onClick.
        holder.itemView.setTag(item);
        //set fonts
        holder.txtName.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        holder.txtExpertise.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        holder.txtQualification.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        holder.txtShowMap.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        //set icon and text
        Picasso.with(context).load(Helper.isUrlValid(item.getImageUrl())).resize(context.getResources().getDimensionPixelSize(R.dimen.list_iv_width_height), context.getResources().getDimensionPixelSize(R.dimen.list_iv_width_height)).onlyScaleDown().into(holder.imgDoctor, new Callback() {
            // Picasso resizes the photo to the list image dimension on both sides, only ever
            // scaling down; once it lands the progress bar is hidden.
            @Override
            public void onSuccess() {
                holder.pbImg.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                // On a failed load the default picture replaces the photo and the progress bar is
                // hidden as well.
                holder.imgDoctor.setImageResource(R.drawable.default_profile_pic);
                holder.pbImg.setVisibility(View.GONE);
            }
        });
        // Java string concatenation writes "null" for a missing first or last name.
        holder.txtName.setText(item.getFirstName() + " " + item.getLastName());
        holder.txtExpertise.setText(item.getExpertise());
        holder.txtQualification.setText(item.getQualification());
        holder.txtExperience.setText(item.getExperience());

        // The label, with the driving time and distance asked for under it, needs both device
        // coordinates above zero and a doctor latitude. The click listener below is attached
        // either way.
        if (Globals.latitude > 0 && Globals.longitude > 0 && item.getLatitude() != null) {
            holder.txtShowMap.setText(context.getString(R.string.showOnMap));
            callDistanceDuration(Globals.latitude + "," + Globals.longitude, item.getLatitude() + "," + item.getLongitude(), holder.txtShowMap);
        } else {
            // Cleared so a recycled row does not keep the label or distance text of the doctor it
            // showed before.
            holder.txtShowMap.setText("");
        }
        // Both branches set the icon, again because a recycled view keeps whatever icon it showed
        // last.
        if (item.isFavorite()) {
            holder.imgFavourite.setImageResource(R.drawable.ic_favourite_red);
        } else {
            holder.imgFavourite.setImageResource(R.drawable.ic_favourite);
        }

        holder.txtShowMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Parsing through Double normalizes the text. For example, device 12.5,77.25
                    // and doctor "12.50","77.3" give saddr=12.5,77.25&daddr=12.5,77.3. A null
                    // coordinate makes parseDouble throw NullPointerException and a non-numeric
                    // one NumberFormatException; both are only logged, so the tap does nothing.
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?saddr="
                                    + Globals.latitude + "," + Globals.longitude
                                    + "&daddr="
                                    + Double.parseDouble(item.getLatitude()) + ","
                                    + Double.parseDouble(item.getLongitude())));
                    Log.i("distanceTime", "http://maps.google.com/maps?saddr="
                            + Globals.latitude + "," + Globals.longitude
                            + "&daddr="
                            + Double.parseDouble(item.getLatitude()) + ","
                            + Double.parseDouble(item.getLongitude()));
                    context.startActivity(intent);
                } catch (NumberFormatException nfe) {
                    Log.i("NumberFormatException", nfe.getMessage());
                } catch (Exception e) {
                    Log.i("Exception", e.getMessage());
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
        if (itemClickListener != null) {
            Doctor obj = (Doctor) view.getTag();
            itemClickListener.onItemClick(view, obj);
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener<Doctor> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Looks up each child once per inflated row; itemLayout must have every id used here, or the
     * field is null and the first bind throws.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CircularImageView imgDoctor;
        private ProgressBar pbImg;
        private TextView txtName;
        private TextView txtExpertise;
        private TextView txtQualification;
        private TextView txtExperience;
        private ImageView imgFavourite;
        private TextView txtShowMap;

        public ViewHolder(View v) {
            super(v);
            imgDoctor = (CircularImageView) v.findViewById(R.id.img_doctor);
            pbImg = (ProgressBar) v.findViewById(R.id.pb_img);
            txtName = (TextView) v.findViewById(R.id.txt_name);
            txtExpertise = (TextView) v.findViewById(R.id.txt_expertise);
            txtQualification = (TextView) v.findViewById(R.id.txt_qualification);
            txtExperience = (TextView) v.findViewById(R.id.txt_experience);
            imgFavourite = (ImageView) v.findViewById(R.id.img_favourite);
            txtShowMap = (TextView) v.findViewById(R.id.txt_show_map);
        }
    }

    /**
     * Requests directions using the key, unit and mode strings from resources, with origin and
     * destination as "lat,lng" text, e.g. "12.5,77.25". A Retrofit service is created on every
     * call. enqueue runs the request off the main thread, and the result arrives later in the
     * callback below.
     */
    private void callDistanceDuration(final String origin, final String destination, final TextView textView) {
        ApiInterface apiService = ApiClient.getClientGoogleMap().create(ApiInterface.class);
        // Current time in milliseconds, passed as text in the request and logged with the
        // coordinates.
        long currentTime = System.currentTimeMillis();
        Log.i("currentTime", currentTime + "  origin=" + origin + "&destination=" + destination);
        Call<GoogleMap> call = apiService.getDistanceDuration(context.getString(R.string.google_maps_key), context.getString(R.string.metricMap),
                origin, destination,
                context.getString(R.string.drivingMap), currentTime + "", context.getString(R.string.bestGuess));
        call.enqueue(new retrofit2.Callback<GoogleMap>() {
            @Override
            public void onResponse(Call<GoogleMap> call, Response<GoogleMap> response) {
                try {
                    // Every route overwrites the label in turn, so with two routes the text ends
                    // up from the second; only the first leg of each route is read.
                    for (int i = 0; i < response.body().getRoutes().size(); i++) {
                        String distance = response.body().getRoutes().get(i).getLegs().get(0).getDistance().getText();
                        String time = response.body().getRoutes().get(i).getLegs().get(0).getDurationInTraffic().getText();
                        // The label becomes three lines: the label text, then the time, then the
                        // distance, e.g. "25 mins" above "12.3 km".
                        textView.setText(context.getString(R.string.showOnMap) + "\n"
                                + time + "\n" + distance);
                    }
                } catch (Exception e) {
                    // Any missing piece of the chain ends here, such as a null body on an error
                    // status or a route without duration in traffic; the label keeps its plain
                    // bind-time text.
                    Log.d("onResponse", "There is an error");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<GoogleMap> call, Throwable t) {
                // A network failure is only logged; the label keeps the text set at bind time.
                Log.d("onFailure", "There is an error");
            }
        });
    }
}
