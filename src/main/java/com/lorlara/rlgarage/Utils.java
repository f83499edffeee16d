package com.lorlara.rlgarage;

import android.content.Context;
import android.graphics.Color;

/**
 * Unit and colour conversions for the values that JS sends.
 */
public class Utils {
    /**
     * Converts dp to whole pixels for the display of the given context.
     */
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The colour int of a colour string that an item carries, such as #RRGGBB or #AARRGGBB.
     */
    public static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
