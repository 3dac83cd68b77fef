/*
 * Stores sharing-related settings (two ad identifiers, a country flag and a country string) in
 * SharedPreferences and reads them back. saveIntent copies them from launch Intent extras. Each
 * value lives in its own preferences file, whose name equals its key. The setters ignore null or
 * empty input, so an Intent missing an extra leaves the earlier stored value in place.
 */
package com.telvomex.core.sharing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class Settings {
    /**
     * Each constant is used both as the preferences file name and as the key inside that file.
     */
    private static String SADMOB_ID = "sadmobid";
    private static String SINTERESTIAL_ID = "sinteresitalid";
    private static String S_IS_COUNTRY = "S_IS_COUNTRY";
    private static String SCOUNTRY = "SCOUNTRY";

    /**
     * A null Intent leaves every stored value unchanged; otherwise each absent extra is skipped
     * separately by its setter.
     */
    public static void saveIntent(Intent intent, Context context) { // admob key can be null
        if (intent == null) {
            return;
        }
        setAdmobId(intent.getStringExtra("ADMOB_ID"), context);
        setInterestitalId(intent.getStringExtra("INTERESTITALID"), context);
        // getBooleanExtra would return false for an absent extra and overwrite a stored true, so
        // an Intent without isCountry keeps the previous flag.
        if (intent.getExtras() != null && intent.getExtras().containsKey("isCountry")) {
             setIsCountry(intent.getBooleanExtra("isCountry",false), context);
        }
        setCountry(intent.getStringExtra("country"), context);
    }

    private static void setAdmobId(String admobId, Context context) {
        // A stored id is never cleared through this path, because empty input returns before
        // writing.
        if (admobId == null || admobId.length() == 0) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(SADMOB_ID, Context.MODE_PRIVATE).edit();
        editor.putString(SADMOB_ID, admobId);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }
    public static String getAdmobId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SADMOB_ID, Context.MODE_PRIVATE);
        // Returns an empty string when no id has been saved.
        return pref.getString(SADMOB_ID, "");
    }
     private static void setInterestitalId(String interestitalId, Context context) {
        if (interestitalId == null || interestitalId.length() == 0) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(SINTERESTIAL_ID, Context.MODE_PRIVATE).edit();
        editor.putString(SINTERESTIAL_ID, interestitalId);
        editor.apply();
    }
    public static String getInterestitalId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SINTERESTIAL_ID, Context.MODE_PRIVATE);
        return pref.getString(SINTERESTIAL_ID, "");
    }
    /**
     * A Boolean object lets null mean "no value", which returns without writing.
     */
    public static void setIsCountry(Boolean isCountry, Context context) {
        if (isCountry == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(S_IS_COUNTRY, Context.MODE_PRIVATE).edit();
        editor.putBoolean(S_IS_COUNTRY, isCountry);
        editor.apply();
    }
    public static Boolean getIsCountry(Context context) {
        // A null context yields false without touching preferences.
        if (context == null) {
            return false;
        }
        SharedPreferences pref = context.getSharedPreferences(S_IS_COUNTRY, Context.MODE_PRIVATE);
        return pref.getBoolean(S_IS_COUNTRY, false);
    }

    private static void setCountry(String country, Context context) {
        if (country == null || country.length() == 0) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(SCOUNTRY, Context.MODE_PRIVATE).edit();
        editor.putString(SCOUNTRY, country);
        editor.apply();
    }
    public static String getCountry(Context context) {
        SharedPreferences pref = context.getSharedPreferences(SCOUNTRY, Context.MODE_PRIVATE);
        // Returns an empty string until a non-empty country has been saved.
        return pref.getString(SCOUNTRY, "");
    }
}
