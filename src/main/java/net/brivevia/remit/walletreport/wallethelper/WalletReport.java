/*
 * Holds one wallet report row as seven mutable string fields. They are filled through the
 * constructor or setters and read through getters. The adapter binds some of them to a list row
 * and passes the pin number, transaction number and agent branch code on when a row is tapped.
 */
package net.brivevia.remit.walletreport.wallethelper;

public class WalletReport {
    /**
     * Every value, including the discount amount, is kept as a string, so no parsing or number
     * formatting happens in this class.
     */
    private String PStatus, date, sno, pinno, agentBranchCode, tranno, discountAmount;

    /**
     * Arguments come in a different order from the field declaration: tranno and discountAmount
     * come before pinno and agentBranchCode, so callers must pass them in this order.
     */
    public WalletReport(String PStatus, String date, String sno, String tranno, String discountAmount, String pinno, String agentBranchCode) {
        this.PStatus = PStatus;
        this.date = date;
        this.sno = sno;
        this.tranno = tranno;
        this.pinno = pinno;
        this.agentBranchCode = agentBranchCode;
        this.discountAmount = discountAmount;
    }

    public String getPStatus() {
        return PStatus;
    }

    public String getDate() {
        return date;
    }

    public String getSno() {
        return sno;
    }

    public String getTranno() {
        return tranno;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setPStatus(String PStatus) {
        this.PStatus = PStatus;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setSno(String sno) {
        this.sno = sno;
    }

    public void setTranno(String tranno) {
        this.tranno = tranno;
    }

    public String getPinno() {
        return pinno;
    }

    public void setPinno(String pinno) {
        this.pinno = pinno;
    }

    public String getAgentBranchCode() {
        return agentBranchCode;
    }

    public void setAgentBranchCode(String agentBranchCode) {
        this.agentBranchCode = agentBranchCode;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }
}
