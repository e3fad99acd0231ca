package com.renvolia.framework.firebaseauth.utils;

/**
 * Told when the user presses the done key of the soft keyboard in a bound field.
 */
public interface OnOkInSoftKeyboardListener {
    void onOkInSoftKeyboard();
}
