/*
 * Shows a list of sleep timer choices through ListViewSleepAdapter; when the adapter reports a
 * choice through setStartValue, the fragment removes itself and forwards the value string to its
 * PlayerActivityListener.
 */
package com.telvomex.core.fragments;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telvomex.core.R;
import com.telvomex.core.adapters.ListViewSleepAdapter;

public class SleepRadioFragment extends Fragment implements
        ListViewSleepAdapter.SleepradioInterface {

    PlayerActivityListener playerActivityListener;

    Context context;

    public SleepRadioFragment(){

    }

    /**
     * The listener and context live only on this instance; if the system recreates the fragment
     * through the empty constructor, both are null, which is why setStartValue checks the
     * listener.
     */
    @SuppressLint("ValidFragment")
    public SleepRadioFragment(PlayerActivityListener playerActivityListener, Context context){
        this.playerActivityListener = playerActivityListener;
        this.context = context;
    }

    public interface PlayerActivityListener{
        public void starTimer(String value);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)  {

        View rootview = inflater.inflate(R.layout.fragmentsleeptimer, null);

        ListView listView = (ListView) rootview.findViewById(R.id.listsleep);
        ListViewSleepAdapter adapter = new ListViewSleepAdapter(this, context);
        listView.setAdapter(adapter);

        return  rootview;
    }

    @Override
    public void setStartValue(String value) {
        // The removal is committed before the listener runs, so the picker closes even when no
        // listener is set.
        getFragmentManager().beginTransaction().remove(this).commit();
        if(playerActivityListener != null)
        playerActivityListener.starTimer(value);


    }

}
