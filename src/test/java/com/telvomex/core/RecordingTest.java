/*
 * Starts and stops recording on the player screen, then checks the PCM file and the stored record.
 * Recording writes into a records folder on external storage. Stopping it, here by pausing
 * playback, asks for a name and saves a Record with that name, the file path without its .pcm
 * ending, a sample rate of 8000 and tunneling off. The second test blocks the folder path with a
 * plain file and expects recording not to start.
 */
package com.telvomex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.telvomex.core.activities.PlayerActivity;
import com.telvomex.core.manager.RecordManager;
import com.telvomex.core.models.Record;
import com.telvomex.core.sync.DB;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Recording what plays. */
public class RecordingTest extends AppTest {

    @Test
    public void theRecordButtonWritesThePlayedPcmAndStoppingAsksForANameAndStoresTheRecord() {
        startHome();
        PlayerActivity player = play(101L);
        File records = new File(Environment.getExternalStorageDirectory(), "records");

        player.findViewById(R.id.recordleyout).performClick();
        assertTrue(RecordManager.getInstance().getRecordState());
        // The record icon animates while recording.
        assertTrue(player.findViewById(R.id.record).getAnimation() != null);
        // The wait ends once exactly one file exists and has reached at least 16000 bytes, which
        // the label counts as a second of PCM.
        waitFor("a second of PCM", () -> records.listFiles() != null && records.listFiles().length == 1
                && records.listFiles()[0].length() >= 16000);
        File file = records.listFiles()[0];
        // The name must be "record", fourteen digits and ".pcm"; the file name is the assertion
        // message, so a mismatch shows it.
        assertTrue(file.getName(), file.getName().matches("record\\d{14}\\.pcm"));

        // pausing stops the recording and asks for its name
        player.findViewById(R.id.play).performClick();
        assertFalse(RecordManager.getInstance().getRecordState());
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.edittext);
        // The name field starts filled with text that ends in the channel name.
        assertEquals("Nora Halim Riyadh FM", name.getText().toString());
        name.setText("Morning show");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        List<Record> saved = DB.sharedInsance().getDaoSession().getRecordDao().loadAll();
        assertEquals(1, saved.size());
        assertEquals("Morning show", saved.get(0).getFileName());
        // The stored path is the file name without its .pcm ending.
        assertEquals(file.getName(), saved.get(0).getFilePath() + ".pcm");
        assertEquals(8000, (int) saved.get(0).getSampleRateInHz());
        assertFalse(saved.get(0).getTunneling());
    }

    @Test
    public void aRecordWhoseFileCannotBeOpenedDoesNotStart() throws Exception {
        startHome();
        PlayerActivity player = play(101L);
        // a file stands where the records folder should be
        File records = new File(Environment.getExternalStorageDirectory(), "records");
        records.getParentFile().mkdirs();
        // A plain file now occupies the path, so the records folder cannot be created there.
        new FileOutputStream(records).close();

        player.findViewById(R.id.recordleyout).performClick();
        assertFalse(RecordManager.getInstance().getRecordState());
        // No animation starts when the file cannot be opened.
        assertNull(player.findViewById(R.id.record).getAnimation());
    }
}
