/*
 * Handles account SOAP calls against the shared in-memory Store. addTo registers each handler
 * under its method name, and each handler reads request fields through Req.get, changes customer
 * Recs or Store maps, and returns a Reply carrying a code and a message. Sign-up spans several
 * calls in order: emailVerification with flag i mails a code and reserves a CustomerID in
 * store.newMemberIds. Flag v or w then enters the email in verifiedEmails, newPasscode stores the
 * passcode as that email's value there, and signUp removes both entries when it creates the
 * customer. Login sets a fresh ProcessID that logout clears, and uploadImage sets kyc_status to
 * Processing once the pictures kept in store.uploads form a complete set.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store.Rec;

/** Versions, log in and out, codes and passcodes, sign-up and profile, KYC uploads, messages. */
final class Accounts {
    private static final String[] LOGIN_FIELDS = {"CustomerID", "CustomerFirstName", "CustomerLastName", "Gender",
            "SenderCountry", "CustomerNativeCountry", "agentCode", "agent_branch_code", "is_enable", "CurrencyType",
            "Send_CountryCode", "customer_invite_code", "KYC_completed", "ProcessID", "IDTYPE", "IDNUMBER", "sno",
            "CustomerDisableEnable", "SenderMobile", "isMobileVerified", "UserLoginId", "Last_Login_Log", "MyCardNumber"};
    /** Profile names in requests and replies -> the customer record's keys, where they differ. */
    private static final Map<String, String> PROFILE_KEYS = Map.of("Email", "email", "FirstName", "CustomerFirstName",
            "MiddleName", "CustomerMiddleName", "LastName", "CustomerLastName", "Nationality", "CustomerNativeCountry",
            "MyCardNo", "MyCardNumber", "DocumentType", "IDTYPE", "DocumentTypeNo", "IDNUMBER", "Country", "SenderCountry",
            "Mobile", "SenderMobile");
    private static final String[] PROFILE = {"Email", "FirstName", "MiddleName", "LastName", "DOB", "Gender",
            "Nationality", "MyCardNo", "DocumentType", "DocumentTypeNo", "Country", "ZipCode", "Building", "Address1",
            "Address2", "StreetNo", "City", "State", "Mobile", "Phone", "Occupation", "OtherOccupation", "SourceOfIncome",
            "IncomeOther", "How", "Referral_Email"};
    /** ID types whose front and back complete a KYC set together with an identity document. */
    private static final String[] SECOND_DOCUMENTS = {"MY NUMBER WITH ID PHOTO", "RESIDENCE CERTIFICATE", "Notification Card"};

    private static final int ZIP_PAGE = 10;

    private final Store store;

    Accounts(Store store) {
        this.store = store;
    }

    void addTo(Map<String, SoapStubServer.Method> methods) {
        methods.put("CheckAppVersion", this::checkAppVersion);
        methods.put("CustomerLogin", this::login);
        methods.put("CustomerLogOut", this::logout);
        methods.put("ForgotPassword", this::forgotPassword);
        methods.put("CustomerEmailVerification", this::emailVerification);
        methods.put("CustomerNewPasswordConfirm", this::newPasscode);
        methods.put("CheckMemberID", this::checkMemberId);
        methods.put("EditUser", this::editUser);
        methods.put("GetMessage", this::message);
        methods.put("Refer", this::refer);
        methods.put("StoreRegisterIDNotification", this::registerPushToken);
        methods.put("CustomerUploadImage", this::uploadImage);
        methods.put("GetZipcode", this::zipcode);
        methods.put("RegisteredFlag", this::registeredFlag);
        methods.put("CustomerSignUp", this::signUp);
        methods.put("CustomerSignupWithFacebookGmail", r -> Reply.code("1", "Sign-up with this account type is not available."));
        methods.put("GetUserInfo", this::userInfo);
        methods.put("TermsConditions", this::document);
        methods.put("UpdateUser", this::updateUser);
    }

    private Reply checkAppVersion(Req r) {
        int version = Money.number(r.get("Version")).intValue();
        int current = Integer.parseInt(store.settings.v("current_version"));
        int minimum = Integer.parseInt(store.settings.v("minimum_version"));
        if (version >= current) return Reply.code("0", "The app is up to date.").f("MANDATORY", "n");
        return Reply.code("1", store.settings.v("update_message")).f("MANDATORY", version < minimum ? "y" : "n");
    }

    private Reply login(Req r) {
        if (!r.get("LoginType").isEmpty()) return Reply.code("1", "Sign-in with this account type is not available.");
        Rec c = store.customer(r.get("Customer_login_id"));
        String secret = r.get("Customer_Password");
        if (c == null) return Reply.code("1", "No account is registered with this email address.");
        if (!secret.equals(c.v("password")) && !secret.equals(c.v("passcode"))) {
            return secret.matches("\\d{4}") ? Reply.code("4010", "The passcode is incorrect.")
                    : Reply.code("1", "The email address or password is incorrect.");
        }
        String lastLogin = c.v("Last_Login_Log");
        c.with("Last_Login_Log", Store.now()).with("ProcessID", "P-" + c.v("sno") + "-" + store.digits(6));
        Reply reply = Reply.code("0", "Login successful.");
        for (String field : LOGIN_FIELDS) {
            reply.f(field, field.equals("UserLoginId") ? c.v("email") : field.equals("Last_Login_Log") ? lastLogin
                    : field.equals("MyCardNumber") && c.v(field).isEmpty() ? "n" : c.v(field));
        }
        return reply;
    }

    private Reply logout(Req r) {
        Rec c = store.customer(r.get("Customer_ID"));
        if (c == null) return Reply.code("1", "Customer not found.");
        c.with("ProcessID", "");
        return Reply.code("0", "You have logged out.");
    }

    private Reply forgotPassword(Req r) {
        Rec c = store.customer(r.get("Email"));
        if (c == null) return Reply.code("1", "No account is registered with this email address.");
        String password = "Pw" + store.digits(6);
        c.with("password", password);
        store.mail(c.v("email"), "your new password", password);
        return Reply.code("Success", "A new password has been sent.").f("Email", c.v("email"));
    }

    /**
     * Flag e (existing member) or i (new member) mails a code; v or w checks it. A new member's
     * email must not be registered yet; it gets the CustomerID it will sign up with.
     */
    private Reply emailVerification(Req r) {
        String flag = r.get("Flag");
        String email = r.get("Customer_Email").toLowerCase();
        Rec c = store.customer(email);
        if (flag.equals("e") || flag.equals("i")) {
            if (!validEmail(email)) return Reply.code("1", "Please enter a valid email address.");
            if (flag.equals("e") && c == null) return Reply.code("1", "No account is registered with this email address.");
            if (flag.equals("e") && !r.get("Customer_ID").isEmpty() && store.customer(r.get("Customer_ID")) != c) {
                return Reply.code("1", "The customer ID does not match this email address.");
            }
            if (flag.equals("i") && c != null) return Reply.code("1", "This email address is already registered.");
            String code = store.digits(6);
            store.pendingCodes.put(email, code);
            store.mail(email, "your verification code", code);
            return Reply.code("0", "A verification code has been sent to " + email + ".").f("CustomerID", c == null ? newMemberId(email) : c.v("CustomerID"));
        }
        if (flag.equals("v") || flag.equals("w")) {
            if (email.isEmpty() && c == null) c = store.customer(r.get("Customer_ID"));
            if (email.isEmpty() && c != null) email = c.v("email").toLowerCase();
            String code = store.pendingCodes.get(email);
            if (code == null || !code.equals(r.get("Verificaton_Code"))) return Reply.code("1", "The verification code is incorrect.");
            store.pendingCodes.remove(email);
            store.verifiedEmails.remove(email);
            store.verifiedEmails.put(email, "");
            return Reply.code("0", "Your email address has been verified.").f("CustomerID", c == null ? newMemberId(email) : c.v("CustomerID"));
        }
        return Reply.code("1", "Unknown flag.");
    }

    /**
     * Sets the passcode of the customer named by CustomerID, or of the new member given that
     * CustomerID with its code (kept for the sign-up). The email must have been verified.
     */
    private Reply newPasscode(Req r) {
        String passcode = r.get("New_Password");
        if (!passcode.matches("\\d{4}")) return Reply.code("1", "The passcode must be 4 digits.");
        if (!passcode.equals(r.get("Confirm_Password"))) return Reply.code("1", "The passcodes do not match.");
        Rec c = store.customer(r.get("CustomerID"));
        String email = c != null ? c.v("email").toLowerCase() : null;
        for (Map.Entry<String, String> m : store.newMemberIds.entrySet()) if (m.getValue().equals(r.get("CustomerID"))) email = m.getKey();
        if (email == null || !store.verifiedEmails.containsKey(email)) return Reply.code("1", "Please verify your email address first.");
        if (c != null) c.with("passcode", passcode);
        else store.verifiedEmails.put(email, passcode);
        return Reply.code("0", "Your passcode has been set.");
    }

    /** The CustomerID kept for this new member's email, or a free one kept from now on. */
    private String newMemberId(String email) {
        String id = store.newMemberIds.get(email);
        for (long n = 99000 + Long.parseLong(Store.nextNumber(store.customers, "sno")); id == null; n++) {
            if (store.customer("RM" + n) == null && !store.newMemberIds.containsValue("RM" + n)) id = "RM" + n;
        }
        store.newMemberIds.put(email, id);
        return id;
    }

    private Reply checkMemberId(Req r) {
        String code = store.lastMail(r.get("Customer_Email"));
        if (code == null || !code.equals(r.get("Member_ID_Verification_Code"))) return Reply.code("1", "The verification code is incorrect.");
        return Reply.code("0", "Verified.");
    }

    /** Flag p: change the passcode. */
    private Reply editUser(Req r) {
        Rec c = store.customer(r.get("customerid"));
        if (!r.get("flag").equals("p") || c == null) return new Reply().f("STATUS", "1").f("MESSAGE", "The request could not be processed.");
        if (!r.get("oldpwd").equals(c.v("passcode"))) return new Reply().f("STATUS", "1").f("MESSAGE", "The current passcode is incorrect.");
        if (!r.get("newpwd").matches("\\d{4}")) return new Reply().f("STATUS", "1").f("MESSAGE", "The passcode must be 4 digits.");
        c.with("passcode", r.get("newpwd"));
        return new Reply().f("STATUS", "0").f("MESSAGE", "Your passcode has been changed. Please log in again.");
    }

    /** The message of the day, once per customer; then a non-zero CODE. */
    private Reply message(Req r) {
        String subject = store.settings.v("motd_subject");
        if (subject.isEmpty() || !store.messageSeen.add(r.get("CustomerID"))) return Reply.code("1", "No new message.");
        return Reply.code("0", "").f("MESSAGE_SUBJECT", subject).f("MESSAGE_BODY", store.settings.v("motd_body"));
    }

    private Reply refer(Req r) {
        String email = r.get("ReceiverEmail");
        Rec c = store.customer(r.get("CustomerId"));
        if (c == null) return new Reply().f("STATUS", "1").f("Message", "Customer not found.");
        if (!validEmail(email)) return new Reply().f("STATUS", "1").f("Message", "Please enter a valid email address.");
        if (store.customer(email) != null) return new Reply().f("STATUS", "1").f("Message", email + " is already a member.");
        store.invitations.add(new Rec().with("customer", c.v("sno")).with("name", r.get("ReceiverName")).with("email", email));
        store.mail(email, "invitation from " + c.v("CustomerFirstName"), c.v("customer_invite_code"));
        return new Reply().f("STATUS", "0").f("Title", "Invitation sent").f("Message", "We have sent an invitation to " + email + ".");
    }

    private Reply registerPushToken(Req r) {
        store.pushTokens.put(r.get("Customer_Sno"), r.get("registrationId"));
        return Reply.code("0", "Registered.");
    }

    /**
     * Keeps the picture under ID type and document type (flag s returns it). An identity document
     * (front, back and thickness) plus the front and back of a second document complete the set:
     * KYC Processing.
     */
    private Reply uploadImage(Req r) {
        Rec c = store.customer(r.get("CustomerID"));
        if (c == null) return new Reply().row(Reply.code("1", "Customer not found."));
        String photo = r.get("SenderPhoto");
        try {
            Base64.getDecoder().decode(photo.replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            return new Reply().row(Reply.code("1", "The picture could not be read."));
        }
        Map<String, String> docs = store.uploads.computeIfAbsent(c.v("sno"), k -> new HashMap<>());
        String key = r.get("GetCustomerIDType") + " / " + r.get("Doc_Type");
        if (r.get("Flag").equals("s")) {
            return new Reply().row(docs.containsKey(key) ? Reply.code("0", "").f("SenderPhoto", docs.get(key))
                    : Reply.code("1", "No picture has been uploaded."));
        }
        if (!photo.isEmpty()) docs.put(key, photo);
        if (kycSetComplete(docs) && !c.v("kyc_status").equals("Completed")) c.with("kyc_status", "Processing");
        return new Reply().row(Reply.code("0", "The document has been uploaded."));
    }

    private static boolean kycSetComplete(Map<String, String> docs) {
        boolean identity = false, second = false;
        for (String key : docs.keySet()) {
            String type = key.substring(0, key.indexOf(" / "));
            if (Arrays.asList(SECOND_DOCUMENTS).contains(type)) {
                second |= docs.containsKey(type + " / Front Page") && docs.containsKey(type + " / Back Page");
            } else {
                identity |= docs.containsKey(type + " / Front Page") && docs.containsKey(type + " / Back Page")
                        && docs.containsKey(type + " / DOCUMENT_THICKNESS");
            }
        }
        return identity && second;
    }

    /**
     * Number_of_page "c": one row with the page count in VALUE; otherwise the addresses of page
     * Page_Number, each row with CODE. A failure carries MESSAGE in its row and in the result.
     */
    private Reply zipcode(Req r) {
        String digits = r.get("ADDITIONAL_FIELD1").replaceAll("\\D", "");
        List<Rec> found = new ArrayList<>();
        for (Rec z : store.zips) if (!digits.isEmpty() && z.v("PostalCode").replace("-", "").startsWith(digits)) found.add(z);
        int pages = (found.size() + ZIP_PAGE - 1) / ZIP_PAGE;
        if (r.get("Number_of_page").equals("c") && pages > 0) return new Reply().row(Reply.code("0", "").f("VALUE", pages));
        int page = Money.number(r.get("Page_Number")).intValue();
        if (page < 1 || page > pages) {
            String message = "No address was found for this postcode.";
            return new Reply().row(Reply.code("1", message)).f("MESSAGE", message);
        }
        Reply reply = new Reply();
        for (Rec z : found.subList((page - 1) * ZIP_PAGE, Math.min(found.size(), page * ZIP_PAGE))) {
            Reply row = new Reply().f("CODE", "0");
            z.forEach(row::f);
            reply.row(row);
        }
        return reply;
    }

    /** Flag e: CODE 0 when the email address is free for a new member. */
    private Reply registeredFlag(Req r) {
        if (!r.get("Flag").equals("e")) return Reply.code("1", "Sign-up with this account type is not available.");
        if (!validEmail(r.get("Email"))) return Reply.code("1", "Please enter a valid email address.");
        if (store.customer(r.get("Email")) != null) return Reply.code("1", "This email address is already registered.");
        return Reply.code("0", "This email address can be used.");
    }

    /**
     * A new customer with KYC not done ("I"). Takes the passcode set after the email check
     * (CustomerNewPasswordConfirm) and/or the Password sent.
     */
    private Reply signUp(Req r) {
        String email = r.get("Email").toLowerCase();
        String passcode = store.verifiedEmails.get(email);
        if (!validEmail(email)) return Reply.code("1", "Please enter a valid email address.");
        if (store.customer(email) != null) return Reply.code("1", "This email address is already registered.");
        if (r.get("FirstName").isEmpty() || r.get("LastName").isEmpty()) return Reply.code("1", "Please enter your name.");
        if ((passcode == null || passcode.isEmpty()) && r.get("Password").isEmpty()) return Reply.code("1", "Please set your passcode first.");
        String sno = Store.nextNumber(store.customers, "sno");
        Rec c = new Rec().with("sno", sno).with("CustomerID", newMemberId(email))
                .with("password", r.get("Password")).with("passcode", passcode == null ? "" : passcode)
                .with("agentCode", store.settings.v("agentCode")).with("agent_branch_code", store.settings.v("agent_branch_code"))
                .with("is_enable", "y").with("CurrencyType", "JPY").with("Send_CountryCode", "JP")
                .with("customer_invite_code", r.get("FirstName").toUpperCase() + store.digits(2)).with("KYC_completed", "n")
                .with("kyc_status", "I").with("CustomerDisableEnable", "y").with("isMobileVerified", "y").with("balance", "0");
        for (String name : PROFILE) c.with(PROFILE_KEYS.getOrDefault(name, name), r.get(name));
        c.with("email", email);
        if (c.v("SenderCountry").isEmpty()) c.with("SenderCountry", "Japan");
        store.customers.add(c);
        store.verifiedEmails.remove(email);
        store.newMemberIds.remove(email);
        return Reply.code("0", "Your registration is complete. Please upload your identity documents.").f("CustomerID", c.v("CustomerID"));
    }

    /** An agreement by Doc_Name: CODE, MESSAGE and the Document as HTML. */
    private Reply document(Req r) {
        for (Rec d : store.documents) {
            if (d.v("Doc_Name").equals(r.get("Doc_Name"))) return Reply.code("0", "Success").f("Document", d.v("Document"));
        }
        return Reply.code("1", "The document was not found.");
    }

    private Reply userInfo(Req r) {
        Rec c = store.customer(r.get("Customer_sno"));
        if (c == null) return Reply.code("1", "Customer not found.");
        Reply reply = Reply.code("0", "Success").f("CustomerID", c.v("CustomerID"));
        for (String name : PROFILE) reply.f(name, c.v(PROFILE_KEYS.getOrDefault(name, name)));
        return reply.f("ResidenceCardNo", c.v("IDNUMBER")).f("kyc_status", c.v("kyc_status")).f("is_enable", c.v("is_enable"));
    }

    /** Changes the profile fields sent with a value; the email (login id) stays. */
    private Reply updateUser(Req r) {
        Rec c = store.customer(r.get("Customer_sno"));
        if (c == null) return Reply.code("1", "Customer not found.");
        for (String name : PROFILE) {
            if (!name.equals("Email") && !r.get(name).isEmpty()) c.with(PROFILE_KEYS.getOrDefault(name, name), r.get(name));
        }
        return Reply.code("0", "Your profile has been updated.");
    }

    private static boolean validEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }
}
