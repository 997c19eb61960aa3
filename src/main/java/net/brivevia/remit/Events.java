package net.brivevia.remit;

/**
 * Messages posted on GlobalBus.
 */
public class Events {

    /**
     * Posted by a child fragment to tell its parent that the amounts were edited.
     */
    public static class FragmentActivityMessage {

        private final String message;

        public FragmentActivityMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
