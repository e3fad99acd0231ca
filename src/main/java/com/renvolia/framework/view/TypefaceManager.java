package com.renvolia.framework.view;

import android.content.Context;
import android.graphics.Typeface;

import com.renvolia.framework.utils.Log;

import java.util.HashMap;

/**
 * Cache of the app's fonts, loaded once from assets/fonts/<name> and looked up by that name.
 */
public class TypefaceManager {

    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    public static synchronized void addTypeface(Context context, String fontName) {
        if (fontName == null || typefaces.containsKey(fontName)) return;

        try {
            typefaces.put(fontName, Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName));
        } catch (Exception e) {
            Log.e("Font " + fontName + " not loaded: " + e.getMessage());
        }
    }

    /**
     * Null when the font was never added or could not be loaded.
     */
    public static synchronized Typeface getTypeface(String fontName) {
        return fontName == null ? null : typefaces.get(fontName);
    }

    /**
     * Used by the Aim views: the font named by their "font" layout attribute, loaded on first use.
     */
    static Typeface getTypeface(Context context, String fontName) {
        addTypeface(context.getApplicationContext(), fontName);
        return getTypeface(fontName);
    }
}
