/*
 * Holds the error text, read once from string resources through either a supplied Context or the
 * application instance.
 */
package net.brivevia.remit.utils;

import android.content.Context;

import net.brivevia.remit.R;
import net.brivevia.remit.SpeedRemit;

public class Errorr {
    private Context context;
    private final String name;

    public Errorr(Context context) {
        this.context = context;
        // Read only at construction, so getName keeps returning this value afterwards.
        name = context.getString(R.string.error_txt);
    }

    /**
     * Reads the error text through the application.
     */
    public Errorr() {
        this(SpeedRemit.getsInstance());
    }

    public String getName() {
        return name;
    }
}
