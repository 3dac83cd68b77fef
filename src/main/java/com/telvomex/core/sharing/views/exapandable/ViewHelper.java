package com.telvomex.core.sharing.views.exapandable;

import android.view.View;

public class ViewHelper {

    /**
     * Turns the view around its pivot to the given angle in degrees. A missing view is skipped.
     */
    public static void setRotation(View view, float rotation) {
        if (view == null) {
            return;
        }
        // Degrees as View.setRotation takes them; the pivot defaults to the view's centre.
        view.setRotation(rotation);
    }
}
