/*
 * Shows the settings screen as a RecyclerView list whose rows open the sleep timer picker, the
 * language picker, the records screen or the privacy policy page. While a sleep timer runs, a top
 * bar with a remaining-minutes counter is visible; updateView sets it from SleepManager after
 * creation, after a timer starts and on each "sleepevent" broadcast. A timer is started through
 * SleepRadioFragment, which calls starTimer back on this fragment, and tapping the top bar ends it
 * through SleepManager. The chosen language is read from the "selectedLanguage" preferences at
 * creation and again after the language request returns.
 */
package com.telvomex.core.fragments;

import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telvomex.core.R;
import com.telvomex.core.activities.HomeActivity;
import com.telvomex.core.activities.LanguageActivity;
import com.telvomex.core.activities.RecordActivity;
import com.telvomex.core.adapters.SettingsAdapter;
import com.telvomex.core.manager.SleepManager;
import com.telvomex.core.sharing.Language;
import com.telvomex.core.sharing.LanguageHelper;
import com.telvomex.core.sharing.Settings;
import com.telvomex.core.sharing.interfaces.RecycleViewClickListener;

import java.util.ArrayList;


public class SettingsFragment extends Fragment implements SleepRadioFragment.PlayerActivityListener, View.OnClickListener {

    /**
     * Built in onCreateView and reused by onActivityResult to swap the language without rebuilding
     * the list.
     */
    SettingsAdapter settingsAdapter;

    /**
     * The arguments are an empty Bundle, so no state is passed in.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle saved) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_settings, container, false);
        RecyclerView recyclerView =  (RecyclerView)root.findViewById(R.id.recycleview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));



        // The row list is fixed at creation, so a later change to Settings.getIsCountry shows up
        // only when the view is built again.
        Language selectedLanguage = selectedCountry();
        settingsAdapter = new SettingsAdapter(getContext());
        settingsAdapter.setSettingsEnums(settingsEnums());
        settingsAdapter.setLanguage(selectedLanguage);
        settingsAdapter.setRecycleViewClickListener(new RecycleViewClickListener() {
            @Override
            public void onClick(Integer position, Object object) {

                // The adapter hands back the enum of the tapped row as the Object; position is not
                // used.
                SettingsAdapter.SettingsEnum settingsEnum = (SettingsAdapter.SettingsEnum)object;


                switch (settingsEnum){

                    case SLEEP_TIME:{
                        addSleepFragment();
                    }
                    break;
                    case  CHANGE_LANGUAGE:{
                        Intent intent = new Intent(getContext(), LanguageActivity.class);
                        // Started from the host activity, so the result goes to the activity's
                        // onActivityResult with HomeActivity.LANGUAGE_SELECT, the same code this
                        // fragment's onActivityResult checks.
                        getActivity().startActivityForResult(intent, HomeActivity.LANGUAGE_SELECT);

                    }
                    break;
                    case RECORDS:{
                        Intent intent = new Intent(getContext(), RecordActivity.class);
                        startActivity(intent);
                    }
                    break;
                    case PRIVACY_POLICY:{
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy.example/Privacy/inout/privacy_policy.html"));
                        startActivity(intent);
                    }
                    break;
                    default:{
                    }
                    break;
                }




            }
        });
        recyclerView.setAdapter(settingsAdapter);

        // The top bar is the only view wired to this fragment's onClick.
        root.findViewById(R.id.topsleep).setOnClickListener(this);

        updateView(root);
        // The receiver stays registered until onDestroyView; every "sleepevent" broadcast
        // refreshes the view while getView() is non-null.
        if(getActivity() != null)
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(sleepTimeReceiver,
                    new IntentFilter("sleepevent"));


        return root;
    }

    @Override
    public void onDestroyView() {
        if(getActivity() != null)
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(sleepTimeReceiver);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Compares the stored "path" with each language's path; a missing preference gives null, which
     * matches no path, so the first language is returned. At least one language is needed, since
     * get(0) throws on an empty list.
     */
    private Language selectedCountry() {
        ArrayList<Language> availableLanguages = LanguageHelper.languages(getContext());
        String selectedLanguageUrl = getActivity().getSharedPreferences("selectedLanguage", Context.MODE_PRIVATE).getString("path", null);
        for (Language lang : availableLanguages) {

            if (lang.path.equals(selectedLanguageUrl)) {

                return lang;
            }

        }
        // Fall back to the first available language
        return availableLanguages.get(0);
    }



    /**
     * Refreshes the current view; updateView does nothing once getView() returns null.
     */
    private BroadcastReceiver sleepTimeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            updateView(getView());


        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // resultCode and data are not checked; the preference is simply reread, so a cancelled
        // pick reloads the same language.
        if(requestCode == HomeActivity.LANGUAGE_SELECT){
            Language selectedLanguage = selectedCountry();
            settingsAdapter.setLanguage(selectedLanguage);
            settingsAdapter.notifyDataSetChanged();
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    private void addSleepFragment(){
        // Uses the activity's framework FragmentManager because SleepRadioFragment extends
        // android.app.Fragment, unlike this support fragment; the picker replaces whatever is in
        // R.id.sleepfragment, and Back removes it.
        android.app.FragmentManager fragmentManager = getActivity().getFragmentManager();
        FragmentTransaction tx = fragmentManager.beginTransaction();
        SleepRadioFragment sleepRadioFragment = new SleepRadioFragment(this, getActivity().getApplicationContext());
        tx.replace(R.id.sleepfragment, sleepRadioFragment );
        tx.addToBackStack(null);
        tx.commit();




    }

    @Override
    public void starTimer(String value) {

        // The value comes from the sleep picker list; a non-numeric string throws
        // NumberFormatException before the timer starts.
        Integer time = Integer.parseInt(value);
        SleepManager.sharedInstance().start(time, getContext());
        updateView(getView());
    }


    private void updateView(final View rootView) {
        // Skips the refresh when the fragment is detached or has no view, as for broadcasts that
        // arrive after the view is gone.
        if(getActivity() == null || rootView == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                Button topbutton = (Button) rootView.findViewById(R.id.cancelsleep);
                TextView textView = (TextView) rootView.findViewById(R.id.counter);
                View view = rootView.findViewById(R.id.topsleep);


                // When stopped, the counter and cancel button become INVISIBLE and keep their
                // space, while the top bar is GONE.
                if (!SleepManager.sharedInstance().getStarted()) {

                    textView.setVisibility(View.INVISIBLE);
                    topbutton.setVisibility(View.INVISIBLE);
                    view.setVisibility(View.GONE);
                }
                 else {
                    view.setVisibility(View.VISIBLE);
                    topbutton.setVisibility(View.VISIBLE);
                    textView.setVisibility(View.VISIBLE);

                }

                // The text is written even when hidden; for example, a full time of 30 and an
                // elapsed time of 12 give "18 min".
                textView.setText(String.valueOf(SleepManager.sharedInstance().getFullTime() - SleepManager.sharedInstance().getElapsedTime()) + " " + "min");


            }
        });
    }

    /**
     * Rows are in the order sleep timer, records, optional language, privacy policy, so the list
     * has three or four rows.
     */
    private ArrayList<SettingsAdapter.SettingsEnum> settingsEnums(){
        ArrayList<SettingsAdapter.SettingsEnum> arrayList = new ArrayList<>();
        arrayList.add(SettingsAdapter.SettingsEnum.SLEEP_TIME);
        arrayList.add(SettingsAdapter.SettingsEnum.RECORDS);
        if(Settings.getIsCountry(getActivity()))
            arrayList.add(SettingsAdapter.SettingsEnum.CHANGE_LANGUAGE);

        arrayList.add(SettingsAdapter.SettingsEnum.PRIVACY_POLICY);

        return arrayList;


    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.topsleep){
            // This only ends the timer and does not hide the bar, which changes the next time
            // updateView runs, for example on a "sleepevent" broadcast.
            SleepManager.sharedInstance().finish(getContext());
        }

    }
}
