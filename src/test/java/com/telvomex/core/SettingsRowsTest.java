/*
 * Two Robolectric tests on Home rows. One seeds the rate prompt's preferences with a week-old
 * install date and two launches, taps a channel on the first tab and expects a dialog to be
 * showing. The other taps the Privacy Policy row on the Settings tab and checks the browser intent
 * it starts.
 */
package com.telvomex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.telvomex.core.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The rate prompt and the privacy policy row. */
public class SettingsRowsTest extends AppTest {

    @Test
    public void theRatePromptShowsOnAChannelTapOnceItsDaysAndLaunchesHavePassed() {
        // 7 * 24 * 3600 * 1000L is 604800000 ms, one week; the long last factor makes the product
        // long.
        app.getSharedPreferences("android_rate_pref_file", 0).edit()
                .putLong("android_rate_install_date", System.currentTimeMillis() - 7 * 24 * 3600 * 1000L)
                .putInt("android_rate_launch_times", 2).apply();
        HomeActivity home = startHome();
        row((RecyclerView) page(home, 0).findViewById(R.id.recycleview), R.id.name, "Riyadh FM").performClick();
        idle();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate != null && rate.isShowing());
    }

    @Test
    public void thePrivacyPolicyRowOpensThePolicyInABrowser() {
        HomeActivity home = startHome();
        row((RecyclerView) page(home, 5).findViewById(R.id.recycleview), R.id.name, "Privacy Policy").performClick();
        // Robolectric records started activities on the application shadow instead of launching
        // them, so the intent is read from there.
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://privacy.example/Privacy/inout/privacy_policy.html", browser.getDataString());
    }
}
