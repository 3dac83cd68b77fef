/*
 * Shows a fixed list of twelve minute values, 10 through 120 in steps of ten. Tapping a value
 * passes it as a string to SleepradioInterface, stores its row as the selection and redraws, so
 * only the chosen row gets the whitetransparent background. Each getView call inflates a fresh
 * row, and getItem and getItemId carry no data.
 */
package com.telvomex.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvomex.core.R;

public class ListViewSleepAdapter extends BaseAdapter {
    private Context context;
    /**
     * -1 matches no position, so no row is highlighted until the first tap.
     */
    private int selectionIndex = -1;
    private SleepradioInterface sleepradioInterface;

    public ListViewSleepAdapter(SleepradioInterface sleepradioInterface, Context context) {
        this.sleepradioInterface = sleepradioInterface;
        this.context = context;
    }

    private class ViewHolder {
        TextView xMin;
    }

    @Override
    public int getCount() {
        // Twelve rows give values (position + 1) * 10, from 10 at position 0 to 120 at position
        // 11.
        return 12;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View v, ViewGroup viewGroup) {
        final ViewHolder holder = new ViewHolder();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(R.layout.onetextview, null);
        holder.xMin = (TextView) v.findViewById(R.id.min10);
        if (selectionIndex == position) {
            holder.xMin.setBackgroundColor(context.getResources().getColor(R.color.whitetransparent));
            holder.xMin.setText(String.valueOf((position + 1) * 10));
        } else {
            holder.xMin.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            holder.xMin.setText(String.valueOf((position + 1) * 10));
        }
        holder.xMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same value as the label, e.g. position 2 reports "30".
                String num = String.valueOf((position + 1) * 10);
                sleepradioInterface.setStartValue(num);
                selectionIndex = position;
                // Redraws every row so the previously highlighted row loses its background.
                notifyDataSetChanged();
            }
        });

        return v;
    }

    public interface SleepradioInterface {
        void setStartValue(String value);
    }

}
