/*
 * Base for the app's screens. onCreate records the activity, context, resources and class-name
 * TAG, sets the layout from getLayoutResourceId, then calls initViews and manipulateViews in that
 * order. Subclasses therefore look up views before wiring them.
 */
package com.lannenia.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getLayoutResourceId();

    protected abstract void initViews();

    protected abstract void manipulateViews();

    public Activity activity;
    public Context context;
    public String TAG = "WeliLog";
    public Resources res = null;
    public final String PARAM = "param";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        res = getResources();
        TAG = getClass().getName();
        // Must run before initViews, so that findViewById finds views in the inflated layout.
        setContentView(getLayoutResourceId());
        initViews();
        manipulateViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TAG = getClass().getName();
    }

    // Start activity
    public void startActivity(Class<?> pathClassName) {
        // Both helpers finish the current activity after launching, so it leaves the back stack.
        // The second variant passes its string under the key "param".
        Intent mIntent = new Intent(context, pathClassName);
        startActivity(mIntent);
        finish();
    }

    public void startActivity(Class<?> pathClassName, String param) {
        Intent mIntent = new Intent(context, pathClassName);
        mIntent.putExtra(PARAM, param);
        startActivity(mIntent);
        finish();
    }

    public void abc()
    {

    }
}
