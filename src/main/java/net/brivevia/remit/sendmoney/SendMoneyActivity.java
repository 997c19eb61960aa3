/*
 * Drives the send-money flow as a row of tabs: optional beneficiary selection, then payment type,
 * amount calculation and transaction summary. The activity holds one Beneficiary, Calculator and
 * SendMoney. They come from intent extras, from saved state, or are created empty, and
 * getRequiredFragment hands them to each tab's fragment. Fragments call back into
 * calculateServiceChargeAndSendMoney, which fills SendMoney from the server reply and turns the
 * page, and into confirmSend, which submits the transfer and opens ConfirmSendFragment. The skip
 * flag shifts every page index by one, so the remaining tabs still line up with their fragments.
 */
package net.brivevia.remit.sendmoney;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.brivevia.remit.LoadingFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.beneficiary.BeneficiaryFragment;
import net.brivevia.remit.explaintabs.ExplainTab;
import net.brivevia.remit.explaintabs.ExplainTabActivity;
import net.brivevia.remit.singleton.Beneficiary;
import net.brivevia.remit.singleton.Calculator;
import net.brivevia.remit.singleton.Iremit;
import net.brivevia.remit.singleton.SendMoney;
import net.brivevia.remit.utils.DialogUtils;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.serialization.SoapObject;

public class SendMoneyActivity extends ExplainTabActivity {

    /**
     * Intent extra key; when the extra is true the beneficiary tab is left out and page indexes
     * start at the payment type step.
     */
    public static final String SKIP_BENEFICIARY = "skip_beneficiary";
    /**
     * Fragment manager tags for the confirm loading spinner and the receipt dialog; they only need
     * to differ from the other tags used here.
     */
    private static final String SEND_MONEY_CONFIRM = "send_money_confirm";
    private static final String CONFIRM_SEND = "confirm_send";
    private static final String TAG = "SendMoneyActivity";
    private Beneficiary currentBeneficiary;
    private Calculator calculator;
    private SendMoney sendMoney;
    /**
     * create assigns this in each of its three branches, so the initial true only lasts until
     * create runs.
     */
    private boolean skipBeneficiarySelection = true;

    @SuppressWarnings("ConstantConditions")
    @Override
    public String getTabTitle() {
        return getString(R.string.sendMoney);
    }

    @Override
    public ArrayList<ExplainTab.ExplainTabItem> setupTabs() {
        // Tab order must match the cases in getRequiredFragment: four tabs map to cases 0 to 3,
        // and with skipping three tabs map to cases 1 to 3.
        ArrayList<ExplainTab.ExplainTabItem> tabItems = new ArrayList<>();
        if (!skipBeneficiarySelection) {
            tabItems.add(new ExplainTab.ExplainTabItem()
                    .setImageResID(R.drawable.tab_person_)
                    .setTitle(getString(R.string.select_beneficiary)));
        }

        tabItems.add(new ExplainTab.ExplainTabItem()
                .setImageResID(R.drawable.tab_bank_)
                .setTitle(getString(R.string.payment_type)));
        tabItems.add(new ExplainTab.ExplainTabItem()
                .setImageResID(R.drawable.tab_contact_)
                .setTitle(getString(R.string.calc_amt)));
        tabItems.add(new ExplainTab.ExplainTabItem()
                .setImageResID(R.drawable.tab_phone_)
                .setTitle(getString(R.string.transaction_summary)));

        return tabItems;
    }

    @Override
    protected void create(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        Log.i(TAG, "create: extras: " + (extras != null));
        Log.i(TAG, "create: savedInstanceState: " + (savedInstanceState != null));
        // Intent extras take priority over saved state; only a launch with neither starts from
        // empty objects and shows the beneficiary tab.
        if (extras != null) {
            currentBeneficiary = extras.getParcelable("Beneficiary");
            calculator = extras.getParcelable("Calculator");
            sendMoney = extras.getParcelable("SendMoney");
            // Bundle.getBoolean returns false when the key is absent, so extras without this key
            // still show the beneficiary step.
            skipBeneficiarySelection = extras.getBoolean(SKIP_BENEFICIARY);
        } else if (savedInstanceState != null) {
            calculator = savedInstanceState.getParcelable("Calculator");
            currentBeneficiary = savedInstanceState.getParcelable("Beneficiary");
            sendMoney = savedInstanceState.getParcelable("SendMoney");
            skipBeneficiarySelection = savedInstanceState.getBoolean(SKIP_BENEFICIARY);
        } else {
            calculator = new Calculator();
            currentBeneficiary = new Beneficiary();
            sendMoney = new SendMoney();
            skipBeneficiarySelection = false;
        }
    }

    /**
     * Submits the prepared transfer; on a success reply it copies receipt fields such as
     * transaction number, PIN and deadline into sendMoney and shows them in ConfirmSendFragment.
     */
    public void confirmSend(final SendMoney sendMoney) {
        // Stored first so getSendMoney and onSaveInstanceState see this object while the request
        // is in flight.
        this.sendMoney = sendMoney;
        final LoadingFragment loadingFragment = new LoadingFragment();
        // The spinner goes up before the request; it is dismissed on success or cancel and handed
        // to the error dialog on failure.
        loadingFragment.show(getSupportFragmentManager(), SEND_MONEY_CONFIRM);
        sendMoney.confirmSend(this, new Iremit.ResultListener() {
            @Override
            public void onError(Spanned message) {
                DialogUtils.showErrorDialog(message,
                        getString(R.string.errorTitle),
                        SendMoneyActivity.this,
                        loadingFragment);
            }

            @Override
            public void onResult(SoapObject result) {
                // A STATUS of "0" means success; any other value shows the reply's MESSAGE, parsed
                // as HTML, in the error dialog.
                if (Utils.getValue(result, "STATUS").equals("0")) {
                    DialogUtils.dismissSafelyLoadingFragment(loadingFragment);
                    sendMoney.setMessage(Utils.getValue(result, "MESSAGE"));
                    sendMoney.setTranno(Utils.getValue(result, "Tranno"));
                    sendMoney.setPinNo(Utils.getValue(result, "Pinno"));
                    sendMoney.setCancelDate(Utils.getValue(result, "cancellationinfo"));
                    sendMoney.setTxndate(Utils.getValue(result, "txndate"));
                    sendMoney.setApp_label(Utils.getValue(result, "app_label"));
                    sendMoney.setDeadline(Utils.getValue(result, "deadline"));
                    // Re-stores the same object that was just filled, so getSendMoney below
                    // returns the updated copy.
                    setSendMoney(sendMoney);
                    ConfirmSendFragment.newInstance(getSendMoney())
                            .show(getSupportFragmentManager(), CONFIRM_SEND);
                } else {
                    DialogUtils.showErrorDialog(Html.fromHtml(Utils.getValue(result, "MESSAGE")),
                            getString(R.string.errorTitle),
                            SendMoneyActivity.this,
                            loadingFragment);
                }
            }

            @Override
            public void onCancel() {
                DialogUtils.dismissSafelyLoadingFragment(loadingFragment);
            }
        });
    }

    /**
     * Asks the server to price the transfer; on success it copies the quoted amounts, rates, fees
     * and routing fields into sendMoney and moves to the next tab.
     */
    public void calculateServiceChargeAndSendMoney(final SendMoney sendMoney) {
        this.sendMoney = sendMoney;
        final LoadingFragment loadingFragment = new LoadingFragment();
        loadingFragment.show(getSupportFragmentManager(), "SendMoney");
        sendMoney.calculateAndSendMoney(this, loadingFragment, new Iremit.ResultListener() {
            @Override
            public void onError(Spanned message) {
                DialogUtils.showErrorDialog(message,
                        getString(R.string.errorTitle),
                        SendMoneyActivity.this,
                        loadingFragment);
            }

            @Override
            public void onResult(SoapObject result) {
                // Success here is keyed on CODE rather than STATUS; a non-"0" code shows MESSAGE
                // as HTML.
                if (Utils.getValue(result, "CODE").equals("0")) {
                    DialogUtils.dismissSafelyLoadingFragment(loadingFragment);
                    sendMoney.setSno(Utils.getValue(result, "sno"));
                    sendMoney.setProcess_id(Utils.getValue(result, "process_id"));
                    sendMoney.setAgentID(Utils.getValue(result, "agentID"));
                    // Overwritten by the tranfer_amount field a few lines down, so the reply's
                    // "amount" value never survives.
                    sendMoney.setTranfer_amount(Utils.getValue(result, "amount"));
                    sendMoney.setPaymentType(Utils.getValue(result, "paymentType"));
                    sendMoney.setCalc_mode(Utils.getValue(result, "calc_mode"));
                    sendMoney.setSendercountry(Utils.getValue(result, "sendercountry"));
                    sendMoney.setSendercurrency(Utils.getValue(result, "sendercurrency"));
                    sendMoney.setPayout_Country(Utils.getValue(result, "receivercountry"));
                    sendMoney.setPayoutCurrency(Utils.getValue(result, "receivercurrency"));
                    sendMoney.setTranfer_amount(Utils.getValue(result, "tranfer_amount"));
                    sendMoney.setServicecharge(Utils.getValue(result, "servicecharge"));
                    sendMoney.setCollect_amount(Utils.getValue(result, "collect_amount"));
                    sendMoney.setPayoutamount(Utils.getValue(result, "payoutamount"));
                    sendMoney.setCustomer_rate(Utils.getValue(result, "customer_rate"));
                    sendMoney.setCreate_ts(Utils.getValue(result, "create_ts"));
                    sendMoney.setTranno(Utils.getValue(result, "tranno"));
                    sendMoney.setReceiver_sno(Utils.getValue(result, "receiver_sno"));
                    sendMoney.setBranch_Code(Utils.getValue(result, "Branch_Code"));
                    sendMoney.setDeposit_Mode_ID(Utils.getValue(result, "Deposit_Mode_ID"));
                    sendMoney.setPayoutAgentID(Utils.getValue(result, "payout_agent_id"));
                    sendMoney.setPromotion_Code(Utils.getValue(result, "Promotion_Code"));
                    sendMoney.setUser_Free_Coupon(Utils.getValue(result, "Use_Free_Coupon"));
                    sendMoney.setPurpose_of_Remit(Utils.getValue(result, "Purpose_of_Remit"));
                    Log.i(TAG, "onResult: " + Utils.getValue(result, "Purpose_of_Remit"));
                    sendMoney.setDiscount_fee(Utils.getValue(result, "discount_fee"));
                    sendMoney.setPremium_rate(Utils.getValue(result, "premium_rate"));
                    sendMoney.setPayoutLocationID(Utils.getValue(result, "payout_location_id"));
                    Log.i(TAG, "onResult: payout_location_id 1 " + Utils.getValue(result, "payout_location_id"));
                    sendMoney.setUser_ip_address(Utils.getValue(result, "user_ip_address"));
                    sendMoney.setPurpose_of_Remit_other(Utils.getValue(result, "Purpose_of_Remit_other"));
                    sendMoney.setSubscriber_Number(Utils.getValue(result, "Subscriber_Number"));
                    sendMoney.setCreated_by(Utils.getValue(result, "created_by"));
                    sendMoney.setRemarks(Utils.getValue(result, "remarks"));
                    sendMoney.setSLA_Message(Utils.getValue(result, "SLA_Message"));
                    // Total pay reuses collect_amount, the same value as the collect amount set
                    // above.
                    sendMoney.setTotalPay(Utils.getValue(result, "collect_amount"));
                    Log.i(TAG, "onResult: total 3 " + Utils.getValue(result, "collect_amount"));
                    setSendMoney(sendMoney);
                    // The page advance comes only after sendMoney is stored, so the next fragment
                    // is built from the filled object.
                    turnPage();
                } else {
                    DialogUtils.showErrorDialog(Html.fromHtml(Utils.getValue(result, "MESSAGE")),
                            getString(R.string.errorTitle),
                            SendMoneyActivity.this,
                            loadingFragment);
                }
            }

            @Override
            public void onCancel() {
                DialogUtils.dismissSafelyLoadingFragment(loadingFragment);
            }
        });

    }

    /**
     * Maps a tab index to its fragment; for example, with skipping on, tab 0 becomes case 1
     * (payment type) and tab 2 becomes case 3 (summary).
     */
    @Override
    public Fragment getRequiredFragment(int page) {
        if (skipBeneficiarySelection) {
            page++;
        }
        switch (page) {
            case 0:
                return BeneficiaryFragment.newInstance(Beneficiary.BeneficiaryStates.Send, getCurrentBeneficiary());
            case 1:
                return PaymentTypeFragment.newInstance(getCurrentBeneficiary(), getSendMoney());
            case 2:
                SendMoney sm = getSendMoney();
                Log.i(TAG, "getRequiredFragment: sm: " + sm);
                return CalculationFrag.newInstance(getCalculator(), sm);
            case 3:
                return TransactionDetailsFragment.newInstance(getSendMoney());
        }
        // Any index outside 0 to 3 after the shift yields no fragment.
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys match those read back in create and onRestoreInstanceState.
        outState.putParcelable("Beneficiary", getCurrentBeneficiary());
        outState.putParcelable("Calculator", getCalculator());
        outState.putParcelable("SendMoney", getSendMoney());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Replaces the three objects with their saved copies; the skip flag keeps whatever create
        // set.
        currentBeneficiary = savedInstanceState.getParcelable("Beneficiary");
        calculator = savedInstanceState.getParcelable("Calculator");
        sendMoney = savedInstanceState.getParcelable("SendMoney");
    }

    public SendMoney getSendMoney() {
        return sendMoney;
    }

    public void setSendMoney(SendMoney sendMoney) {
        this.sendMoney = sendMoney;
    }

    public Calculator getCalculator() {
        return calculator;
    }

    public void setCalculator(Calculator calculator) {
        this.calculator = calculator;
    }

    public Beneficiary getCurrentBeneficiary() {
        return currentBeneficiary;
    }

    /**
     * Also copies the beneficiary's payout country, currency and ISO2 code into the calculator, so
     * calculator and beneficiary must both be non-null here.
     */
    public void setCurrentBeneficiary(Beneficiary currentBeneficiary) {
        this.currentBeneficiary = currentBeneficiary;
        calculator.setPayoutCountry(currentBeneficiary.getReceiver_county());
        calculator.setPayoutCurrency(currentBeneficiary.getCurrencyCode());
        calculator.setPayoutCountryISO2(currentBeneficiary.getCountry_code());
    }
}
