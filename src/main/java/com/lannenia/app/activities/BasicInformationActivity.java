/*
 * Address and health-measurement form, with fields for location, blood group, blood pressure,
 * pulse, height, weight, eyesight and blood sugar. It follows BaseActivity's order: the layout is
 * inflated, initViews binds every view by id, and manipulateViews then routes the submit button's
 * clicks to onClick.
 */
package com.lannenia.app.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lannenia.app.R;

public class BasicInformationActivity extends BaseActivity implements View.OnClickListener {

    private TextView txt_title, txt_blood_pressure;
    private EditText ed_country, ed_city, ed_address, ed_postal_code, ed_blood_group, ed_top, ed_bottom, ed_pulse, ed_height, ed_weight, ed_eyesight, ed_blood_sugar;
    private Button btn_submit;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_basic_information;
    }

    @Override
    protected void initViews() {
        // Lookups succeed because BaseActivity.onCreate has already set activity_basic_information
        // as the content view.
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_blood_pressure = (TextView) findViewById(R.id.txt_blood_pressure);
        ed_country = (EditText) findViewById(R.id.ed_country);
        ed_city = (EditText) findViewById(R.id.ed_city);
        ed_address = (EditText) findViewById(R.id.ed_address);
        ed_postal_code = (EditText) findViewById(R.id.ed_postal_code);
        ed_blood_group = (EditText) findViewById(R.id.ed_blood_group);
        ed_top = (EditText) findViewById(R.id.ed_top);
        ed_bottom = (EditText) findViewById(R.id.ed_bottom);
        ed_pulse = (EditText) findViewById(R.id.ed_pulse);
        ed_height = (EditText) findViewById(R.id.ed_height);
        ed_weight = (EditText) findViewById(R.id.ed_weight);
        ed_eyesight = (EditText) findViewById(R.id.ed_eyesight);
        ed_blood_sugar = (EditText) findViewById(R.id.ed_blood_sugar);
        btn_submit = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void manipulateViews() {
        // Registers this activity as the listener, so submit clicks arrive in onClick and are
        // dispatched on the view id.
        btn_submit.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }
}
