package com.lannenia.app.listners;

import android.view.View;

/**
 * MedicalRecords is a type parameter here, not the model class, so any item type fits.
 */
public interface OnRecyclerViewItemClickListener<MedicalRecords> {

    void onItemClick(View v, MedicalRecords item);
}
