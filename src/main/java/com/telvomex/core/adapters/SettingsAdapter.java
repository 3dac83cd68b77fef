/*
 * A RecyclerView adapter that shows one settings row per SettingsEnum value in the list given to
 * setSettingsEnums, each row inflated from view_settingsrow. A tap travels from the row view's
 * click listener, through the HolderClickListener that onCreateViewHolder puts on each holder, to
 * the adapter's RecycleViewClickListener, which receives the enum's ordinal and value.
 * setSettingsEnums must be called before the list is laid out, because getItemCount reads its size
 * and the field starts null. A CHANGE_LANGUAGE row also needs setLanguage to have been called
 * before it is bound.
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
import java.util.Locale;

public class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsHolder> {

    public void setLanguage(Language language) {
        this.language = language;
    }

    Language language;

    public void setSettingsEnums(ArrayList<SettingsEnum> settingsEnums) {
        this.settingsEnums = settingsEnums;
    }

    ArrayList<SettingsEnum> settingsEnums = null;

    Context mContext;

    public SettingsAdapter(Context c){
        mContext = c;
    }

    public void setRecycleViewClickListener(RecycleViewClickListener recycleViewClickListener) {
        this.recycleViewClickListener = recycleViewClickListener;
    }

    RecycleViewClickListener recycleViewClickListener;

    @Override
    public SettingsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_settingsrow,parent,false);

        SettingsHolder holder = new SettingsHolder(view);

        // The anonymous listener reads the adapter's recycleViewClickListener at click time, not
        // when the holder is made, so a listener set later still receives clicks.
        holder.mListener = new HolderClickListener() {
            @Override
            public void onClick(RecyclerView.ViewHolder holder, Object object) {
                SettingsEnum se = (SettingsEnum) object;
                // The position reported is the enum's ordinal, not the row's place in the list: a
                // list holding only RECORDS reports 2 for its single row.
                recycleViewClickListener.onClick(se.ordinal(),se);
            }
        };

        return holder;
    }


    @Override
    public void onBindViewHolder(final SettingsAdapter.SettingsHolder holder, int position) {
        SettingsEnum se = settingsEnums.get(position);

        holder.nameTextView.setText(se.getName());

        // Storing the enum on the holder lets the row's click handler report whichever setting was
        // bound to it last, since holders are recycled between rows.
        holder.language = language;
        holder.settingsEnum = se;

        switch (se)
        {
            case CHANGE_LANGUAGE:
                // The flag is looked up as a drawable named after the lowercased language code, so
                // a code "EN" looks for drawable "en". Locale.ROOT keeps the lowercasing
                // independent of the device locale. getIdentifier gives 0 when no such drawable
                // exists.
                int resourceId = mContext.getResources().getIdentifier(language.code.toLowerCase(Locale.ROOT), "drawable", mContext.getPackageName());

                holder.imageView.setImageResource(resourceId);
                // Replaces the generic name set above with the language's own name, and shows its
                // native name below it.
                holder.nameTextView.setText(language.name);
                holder.descriptionTextView.setText(language.nativeName);
                holder.descriptionTextView.setVisibility(View.VISIBLE);
                break;
            case SLEEP_TIME:
                holder.imageView.setImageResource(R.drawable.sleep);
                holder.nameTextView.setText(se.getName());
                // Text is cleared and the view hidden because a recycled holder may still carry
                // the language row's description.
                holder.descriptionTextView.setText("");
                holder.descriptionTextView.setVisibility(View.GONE);
                break;
            case RECORDS:
                holder.imageView.setImageResource(R.drawable.record);
                holder.nameTextView.setText(se.getName());
                holder.descriptionTextView.setVisibility(View.GONE);
                break;
            case PRIVACY_POLICY:
                holder.imageView.setImageResource(R.drawable.privacy_policy);
                holder.nameTextView.setText(se.getName());
                holder.descriptionTextView.setText("");
                holder.descriptionTextView.setVisibility(View.GONE);
                break;
        }

        // The selection indicator is shown on every row, whatever the setting.
        holder.selectedView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return settingsEnums.size();
    }


    public class SettingsHolder extends RecyclerView.ViewHolder {
        public TextView nameTextView;
        public TextView descriptionTextView;

        public ImageView imageView;

        public HolderClickListener mListener;
        public Language language;
        public SettingsAdapter.SettingsEnum settingsEnum;
        public View selectedView;

        public SettingsHolder(View itemView) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.name);
            descriptionTextView = (TextView) itemView.findViewById(R.id.description);
            imageView = (ImageView) itemView.findViewById(R.id.imageview);
            selectedView = itemView.findViewById(R.id.selected);
            // The click passes the holder and its current settingsEnum to mListener, which
            // onCreateViewHolder assigns straight after construction.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onClick(SettingsHolder.this,settingsEnum);
                }
            });


        }
    }

    public enum SettingsEnum
    {
        CHANGE_LANGUAGE,SLEEP_TIME,RECORDS,PRIVACY_POLICY;

        /**
         * Returns the fixed English label shown as each row's name.
         */
        public String getName() {
            switch (this) {
                case CHANGE_LANGUAGE:
                    return "Change your language";
                case SLEEP_TIME:
                    return "Sleep time";
                case RECORDS:
                    return "Records";
                case PRIVACY_POLICY:
                    return "Privacy Policy";

            }
            return "";
        }
    }
}
