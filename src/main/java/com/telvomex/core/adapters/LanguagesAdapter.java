/*
 * Shows a list of languages, each row with the language name, its native name, a drawable whose
 * resource name is the lowercased language code, and a marker that is visible only on the row
 * holding the selected language. A tap on a row goes from the item view's listener to the holder's
 * HolderClickListener, which onCreateViewHolder sets. That listener finds the language's index in
 * the list and passes index and language to the RecycleViewClickListener. That listener must be
 * set before any row is tapped. setLanguages and setSelectedLanguage only store their values; the
 * list redraws on the next notify call.
 */
package com.telvomex.core.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvomex.core.R;
import com.telvomex.core.sharing.Language;
import com.telvomex.core.sharing.interfaces.HolderClickListener;
import com.telvomex.core.sharing.interfaces.RecycleViewClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguagesAdapter extends RecyclerView.Adapter<LanguagesAdapter.ViewHolder>{
    List<Language> languages = new ArrayList<>();

    /**
     * Compared by reference in onBindViewHolder, so only this exact instance gets the marker; null
     * leaves every marker hidden.
     */
    Language selectedLanguage;
    Context mContext;
    RecycleViewClickListener recycleViewClickListener;

    /**
     * Swaps the backing list without notifying the RecyclerView, so rows already on screen keep
     * their old data until a notify call.
     */
    public void setLanguages(List<Language> languages) {
        this.languages = languages;
    }

    public LanguagesAdapter(Context context, List<Language> languages){
        mContext = context;
        this.languages = languages;
    }

    public void setSelectedLanguage(Language selectedLanguage) {
        this.selectedLanguage = selectedLanguage;
    }

    public void setRecycleViewClickListener(RecycleViewClickListener recycleViewClickListener) {
        this.recycleViewClickListener = recycleViewClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
         public TextView nameTextView;
         public TextView descriptionTextView;
         public ImageView imageView;
         public View selectedView;

        public HolderClickListener mListener;

        /**
         * Set on every bind, so it is the language last bound to this holder, and it is what a tap
         * reports.
         */
        public Language language;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.name);
            descriptionTextView = (TextView) itemView.findViewById(R.id.description);
            imageView = (ImageView) itemView.findViewById(R.id.imageview);
            selectedView = itemView.findViewById(R.id.selected);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mListener is never null here, because onCreateViewHolder assigns it before
                    // the holder is returned.
                    mListener.onClick(ViewHolder.this,language);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View languageView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_language, parent, false);

        // Return a new holder instance
        ViewHolder viewHolder = new ViewHolder(languageView);

        viewHolder.mListener = new HolderClickListener() {
            @Override
            public void onClick(RecyclerView.ViewHolder viewHolder, Object object) {
                // The index comes from indexOf, which uses equals. A language listed twice reports
                // its first index, and one no longer in the list reports -1.
                recycleViewClickListener.onClick(languages.indexOf(object),object);
            }
        };
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // Get the data model based on position
        Language language = languages.get(position);
        viewHolder.language = language;

        // Locale.ROOT keeps the lowercasing independent of the device locale, so "EN" becomes "en"
        // everywhere; getIdentifier returns 0 when no drawable has that name.
        int resID = mContext.getResources().getIdentifier(language.code.toLowerCase(Locale.ROOT), "drawable", mContext.getPackageName());
        viewHolder.imageView.setImageResource(resID);

        // Set item views based on your views and data model
        viewHolder.nameTextView.setText(language.name);
        viewHolder.descriptionTextView.setText(language.nativeName);

        // Reference equality, not equals: an equal but separate Language object is not shown as
        // selected.
        if (language == selectedLanguage) {
            viewHolder.selectedView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return languages.size();
    }
}
