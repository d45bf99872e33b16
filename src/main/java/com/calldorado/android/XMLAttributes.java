package com.calldorado.android;

import android.content.Context;
import android.graphics.Bitmap;

import com.calldorado.util.SdkUtils;

import java.io.ByteArrayOutputStream;

/**
 * The host app's branding for the SDK's screens: its launcher icon as PNG bytes (empty when it
 * can't be drawn).
 */
public class XMLAttributes {
    /**
     * Built once from the first context seen; later calls get that instance whatever context they
     * pass.
     */
    private static XMLAttributes instance;

    private final byte[] iconBytes;

    private XMLAttributes(Context context) {
        Bitmap bitmap = SdkUtils.drawableToBitmap(context.getPackageManager().getApplicationIcon(context.getApplicationInfo()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An icon that can't be turned into a bitmap leaves the array empty, not null.
        if (bitmap != null) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        iconBytes = out.toByteArray();
    }

    public static synchronized XMLAttributes getInstance(Context context) {
        if (instance == null) {
            instance = new XMLAttributes(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public byte[] getIconBytes() {
        return iconBytes;
    }

    /** The app's logo is its launcher icon. */
    public byte[] getLogo() {
        // The same array as getIconBytes.
        return iconBytes;
    }
}
