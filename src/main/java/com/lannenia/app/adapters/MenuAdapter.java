/*
 * Feeds menu entries to a ListView-style widget: each DataList gives one row showing its name in
 * the regular Ubuntu font and its menu image. Rows are recycled through convertView, and positions
 * double as ids.
 */
package com.lannenia.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannenia.app.R;
import com.lannenia.app.models.DataList;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.TypeFaces;

import java.util.List;

/**
 * Provides menu items to a list view
 */
public class MenuAdapter extends BaseAdapter {
    private List<DataList> dataLists;
    private Context context;

    public MenuAdapter(Context context, List<DataList> dataLists) {
        this.context = context;
        this.dataLists = dataLists;
    }


    @Override
    public int getCount() {
        return dataLists.size();
    }

    @Override
    public Object getItem(int position) {
        return dataLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so ids follow positions rather than entries if the list
        // is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // A row is inflated only when there is no view to reuse. With a null parent, the root's
        // layout parameters from the XML are not applied, and the list supplies its own.
        if (convertView == null)
            vi = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.menu_list_item, null);

        // Children are looked up on every call because no holder is cached. Text, font and image
        // are all reset, so a reused row shows only the current entry.
        TextView txtMenu = (TextView) vi.findViewById(R.id.txt_menu);
        ImageView ivMenu = (ImageView) vi.findViewById(R.id.iv_menu);

        txtMenu.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        txtMenu.setText(dataLists.get(position).getName());
        ivMenu.setImageResource(dataLists.get(position).getMenuImage());
        return vi;

    }
}
