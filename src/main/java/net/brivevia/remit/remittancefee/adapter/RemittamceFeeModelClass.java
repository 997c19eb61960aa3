/*
 * Holds one fee-table row as two mutable strings, the range and its fee; the header row is built
 * the same way from two caption strings.
 */
package net.brivevia.remit.remittancefee.adapter;

public class RemittamceFeeModelClass {

    private String RANGE;
    private String FEE;

    public RemittamceFeeModelClass(String RANGE, String FEE) {
        this.RANGE = RANGE;
        this.FEE = FEE;
    }

    public String getFEE() {
        return FEE;
    }

    public void setFEE(String FEE) {
        this.FEE = FEE;
    }

    public String getRANGE() {
        return RANGE;
    }

    public void setRANGE(String RANGE) {
        this.RANGE = RANGE;
    }
}
