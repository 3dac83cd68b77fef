/*
 * Lists saved recordings in a RecyclerView through RecordsAdapter, which also receives this
 * activity as its RecordActivityListener so it can bring back the empty-state label. The label is
 * hidden at start when the record table has rows. The back key lets the adapter finish its work
 * before the activity closes.
 */
package com.telvomex.core.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.telvomex.core.R;
import com.telvomex.core.adapters.RecordsAdapter;
import com.telvomex.core.sync.DB;

import java.io.IOException;
import java.util.List;

public class RecordActivity extends ParentActivity implements RecordActivityListener{
    RecordsAdapter recordsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        // Only the row count is used here, to decide whether the empty label hides.
        List<?> recordList = DB.sharedInsance().getDaoSession().getRecordDao().
                queryBuilder().list();
        if (recordList.size() != 0){
            findViewById(R.id.notRecord).setVisibility(View.INVISIBLE);
            findViewById(R.id.notRecord).setEnabled(false);
        }
        setAdapter();

    }

    public void setAdapter()
    {
        RecyclerView myView =
                (RecyclerView) this.findViewById(R.id.my_recycler_view);
        // use this setting to improve performance
        myView.setHasFixedSize(true);
        // use a linear layout manager
        myView.setLayoutManager(new LinearLayoutManager(this));
        // The activity is passed in both argument positions; as the listener it receives
        // setVisibleNotRecord.
        recordsAdapter = new RecordsAdapter(this,this);
        myView.setKeepScreenOn(false);
        myView.setAdapter(recordsAdapter);

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first key-down event, not the auto-repeats. An
        // IOException from the adapter is logged, and the activity still closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            try {
                if (recordsAdapter != null) {
                    recordsAdapter.finishRecordActivity();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setVisibleNotRecord() {
        findViewById(R.id.notRecord).setVisibility(View.VISIBLE);
        findViewById(R.id.notRecord).setEnabled(true);
    }


}
