// Stand-in for MPAndroidChart's ColorTemplate (the library can't be had here): a few palettes of this
// stand-in's own picking.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static final int[] JOYFUL_COLORS = {
        Color.rgb(230, 80, 60), Color.rgb(250, 170, 40), Color.rgb(250, 220, 60),
        Color.rgb(90, 190, 90), Color.rgb(60, 150, 220)
    };
    public static final int[] COLORFUL_COLORS = {
        Color.rgb(200, 40, 90), Color.rgb(240, 120, 30), Color.rgb(40, 170, 150),
        Color.rgb(110, 80, 200), Color.rgb(30, 110, 60)
    };
    public static final int[] LIBERTY_COLORS = {
        Color.rgb(200, 230, 230), Color.rgb(140, 200, 200), Color.rgb(100, 170, 180),
        Color.rgb(60, 130, 150), Color.rgb(30, 90, 110)
    };
    public static final int[] VORDIPLOM_COLORS = {
        Color.rgb(190, 240, 160), Color.rgb(250, 240, 150), Color.rgb(250, 200, 140),
        Color.rgb(160, 220, 250), Color.rgb(250, 160, 170)
    };
    public static final int[] PASTEL_COLORS = {
        Color.rgb(120, 100, 150), Color.rgb(140, 160, 190), Color.rgb(200, 160, 120),
        Color.rgb(180, 120, 110), Color.rgb(130, 170, 130)
    };

    /** Android's holo blue. */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
