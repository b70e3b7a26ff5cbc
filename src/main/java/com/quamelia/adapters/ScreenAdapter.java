/*
 * Feeds ScreenElements to a ListView, showing each title in the platform's one-line row with the
 * app's list text colour. The list is kept by reference, so changes to it show once the adapter is
 * notified.
 */
package com.quamelia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quamelia.R;
import com.quamelia.entity.ScreenElement;

import java.util.List;

public class ScreenAdapter extends BaseAdapter {

    private final Context context;
    private final List<ScreenElement> screenElements;

    public ScreenAdapter(Context context, List<ScreenElement> screenElements) {
        this.context = context;
        this.screenElements = screenElements;
    }

    @Override
    public int getCount() {
        return screenElements.size();
    }

    @Override
    public Object getItem(int position) {
        return screenElements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids stay stable only while the list does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused when given. The cast holds because simple_list_item_1's
        // root is a TextView.
        TextView textView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        textView.setText(screenElements.get(position).getTitle());
        textView.setTextColor(context.getResources().getColor(R.color.list_view_text_color));
        return textView;
    }
}
