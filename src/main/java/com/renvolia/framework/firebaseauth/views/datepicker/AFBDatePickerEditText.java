/*
 * A read-only text field that opens a date picker dialog when tapped and hands the chosen date, or
 * a cancel, to a callback set through data binding. By default it cannot take focus, so no
 * keyboard appears. The keypadEntry binding can switch it to typed input, which also removes the
 * click handler. The dialog is shown on the FragmentActivity found by unwrapping the view's
 * context.
 */
package com.renvolia.framework.firebaseauth.views.datepicker;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.BindingAdapter;
import androidx.fragment.app.FragmentActivity;

public class AFBDatePickerEditText extends AppCompatEditText implements View.OnClickListener {

    /* Callback */
    private DatePickerEditTextCallback callback;

    /* Constructors */
    public AFBDatePickerEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AFBDatePickerEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AFBDatePickerEditText(Context context) {
        super(context);
        init();
    }

    /* Init */
    private void init() {
        /* Do not allow manual keyed entry */
        setFocusable(false);
        // Disabling focus in both modes is what stops the keyboard from opening, leaving the click
        // listener as the only way to set a value.
        setFocusableInTouchMode(false);
        /* Set on click listener */
        setOnClickListener(this);
    }

    /* Set keypad entry */
    @BindingAdapter("keypadEntry")
    public static void setOnOkInSoftKeyboardListener(AFBDatePickerEditText view, Boolean keypadEntry) {
        view.setKeyPadEntry(keypadEntry);
    }

    private void setKeyPadEntry(Boolean keypadEntry) {
        // Passing false reruns init, so the field is not focusable again and a click opens the
        // picker.
        if (keypadEntry) {
            /* Allow manual keyed entry */
            setFocusable(true);
            setFocusableInTouchMode(true);
            /* Do not use on click listener */
            setOnClickListener(null);
        } else {
            /* Don't allow manual keyed entry */
            init();
        }
    }

    /* Set callback */
    @BindingAdapter("datePickerEditTextCallback")
    public static void setOnOkInSoftKeyboardListener(AFBDatePickerEditText view, DatePickerEditTextCallback callback) {
        // The stored callback is handed to a new picker fragment on each click, so a callback set
        // after a dialog opened does not reach that dialog.
        view.callback = callback;
    }

    /* OnClickListener Implementation */
    @Override
    public void onClick(View view) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // An IllegalStateException from showing the fragment, for example after the activity's
            // state has been saved, is caught and logged, so the tap does nothing instead of
            // crashing.
            try {
                /* Show date picker dialog */
                AFBDatePickerFragment fragment = new AFBDatePickerFragment();
                fragment.init(callback);
                fragment.show(activity.getSupportFragmentManager(), "datepicker");
            } catch (IllegalStateException e) {
                Log.e("PageThreeFragment", e.getMessage());
            }
        }
    }

    /* Get activity */
    private FragmentActivity getActivity() {
        Context context = getContext();
        // This walks base contexts because a view's context may be a wrapper around the activity.
        // It returns null when no FragmentActivity is found, and a click then does nothing.
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /* Call back */
    public interface DatePickerEditTextCallback {
        /**
         * The values come unchanged from the picker's onDateSet in AFBDatePickerFragment.
         */
        void onDateSet(int year, int month, int day);

        void onCancelDateSet();
    }

}
