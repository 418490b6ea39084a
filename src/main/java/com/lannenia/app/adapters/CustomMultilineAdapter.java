/*
 * Supplies spinner rows for a list of Expertise entries. The closed spinner shows each item's
 * default text in the regular Ubuntu font. Each drop-down row is rebuilt as two lines: the
 * expertise name at full size above its tip in smaller gray text. Both views come from
 * ArrayAdapter's getView with the layout resource given to the constructor, so that layout must
 * contain android.R.id.text1.
 */
package com.lannenia.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannenia.app.R;
import com.lannenia.app.database.Expertise;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.TypeFaces;

import java.util.List;

public class CustomMultilineAdapter<T> extends ArrayAdapter {

    Context context;
    /**
     * Scratch values overwritten on each drop-down bind; after a bind they hold only that row's
     * name and tip.
     */
    private String expertise, expertiseTip;
    /**
     * The same list handed to ArrayAdapter, read here as Expertise so each row's name and tip can
     * be fetched by position; an element of another type fails with a ClassCastException when
     * read.
     */
    private final List<Expertise> objects;
    public CustomMultilineAdapter(@NonNull Context context, int resource, List objects) {
        super(context, resource, objects);
        this.objects = objects;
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
        View view = super.getView(position, convertView, parent);

        // Cast the drop-down item as a text view
        TextView tv = (TextView) view.findViewById(android.R.id.text1);
        // Lets the tip wrap onto its own line under the name.
        tv.setSingleLine(false);
        // Set the text color of spinner item
        tv.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        tv.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));

        expertise = this.objects.get(position).getExpertise();
        expertiseTip = this.objects.get(position).getExpertiseTip();
        // Example: name "Dentist" (7 chars) and tip "Teeth" give "Dentist\nTeeth" of length 13.
        // Chars 0 to 7 keep full size, while 7 to 13, the newline and the tip, are drawn at 0.8
        // size in gray.
        String expertiseWithTip = expertise + "\n" + expertiseTip;
        SpannableString spannableString = new SpannableString(expertiseWithTip);
        spannableString.setSpan(new RelativeSizeSpan(1f), 0,
                expertise.length(),
                0);
        spannableString.setSpan(new RelativeSizeSpan(.8f), expertise.length(), expertiseWithTip.length(), 0);
        spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), expertise.length(), expertiseWithTip.length(), 0);

        // Set select item text
        tv.setText(spannableString);

        // Return the modified view
        return view;
    }
}
