/*
 * Converts density-independent pixels to pixels using the system display density.
 */
package net.brivevia.remit.camera;

import android.content.res.Resources;

public class Utils {
    static int dpIntoPx(int dp){
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int)(dp * scale);
    }
}
