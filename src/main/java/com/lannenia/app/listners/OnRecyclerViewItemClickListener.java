/*
 * Callback for a tap on a list item, given the tapped view and its bound item.
 */
package com.lannenia.app.listners;

import android.view.View;

public interface OnRecyclerViewItemClickListener<T> {

    void onItemClick(View v, T item);
}
