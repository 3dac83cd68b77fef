/*
 * Lists saved recordings from the database's record DAO and plays their raw .pcm files through an
 * AudioTrack on a background PlayThread. The UI and the thread coordinate through shared fields.
 * activeInput marks a running thread, playState follows play and pause taps, stopInputStream
 * pauses the read loop, and changeSeekPosition with seekProgres asks for a jump after a seek bar
 * drag. Only the row of selectedRecord shows its seek bar and the stop icon. A tap on another row
 * during playback closes the stream, waits 200 ms and starts a new thread. Deleting a record
 * removes its file and database row, then sets records to null so getItemCount reloads.
 */
package com.telvomex.core.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvomex.core.R;
import com.telvomex.core.activities.RecordActivity;
import com.telvomex.core.activities.RecordActivityListener;
import com.telvomex.core.models.Record;
import com.telvomex.core.sync.DB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null means getItemCount reloads it from the database on its next call.
     */
    private ArrayList<Record> records = null;

    /**
     * True while audio should be written; taps on the selected row flip it, and setToFinish of the
     * current thread resets it.
     */
    private boolean playState = false;
    /**
     * True from the start of PlayThread.run until setToFinish runs for the latest thread.
     */
    private boolean activeInput = false;
    /**
     * Set when a seek bar drag ends; the read loop handles the jump through setToChangeInputPos
     * and clears it.
     */
    private boolean changeSeekPosition = false;
    /**
     * While true, the read loop stops writing audio; setToChangeSeekPos clears it once playState
     * is true again.
     */
    private boolean stopInputStream = false;

    /**
     * Shared by the UI and the play thread. A read on a closed FileInputStream throws IOException,
     * which ends setToPlay and runs setToFinish.
     */
    private InputStream inputStream;

    Record selectedRecord ;

    SeekBar selectedSeekBar;

    Context context;

    /**
     * Seek bar position as a percentage, 0 to 100, matching setMax(100).
     */
    int seekProgres ;

    /**
     * The most recently started playback; setToFinish compares against it.
     */
    PlayThread playThread;

    private RecordActivityListener recordActivityListener;

    public RecordsAdapter(Context context,RecordActivityListener recordActivityListener){
        this.recordActivityListener = recordActivityListener;
        this.context = context;
    }

    /**
     * Closing the stream makes the play thread's next read fail, so the thread stops and releases
     * its track.
     */
    public void finishRecordActivity() throws IOException {
        if(inputStream != null ){
            inputStream.close();
        }
    }

    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView recordName;
        ImageView delete;
        private SeekBar seekBar;
        ImageView play;
        private RelativeLayout playLayount;

        FileViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            recordName = (TextView)itemView.findViewById(R.id.recordName);
            delete = (ImageView)itemView.findViewById(R.id.delete);

            seekBar = (SeekBar)itemView.findViewById(R.id.seekbar2);
            play = (ImageView) itemView.findViewById(R.id.playimageview);
            playLayount = (RelativeLayout)itemView.findViewById(R.id.playLeyout);
        }

        @Override
        public void onClick(View view) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.record_item, parent, false);

        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {

        int index = -1;
        if(selectedRecord != null){
            index = records.indexOf(selectedRecord);
        }

        final FileViewHolder holderView = (FileViewHolder) holder;
        holderView.seekBar.setVisibility(View.INVISIBLE);

        // index is -1 when nothing is selected, so no position matches and every row shows the
        // play icon.
        if(pos == index) {

            selectedSeekBar = holderView.seekBar;
            // Restores the stored progress, because a recycled row's bar may show another value.
            selectedSeekBar.setProgress(seekProgres);

            if (activeInput) {
                holderView.play.setBackgroundResource(R.drawable.stop);
                holderView.seekBar.setVisibility(View.VISIBLE);

            } else {
                holderView.play.setBackgroundResource(R.drawable.play);
                holderView.seekBar.setVisibility(View.INVISIBLE);
            }
            // Runs after the activeInput branch and overrides its icon, so the icon follows
            // playState while bar visibility follows activeInput.
            if (playState) {
                holderView.play.setBackgroundResource(R.drawable.stop);
            } else {
                holderView.play.setBackgroundResource(R.drawable.play);
            }
        }else{
            holderView.seekBar.setVisibility(View.INVISIBLE);
            holderView.play.setBackgroundResource(R.drawable.play);
        }

        holderView.recordName.setText(records.get(pos).getFileName());
        holderView.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = -1;
                if (selectedRecord != null) {
                    position = records.indexOf(selectedRecord);
                }
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(context);
                }

                final int playingPosition = position;
                builder.setTitle("Delete entry")
                        .setMessage("Are you sure you want to delete this entry?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // pos is the position captured at bind time; the file and the
                                // database row are both looked up through it before records is
                                // cleared.
                                File file = getFile(pos);
                                file.delete();

                                DB.sharedInsance().getDaoSession().getRecordDao().delete(records.get(pos));
                                List<Record> remainingRecords = DB.sharedInsance().getDaoSession().getRecordDao().queryBuilder().list();
                                // An empty table tells the activity to show its no-records state.
                                if(remainingRecords.size() == 0){
                                    recordActivityListener.setVisibleNotRecord();
                                }

                                if (activeInput) {
                                    // If the deleted record is the one playing, its stream is
                                    // closed and the UI waits 200 ms for the thread to hit the
                                    // closed stream.
                                    if (playingPosition == pos) {
                                        try {
                                            inputStream.close();
                                            Thread.sleep(200);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // Forces getItemCount to reload the list from the database.
                                records = null;
                                notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

            }
        });

        holderView.seekBar.setMax(100);

        SeekBar seekBarProgress = holderView.seekBar;
        seekBarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Only the released position is stored; the read loop applies it on its next chunk.
            public void onStopTrackingTouch(SeekBar seekBar) {
                changeSeekPosition = true;
                seekProgres = seekBar.getProgress();
            }
        });

        holderView.playLayount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int position = -1;
                if(selectedRecord != null){
                    position = records.indexOf(selectedRecord);
                }

                // A tap on the row already playing only pauses or resumes; no new thread is
                // started.
                if (pos == position && activeInput) {
                    // Resuming reopens the file at this percentage through setToChangeSeekPos.
                    seekProgres = holderView.seekBar.getProgress();
                    if (!playState) {
                        playState = true;
                    } else {
                        stopInputStream = true;
                        playState = false;
                    }

                } else {
                    if (activeInput) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Gives the old thread time to fail on the closed stream and run its
                            // setToFinish before the new one starts.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // setToFinish of a finished playback resets playState to false, so a fresh
                    // start sets it true here.
                    if (!playState) {
                        playState = true;
                    } else {
                        stopInputStream = true;
                        playState = false;
                    }
                    holderView.seekBar.setVisibility(View.VISIBLE);

                    selectedSeekBar = holderView.seekBar;
                    holderView.play.setBackgroundResource(R.drawable.stop);

                    // selectedRecord and the thread position are set before start, since run looks
                    // up the file and record by that position.
                    selectedRecord = records.get(pos);

                    playThread = new PlayThread();
                    playThread.setPosition(pos);
                    playThread.start();
                }
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Called from the play thread during playback.
     */
    private void setSeekProgres(int progres) {
        selectedSeekBar.setProgress(progres);
    }


    @Override
    public int getItemCount() {
        if(records == null){
            // Loads lazily; the cast requires the DAO query to return an ArrayList, and removeAll
            // drops any null entries.
            records = (ArrayList<Record>) DB.sharedInsance().getDaoSession().getRecordDao().queryBuilder().list();
            records.removeAll(Collections.singleton(null));
        }

        return records.size();
    }


    private class PlayThread extends Thread implements  Runnable {
        private byte input [];
        private File file ;
        private int position;
        int size; 
        
        /**
         * Bytes played so far, used for progress; both seek methods overwrite it with the jump
         * target.
         */
        int count;
        int read;
        private long seekPosition = 0;
        // Each playback has its own track, which it stops and releases when it ends.
        AudioTrack audioTrack;

        @Override
        @RequiresApi(api = Build.VERSION_CODES.N)
        public void run() {
            // Set when the thread starts, not on the tap that created it.
            activeInput = true;
            file = getFile(position);
            size  = (int) file.length();
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Buffer sized to the whole file, though each read uses only the first 1000 bytes; a
            // smaller file still gets room for one read.
            input = new byte[Math.max((int) file.length(), 1000)];

                try {
                    if (file.length() > 0) {
                        try {
                            // setToFinish runs in finally, so the track is stopped and released
                            // even when a read throws after the UI closes the stream.
                            setToPlay();
                        } finally {
                            setToFinish();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }


        private void setToPlay() throws IOException {

            Record record = records.get(position);

            // The record's stored settings choose among three ways to build the track.
            if (record.getTunneling()) {
                audioTrack = com.telvomex.core.manager.helpers.AudioTrack.createHwAvSyncAudioTrackV21(
                        record.getSampleRateInHz(),
                        record.getChannelConfig(),
                        record.getOutputEncoding(),
                        record.getBufferSize(),
                        record.getAudioSessionId());
            } else {
                // A session id of 0 uses the constructor without a session id; any other id is
                // passed through.
                if (record.getAudioSessionId() == 0) {
                    audioTrack = new AudioTrack(record.getStreamType(),
                            record.getSampleRateInHz(),
                            record.getChannelConfig(),
                            record.getOutputEncoding(),
                            record.getBufferSize(),
                            AudioTrack.MODE_STREAM);
                } else {
                    audioTrack = new AudioTrack(record.getStreamType(),
                            record.getSampleRateInHz(),
                            record.getChannelConfig(),
                            record.getOutputEncoding(),
                            record.getBufferSize(),
                            AudioTrack.MODE_STREAM,
                            record.getAudioSessionId());
                }
            }

            count = 0;
            int chunkSize = 1000;
            audioTrack.play();
            // The loop keeps running while paused, even past end of file, reading and discarding
            // data until playback resumes.
            while ((read = inputStream.read(input, 0, chunkSize)) != -1 || stopInputStream) {

                if (!stopInputStream) {
                    if (!(changeSeekPosition)) {
                        // Progress percent from the count of 1000-byte chunks read, e.g. a
                        // 50000-byte file has 50 chunks and after 25000 bytes the step is 25 * 100
                        // / 50 = 50. A file under 1000 bytes counts as one chunk.
                        int allPackages = Math.max((int) (file.length() / chunkSize), 1);
                        int step = (count / 1000) * 100 / allPackages;
                        setSeekProgres(step);
                    } else {
                        // The jump replaces this chunk's progress update; the chunk already read
                        // from the old position is still written below.
                        setToChangeInputPos();
                    }
                    
                    count = count + read;

                    // write data to the audio track
                    audioTrack.write(input, 0, read);

                } else {
                    // While paused, nothing resumes until playState is true again; then playback
                    // restarts at seekProgres.
                    if (playState) {
                        setToChangeSeekPos();
                    }
                }
            }
        }

        private void setToChangeInputPos() throws IOException {
            FileInputStream mInputStream = null;
            try {
                mInputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            inputStream.close();
            inputStream = mInputStream;
            // Works in whole 10000-byte blocks: for a 123456-byte file at 50 percent, size becomes
            // 12, then 12 * 50 / 100 = 6 blocks = 60000 bytes, already a multiple of 1000, so
            // 60000 bytes are skipped.
            size = size  / 10000;
            seekPosition = size * seekProgres / 100;
            seekPosition = seekPosition * 10000 ;
            count = (int) seekPosition;
            seekPosition = seekPosition - seekPosition % 1000;
            inputStream.skip(seekPosition);
            // Restores the full byte length that setToChangeSeekPos relies on.
            size = (int) file.length();
            changeSeekPosition = false;
        }

        private void setToChangeSeekPos() throws IOException {
            FileInputStream mInputStream = null;
            try {
                mInputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            inputStream.close();
            inputStream = mInputStream;
            // The long cast keeps size * seekProgres from overflowing int for large files. For a
            // 123456-byte file at 50 percent this gives 61728, which becomes count, and the skip
            // rounds down to 60000.
            seekPosition = (long) size * seekProgres / 100;
            count = (int) seekPosition;
            seekPosition = seekPosition - seekPosition % 10000;

            inputStream.skip(seekPosition);
            // Clearing the flag lets the loop write audio again.
            stopInputStream = false;
        }

        private void setToFinish() throws IOException {
            // A playback that a newer one has replaced leaves the shared state and stream to it.
            if (playThread == this) {
                playState = false;
                seekPosition = 0;
                selectedRecord = null;
                activeInput = false;
                stopInputStream = false;
                inputStream.close();
            }
            try {
                // stop throws IllegalStateException on a track that was not initialized; catching
                // it lets release still run.
                audioTrack.stop();
            } catch ( IllegalStateException e) {
                e.printStackTrace();
            }
            audioTrack.release();
            ((RecordActivity) (context)).runOnUiThread(new Runnable() {
                public void run() {
                    // Notified on the UI thread because setToFinish runs on the play thread; the
                    // cast above needs the context to be a RecordActivity.
                    notifyDataSetChanged();
                }
            });
        }

        private void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Lollipop and later read "<external storage>/records/<filePath>.pcm"; older versions read
     * "<app files dir>/<filePath>.pcm".
     */
    private File getFile(Integer position) {
        File file;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/records/" + records.get(position).getFilePath() + ".pcm";

            file = new File(path);
        }else {
            String path = context.getFilesDir().getAbsolutePath() + "/" + records.get(position).getFilePath() + ".pcm";
            file = new File(path);
        }
        return file;
    }
}
