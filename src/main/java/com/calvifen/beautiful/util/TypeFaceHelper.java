package com.calvifen.beautiful.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets the app's fonts, loaded once from assets/fonts.
 */
public class TypeFaceHelper {
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    public static void setCustomFont(Context context, TextView textView, String fontFileName) {
        synchronized (typefaces) {
            if (!typefaces.containsKey(fontFileName)) {
                try {
                    typefaces.put(fontFileName, Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFileName));
                } catch (RuntimeException e) {
                    // A font that can't be loaded leaves the text in its current font
                    typefaces.put(fontFileName, null);
                }
            }
            if (typefaces.get(fontFileName) != null) {
                textView.setTypeface(typefaces.get(fontFileName));
            }
        }
    }
}
