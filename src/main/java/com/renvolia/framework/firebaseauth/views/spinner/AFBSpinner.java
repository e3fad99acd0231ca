package com.renvolia.framework.firebaseauth.views.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;

/**
 * Spinner of AFBSpinnerItems with a two-way bound selection and an error shown on the selected
 * entry. The items themselves are set by the app (see LoginSpinner).
 */
public class AFBSpinner extends AppCompatSpinner {

    private String error;

    public AFBSpinner(Context context) {
        super(context);
    }

    public AFBSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AFBSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Show the error on the selected entry; null clears it.
     */
    @BindingAdapter("error")
    public static void setError(AFBSpinner spinner, String error) {
        if (spinner == null) {
            return;
        }

        spinner.error = error;
        spinner.showError();
    }

    /**
     * Select the given item (the hint item when null) and report later selections through the
     * listener.
     */
    @BindingAdapter(value = {"selection", "selectionAttrChanged"}, requireAll = false)
    public static void setAdapter(final AFBSpinner spinner, final AFBSpinnerItem selected, final InverseBindingListener selectionAttrChanged) {
        if (spinner == null) {
            return;
        }

        int position = spinner.getPositionOf(selected);
        if (position >= 0 && position != spinner.getSelectedItemPosition()) {
            spinner.setSelection(position);
        }

        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinner.showError();
                if (selectionAttrChanged != null) {
                    selectionAttrChanged.onChange();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (selectionAttrChanged != null) {
                    selectionAttrChanged.onChange();
                }
            }
        });
    }

    @InverseBindingAdapter(attribute = "selection")
    public static AFBSpinnerItem getSelectedValue(AFBSpinner spinner) {
        Object item = spinner == null ? null : spinner.getSelectedItem();
        return item instanceof AFBSpinnerItem ? (AFBSpinnerItem) item : null;
    }

    /**
     * @return the position of the item, or of the hint item when item is null; -1 if not found
     */
    private int getPositionOf(AFBSpinnerItem item) {
        SpinnerAdapter adapter = getAdapter();
        if (adapter == null) {
            return -1;
        }

        for (int i = 0; i < adapter.getCount(); i++) {
            Object entry = adapter.getItem(i);
            if (item == null ? entry instanceof AFBSpinnerItem && ((AFBSpinnerItem) entry).isHint() : item.equals(entry)) {
                return i;
            }
        }
        return -1;
    }

    private void showError() {
        View selected = getSelectedView();
        if (selected instanceof TextView) {
            ((TextView) selected).setError(error);
        }
    }
}
