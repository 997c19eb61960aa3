package net.brivevia.remit;

import com.squareup.otto.Bus;

/**
 * The one event bus shared by the send-money screens.
 */
public class GlobalBus {

    private static Bus bus;

    public static Bus getBus() {
        if (bus == null) {
            bus = new Bus();
        }
        return bus;
    }
}
