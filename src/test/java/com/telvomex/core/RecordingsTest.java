/*
 * Robolectric tests for the recordings screen. Each test writes PCM files under the external
 * storage records directory, inserts a matching Record through the DAO, and opens RecordActivity.
 * It then drives the screen by clicking a row's play area, moving its seek bar and confirming a
 * delete. Two ShadowAudioTrack listeners are shared as fields: pace holds each write for 10 ms so
 * progress can be seen before a recording ends, and count adds the bytes the track takes into
 * played. Tests add the listeners they need, and stopPacing removes both after every test.
 */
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
import android.view.KeyEvent;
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
import java.io.RandomAccessFile;
import java.util.Collections;

/** The recordings screen. */
public class RecordingsTest extends AppTest {

    // The platform track takes PCM at once here; each write waits as a device would.
    private final ShadowAudioTrack.OnAudioDataWrittenListener pace = (track, data, format) -> {
        try {
            // Ten milliseconds per write stretch playback enough for the seek bar to be caught
            // between its start and its end.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets the writing thread still see that it was
            // interrupted.
            Thread.currentThread().interrupt();
        }
    };

    // The bytes the platform track has taken.
    private final int[] played = new int[1];
    /**
     * JUnit makes a new instance for each test, so played[0] starts at zero in each one and counts
     * only that test's playback.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener count = (track, data, format) -> played[0] += data.length;

    @After
    public void stopPacing() {
        // The listeners are registered on ShadowAudioTrack itself, not on this instance, so
        // without removing them one test's pacing or counting would carry into the next.
        ShadowAudioTrack.removeAudioDataListener(pace);
        ShadowAudioTrack.removeAudioDataListener(count);
    }

    @Test
    public void listsPlaysSeeksPausesAndDeletesARecordingAfterConfirming() throws Exception {
        HomeActivity home = startHome();
        File records = new File(Environment.getExternalStorageDirectory(), "records");
        records.mkdirs();
        // The file is named by the Record's path plus .pcm, the same pairing record() uses, so the
        // row and its audio belong together.
        File pcm = new File(records, "record20261212120000.pcm");
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            // At 8000 Hz of mono 16-bit PCM one second takes 16000 bytes, so these 200000 bytes
            // play for 12.5 s.
            out.write(new byte[200000]);
        }
        Record record = new Record(null, "Evening show", "record20261212120000", false, AudioManager.STREAM_MUSIC,
                8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 4000, 0);
        DB.sharedInsance().getDaoSession().getRecordDao().insert(record);
        // Pacing keeps the recording playing long enough to seek and pause it midway.
        ShadowAudioTrack.addAudioDataListener(pace);

        // Tab 5 is Settings; its Records row starts RecordActivity, and the started intent is used
        // to build that activity.
        row((RecyclerView) page(home, 5).findViewById(R.id.recycleview), R.id.name, "Records").performClick();
        RecordActivity screen = Robolectric.buildActivity(RecordActivity.class, nextActivity(RecordActivity.class))
                .setup().get();
        // notRecord, the empty-list placeholder, stays hidden while a recording is listed.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.notRecord).getVisibility());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.my_recycler_view);
        assertEquals(Collections.singletonList("Evening show"), texts(list, R.id.recordName));

        // The play area toggles: this click plays, the next one pauses and the third resumes.
        list.getChildAt(0).findViewById(R.id.playLeyout).performClick();
        SeekBar seek = (SeekBar) list.getChildAt(0).findViewById(R.id.seekbar2);
        assertEquals(View.VISIBLE, seek.getVisibility());
        waitFor("progress", () -> seek.getProgress() > 0);

        seek.setProgress(80);
        // Setting the progress alone does not move playback; the screen seeks when the touch ends,
        // so that callback is called by hand.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        waitFor("the seek", () -> seek.getProgress() >= 80);

        list.getChildAt(0).findViewById(R.id.playLeyout).performClick();
        // One step of slack allows for a progress update already queued when the pause took
        // effect.
        int paused = seek.getProgress();
        for (int i = 0; i < 10; i++) {
            idle();
        }
        assertTrue(seek.getProgress() <= paused + 1);
        list.getChildAt(0).findViewById(R.id.playLeyout).performClick();
        // The end of playback shows as the row's icon going back to the play drawable.
        waitFor("the end of the recording", () -> {
            texts(list, R.id.recordName);
            return resourceOf(list.getChildAt(0).findViewById(R.id.playimageview).getBackground()) == R.drawable.play;
        });

        list.getChildAt(0).findViewById(R.id.delete).performClick();
        // Delete only asks first; the recording goes when the dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(pcm.exists());
        assertEquals(0, DB.sharedInsance().getDaoSession().getRecordDao().count());
        // With the list empty, the placeholder shows again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.notRecord).getVisibility());
        assertEquals(Collections.emptyList(), texts(list, R.id.recordName));
    }

    /**
     * At 16000 bytes a second, 500 bytes are about 31 ms of audio. The track taking exactly 500
     * bytes shows the short file is played whole, neither cut nor padded.
     */
    @Test
    public void aRecordingUnderAThousandBytesPlaysToItsEnd() throws Exception {
        // No startHome here, so the database is opened directly before rows are inserted.
        DB.sharedInsance().initialize(app);
        record("Jingle", "record20261212130000", 500);
        ShadowAudioTrack.addAudioDataListener(count);
        RecyclerView list = (RecyclerView) Robolectric.buildActivity(RecordActivity.class).setup().get()
                .findViewById(R.id.my_recycler_view);
        play(list, "Jingle");
        waitFor("the end of the recording", () -> resourceOf(
                row(list, R.id.recordName, "Jingle").findViewById(R.id.playimageview).getBackground()) == R.drawable.play);
        assertEquals(500, played[0]);
    }

    @Test
    public void aLargeRecordingResumesWhereItWasPausedAndAnotherRowStartsAtItsBeginning() throws Exception {
        DB.sharedInsance().initialize(app);
        // At 16000 bytes a second, 30000000 bytes run about 31 minutes and 400000 bytes run 25 s,
        // so neither recording ends during the test.
        record("Long show", "record20261212140000", 30000000);
        record("Short show", "record20261212150000", 400000);
        ShadowAudioTrack.addAudioDataListener(pace);
        ShadowAudioTrack.addAudioDataListener(count);
        RecordActivity screen = Robolectric.buildActivity(RecordActivity.class).setup().get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.my_recycler_view);
        play(list, "Long show");
        // played rising above zero shows the track has taken audio before the first pause.
        waitFor("the playback", () -> played[0] > 0);

        // pause, drag to 80 % and resume: it plays on from there
        play(list, "Long show");
        SeekBar seek = seekBar(list, "Long show");
        seek.setProgress(80);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        // Resuming after the seek must carry on past 80, not restart from the beginning.
        play(list, "Long show");
        waitFor("the playback past 80 %", () -> seekBar(list, "Long show").getProgress() > 80);

        // pause, then play the other row
        play(list, "Long show");
        // The long show was paused by the click before. The short one must start near its
        // beginning, between 0 and 50, not at the long one's position.
        play(list, "Short show");
        waitFor("the other recording from its beginning", () -> seekBar(list, "Short show").getProgress() > 0
                && seekBar(list, "Short show").getProgress() < 50);
        // Back is pressed through onKeyDown so the screen's own back handling runs while a
        // recording is playing.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * One click both starts and pauses, depending on the row's state.
     */
    private static void play(RecyclerView list, String name) {
        row(list, R.id.recordName, name).findViewById(R.id.playLeyout).performClick();
    }

    private static SeekBar seekBar(RecyclerView list, String name) {
        // The seek bar is found again on each call rather than kept, since the list can rebind its
        // rows while playback runs.
        return (SeekBar) row(list, R.id.recordName, name).findViewById(R.id.seekbar2);
    }

    private static void record(String name, String path, int bytes) throws Exception {
        File records = new File(Environment.getExternalStorageDirectory(), "records");
        records.mkdirs();
        try (RandomAccessFile pcm = new RandomAccessFile(new File(records, path + ".pcm"), "rw")) {
            // setLength gives the file its size without writing a buffer, which keeps the
            // 30000000-byte recording quick to create.
            pcm.setLength(bytes);
        }
        // These are the same audio settings as the first test, 8000 Hz mono 16-bit, so sizes
        // convert at 16000 bytes a second.
        DB.sharedInsance().getDaoSession().getRecordDao().insert(new Record(null, name, path, false,
                AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 4000, 0));
    }
}
