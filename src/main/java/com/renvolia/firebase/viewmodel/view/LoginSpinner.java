package com.renvolia.firebase.viewmodel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.BindingAdapter;

import com.renvolia.framework.firebaseauth.views.spinner.AFBSpinner;
import com.renvolia.framework.firebaseauth.views.spinner.AFBSpinnerItem;

import java.util.List;

/**
 * Spinner of the login screens. Its hint item (e.g. "Enter Gender") shows, greyed, until a real
 * entry is chosen and is left out of the drop down list.
 */
public class LoginSpinner extends AFBSpinner {

    public LoginSpinner(Context context) {
        super(context);
    }

    public LoginSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set the items shown, with the layouts (TextView roots) of the selected entry and of the drop
     * down entries.
     */
    @BindingAdapter({"spinnerItems", "spinnerItemLayout", "spinnerDropDownLayout"})
    public static void setSpinnerItems(LoginSpinner spinner, List items, int itemLayoutRes, int dropDownLayoutRes) {
        if (spinner == null || items == null) {
            return;
        }

        HintAdapter adapter = new HintAdapter(spinner.getContext(), itemLayoutRes, (List<AFBSpinnerItem>) items);
        adapter.setDropDownViewResource(dropDownLayoutRes);
        spinner.setAdapter(adapter);
    }

    /**
     * Shows hint items in the hint colour and hides them from the drop down.
     */
    private static class HintAdapter extends ArrayAdapter<AFBSpinnerItem> {

        HintAdapter(Context context, int resource, List<AFBSpinnerItem> items) {
            super(context, resource, items);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // a fresh view each time, so a recycled hint colour never reaches a real entry
            View view = super.getView(position, null, parent);
            AFBSpinnerItem item = getItem(position);
            if (view instanceof TextView && item != null && item.isHint()) {
                TextView text = (TextView) view;
                text.setTextColor(text.getHintTextColors());
            }
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
            AFBSpinnerItem item = getItem(position);
            if (item != null && item.isHint()) {
                // an empty view measures 0 high, so the hint takes no row in the list
                return new View(getContext());
            }
            return super.getDropDownView(position, convertView instanceof TextView ? convertView : null, parent);
        }
    }
}
