// Part of the stand-in for Android-PickerView (see TimePickerBuilder).
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final DatePickerDialog dialog;

    public TimePickerView(Context context, final OnTimeSelectListener listener) {
        Calendar now = Calendar.getInstance();
        // The platform's date dialog replaces the library's wheel picker, and the time of day is
        // zeroed.
        dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            Calendar chosen = Calendar.getInstance();
            chosen.set(year, month, day, 0, 0, 0);
            listener.onTimeSelect(chosen.getTime(), view);
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    public void show() {
        dialog.show();
    }
}
