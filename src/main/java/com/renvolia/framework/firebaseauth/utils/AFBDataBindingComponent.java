/*
 * Data-binding adapters that tint button and image icons and react to the keyboard's Done action,
 * exposed through a lazily created singleton component.
 */
package com.renvolia.framework.firebaseauth.utils;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;
import androidx.databinding.DataBindingComponent;

public class AFBDataBindingComponent implements DataBindingComponent {

    private static AFBDataBindingComponent instance;

    private AFBDataBindingComponent() {
        // can't make from outside
    }

    public static AFBDataBindingComponent getInstance() {
        if (instance == null) {
            instance = new AFBDataBindingComponent();
        }

        return instance;
    }

    @BindingAdapter(value = "buttonIconColor", requireAll = false)
    public static void setButtonIconColor(final ImageButton button,
                                          final Integer color) {
        // A null color, such as an unset binding value, leaves the current icon tint as it is.
        if (button == null || color == null) {
            return;
        }

        // colorDrawable mutates the drawable first, so the tint does not spread to other views
        // sharing the same drawable state.
        AimViewUtils.colorDrawable(color, button.getDrawable());
    }

    @BindingAdapter(value = "imageIconColor", requireAll = false)
    public static void setImageIconColor(final ImageView image,
                                         final Integer color) {
        if (image == null || color == null) {
            return;
        }

        AimViewUtils.colorDrawable(color, image.getDrawable());
    }

    @BindingAdapter("onOkInSoftKeyboard")
    public static void setOnOkInSoftKeyboardListener(final EditText editText,
                                                     final OnOkInSoftKeyboardListener listener) {
        // Binding null removes any listener set earlier, which matters when a rebound view
        // previously had one.
        if (listener == null) {
            editText.setOnEditorActionListener(null);
        } else {
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    // Only the Done action fires the listener, and other actions such as Next or
                    // Go are ignored.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        listener.onOkInSoftKeyboard();
                    }
                    // Returning false leaves the action unconsumed, so the keyboard's default
                    // handling of Done still runs.
                    return false;
                }
            });
        }
    }
}
