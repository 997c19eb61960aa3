package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.Store.Rec;

/** Transaction lists and details, cancel and resend. */
final class Reports {
    /** The code the app compares with the first value of the first row (R.string.noDataErrorCode). */
    static final String NO_DATA = "4016";
    private static final DateTimeFormatter DETAIL_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a", Locale.US);

    private final Store store;

    Reports(Store store) {
        this.store = store;
    }

    void addTo(Map<String, SoapStubServer.Method> methods) {
        methods.put("GetTransactionDetailList", this::list);
        methods.put("GetTransactionDetail", this::detail);
        methods.put("CancelTransactionRequest", this::cancel);
        methods.put("TransactionResend", this::resend);
    }

    /** TransStatus, STATUS and PStatus (list) of a transaction. */
    private static String[] status(Rec t) {
        switch (t.v("status")) {
            case "Awaiting": return new String[]{"Commit-Hold", "Awaiting Deposit", "Awaiting Payment"};
            case "Paid": {
                String paid = t.v("type").equalsIgnoreCase("Cash Pay") ? "Claimed" : "Credited";
                return new String[]{"Paid", paid, paid};
            }
            default: return new String[]{t.v("status"), t.v("status"), t.v("status")};
        }
    }

    /**
     * Flags: TXN all, PTXN processing, AW awaiting deposit, HTXN the last three, STXN by ReceiverID
     * and/or FromDate..ToDate, WTXN those paid partly from the wallet. Newest first.
     */
    private Reply list(Req r) {
        String flag = r.get("Flag");
        Rec c = store.customer(r.get("CustomerID"));
        LocalDate from = date(r.get("FromDate")), to = date(r.get("ToDate"));
        List<Rec> found = new ArrayList<>();
        for (Rec t : c == null ? List.<Rec>of() : store.transactions) {
            if (!t.v("customer").equals(c.v("sno")) || t.v("status").equals("Pending")) continue;
            LocalDate day = LocalDateTime.parse(t.v("date"), Store.TS).toLocalDate();
            boolean keep = switch (flag) {
                case "PTXN" -> t.v("status").equals("Processing");
                case "AW" -> t.v("status").equals("Awaiting");
                case "STXN" -> (r.get("ReceiverID").isEmpty() || r.get("ReceiverID").equals(t.v("receiver")))
                        && (from == null || !day.isBefore(from)) && (to == null || !day.isAfter(to));
                case "WTXN" -> Money.number(t.v("wallet")).signum() > 0;
                default -> true;
            };
            if (keep) found.add(t);
        }
        found.sort(Comparator.comparing((Rec t) -> t.v("date")).reversed());
        if (flag.equals("HTXN") && found.size() > 3) found = found.subList(0, 3);
        if (found.isEmpty()) return new Reply().row(Reply.code(NO_DATA, "No transactions found."));
        Reply reply = new Reply();
        for (Rec t : found) {
            String date = t.v("date").substring(0, 10);
            String branch = c.v("agent_branch_code");
            if (flag.equals("WTXN")) {
                reply.row(new Reply().f("PStatus", status(t)[2]).f("DATE", date).f("sno", t.v("sno")).f("tranno", t.v("Tranno"))
                        .f("PromotionDiscount", t.v("wallet")).f("PINNO", t.v("PINNO")).f("Branch_Code", branch));
            } else {
                Rec country = store.country(t.v("country"));
                reply.row(new Reply().f("cid", c.v("CustomerID")).f("PStatus", status(t)[2]).f("Tranno", t.v("Tranno"))
                        .f("PINNO", t.v("PINNO")).f("DATE", date).f("ReceiverName", receiverName(t))
                        .f("receiveAmt", t.v("payout")).f("receiveCCY", country == null ? "" : country.v("Currency_Code"))
                        .f("SendAmount", t.v("send")).f("sendCCY", "JPY").f("paymentType", t.v("type"))
                        .f("Branch_Code", branch).f("PromotionDiscount", "0"));
            }
        }
        return reply;
    }

    private Reply detail(Req r) {
        Rec t = store.transaction(r.get("Tranno"));
        Rec c = store.customer(r.get("Customer_sno"));
        if (t == null || c == null || !t.v("customer").equals(c.v("sno"))) return Reply.code("1", "Transaction not found.");
        Rec b = store.beneficiary(t.v("receiver"));
        Rec country = store.country(t.v("country"));
        String[] status = status(t);
        boolean cash = t.v("type").equalsIgnoreCase("Cash Pay");
        return Reply.code("0", "Success").f("TransStatus", status[0]).f("Tranno", t.v("Tranno")).f("PINNO", t.v("PINNO"))
                .f("CollectAmount", t.v("collect")).f("CollectCCY", "JPY").f("PayoutAmount", t.v("payout"))
                .f("PayoutCCY", country == null ? "" : country.v("Currency_Code")).f("ReceiverName", receiverName(t))
                .f("ReceiverLastName", b == null ? "" : b.v("Lastname")).f("ReceiverCountry", t.v("country"))
                .f("payout_location_name", cash ? Money.locationName(store, t.v("location")) : "")
                .f("TransactionDate", LocalDateTime.parse(t.v("date"), Store.TS).format(DETAIL_DATE)).f("STATUS", status[1])
                .f("ExRate", t.v("rate")).f("paymentType", cash ? "Cash Collection" : t.v("type"))
                .f("ReceiverAddress", b == null ? "" : b.v("Address_1") + ", " + b.v("City"))
                .f("rBankBranch", b == null || cash ? "" : b.v("Bank_branch")).f("rBankName", b == null || cash ? "" : b.v("Bank_name"))
                .f("PromotionPremiumRate", "").f("TransferFee", t.v("fee")).f("PromotionDiscount", "").f("PaidBy", t.v("paidby"))
                .f("SendAmount", t.v("send")).f("paidCType", "JPY").f("BankAccountNumber", b == null || cash ? "" : b.v("Bank_acc_no"))
                .f("ApproveDate", t.v("approve")).f("Promotioncode_name", t.v("promo"))
                .f("wallet_discount", Money.number(t.v("wallet")).signum() > 0 ? t.v("wallet") : "")
                .f("PINNO_encrypt", !status[0].equals("Paid") && !status[0].equals("Processing") ? "" // a receipt once the deposit is in
                        : Base64.getUrlEncoder().encodeToString(t.v("Tranno").getBytes()))
                .f("cancellationinfo", "You can cancel this transaction until your deposit is received.")
                .f("app_label", "Transaction No.")
                .f("SLA_Message", "Your money is usually available within one business day after your deposit.");
    }

    /** Awaiting Deposit -> Cancelled; PaidBy becomes the cancel date. */
    private Reply cancel(Req r) {
        Rec t = store.transaction(r.get("TRANNO"));
        Rec c = store.customer(r.get("Customer_ID"));
        if (t == null || c == null || !t.v("customer").equals(c.v("sno"))) return Reply.code("1", "Transaction not found.");
        if (!t.v("status").equals("Awaiting")) return Reply.code("1", "This transaction can no longer be cancelled.");
        t.with("status", "Cancelled").with("paidby", Store.now());
        return Reply.code("0", "The transaction has been cancelled.");
    }

    /** The details of a cancelled transaction, to send it again. */
    private Reply resend(Req r) {
        Rec t = store.transaction(r.get("Tranno"));
        Rec c = store.customer(r.get("Customer_sno"));
        if (t == null || c == null || !t.v("customer").equals(c.v("sno"))) return Reply.code("1", "Transaction not found.");
        if (!t.v("status").equals("Cancelled")) return Reply.code("1", "Only a cancelled transaction can be sent again.");
        Rec b = store.beneficiary(t.v("receiver"));
        Rec country = store.country(t.v("country"));
        return Reply.code("0", "Success").f("sno", t.v("sno")).f("agentID", c.v("agentCode")).f("amount", t.v("send"))
                .f("paymentType", t.v("type")).f("calc_mode", t.v("calc")).f("sendercountry", "Japan").f("sendercurrency", "JPY")
                .f("receivercountry", t.v("country")).f("receivercurrency", country == null ? "" : country.v("Currency_Code"))
                .f("tranfer_amount", t.v("send")).f("servicecharge", t.v("fee")).f("collect_amount", t.v("collect"))
                .f("payoutamount", t.v("payout")).f("customer_rate", t.v("rate")).f("customer_sno", c.v("sno"))
                .f("create_ts", t.v("date")).f("tranno", t.v("Tranno")).f("API_STATUS", "").f("receiver_sno", t.v("receiver"))
                .f("Branch_Code", c.v("agent_branch_code")).f("Deposit_Mode_ID", t.v("mode")).f("payout_agent_id", "")
                .f("Promotion_Code", t.v("promo")).f("Use_Free_Coupon", "").f("Purpose_of_Remit", t.v("purpose"))
                .f("discount_fee", "0").f("premium_rate", "0").f("discount_share_expenses", "0")
                .f("payout_location_id", t.v("location")).f("Purpose_of_Remit_other", t.v("purpose_other"))
                .f("Subscriber_Number", t.v("subscriber")).f("created_by", c.v("sno")).f("remarks", t.v("remarks"))
                .f("SLA_Message", "").f("relation", b == null ? "" : b.v("Relation")).f("relation_others", "")
                .f("receivername", receiverName(t)).f("relation_multiLang", b == null ? "" : b.v("Relation"))
                .f("Name_of_Goods", t.v("goods")).f("country_of_origin", t.v("origin"))
                .f("port_of_Embarkation", t.v("port")).f("country_of_Destination", t.v("destination"));
    }

    private String receiverName(Rec t) {
        Rec b = store.beneficiary(t.v("receiver"));
        return b == null ? "" : Money.fullName(b);
    }

    /** A date as y-M-d (4-digit year first) or M/d/y; null when empty or unreadable. */
    private static LocalDate date(String text) {
        Matcher m = Pattern.compile("(\\d+)\\D+(\\d+)\\D+(\\d+)").matcher(text);
        if (!m.find()) return null;
        int a = Integer.parseInt(m.group(1)), b = Integer.parseInt(m.group(2)), c = Integer.parseInt(m.group(3));
        return m.group(1).length() == 4 ? LocalDate.of(a, b, c) : LocalDate.of(c, a, b);
    }
}
