package com.telvomex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.telvomex.core.activities.HomeActivity;
import com.telvomex.core.activities.RecordActivity;
import com.telvomex.core.models.Record;
import com.telvomex.core.sync.DB;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** Job 9: the recordings screen. */
public class RecordingsTest extends AppTest {

    // The platform track takes PCM at once here; each write waits as a device would.
    private final ShadowAudioTrack.OnAudioDataWrittenListener pace = (track, data, format) -> {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    };

    @After
    public void stopPacing() {
        ShadowAudioTrack.removeAudioDataListener(pace);
    }

    @Test
    public void listsPlaysSeeksPausesAndDeletesARecordingAfterConfirming() throws Exception {
        HomeActivity home = startHome();
        File records = new File(Environment.getExternalStorageDirectory(), "records");
        records.mkdirs();
        File pcm = new File(records, "record20261212120000.pcm");
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            out.write(new byte[200000]);
        }
        Record record = new Record(null, "Evening show", "record20261212120000", false, AudioManager.STREAM_MUSIC,
                8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 4000, 0);
        DB.sharedInsance().getDaoSession().getRecordDao().insert(record);
        ShadowAudioTrack.addAudioDataListener(pace);

        row((RecyclerView) page(home, 5).findViewById(R.id.recycleview), R.id.name, "Records").performClick();
        RecordActivity screen = Robolectric.buildActivity(RecordActivity.class, nextActivity(RecordActivity.class))
                .setup().get();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.notRecord).getVisibility());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.my_recycler_view);
        assertEquals(Collections.singletonList("Evening show"), texts(list, R.id.recordName));

        list.getChildAt(0).findViewById(R.id.playLeyout).performClick();
        SeekBar seek = (SeekBar) list.getChildAt(0).findViewById(R.id.seekbar2);
        assertEquals(View.VISIBLE, seek.getVisibility());
        waitFor("progress", () -> seek.getProgress() > 0);

        seek.setProgress(80);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        waitFor("the seek", () -> seek.getProgress() >= 80);

        list.getChildAt(0).findViewById(R.id.playLeyout).performClick();
        int paused = seek.getProgress();
        for (int i = 0; i < 10; i++) {
            idle();
        }
        assertTrue(seek.getProgress() <= paused + 1);
        list.getChildAt(0).findViewById(R.id.playLeyout).performClick();
        waitFor("the end of the recording", () -> {
            texts(list, R.id.recordName);
            return resourceOf(list.getChildAt(0).findViewById(R.id.playimageview).getBackground()) == R.drawable.play;
        });

        list.getChildAt(0).findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(pcm.exists());
        assertEquals(0, DB.sharedInsance().getDaoSession().getRecordDao().count());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.notRecord).getVisibility());
        assertEquals(Collections.emptyList(), texts(list, R.id.recordName));
    }
}
