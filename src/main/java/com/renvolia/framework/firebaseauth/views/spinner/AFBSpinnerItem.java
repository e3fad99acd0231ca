package com.renvolia.framework.firebaseauth.views.spinner;

/**
 * One entry of an AFBSpinner. A hint item stands for "nothing chosen yet" and is shown only until
 * the user picks a real entry.
 */
public class AFBSpinnerItem {

    private final String text;
    private final boolean isHint;

    public AFBSpinnerItem(String text, boolean isHint) {
        this.text = text;
        this.isHint = isHint;
    }

    public String getText() {
        return text;
    }

    public boolean isHint() {
        return isHint;
    }

    /**
     * @return the text, which is what the spinner shows and what view models compare
     */
    @Override
    public String toString() {
        return text;
    }
}
