/*
 * Converts density-independent pixels to pixels by the display density. For example, 8dp at
 * density 2.0 gives 16px.
 */
package com.norrevex.genesisapp.widgets.snackbar;

import android.content.Context;

public class Snackbar {

    public static float pxFromDp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
