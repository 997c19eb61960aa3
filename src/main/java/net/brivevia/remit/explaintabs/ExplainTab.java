/*
 * Builder-style tab description read by ExplainTabActivity: each setter returns the item, so title
 * and icon can be chained in one expression.
 */
package net.brivevia.remit.explaintabs;

/**
 * Tab descriptions for ExplainTabActivity.
 */
public class ExplainTab {

    /**
     * Title and icon of one page's tab.
     */
    public static class ExplainTabItem {

        private String title;
        /**
         * 0 means no icon; ExplainTabActivity skips setIcon for it.
         */
        private int imageResID;

        public ExplainTabItem setTitle(String title) {
            this.title = title;
            return this;
        }

        public ExplainTabItem setImageResID(int imageResID) {
            this.imageResID = imageResID;
            return this;
        }

        String getTitle() {
            return title;
        }

        int getImageResID() {
            return imageResID;
        }
    }
}
