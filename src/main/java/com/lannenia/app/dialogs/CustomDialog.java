/*
 * Shows a borderless alert built from the custom_dialog layout. The constructor only stores the
 * texts, because the views exist only once onCreate has set the layout. onCreate then finds the
 * four views, applies the fonts and fills in the texts. Both buttons send their clicks to onClick,
 * which dismisses the dialog.
 */
package com.lannenia.app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lannenia.app.R;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.TypeFaces;

/**
 * Alert with a title, a message, an ok button and an optional cancel button. Both buttons dismiss;
 * a caller wanting its own action looks up btn_ok or btn_cancel after show() and sets its listener.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for the font lookups in applyFonts, which run after the constructor has returned.
     */
    private Context context;
    private TextView txtTitle, txtMessage;
    private Button btnCancel, btnOk;
    /**
     * Held until onCreate copies them into the views, since no view exists while the constructor
     * runs.
     */
    private String title, message, btnCancelText, btnOkText;

    /**
     * A null btnCancelText hides the cancel button.
     */
    public CustomDialog(Context context, String title, String message, String btnCancelText, String btnOkText) {
        super(context);
        this.context = context;
        this.title = title;
        this.message = message;
        this.btnCancelText = btnCancelText;
        this.btnOkText = btnOkText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background removes the default dialog frame, so only what the
        // layout itself draws is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.custom_dialog);

        // These ids must exist in custom_dialog; if one is missing, findViewById returns null and
        // the calls below throw a NullPointerException.
        txtTitle = findViewById(R.id.txt_dialog_title);
        txtMessage = findViewById(R.id.txt_dialog_message);
        btnCancel = findViewById(R.id.btn_cancel);
        btnOk = findViewById(R.id.btn_ok);

        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);

        // Runs only after the views are found. Calling the public applyFonts before the dialog is
        // created would hit null fields.
        applyFonts();

        txtTitle.setText(title);
        txtMessage.setText(message);
        // Only null hides the button. An empty string still shows the button, with no label.
        if (btnCancelText != null) {
            btnCancel.setText(btnCancelText);
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden button also takes no space in the layout.
            btnCancel.setVisibility(View.GONE);
        }
        btnOk.setText(btnOkText);
    }

    public void applyFonts() {
        txtTitle.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        txtMessage.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        btnCancel.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        btnOk.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
    }

    @Override
    public void onClick(View v) {
        // Cancel and ok share one case, so both only dismiss; a click from any other view does
        // nothing.
        switch (v.getId()) {
            case R.id.btn_cancel:
            case R.id.btn_ok:
                dismiss();
                break;
            default:
                break;
        }
    }
}
