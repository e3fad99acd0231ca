package com.ibotta.android.support.pickerdialogs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

/**
 * Stand-in for the pickerdialogs library's date picker dialog (not available here): the platform
 * DatePickerDialog, themed by the given style, reporting the chosen date to its own listener type.
 */
public class SupportedDatePickerDialog extends DatePickerDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int month, int dayOfMonth);
    }

    public SupportedDatePickerDialog(Context context, int themeResId, final OnDateSetListener listener, int year, int month, int dayOfMonth) {
        super(context, themeResId, listener == null ? null : new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                listener.onDateSet(view, year, month, dayOfMonth);
            }
        }, year, month, dayOfMonth);
    }
}
