/*
 * ArrayAdapter of strings for list dialogs that keeps an extra integer and returns, for each row,
 * the recycled view it receives without binding any text to it.
 */
package com.welnotro.app.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 对话框单项详细列表适配器
 */
public class DialogItemDetail extends ArrayAdapter<String> {

    private int number;

    public DialogItemDetail(Context context, int textViewResourceId, List<String> objects, int number) {
        super(context, textViewResourceId, objects);
        this.number = number;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
