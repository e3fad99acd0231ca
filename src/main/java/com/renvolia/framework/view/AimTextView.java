package com.renvolia.framework.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView that takes its font from the layout attribute font="<file in assets/fonts>" (no
 * namespace), for example font="Bold.ttf", through {@link TypefaceManager}.
 */
public class AimTextView extends AppCompatTextView {

    public AimTextView(Context context) {
        super(context);
    }

    public AimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }

    public AimTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(attrs);
    }

    private void applyFont(AttributeSet attrs) {
        if (attrs == null || isInEditMode()) return;

        Typeface typeface = TypefaceManager.getTypeface(getContext(), attrs.getAttributeValue(null, "font"));
        if (typeface != null)
            setTypeface(typeface);
    }
}
