/*
 * Robolectric test of the start from the splash into Home. It first plants a Record holding only a
 * file name and path, along with an empty old.pcm. It then checks that the splash is finishing and
 * that the ad ids, country flag, country and selected language path were handed over. It also
 * checks that the six tab titles show, that the planted file and row are gone, and that
 * NotificationService was started.
 */
package com.telvomex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;

import com.telvomex.core.activities.HomeActivity;
import com.telvomex.core.models.Record;
import com.telvomex.core.models.RecordDao;
import com.telvomex.core.services.NotificationService;
import com.telvomex.core.sharing.Settings;
import com.telvomex.core.sync.DB;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The start from SplashActivity into HomeActivity. */
public class StartTest extends AppTest {

    @Test
    public void splashHandsTheSettingsToHomeWhichShowsSixTabsSyncsAndStartsTheService() throws Exception {
        // A recording left by an older version (no tunneling value) is removed once.
        DB.sharedInsance().initialize(app);
        File records = new File(Environment.getExternalStorageDirectory(), "records");
        records.mkdirs();
        File stale = new File(records, "old.pcm");
        new FileOutputStream(stale).close();
        // Left without a tunneling value, this row looks like one from an older version, which the
        // start must remove along with its file.
        Record record = new Record();
        record.setFileName("old");
        record.setFilePath("old");
        RecordDao recordDao = DB.sharedInsance().getDaoSession().getRecordDao();
        recordDao.insert(record);

        HomeActivity home = startHome();
        // the splash has no screen of its own: it leaves the back stack at once
        assertTrue(splash.isFinishing());

        // The ad ids kept in Settings must equal the constants of the Constant class.
        assertEquals(com.valnoro.radio.fm.Constant.ADMOB_ID, Settings.getAdmobId(home));
        assertEquals(com.valnoro.radio.fm.Constant.INTERESTITALID, Settings.getInterestitalId(home));
        assertFalse(Settings.getIsCountry(home));
        assertEquals("SaudiArabia", Settings.getCountry(home));
        assertEquals("SaudiArabia",
                home.getSharedPreferences("selectedLanguage", Context.MODE_PRIVATE).getString("path", null));
        // The tab titles are read in order, country first and Settings last.
        assertEquals(Arrays.asList("Saudi Arabia", "Categories", "Top", "Podcast", "Favorites", "Settings"),
                allTexts(home.findViewById(R.id.pagerheader)));
        assertFalse(stale.exists());
        assertEquals(0, recordDao.count());
        // Only started services with an explicit component are compared; an implicit intent has a
        // null component and is skipped.
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(service -> service.getComponent() != null
                && NotificationService.class.getName().equals(service.getComponent().getClassName())));
    }
}
