package com.telvomex.core.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base of the app's activities; everything they use comes from AppCompatActivity.
 */
public class ParentActivity extends AppCompatActivity {
}
