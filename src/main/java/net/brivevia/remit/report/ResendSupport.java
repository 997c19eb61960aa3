package net.brivevia.remit.report;

/**
 * Holds the payment type code of a transaction that is being sent again.
 */
public class ResendSupport {

    private String code;

    public void setCode(String code) {
        this.code = code;
    }
}
