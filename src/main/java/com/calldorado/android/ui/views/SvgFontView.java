/*
 * A TextView that draws a glyph from the SDK's embedded typeface, with the text colour serving as
 * the icon colour.
 */
package com.calldorado.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calldorado.util.SdkUtils;

/**
 * Shows one glyph of the SDK's embedded icon font.
 */
public class SvgFontView extends TextView {

    public SvgFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(String glyph) {
        // The typeface is applied inside setIcon, so text shown before setIcon uses the default
        // font.
        setTypeface(SdkUtils.loadEmbeddedTypeface(getContext()));
        setText(glyph);
    }

    public void setColor(int color) {
        setTextColor(color);
    }
}
