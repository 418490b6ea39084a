/*
 * Fills a RecyclerView with user reviews; each row shows the sender's full name, the review text
 * and the sender's picture loaded by Picasso. A tap on a row is handled by the adapter itself. It
 * reads the review stored as that row's view tag and forwards it to the listener set by
 * setOnItemClickListener, if one is set.
 */
package com.lannenia.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lannenia.app.R;
import com.lannenia.app.listners.OnRecyclerViewItemClickListener;
import com.lannenia.app.models.UserReviewResponse;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.Helper;
import com.lannenia.app.utils.TypeFaces;

import java.util.List;

public class DoctorReviewRecyclerViewAdapter extends
        RecyclerView.Adapter<DoctorReviewRecyclerViewAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    /**
     * Kept by reference, not copied; getItemCount reads its size at call time.
     */
    private List<UserReviewResponse.Review> items;
    private int itemLayout;
    /**
     * Null until setOnItemClickListener is called; taps are ignored while it is null.
     */
    private OnRecyclerViewItemClickListener<UserReviewResponse.Review> itemClickListener;

    public DoctorReviewRecyclerViewAdapter(Context context, List<UserReviewResponse.Review> items, int itemLayout) {
        this.context = context;
        this.items = items;
        this.itemLayout = itemLayout;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);
        // The adapter serves as click listener for every row and tells rows apart by the tag set
        // on each bind.
        v.setOnClickListener(this);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final UserReviewResponse.Review item = items.get(position);
        // Set on every bind so a recycled row forwards its current review, not the one it showed
        // before.
        holder.itemView.setTag(item);
        holder.txtName.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        holder.txtReview.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        // Java string concatenation writes "null" for a missing first or last name.
        holder.txtName.setText(item.getSenderFirstName() + " " + item.getSenderLastName());
        holder.txtReview.setText(item.getReview());
        // As in the doctor adapters, a missing or non-http URL fails the load; unlike them it is
        // not resized. A failed load shows the default picture, and the progress bar hides on
        // either outcome.
        Picasso.with(context).load(Helper.isUrlValid(item.getImageUrl())).into(holder.imgUser, new Callback() {
            @Override
            public void onSuccess() {
                holder.pbImg.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                holder.imgUser.setImageResource(R.drawable.default_profile_pic);
                holder.pbImg.setVisibility(View.GONE);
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
            // The cast holds because the only code here that sets this tag is onBindViewHolder,
            // always to a Review.
            UserReviewResponse.Review obj = (UserReviewResponse.Review) view.getTag();
            itemClickListener.onItemClick(view, obj);
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener<UserReviewResponse.Review> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Looks up each child once per inflated row; itemLayout must have every id used here, or the
     * field is null and the first bind throws.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private CircularImageView imgUser;
        private ProgressBar pbImg;
        private TextView txtName;
        private TextView txtReview;

        public ViewHolder(View v) {
            super(v);
            imgUser = (CircularImageView) v.findViewById(R.id.img_user);
            pbImg = (ProgressBar) v.findViewById(R.id.pb_img);
            txtName = (TextView) v.findViewById(R.id.txt_name);
            txtReview = (TextView) v.findViewById(R.id.txt_review);
        }
    }
}
