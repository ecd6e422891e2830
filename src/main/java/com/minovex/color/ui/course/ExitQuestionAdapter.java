/*
 * Shows a fixed array of question titles as a list, one text row per title, reusing each row's
 * view and its cached text view through a holder stored in the view's tag.
 */
package com.minovex.color.ui.course;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minovex.color.R;

/**
 * 退出课程提问列表
 */
public class ExitQuestionAdapter extends BaseAdapter {

    private String[] titles;
    private Context context;

    public ExitQuestionAdapter(Context context, String[] titles) {
        this.titles = titles;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The row count is the array length, so the titles array must not be null.
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are unique only within one array.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExitQuestionAdapter.ExitQuestionHolder holder;

        // A new row is inflated only when there is no recycled view; the holder is then kept in
        // the tag so later binds skip the lookup.
        if (convertView == null) {
            holder = new ExitQuestionHolder();
            convertView = View.inflate(context, R.layout.list_item_exit_question, null);
            holder.titleView = convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (ExitQuestionHolder) convertView.getTag();
        }

        holder.titleView.setText(titles[position]);
        return convertView;
    }

    static class ExitQuestionHolder {
        TextView titleView;
    }
}
