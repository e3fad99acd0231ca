/*
 * A dialog fragment that shows a spinner-themed date picker opening on today, with no later date
 * allowed, and forwards the picked date or a cancel to the callback given in init.
 */
package com.renvolia.framework.firebaseauth.views.datepicker;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.ibotta.android.support.pickerdialogs.SupportedDatePickerDialog;
import com.renvolia.framework.firebaseauth.R;

import java.util.Calendar;

public class AFBDatePickerFragment extends DialogFragment implements SupportedDatePickerDialog.OnDateSetListener {

    /* Callback */
    private AFBDatePickerEditText.DatePickerEditTextCallback callback;

    /* Init */
    public void init(AFBDatePickerEditText.DatePickerEditTextCallback callback) {
        this.callback = callback;
    }

    /* DatePickerFragment callback */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The callback is null when init was not called, and the picked date is then dropped.
        if (callback != null) {
            callback.onDateSet(year, month, day);
        }
    }

    /* DialogInterface.OnCancelListener methods */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (callback != null) {
            callback.onCancelDateSet();
        }
        // The callback is told about the cancel before the default DialogFragment cancel handling
        // runs.
        super.onCancel(dialog);
    }

    /**
     * One Calendar supplies both the start date and the max date, so the picker opens on today and
     * today is the latest selectable day. Calendar.MONTH is 0-based (March is 2).
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar instance
        Calendar calendar = Calendar.getInstance();
        // Date picker dialog starting at today
        SupportedDatePickerDialog dialog = new SupportedDatePickerDialog(getActivity(), R.style.SpinnerDatePickerDialogTheme, this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // Dates can't be in the future
        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        return dialog;
    }

}
