/*
 * Records the playing stream's raw bytes to a .pcm file and stores a database row describing the
 * recording. changeRecordState toggles between the two phases. Starting creates a timestamped file
 * and opens a channel, after which appendBuffer writes each buffer it is given. Stopping closes
 * the stream and shows a dialog prefilled with a name taken from PlayerManager's latest metadata.
 * Only the dialog's save button inserts a Record, built from the AudioFormat last passed to
 * setplayingRadioFormat.
 */
package com.telvomex.core.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telvomex.core.R;
import com.telvomex.core.models.AudioFormat;
import com.telvomex.core.models.Channel;
import com.telvomex.core.models.Record;
import com.telvomex.core.sharing.DateUtils;
import com.telvomex.core.sync.DB;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class RecordManager {

    private static final RecordManager sharedInstance = new RecordManager();

    /**
     * True only between a successful startRecord and the next stopRecord. It keeps stopRecord from
     * closing a stream that was never opened.
     */
    private boolean recordState = false;
    private File destination;
    /**
     * The base name without directory or the .pcm suffix; the database row stores this value.
     */
    private String filePath;
    private FileOutputStream fileOutputStream;
    private FileChannel fileChannel;

    private AudioFormat audioFormat;

    public static RecordManager getInstance() {
        return sharedInstance;
    }

    private RecordManager() {

    }

    /**
     * On API 21 and above, the file goes to a records folder on external storage, created if
     * absent. On older releases it goes to the app's private files directory. A failed mkdir is
     * not checked here and shows up later as FileNotFoundException in startRecord.
     */
    private void createFile(Context context){
        File sampleDir;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sampleDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/records");
            if (!sampleDir.exists()) {
                if (sampleDir.mkdir()) { //directory is created;
                    Log.e("Tag", "File created");
                }
            }
        }else{
            File outputDir = context.getFilesDir();
            sampleDir = new File(outputDir.getAbsolutePath());
        }
        filePath = "record" + DateUtils.currentDateString();
        destination = new File(sampleDir, filePath + ".pcm");
    }

    /**
     * Flushes and closes the stream. The row is inserted only when the dialog's save button is
     * pressed; the dialog cannot be cancelled.
     */
    public void stopRecord(Context context){
        if (!recordState) {
            return;
        }
        recordState = false;
        try {
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The suggested name comes from the metadata current at stop time.
        String fileName = getFileName();

        // A typed null parent selects the two-argument inflate overload without attaching the view
        // to a parent.
        final ViewGroup nullParent = null;
        ViewGroup view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.stop_record_view, nullParent);
        final EditText input = (EditText) view.findViewById(R.id.edittext);
        input.setText(fileName);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setView(view);
        alertDialog.setTitle(R.string.recordalert);
        alertDialog.setPositiveButton(context.getResources().getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The edited text becomes the display name; an empty entry is saved as it
                        // is.
                        String fileName = input.getText().toString();
                        createRecord(fileName);
                    }
                });
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    /**
     * If the file cannot be opened, nothing is recorded and the state stays off.
     */
    private void startRecord(Context context){
        try {
            createFile(context);
            fileOutputStream = new FileOutputStream(destination);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        fileChannel = fileOutputStream.getChannel();
        recordState = true;
    }

    /**
     * Writes the bytes from the buffer's position to its limit and advances its position. An
     * IOException is printed and those bytes are lost. fileChannel is null before the first start,
     * so callers should write only while getRecordState is true.
     */
    public void appendBuffer(ByteBuffer buffer){
        try {
            fileChannel.write(buffer);
            System.out.println("fileChannel.size" + fileChannel.size());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void changeRecordState(Context context) throws IOException, InterruptedException {
        if(!recordState){
            startRecord(context);
        }else{
            stopRecord(context);
        }
    }

    public boolean getRecordState(){
        return recordState;
    }

    /**
     * Dereferences audioFormat, so setplayingRadioFormat must have been given a non-null format
     * before save is pressed.
     */
    private void createRecord(String fileName){
        Record item = new Record();
        item.setFileName(fileName);
        item.setFilePath(filePath);
        item.setTunneling(audioFormat.tunneling);
        item.setStreamType(audioFormat.streamType);
        item.setSampleRateInHz(audioFormat.sampleRateInHz);
        item.setChannelConfig(audioFormat.channelConfig);
        item.setOutputEncoding(audioFormat.outputEncoding);
        item.setBufferSize(audioFormat.bufferSize);
        item.setAudioSessionId(audioFormat.audioSessionId);

        DB.sharedInsance().getDaoSession().getRecordDao().insert(item);
    }

    public void setplayingRadioFormat(AudioFormat audioFormat) {
        this.audioFormat = audioFormat;
    }

    /**
     * Uses the detected artist once a non-empty description exists, and otherwise falls back to
     * the channel description. Example: description "A B" with artist "A" on channel "Radio" gives
     * "A Radio". An empty description with desc "D" gives "D Radio". A null artist becomes a
     * single space.
     */
    private String getFileName(){
        Channel channel = PlayerManager.sharedInstance().getChannel();
        String description = PlayerManager.sharedInstance().getLastDetectedDescription();
        String artistName;
        if(description != null){
            if(description.contentEquals("")){
                artistName = channel.getDesc();
            }else{
                artistName = PlayerManager.sharedInstance().getLastDetectedArtistName();
            }
        }else{
            artistName = channel.getDesc();
        }
        if(artistName == null){
            artistName = " ";
        }

        return artistName + " " + channel.getName();
    }
}
