/*
 * Adapts TimerElement steps to ListView rows, resolving each title through
 * ApplicationUtils.getOriginStr and turning each step's seconds into minutes and seconds.
 */
package com.priveza.coffeescale.uiutil.swipedeletelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.timer.TimerElement;
import com.priveza.coffeescale.utils.ApplicationUtils;

import java.util.List;
import java.util.Locale;

/**
 * Rows of a method's timer steps: the title and the length as "m:ss" (the form TimerSettings
 * reads back for its picker). It works on the caller's list itself, so remove changes that list.
 */
public class CustomAdapter extends BaseAdapter {
    private final Context context;
    private final List<TimerElement> timerElements;

    public CustomAdapter(Context context, List<TimerElement> timerElements) {
        this.context = context;
        this.timerElements = timerElements;
    }

    @Override
    public int getCount() {
        return timerElements.size();
    }

    @Override
    public TimerElement getItem(int position) {
        return timerElements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the index, so after a remove every row below it takes a new id.
        return position;
    }

    /**
     * Only the list changes; the caller must call notifyDataSetChanged for the ListView to redraw.
     */
    public void remove(int position) {
        timerElements.remove(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflated only when the ListView has no recycled row to hand over; a recycled row
            // keeps its old texts until both setText calls below overwrite them.
            view = LayoutInflater.from(context).inflate(R.layout.timer_list_item, parent, false);
        }
        TimerElement element = getItem(position);
        // time must hold whole seconds as a decimal integer: "95" gives 95 / 60 = 1 and 95 % 60 =
        // 35, shown as "1:35", and %02d makes 65 show as "1:05"; category 0 resolves "_" titles
        // through string resources.
        int seconds = Integer.parseInt(element.time);
        ((TextView) view.findViewById(R.id.txtTitle)).setText(ApplicationUtils.getOriginStr(context, 0, element.title));
        ((TextView) view.findViewById(R.id.item_time)).setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        return view;
    }
}
