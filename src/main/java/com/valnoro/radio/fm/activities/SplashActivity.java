/*
 * Starts HomeActivity when the app launches, passing it the ad unit identifiers and country name
 * from Constant as intent extras, then finishes itself. On Lollipop and later it first colors the
 * status bar with navcolor.
 */
package com.valnoro.radio.fm.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.telvomex.core.activities.HomeActivity;
import com.valnoro.radio.fm.Constant;
import com.valnoro.radio.fm.R;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the window is created with it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        changeStatusBarColor();

        Intent intent = new Intent(this, HomeActivity.class);
        // Extra keys are plain strings, so a receiver that reads a differently spelled key gets no
        // value.
        intent.putExtra("ADMOB_ID", Constant.ADMOB_ID);
        intent.putExtra("INTERESTITALID", Constant.INTERESTITALID);
        intent.putExtra("INTERESTITIALREVARDED", Constant.INTERESTITIALREVARDED);
        intent.putExtra("isCountry",false);
        intent.putExtra("country", Constant.SAUDIARABIA);
        startActivity(intent);
        // The splash has no screen of its own, so it leaves the back stack once Home is started.
        finish();
    }

    private void changeStatusBarColor() {
        // setStatusBarColor exists only from API 21, so older devices keep the theme's default
        // bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The bar color below only shows when the window draws the bar background and the
            // status bar is not translucent.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.navcolor));
        }
    }
}
