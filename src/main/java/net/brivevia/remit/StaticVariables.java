/*
 * Holds app-wide constants: an array of two platform permission names, a string used as an OS
 * label, one mutable static flag, and many string values that other code compares or sends by
 * their exact text. Each value is a literal, so changing one changes what every reader of that
 * constant matches against. Several names share one value: `gender` and `GENDER` are both
 * "gender". Some names are near twins with distinct values, such as `BANK` and `BANKS`, or
 * `COUNTRY` and `BENFICIARY_COUNTRY`.
 */
package net.brivevia.remit;

public final class StaticVariables {

    /**
     * Both permissions sit in one array so a single permission request or check can cover them
     * together; the array itself is final, but its elements can still be reassigned by any caller.
     */
    public static final String[] PERMISSIONS = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CALL_PHONE};

    public static final String UserLoginId = "UserLoginId";
    public static final String WalletBalance = "walet balance";
    public static final String customerID = "customerID";
    public static final String gender = "gender";
    public static final String ProcessID = "ProcessID";
    public static final String SenderMobile = "SenderMobile";
    public static final String lastName="lastName";
    public static final String firstName="firstName";
    public static final String MiddleName="MiddleName";
    public static final String MyCardNumber="MyCardNumber";
    public static final String Pinno="Pinno";
    public static final String Tranno="Tranno";
    /**
     * The only non-final member, so it is shared mutable state for the whole process: it starts as
     * true on every process start and is not persisted, and any code can flip it.
     */
    public static boolean lastlogin=true;
    /**
     * A fixed value rather than a lookup key; it holds the same text as `Webservice.Mobile_OS`.
     */
    public static final String OS="android";
    public static final String agentCode="agentCode";
    public static final String KYC_completed="KYC_completed";
    public static final String is_enable="is_enable";
    public static final String KYC_status="kyc_status";
    public static final String Last_Login_Log = "Last_Login_Log";
    public static final String customerInviteCode="customerInviteCode";
    public static final String nativeCountry="nativeCountry";
    public static final String senderCountry="senderCountry";
    public static final String isMobileVerified="isMobileVerified";
    public static final String agent_branch_code="agent_branch_code";
    public static final String currencyType="currencyType";
    public static final String sendCountryCode="sendCountryCode";
    public static final String KEY_USER_FIRST_ATTEMPT="first_attempt";

    public static final String ONLINE_BANK = "onlinebank";
    public static final String REASON_FOR_REMITTANCE="RCL";
    public static final String BENEFICIARY_DETAILS="beneficiary_details";
    public static final String SEND_AMOUNT= "send_amount";
    public static final String BENEFICIARY_COUNTRY = "benef_country";
    public static final String IS_REGISTER = "is_register";
    public static final String POST_DATA="post_data";

    /**
     * `BANK` and `BANKS` differ only by the trailing "1", so swapping them silently selects a
     * different value.
     */
    public static final String BANK="BNK";
    public static final String BANKS="BNK1";
    public static final String AGENT_CODE="b";

    public static final String AMOUNT="AMOUNT";
    public static final String HOW="HOW";
    public static final String CHECK_DUPLICATE_EMAIL="e";
    public static final String USER_SIGN_UP="i";
    public static final String ID_TYPE="d";
    public static final String UPDATE_BANK_DETAILS="ub";
    public static final String DOC_TYPE="doc_type";
    public static final String MESSAGE="MESSAGE";
    public static final String INCOME_SOURCE="INC";
    public static final String OCCUPATION="o";
    public static final String PURPOSE_OF_REMITTANCE="rea";
    public static final String RELATION="r";
    public static final String GET_WALLET_BALANCE="BLC";
    public static final String RESIDENT_CARD="RESIDENT CARD";
    public static final String KEY_USER_DOCUMENT="key_user_document";
    public static final String KEY_CUSTOMER_ID="key_customerID";
    public static final String KEY_IS_JAPANESE ="isJapanese";
    public static final String VIEW_BENEFICIARY = "view_beneficiary";
    /**
     * `COUNTRY` and `BENFICIARY_COUNTRY` hold different short codes, so the two are not
     * interchangeable despite the similar names.
     */
    public static final String COUNTRY = "PC";
    public static final String BENFICIARY_COUNTRY = "RC";
    public static final String CALCULATED_BY = "calcBy";
    public static final String PAYOUT_LOCATION = "PLOC";
    public static final String CustomerDisableEnable = "CustomerDisableEnable";
    /**
     * Same text as `gender` above, so either constant yields the identical key.
     */
    public static final String GENDER = "gender";
    public static final String WALLET_AMOUNT_LIST = "AMT";
    public static final String PAYMENT_TYPE = "PTY";
    public static final String lookup = "loop";

    public static final String FLAG = "flag";
    public static final String SNO = "sno";
    public static final String ADDITIONAL_VALUE = "additional_value";
    public static final String ID_TYPE_NO = "idTypeNo";

}
