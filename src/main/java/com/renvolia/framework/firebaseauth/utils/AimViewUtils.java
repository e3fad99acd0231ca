package com.renvolia.framework.firebaseauth.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;

public class AimViewUtils {

    private static final String TAG = AimViewUtils.class.getSimpleName();

    /**
     * Caches parsed colours by their exact input string, so "#fff" and "#FFF" are separate
     * entries.
     */
    private static HashMap<String, Integer> colorMap = new HashMap<>();

    public static void cleanUp() {
        if (colorMap != null) {
            colorMap.clear();
        }
    }

    /**
     * Tints a mutated copy of the drawable with the given color.
     *
     * @return the tinted drawable, or null if none was given
     */
    public static Drawable colorDrawable(final int color, final Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        drawable.mutate().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        return drawable;
    }

    /**
     * Tints the drawable with the given color and sets its alpha.
     *
     * @return the tinted drawable, or null if none was given
     */
    public static Drawable colorDrawable(final int color, final int alpha, final Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // Unlike the two-argument overload, this does not mutate first, so the filter and alpha
        // apply to the drawable's shared state.
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        drawable.setAlpha(alpha);
        return drawable;
    }

    public static int parseColor(final String hexColor) {
        if (hexColor == null) {
            return Color.BLACK;
        }

        int color;
        // Only strings that parse are cached. Bad input is parsed again, and logged again, on
        // every call.
        Integer cachedColor = colorMap.get(hexColor);

        if (cachedColor == null) {
            try {
                color = Color.parseColor(hexColor);
                colorMap.put(hexColor, color);

            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Could not parse color: " + hexColor);
                // Colours that cannot be parsed fall back to black, the same as null input.
                color = Color.BLACK;
            }
        } else {
            color = cachedColor.intValue();
        }

        return color;
    }

    /**
     * Creates a ripple background, or a state list background before Lollipop.
     */
    public static Drawable getColorRippleDrawable(int background, final int selected, final float opacity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RippleDrawable ripple = new RippleDrawable(getPressedColorSelector(background, selected),
                    getColorDrawableFromColor(background),
                    background == Color.TRANSPARENT ? new ColorDrawable(Color.WHITE) : null);
            // Opacity is tripled for the ripple, for example 0.1 gives (int)(0.3 × 255) = 76.
            // Values above about 0.33 are capped at 255.
            ripple.setAlpha(Math.min(255, (int) (opacity * 3f * 255)));
            return ripple;

        } else {
            return AimViewUtils.makeSelector(background, selected, opacity);
        }
    }

    /**
     * Creates state list background from a given color and pressed color.
     */
    public static StateListDrawable makeSelector(final int color, final int pressed, final float opacity) {
        ColorDrawable colorDrawable = new ColorDrawable(color);
        // Keeps the pressed colour's RGB and replaces its alpha with the opacity, for example
        // 0xFF336699 at 0.5 gives 0x7F336699.
        int red = (pressed >> 16) & 0xFF;
        int green = (pressed >> 8) & 0xFF;
        int blue = (pressed >> 0) & 0xFF;
        int alpha = (int) (opacity * 255f);
        int pressedColor = (alpha << 24) | (red << 16) | (green << 8) | blue;
        ColorDrawable pressedColorDrawable = new ColorDrawable(pressedColor);

        StateListDrawable res = new StateListDrawable();
        res.addState(new int[]{android.R.attr.state_pressed}, pressedColorDrawable);
        res.addState(new int[]{android.R.attr.state_focused}, pressedColorDrawable);
        // The empty state set matches everything, so it must be added last or it hides the pressed
        // and focused states.
        res.addState(new int[]{}, colorDrawable);
        return res;
    }

    /**
     * Creates color state list from a pressed color.
     */
    public static ColorStateList getPressedColorSelector(int normalColor, int pressedColor) {
        // A single empty state set gives every state the pressed colour. normalColor is not used.
        return new ColorStateList(
                new int[][]
                        {
                                new int[]{}
                        },
                new int[]
                        {
                                pressedColor
                        }
        );
    }

    /**
     * Creates a color drawable from a specified color.
     */
    public static ColorDrawable getColorDrawableFromColor(int color) {
        return new ColorDrawable(color);
    }
}
