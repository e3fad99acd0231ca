package com.renvolia.firebase.viewmodel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.databinding.BindingAdapter;
import androidx.databinding.InverseBindingAdapter;
import androidx.databinding.InverseBindingListener;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Text field of the login screen whose focus is bound two ways ("focus" attribute): the view model
 * can move the focus (and soft keyboard) to it and learns when the user moves it.
 */
public class LoginEditText extends TextInputEditText {

    public LoginEditText(Context context) {
        super(context);
    }

    public LoginEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Focus the field and show the keyboard, or clear its focus; nothing when already so.
     */
    @BindingAdapter("focus")
    public static void setFocusValue(LoginEditText view, boolean focus) {
        if (view == null || view.hasFocus() == focus) {
            return;
        }

        if (focus) {
            if (view.requestFocus()) {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        } else {
            view.clearFocus();
        }
    }

    /**
     * Report focus changes to the binding (the "focusAttrChanged" event of the two-way "focus").
     */
    @BindingAdapter("focusAttrChanged")
    public static void requestFocus(LoginEditText view, final InverseBindingListener listener) {
        if (view == null) {
            return;
        }

        if (listener == null) {
            view.setOnFocusChangeListener(null);
            return;
        }

        view.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                listener.onChange();
            }
        });
    }

    @InverseBindingAdapter(attribute = "focus")
    public static boolean captureFocusValue(LoginEditText view) {
        return view != null && view.hasFocus();
    }
}
