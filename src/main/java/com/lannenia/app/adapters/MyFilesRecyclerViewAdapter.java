/*
 * Shows medical record thumbnails from local files in a RecyclerView and hands a tapped row's
 * MedicalRecords to a listener. onBindViewHolder loads the thumbnail file through Picasso when the
 * file exists and otherwise shows the not_availble drawable. updateMedicalRecords appends a record
 * to the list the adapter was built with and rebinds every row. The constructor also stores a type
 * value in a static field shared by every instance.
 */
package com.lannenia.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lannenia.app.R;
import com.lannenia.app.database.MedicalRecords;
import com.lannenia.app.listners.OnRecyclerViewItemClickListener;

import java.io.File;
import java.util.List;

public class MyFilesRecyclerViewAdapter extends RecyclerView.Adapter<MyFilesRecyclerViewAdapter.ViewHolder> implements View.OnClickListener {

    private OnRecyclerViewItemClickListener<MedicalRecords> itemClickListener;
    private List<MedicalRecords> items;
    private Context context;
    private int itemLayout;
    /**
     * Static, so each new adapter overwrites the value read through
     * MyFilesRecyclerViewAdapter.type by all instances.
     */
    public static int type;

    public MyFilesRecyclerViewAdapter(Context context, List<MedicalRecords> items, int itemLayout, int type) {
        this.items = items;
        this.itemLayout = itemLayout;
        this.context = context;
        MyFilesRecyclerViewAdapter.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);

        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final MedicalRecords item = items.get(position);
        // The tag lets onClick find the record of whichever row was tapped.
        holder.itemView.setTag(item);

        File file = null;

        // When the thumbnail path is null or the file does not exist, loading is skipped and the
        // row shows not_availble without the progress bar, not what the reused row showed before.
        if (item.getThumbPath() != null) {
            file = new File(item.getThumbPath());
        }


        if (file != null && file.exists()) {
            // The file is loaded without a resize. On success or error the progress bar is hidden,
            // and a file Picasso cannot decode falls back to not_availble.
            Picasso.with(context).load(file).into(
                    holder.imgFile, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.pbImg.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            holder.imgFile.setImageResource(R.drawable.not_availble);
                            holder.pbImg.setVisibility(View.GONE);
                        }
                    });
        } else {
            // Cancelling first stops an earlier load aimed at this reused view from finishing
            // later and replacing the fallback image.
            Picasso.with(context).cancelRequest(holder.imgFile);
            holder.imgFile.setImageResource(R.drawable.not_availble);
            holder.pbImg.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgFile;
        private ProgressBar pbImg;


        public ViewHolder(View view) {
            super(view);
            imgFile = (ImageView) view.findViewById(R.id.img_file);
            pbImg = (ProgressBar) view.findViewById(R.id.pb_img);


        }
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            // Reads the record stored as the tag in onBindViewHolder; taps are ignored while no
            // listener is set.
            MedicalRecords itemHolder = (MedicalRecords) v.getTag();
            itemClickListener.onItemClick(v, itemHolder);
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener<MedicalRecords> listener) {
        this.itemClickListener = listener;
    }

    public void updateMedicalRecords(MedicalRecords medicalRecords) {
        // The record is added to the same list object the caller passed in, so the caller's list
        // grows too. notifyDataSetChanged then rebinds every row, not just the new last one.
        items.add(medicalRecords);
        notifyDataSetChanged();
    }

}
