/*
 * A FrameLayout subclass with only a code constructor, so it is built in code rather than inflated
 * from XML.
 */
package com.calldorado.android.ui.views.custom;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base of the SDK's custom views.
 */
public class CalldoradoCustomView extends FrameLayout {
    public static final String TAG = CalldoradoCustomView.class.getSimpleName();

    public CalldoradoCustomView(Context context) {
        super(context);
    }
}
