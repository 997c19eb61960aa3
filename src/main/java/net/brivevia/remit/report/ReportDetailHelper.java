package net.brivevia.remit.report;

/**
 * One row of the transaction detail list: a label and its value (the value may hold HTML).
 */
public class ReportDetailHelper {

    private final String title;
    private final String value;

    public ReportDetailHelper(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }
}
