/*
 * Reads four colour resources once, at construction, and serves them as resolved colour ints.
 */
package com.calldorado.data;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.calldorado.android.R;

/**
 * The colours of the SDK's dialogs, from the cdo_* colour resources.
 */
public class ColorCustomization {
    private final int backgroundColor;
    private final int titleColor;
    private final int textColor;
    private final int accentColor;

    /**
     * Each value is resolved here and cached in a final field, so a later theme or configuration
     * change is not picked up by this instance.
     */
    public ColorCustomization(Context context) {
        backgroundColor = ContextCompat.getColor(context, R.color.cdo_background);
        titleColor = ContextCompat.getColor(context, R.color.cdo_title);
        textColor = ContextCompat.getColor(context, R.color.cdo_text);
        accentColor = ContextCompat.getColor(context, R.color.cdo_accent);
    }

    public int getBackgroundColor() { return backgroundColor; }

    public int getTitleColor() { return titleColor; }

    public int getTextColor() { return textColor; }

    public int getAccentColor() { return accentColor; }
}
