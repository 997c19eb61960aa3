/*
 * Handles remittance SOAP calls against the shared Store. The inner Quote class turns a country,
 * payment type and amount into a whole-yen send amount, a payout at the country's rate, and a fee
 * from the matching slab in store.fees; exchangeRate, serviceFee and sendMoney all build on it. A
 * transfer takes two calls in order: sendMoney adds a Pending transaction, then confirm moves it
 * to Awaiting, takes the wallet amount from the customer's balance, and sets a PIN and a deposit
 * deadline three days ahead. catalogue serves lists filtered by Flag and country, and
 * receiverManage lists, reads, adds and updates beneficiaries, each limited to the customer whose
 * sno they hold in Sender_sno. number() turns unreadable text into zero, which Quote rejects as a
 * missing amount.
 */
package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Store.Rec;

/** Rates and fees, sending and confirming, catalogues, beneficiaries. */
final class Money {
    private static final String[] REQUEST_ONLY = {"AGENT_CODE", "USER_ID", "Lang_Code", "Flag", "SIGNATURE"};

    private final Store store;

    Money(Store store) {
        this.store = store;
    }

    void addTo(Map<String, SoapStubServer.Method> methods) {
        methods.put("GetCountryWiseRate", this::countryWiseRate);
        methods.put("GetEXRate", this::exchangeRate);
        methods.put("GetServiceFee", this::serviceFee);
        methods.put("GetFeeSlab", this::feeSlab);
        methods.put("SendMoney", this::sendMoney);
        methods.put("SendMoneyConfirm", this::confirm);
        methods.put("GetCatalogue", this::catalogue);
        methods.put("ReceiverManage", this::receiverManage);
    }

    /** "1,234.5" -> 1234.5; anything unreadable -> 0. */
    static BigDecimal number(String text) {
        try {
            return new BigDecimal(text.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    static String yen(BigDecimal amount) {
        return amount.setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    /** A send amount in JPY with its fee and payout, or the reason there is none. */
    private final class Quote {
        Rec country;
        BigDecimal rate, send, payout, fee;
        String error;

        /** byPayout: the amount is what the receiver gets; otherwise it is what is sent. */
        Quote(String countryName, String paymentType, BigDecimal amount, boolean byPayout) {
            country = store.country(countryName);
            if (country == null || country.v("send").equals("y")) {
                error = "Remittance to this country is not available.";
                return;
            }
            if (amount.signum() <= 0) {
                error = "Please enter the amount.";
                return;
            }
            rate = number(country.v("rate"));
            send = byPayout ? amount.divide(rate, 0, RoundingMode.CEILING) : amount.setScale(0, RoundingMode.CEILING);
            payout = byPayout ? amount.setScale(2, RoundingMode.HALF_UP) : send.multiply(rate).setScale(2, RoundingMode.DOWN);
            List<Rec> slabs = Store.narrow(Store.narrow(store.fees, "country", country.v("Country")), "type", paymentType);
            BigDecimal max = BigDecimal.ZERO;
            for (Rec slab : slabs) {
                max = max.max(number(slab.v("to")));
                if (send.compareTo(number(slab.v("from"))) >= 0 && send.compareTo(number(slab.v("to"))) <= 0) fee = number(slab.v("fee"));
            }
            if (slabs.isEmpty()) error = "This payment type is not available for " + country.v("Country") + ".";
            else if (fee == null) error = "The amount must be between JPY 1 and JPY " + String.format("%,d", max.longValue()) + ".";
        }
    }

    private Reply countryWiseRate(Req r) {
        Reply reply = new Reply();
        for (Rec c : store.countries) {
            if (c.v("send").equals("y")) continue;
            if (!r.get("PAYOUT_COUNTRY").isEmpty() && !r.get("PAYOUT_COUNTRY").equalsIgnoreCase(c.v("Country"))) continue;
            reply.row(new Reply().f("DESTINATION_COUNTRY", c.v("Country")).f("CCY", c.v("Currency_Code"))
                    .f("ISO2", c.v("Country_Code")).f("PaymentType", c.v("PaymentType")));
        }
        return reply;
    }

    /** CALC_BY c: Transfer_amount is the JPY sent; otherwise it is the payout amount. */
    private Reply exchangeRate(Req r) {
        Quote q = new Quote(r.get("Payout_Country"), r.get("PaymentType"), number(r.get("Transfer_amount")),
                !r.get("CALC_BY").equalsIgnoreCase("c"));
        if (q.error != null) return Reply.code("1", q.error);
        return Reply.code("0", "Success").f("EXCHANGE_RATE", q.country.v("rate")).f("SendCCY", "JPY")
                .f("PAYOUTAMT", q.payout.toPlainString()).f("Transfer_Amount", yen(q.send)).f("PremiumRate", "0")
                .f("Fee_Discount", "0.0000").f("Service_Fee", yen(q.fee));
    }

    private Reply serviceFee(Req r) {
        Quote q = new Quote(r.get("Payout_Country"), r.get("paymentType"), number(r.get("transfer_amount")), false);
        if (q.error != null) return new Reply().row(Reply.code("1", q.error));
        return new Reply().row(Reply.code("0", "Success").f("PaymentMode", r.get("PaymentMode")).f("SendAmount", yen(q.send))
                .f("ServiceFee", yen(q.fee)).f("TotalPay", yen(q.send.add(q.fee))).f("SendCCY", "JPY")
                .f("deposit_type_id", r.get("PaymentMode")).f("Discount", "0"));
    }

    /** Rows CODE, RANGE, FEE for the country (all payment types when PaymentType is empty). */
    private Reply feeSlab(Req r) {
        Rec country = store.country(r.get("Receiving_Country"));
        List<Rec> slabs = country == null || country.v("send").equals("y") ? List.<Rec>of() : Store.narrow(store.fees, "country", country.v("Country"));
        if (!r.get("PaymentType").isEmpty()) slabs = Store.narrow(slabs, "type", r.get("PaymentType"));
        Reply reply = new Reply();
        for (Rec slab : slabs) {
            String type = slab.v("type").equals("*") || !r.get("PaymentType").isEmpty() ? "" : " (" + slab.v("type") + ")";
            reply.row(new Reply().f("CODE", "0").f("RANGE", String.format("%,d - %,d", number(slab.v("from")).longValue(),
                    number(slab.v("to")).longValue()) + type).f("FEE", slab.v("fee")));
        }
        return reply.isEmpty() ? new Reply().row(Reply.code("1", "No fee information is available for this country.")) : reply;
    }

    /** Creates a Pending transaction; SendMoneyConfirm registers it. */
    private Reply sendMoney(Req r) {
        Rec c = store.customer(r.get("customer_sno"));
        Rec b = store.beneficiary(r.get("receiver_sno"));
        if (c == null) return Reply.code("1", "Customer not found.");
        if (!c.v("KYC_completed").equals("y")) return Reply.code("1", "Your identity verification (KYC) is not complete yet.");
        if (b == null || !b.v("Sender_sno").equals(c.v("sno"))) return Reply.code("1", "Beneficiary not found.");
        boolean byPayout = !r.get("CALC_BY").equalsIgnoreCase("c") && number(r.get("Receive_Amount")).signum() > 0;
        Quote q = new Quote(r.get("Payout_Country"), r.get("paymentType"),
                number(r.get(byPayout ? "Receive_Amount" : "Send_Amount")), byPayout);
        if (q.error != null) return Reply.code("1", q.error);
        BigDecimal wallet = number(r.get("Wallet_Amount"));
        if (wallet.compareTo(number(c.v("balance"))) > 0) return Reply.code("1", "Your wallet balance is not enough.");
        String sno = Store.nextNumber(store.transactions, "sno");
        Rec t = new Rec().with("sno", sno).with("Tranno", String.format("JP%08d", Long.parseLong(sno))).with("PINNO", "")
                .with("customer", c.v("sno")).with("receiver", b.v("Receiver_sno")).with("country", q.country.v("Country"))
                .with("type", r.get("paymentType")).with("location", r.get("payout_location_id")).with("send", yen(q.send))
                .with("fee", yen(q.fee)).with("wallet", yen(wallet)).with("collect", yen(q.send.add(q.fee).subtract(wallet)))
                .with("payout", q.payout.toPlainString()).with("rate", q.country.v("rate")).with("calc", r.get("CALC_BY"))
                .with("mode", r.get("Payment_Mode_ID")).with("promo", r.get("Promotion_Code")).with("purpose", r.get("Purpose_of_Remit"))
                .with("purpose_other", r.get("Purpose_of_Remit_Other")).with("subscriber", r.get("Subscriber_Number"))
                .with("remarks", r.get("Remarks")).with("goods", r.get("Name_Of_Goods")).with("origin", r.get("Country_Of_Origin"))
                .with("port", r.get("Port_Of_Embarkation")).with("destination", r.get("Country_Of_Destination"))
                .with("status", "Pending").with("date", Store.now()).with("approve", "").with("paidby", "");
        store.transactions.add(t);
        return Reply.code("0", "Success").f("sno", sno).f("process_id", c.v("ProcessID")).f("agentID", c.v("agentCode"))
                .f("amount", t.v("send")).f("paymentType", t.v("type")).f("calc_mode", t.v("calc")).f("sendercountry", "Japan")
                .f("sendercurrency", "JPY").f("receivercountry", t.v("country")).f("receivercurrency", q.country.v("Currency_Code"))
                .f("tranfer_amount", t.v("send")).f("servicecharge", t.v("fee")).f("collect_amount", t.v("collect"))
                .f("payoutamount", t.v("payout")).f("customer_rate", t.v("rate")).f("create_ts", t.v("date"))
                .f("tranno", t.v("Tranno")).f("receiver_sno", t.v("receiver")).f("Branch_Code", c.v("agent_branch_code"))
                .f("Deposit_Mode_ID", t.v("mode")).f("payout_agent_id", "").f("Promotion_Code", t.v("promo"))
                .f("Use_Free_Coupon", "").f("Purpose_of_Remit", t.v("purpose")).f("discount_fee", "0").f("premium_rate", "0")
                .f("payout_location_id", t.v("location")).f("user_ip_address", r.remoteAddress)
                .f("Purpose_of_Remit_other", t.v("purpose_other")).f("Subscriber_Number", t.v("subscriber"))
                .f("created_by", c.v("sno")).f("remarks", t.v("remarks"))
                .f("SLA_Message", "Your money is usually available within one business day after your deposit.");
    }

    /** Pending -> Awaiting: gives the PIN and the deposit deadline, takes the wallet amount. */
    private Reply confirm(Req r) {
        Rec t = store.transaction(r.get("orderreference"));
        Rec c = store.customer(r.get("customer_sno"));
        if (t == null || c == null || !t.v("customer").equals(c.v("sno")) || !t.v("status").equals("Pending")) {
            return new Reply().f("STATUS", "1").f("MESSAGE", "This transaction cannot be confirmed.");
        }
        BigDecimal balance = number(c.v("balance")).subtract(number(t.v("wallet")));
        if (balance.signum() < 0) return new Reply().f("STATUS", "1").f("MESSAGE", "Your wallet balance is not enough.");
        c.with("balance", yen(balance));
        String deadline = LocalDate.now().plusDays(3) + " 23:59:00";
        t.with("status", "Awaiting").with("PINNO", store.digits(10)).with("date", Store.now()).with("paidby", deadline);
        return new Reply().f("STATUS", "0")
                .f("MESSAGE", "Your transaction has been registered. Please deposit JPY " + t.v("collect") + " by " + deadline + ".")
                .f("Tranno", t.v("Tranno")).f("Pinno", t.v("PINNO"))
                .f("cancellationinfo", "You can cancel this transaction until your deposit is received.")
                .f("txndate", t.v("date")).f("app_label", "Transaction No.").f("deadline", deadline);
    }

    /** Rows of the list named by Flag; country-bound lists take the country from benef_country or additional_value2. */
    private Reply catalogue(Req r) {
        String flag = r.get("Flag");
        Reply reply = new Reply();
        if (flag.equals("BLC")) {
            Rec c = store.customer(r.get("sender_sno"));
            return c == null ? reply.row(Reply.code("1", "Customer not found."))
                    : reply.row(Reply.code("0", "Success").f("AVAILABLEBALANCE", c.v("balance")));
        }
        if (flag.equals("PC") || flag.equals("RC")) {
            for (Rec c : store.countries) {
                if (flag.equals("PC")) reply.row(new Reply().f("Country", c.v("Country")).f("Country_Code", c.v("Country_Code")));
                else if (!c.v("send").equals("y")) reply.row(new Reply().f("Receiving_Country", c.v("Country"))
                        .f("Country_Code", c.v("Country_Code")).f("Currency_Code", c.v("Currency_Code")));
            }
            return reply;
        }
        List<Rec> rows = Store.narrow(catalogue(flag), "country", r.any("benef_country", "additional_value2"));
        if (flag.equals("PLOC")) rows = Store.narrow(rows, "type", r.get("additional_value1"));
        for (Rec row : rows) {
            Reply item = new Reply();
            row.forEach((key, value) -> {
                if (!key.equals("flag") && !key.equals("country") && !key.equals("type")) item.f(key, value);
            });
            reply.row(item);
        }
        return reply;
    }

    /** Flags: s list, m one record, i add, u update. */
    private Reply receiverManage(Req r) {
        String flag = r.get("Flag");
        Rec c = store.customer(r.get("Sender_sno"));
        if (c == null) return new Reply().row(Reply.code("1", "Customer not found."));
        Rec b = store.beneficiary(r.get("Receiver_sno"));
        if (b != null && !b.v("Sender_sno").equals(c.v("sno"))) b = null;
        switch (flag) {
            case "s": {
                Reply reply = new Reply();
                for (Rec x : store.beneficiaries) {
                    if (!x.v("Sender_sno").equals(c.v("sno"))) continue;
                    Rec country = store.country(x.v("Country"));
                    reply.row(new Reply().f("ReceiverID", x.v("Receiver_sno")).f("ReceiverName", fullName(x))
                            .f("ReceiverCountry", x.v("Country")).f("CountyCode", country == null ? "" : country.v("Country_Code"))
                            .f("PaymentType", x.v("Payment_Type")).f("Bank_Name", x.v("Bank_name"))
                            .f("Bank_AccountNumber", x.v("Bank_acc_no")).f("Active", x.v("Active"))
                            .f("Receiver_Currency", country == null ? "" : country.v("Currency_Code"))
                            .f("PaymentType_Value", paymentTypeLabel(x.v("Country"), x.v("Payment_Type"))));
                }
                return reply.isEmpty() ? reply.row(Reply.code("4016", "No beneficiaries found.")) : reply;
            }
            case "m":
                return b == null ? new Reply().row(Reply.code("1", "Beneficiary not found.")) : new Reply().row(detail(b));
            case "i":
            case "u": {
                if (flag.equals("u") && b == null) return new Reply().row(Reply.code("1", "Beneficiary not found."));
                String error = r.get("Firstname").isEmpty() || r.get("Lastname").isEmpty() ? "Please enter the beneficiary's name."
                        : store.country(r.get("Country")) == null ? "Please select the beneficiary's country."
                        : r.get("Payment_Type").isEmpty() ? "Please select a payment type."
                        : r.get("Payment_Type").equals("Bank Transfer") && r.get("Bank_acc_no").replace("-", "").isEmpty()
                        ? "Please enter the bank account number." : null;
                if (error != null) return new Reply().row(Reply.code("1", error));
                if (b == null) {
                    b = new Rec().with("Receiver_sno", Store.nextNumber(store.beneficiaries, "Receiver_sno"))
                            .with("Active", "y").with("Create_Ts", Store.now());
                    store.beneficiaries.add(b);
                }
                for (Map.Entry<String, String> e : r.props.entrySet()) {
                    if (!List.of(REQUEST_ONLY).contains(e.getKey()) && !e.getKey().equals("Receiver_sno")) {
                        b.with(e.getKey(), e.getValue().trim().equals("-") ? "" : e.getValue().trim());
                    }
                }
                b.with("Sender_sno", c.v("sno"));
                return new Reply().row(Reply.code("0", flag.equals("i") ? "The beneficiary has been added."
                        : "The beneficiary has been updated.").f("ReceiverID", b.v("Receiver_sno")));
            }
            default:
                return new Reply().row(Reply.code("1", "Unknown flag."));
        }
    }

    private Reply detail(Rec b) {
        Rec country = store.country(b.v("Country"));
        return new Reply().f("Sender_Sno", b.v("Sender_sno")).f("ReceiverID", b.v("Receiver_sno")).f("ReceiverName", fullName(b))
                .f("Receiver_Firstname", b.v("Firstname")).f("Receiver_Lastname", b.v("Lastname"))
                .f("ReceiverIDDescription", b.v("IdType")).f("Receiver_City", b.v("City")).f("Receiver_State", b.v("State"))
                .f("ReceiverCountry", b.v("Country")).f("Receiver_Phone", b.v("Phone")).f("Receiver_Zipcode", b.v("Zipcode"))
                .f("Create_Ts", b.v("Create_Ts")).f("Create_By", b.v("Created_by"))
                .f("CountyCode", country == null ? "" : country.v("Country_Code")).f("ReceiverMobileNo", b.v("Mobile"))
                .f("PaymentType", b.v("Payment_Type")).f("Bank_Name", b.v("Bank_name")).f("Bank_Id", b.v("Bank_id"))
                .f("Bank_Branch", b.v("Bank_branch")).f("Bank_AccountNumber", b.v("Bank_acc_no")).f("Relation", b.v("Relation"))
                .f("Receiver_Address", b.v("Address_1")).f("Receiver_Email", b.v("Email"))
                .f("Currency_Code", country == null ? "" : country.v("Currency_Code")).f("Receiver_ID_Number", b.v("IdNumber"))
                .f("Payout_Location", locationName(store, b.v("Payout_Location_Id"))).f("Receiver_Middlename", b.v("Middlename"))
                .f("PaymentType_Value", paymentTypeLabel(b.v("Country"), b.v("Payment_Type"))).f("Remarks", b.v("Remarks"))
                .f("Branch_Ifsc_code", b.v("Branch_IFSC"));
    }

    static String fullName(Rec b) {
        return (b.v("Firstname") + " " + b.v("Middlename") + " " + b.v("Lastname")).replaceAll("\\s+", " ").trim();
    }

    private List<Rec> catalogue(String flag) {
        List<Rec> rows = new ArrayList<>();
        for (Rec row : store.catalogue) if (row.v("flag").equals(flag)) rows.add(row);
        return rows;
    }

    /** The PTY label (VALUE) of a payment type code (DATA), e.g. Cash Pay -> Cash Pick-up. */
    String paymentTypeLabel(String country, String type) {
        for (Rec row : Store.narrow(catalogue("PTY"), "country", country)) if (row.v("DATA").equalsIgnoreCase(type)) return row.v("VALUE");
        return type;
    }

    /** The PLOC name (BankName) of a location id (BankID). */
    static String locationName(Store store, String id) {
        for (Rec row : store.catalogue) if (row.v("flag").equals("PLOC") && row.v("BankID").equals(id)) return row.v("BankName");
        return id;
    }
}
