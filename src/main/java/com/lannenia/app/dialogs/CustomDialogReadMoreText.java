/*
 * Shows a title, a justified message cut to five lines with a tap-to-expand label, and up to two
 * buttons, in a dialog with no title bar and a transparent window background. The constructor only
 * stores the texts. onCreate inflates the layout, finds the views, sets fonts and fills in the
 * texts, so the views exist only once the dialog is first shown. Both buttons just dismiss, and
 * the label switches the message between five and thirteen lines.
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

import com.codesgood.views.JustifiedTextView;
import com.lannenia.app.R;
import com.lannenia.app.utils.Constants;
import com.lannenia.app.utils.TypeFaces;

public class CustomDialogReadMoreText extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView txtTitle, txtShow;
    private JustifiedTextView txtMessage;
    private Button btnCancel, btnOk;
    private String title, message,btnCancelText, btnOkText;

    public CustomDialogReadMoreText(Context context, String title, String message, String btnCancelText, String btnOkText) {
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
        // The title-bar request has to come before setContentView, as Android requires. The
        // transparent background lets the layout's own shape form the dialog's edge.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_custom_read_more_text);

        txtTitle = findViewById(R.id.txt_title);
        txtMessage = findViewById(R.id.txt_message);
        txtShow = findViewById(R.id.txt_show);
        btnCancel = findViewById(R.id.btn_cancel);
        btnOk = findViewById(R.id.btn_ok);

        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        txtShow.setOnClickListener(this);

        // Must run after the findViewById calls above, since it sets typefaces on those views.
        applyFonts();

        if (title != null)
            txtTitle.setText(title);
        if (message != null){
            txtMessage.setText(message);
            txtMessage.setLines(5);
        }
        // A button is made visible only when its text is given. With null text it keeps the
        // layout's visibility, and setText(null) leaves it blank.
        if (btnCancelText != null) {
            btnCancel.setVisibility(View.VISIBLE);
        }
        btnCancel.setText(btnCancelText);
        if (btnOkText != null) {
            btnOk.setVisibility(View.VISIBLE);
        }
        btnOk.setText(btnOkText);
    }

    public void applyFonts() {
        txtTitle.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        txtMessage.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        txtShow.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuRegular));
        btnCancel.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
        btnOk.setTypeface(TypeFaces.getFont(context, Constants.fontUbuntuMedium));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_ok:
                dismiss();
                break;
            case R.id.txt_show:
                // The label text itself holds the state. Exactly "show more" expands the message
                // to 13 lines and relabels the link, and any other text collapses it to 5 lines
                // and sets "show more".
                if(txtShow.getText().toString().equals("show more")){
                    txtMessage.setLines(13);
                    txtShow.setText("show less");
                }else {
                    txtMessage.setLines(5);
                    txtShow.setText("show more");
                }

                break;
            default:
                break;
        }
    }
}
