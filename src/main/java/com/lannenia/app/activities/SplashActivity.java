package com.lannenia.app.activities;

import android.content.Intent;
import android.os.Handler;

import com.lannenia.app.R;

/**
 * Shows the splash layout for SPLASH_TIME_OUT milliseconds (2000 ms = 2 s), then opens
 * SignInActivity and finishes.
 */
public class SplashActivity extends BaseActivity {

    public static int SPLASH_TIME_OUT = 2000;

    Handler handler;

    /*Runnable for intent*/
    Runnable runnable;

    /*Default Constructor*/
    public SplashActivity() {

        handler = new Handler();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initViews() {
        runnable = new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                Intent nextScreenIntent = new Intent(context, SignInActivity.class);
                startActivity(nextScreenIntent);
                finish();
            }
        };
        handler.postDelayed(runnable, SPLASH_TIME_OUT);
    }

    @Override
    protected void manipulateViews() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Removing the pending runnable stops SignInActivity from opening after the user has
        // backed out.
        handler.removeCallbacks(runnable);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash that is gone, e.g. recreated on rotation, opens no sign-in screen of its own.
        handler.removeCallbacks(runnable);
    }
}
