/*
 * Replaces the stock progress dialog layout with a custom one and shows the constructor's message
 * in its text view.
 */
package com.lannenia.app.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.lannenia.app.R;

public class ProgressDialogCustom extends ProgressDialog {

    String message;

    public ProgressDialogCustom(Context context) {
        super(context);
    }

    public ProgressDialogCustom(Context context, int theme) {
        super(context, theme);
    }

    public ProgressDialogCustom(Context context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so this layout replaces the default one. With the other
        // constructors message stays null and the text is empty.
        setContentView(R.layout.dialog_progress_custom);
        TextView txtMessage =  findViewById(R.id.txt_message);
        txtMessage.setText(message);
    }
}
