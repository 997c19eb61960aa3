package net.brivevia.remit.utils;

import android.content.Context;

import net.brivevia.remit.R;

public class Errorr {
    private Context context;
    private final String name;

    /**
     * The error text is read once here, so the context must not be null.
     */
    public Errorr(Context context) {
        this.context = context;
        name = context.getString(R.string.error_txt);
    }

    public Errorr() {
        name = context.getString(R.string.error_txt);
    }

    public String getName() {
        return name;
    }
}
