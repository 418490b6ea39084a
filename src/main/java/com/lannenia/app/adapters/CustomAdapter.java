package com.lannenia.app.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannenia.app.R;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.TypeFaces;

import java.util.List;

/**
 * ArrayAdapter whose list rows and spinner drop-down rows use the Ubuntu Regular font. The row
 * layout passed as resource must hold a TextView with id android.R.id.text1, or setTypeface fails
 * on a null view.
 */
public class CustomAdapter<T> extends ArrayAdapter {

    Context context;
    public CustomAdapter(@NonNull Context context, int resource, List objects) {
        super(context, resource, objects);
        this.context = context;
    }

    @Override
    public @NonNull View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Get the Item from ListView
        View view = super.getView(position, convertView, parent);

        // Initialize a TextView for ListView each Item
        TextView textView = (TextView) view.findViewById(android.R.id.text1);

        // Set the font of TextView (ListView Item)
        textView.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));

        return view;
    }

    // This view starts when we click the spinner.
    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Builds the drop-down row from the same resource as the closed spinner, so the two differ
        // only by the colorPrimaryDark text colour set below.
        View view = super.getView(position, convertView, parent);

        // Cast the drop-down item as a text view
        TextView tv = (TextView) view.findViewById(android.R.id.text1);

        // Set the text color of spinner item
        tv.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        tv.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));

        // Return the modified view
        return view;
    }
}
