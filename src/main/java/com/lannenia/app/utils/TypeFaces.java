/*
 * Loads font files from the app's assets by path and keeps each loaded Typeface in a static table
 * keyed by that path, so later requests reuse it; getFont only forwards to getFontCache.
 */
package com.lannenia.app.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * This class is used to get the typefaces declared in assets folder
 */

public class TypeFaces {

    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    public static Typeface getFont(Context context, String name) {
        return getFontCache(context, name);
    }

    public static Typeface getFontCache(Context context, String name) {
        Typeface tf = fontCache.get(name);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                // A failed load returns null without caching anything, so the next call for that
                // name tries again.
                return null;
            }

            fontCache.put(name, tf);
        }
        return tf;
    }


}
