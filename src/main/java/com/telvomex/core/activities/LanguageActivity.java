/*
 * Shows a searchable list of languages, marks one as selected and saves the user's choice before
 * starting a synchronisation. On creation the list is loaded and configureView builds the adapter,
 * picking the selected entry from the saved path or, when none is saved, from the device locale's
 * country. In that case a background lookup may later report a country code, which rebuilds the
 * view and reapplies the current search text. Tapping an entry stores its path under
 * "selectedLanguage", closes the screen and synchronises that path together with "World".
 */
package com.telvomex.core.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import com.telvomex.core.R;
import com.telvomex.core.adapters.LanguagesAdapter;
import com.telvomex.core.sharing.Language;
import com.telvomex.core.sharing.LanguageHelper;
import com.telvomex.core.sharing.interfaces.RecycleViewClickListener;
import com.telvomex.core.sync.Synchronisation;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class LanguageActivity extends ParentActivity {

    /**
     * Full unfiltered list; searching reads from it and never changes it, and the selected-entry
     * lookups fall back to its first element.
     */
    ArrayList<Language> languages = new ArrayList<>();
    LanguagesAdapter languagesAdapter;

    /**
     * Only replaces the field read by later searches and configureView calls; nothing is redrawn
     * here.
     */
    public void setLanguages(ArrayList<Language> languages) {
        this.languages = languages;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        // The listener is attached before the list is loaded, but filtering uses the adapter,
        // which exists only once configureView has run.
        initSearchView();
        this.languages = LanguageHelper.languages(this);
        configureView(null);
        // A saved path means the user already chose, so the network lookup is skipped and the
        // saved choice stays selected.
        String languagePAth = getSharedPreferences("selectedLanguage", Context.MODE_PRIVATE).getString("path", null);
        if ( languagePAth == null)
        {
            // Only when no language has been saved yet; when the code arrives, configureView runs
            // again and builds a fresh adapter, filtered again by what the search field holds.
            checkCountryAsynchroniusly(new FinCheckCountry() {
                @Override
                public void changeCountry(String country) {
                    configureView(country);
                    updateLanguagesFromQuery(((SearchView) findViewById(R.id.searchview)).getQuery().toString());
                }
            });
        }
    }

    @Override
    public void onStop()
    {
        // The keyboard is hidden before the window goes away, using the search field's token; if
        // the field is not found, this step is skipped.
        View view = findViewById(R.id.searchview);
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        super.onStop();
    }

    private void initSearchView()
    {
        SearchView searchView = (SearchView) findViewById(R.id.searchview);
        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + getResources().getString(R.string.search) + "</font>"));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;

            }

            @Override
            public boolean onQueryTextChange(String newText) {
                updateLanguagesFromQuery(newText);
                return false;
            }
        });
    }

    /**
     * Matching is a case-insensitive substring test on either name, so a query of "deu" keeps an
     * entry whose native name is "Deutsch", and entries with both names null never match.
     */
    private void updateLanguagesFromQuery(String query){

        ArrayList<Language> updatedLanguages = new ArrayList<>();
        if ( query == null || query.length() == 0)
        {
            // An empty or null query hands the adapter the full list itself, not a filtered copy.
            updatedLanguages = languages;
        }
        else
        {
            for (Language l : languages){
                if (( l.name != null && l.name.toLowerCase().contains(query.toLowerCase()) )||
                        l.nativeName != null && l.nativeName.toLowerCase().contains(query.toLowerCase())){
                    updatedLanguages.add(l);
                }
            }
        }
        languagesAdapter.setLanguages(updatedLanguages);
        languagesAdapter.notifyDataSetChanged();
    }

    private void configureView(String country)
    {
        // The saved path takes priority over any country passed in, so a late lookup result cannot
        // override a choice already made.
        String languagePAth = getSharedPreferences("selectedLanguage", Context.MODE_PRIVATE).getString("path", null);
        Language language;
        if (  languagePAth == null )
        {
            if (country == null) {
                // With no country given, the default locale's country is lowercased to match the
                // caller's lowercase form.
                Locale locale = Locale.getDefault();
                country = locale.getCountry();
                if (country != null)
                    country = country.toLowerCase();
            }
            language = countryForCode(languages,country);
        }
        else
            language = countryForPath(languages,languagePAth);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycleview);
        recyclerView.setHasFixedSize(true);
        // Each call builds a new layout manager and adapter, so a second call fully replaces the
        // first one's selection and click handling.
        LinearLayoutManager mLayoutManager = new GridLayoutManager( this, 1);
        recyclerView.setLayoutManager(mLayoutManager);

        languagesAdapter = new LanguagesAdapter(this,languages);
        languagesAdapter.setSelectedLanguage(language);
        recyclerView.setAdapter(languagesAdapter);

        languagesAdapter.setRecycleViewClickListener(new RecycleViewClickListener() {
            @Override
            public void onClick(Integer position, Object objectPayload) {
                Language language = (Language)objectPayload;
                // apply() writes to disk in the background but updates the in-memory preferences
                // at once, so startSyncrhonisation, called right after, already reads the new
                // path.
                SharedPreferences sharedPrefs = getSharedPreferences("selectedLanguage",MODE_PRIVATE);
                SharedPreferences.Editor ed =  sharedPrefs.edit();
                ed.putString("path", language.path);
                ed.apply();
                finish();
                startSyncrhonisation();
            }
        });
        languagesAdapter.notifyDataSetChanged();
        // The selected entry is either found in the list or is its first element, so with a
        // non-empty list the index is at least 0 and the scroll puts it 20 pixels below the top.
        int defaultPosition = languages.indexOf(language);
        mLayoutManager.scrollToPositionWithOffset(defaultPosition, 20);

        // Hides the search field while scrolling down and shows it again otherwise
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Holds only the dy of the most recent onScrolled call; the visibility decision is
            // made when the scroll state changes, using that last step.
            int verticalOffset=0;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                verticalOffset=dy;
            }
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                    SearchView searchView = ((SearchView) findViewById(R.id.searchview));
                    if (verticalOffset > 0) {
                        searchView.setVisibility(View.GONE);
                    } else
                        searchView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Compares each lowercased code with countryCode as passed, so callers must lowercase it
     * first; a null code matches nothing and yields the first language, and an empty list throws.
     */
    private Language countryForCode(ArrayList<Language> languages, String countryCode)
    {
        for (Language l : languages){
            if ( l.code.toLowerCase().equals(countryCode))
                return l;
        }
        return languages.get(0);
    }

    /**
     * Both sides are lowercased, so the saved path matches regardless of case; with no match the
     * first language is returned.
     */
    private Language countryForPath(ArrayList<Language> languages, String path)
    {
        for (Language l : languages){
            if ( l.path.toLowerCase().equals(path.toLowerCase()))
                return l;
        }
        return languages.get(0);
    }

    private void startSyncrhonisation()
    {
        // Defaults to an empty string, so the list always holds two paths, with the selected one
        // first and "World" second.
        String languagePath = getSharedPreferences("selectedLanguage", Context.MODE_PRIVATE).getString("path", "");

        ArrayList<String> paths = new ArrayList<>();
        paths.add(languagePath);
        paths.add("World");

        // The reset on the shared instance is called before the synchronisation so both calls act
        // on the same object in that order.
        Synchronisation.sharedInsance().changeTimeTooZero(this);
        Synchronisation.sharedInsance().synchronizeDefaultChannels(this,paths);

    }

    // Looks up the country of the device's public IP and reports its code on the UI thread
    private void checkCountryAsynchroniusly( final FinCheckCountry checkCountry )
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder result = new StringBuilder();
                URL url = null;
                HttpURLConnection conn = null;

                try {
                    // Runs on its own thread because network reads are not allowed on the main
                    // thread.
                    url = new URL("http://ip-api.com/json");
                    conn = (HttpURLConnection) url.openConnection();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()),8192);
                    String line;
                    while ((line = rd.readLine()) != null) {
                        result.append(line);
                    }
                    rd.close();
                    // Any failure, including a missing "countryCode" key, a non-string value or a
                    // network error, lands in the catch, so the callback is never called and the
                    // locale-based selection stays.
                    JSONObject json = new JSONObject(result.toString());
                    final String countryCode = (String)json.get("countryCode");
                    if ( countryCode != null && countryCode.length() > 0)
                    {
                        // configureView touches views, so the result is handed back to the UI
                        // thread instead of being used here.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkCountry.changeCountry(countryCode.toLowerCase());
                            }
                        });
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    // Runs whether the read succeeded or failed, closing the connection opened
                    // above.
                    if (conn != null)
                        conn.disconnect();
                }
            }
        }).start();
    }

    /**
     * Callback the lookup uses to report a non-empty, lowercased country code on the UI thread.
     */
    private interface FinCheckCountry{
        void changeCountry(String code2Letter);
    }
}
