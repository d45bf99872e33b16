/*
 * Linearly interpolates two ARGB colors channel by channel by a ratio, where 0 gives the first
 * color and 1 the second.
 */
package com.calldorado.util;

import android.graphics.Color;

public final class ColorBlender {

    public static int blendColors(int color1, int color2, float ratio) {
        // Equal colors return at once, whatever the ratio.
        if (color1 == color2) {
            return color2;
        }

        if (ratio == 0.0f) {
            return color1;
        } else if (ratio == 1.0f) {
            return color2;
        }

        float a1 = Color.alpha(color1);
        float r1 = Color.red(color1);
        float g1 = Color.green(color1);
        float b1 = Color.blue(color1);
        float a2 = Color.alpha(color2);
        float r2 = Color.red(color2);
        float g2 = Color.green(color2);
        float b2 = Color.blue(color2);

        // Each channel is rounded after interpolating: alpha 0 to 255 at ratio 0.5 gives 127.5,
        // which rounds to 128.
        int outA = Math.round(a1 + (a2 - a1) * (ratio));
        int outR = Math.round(r1 + (r2 - r1) * (ratio));
        int outG = Math.round(g1 + (g2 - g1) * (ratio));
        int outB = Math.round(b1 + (b2 - b1) * (ratio));

        return Color.argb(outA, outR, outG, outB);
    }
}
