/*
 * Android fragment for the payment-type step of the send-money flow. It pre-fills the payment
 * type, payout location and account number from the beneficiary passed in through newInstance. It
 * starts two catalogue requests, one for payment types and one for payout locations. Taps on those
 * fields open a list dialog, and the user's pick comes back through onCatalogueClicked. The two
 * Catalog objects hold the chosen codes, and paymentTypeState decides which fields are shown and
 * which error texts are used. Next validates the fields, copies everything into sendMoney and asks
 * the host SendMoneyActivity to turn the page.
 */
package net.brivevia.remit.sendmoney;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;

import net.brivevia.remit.CustomEditText;
import net.brivevia.remit.IremitListDialogFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.Beneficiary;
import net.brivevia.remit.singleton.Catalog;
import net.brivevia.remit.singleton.SendMoney;
import net.brivevia.remit.singleton.User;

/**
 * Listens for taps on the two selector fields and receives list picks from
 * IremitListDialogFragment; onAttach must run before any handler, since each handler uses
 * sendActivity.
 */
public class PaymentTypeFragment extends Fragment implements View.OnClickListener, IremitListDialogFragment.CatalogueListener {

    private static final String TAG = "PaymentTypeFragment";
    private final int PAYMENT_TYPE = 0;
    private final int PAYOUT_LOCATION = 1;
    String bankId = "";
    /**
     * additionalValue1 to additionalValue4 are shown or hidden by manageViews, but Next only reads
     * additionalValue2, which it stores as the subscriber number.
     */
    private CustomEditText paymentTypeTextInputEditText, payoutLocationTextInputEditText, additionalValue1, additionalValue2, additionalValue3, additionalValue4;
    private Beneficiary beneficiary;
    private SendMoneyActivity sendActivity;
    private CardView nextBtn;
    private SendMoney sendMoney;
    private CustomEditText branch_ifsc;
    /**
     * Each Catalog both fetches a list ("PTY" or "PLOC") and holds the current selection through
     * its face and actual values; Next submits the actual values.
     */
    private Catalog paymentTypeCatalog, payoutLocationCatalog;
    private final int reqCode = -1;
    /**
     * Starts as Cash and is reset in onViewCreated and onCatalogueClicked; it picks the error
     * texts shown by Next.
     */
    private PaymentTypeState paymentTypeState = PaymentTypeState.Cash;
    private final String payoutLocation = "";

    public PaymentTypeFragment() {
    }

    /**
     * onViewCreated reads both objects back under these same keys, so a fragment built without
     * these arguments fails there because getArguments() returns null.
     */
    public static PaymentTypeFragment newInstance(Beneficiary beneficiary, SendMoney sendMoney) {
        Bundle args = new Bundle();
        args.putParcelable("Beneficiary", beneficiary);
        args.putParcelable("SendMoney", sendMoney);
        PaymentTypeFragment fragment = new PaymentTypeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_payment_type, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        paymentTypeTextInputEditText = view.findViewById(R.id.paymentTypeTextInputEditText);
        payoutLocationTextInputEditText = view.findViewById(R.id.payoutLocationTextInputEditText);
        additionalValue1 = view.findViewById(R.id.additionalValue1);
        additionalValue2 = view.findViewById(R.id.additionalValue2);
        branch_ifsc = view.findViewById(R.id.branch_ifsc);
        additionalValue3 = view.findViewById(R.id.additionalValue3);
        additionalValue4 = view.findViewById(R.id.additionalValue4);
        nextBtn = view.findViewById(R.id.nextBtn);
        nextBtn.setEnabled(true);
        // Typing is turned off on every field; the two selectors are driven through onClick, and
        // two fields are re-enabled below only when they have no value.
        paymentTypeTextInputEditText.getEditText().setEnabled(false);
        payoutLocationTextInputEditText.getEditText().setEnabled(false);
        additionalValue1.getEditText().setEnabled(false);
        additionalValue2.getEditText().setEnabled(false);
        branch_ifsc.getEditText().setEnabled(false);
        additionalValue3.getEditText().setEnabled(false);
        additionalValue4.getEditText().setEnabled(false);
        sendMoney = getArguments().getParcelable("SendMoney");
        beneficiary = getArguments().getParcelable("Beneficiary");

        // filterString turns the "-" placeholder into "", so the empty checks below treat "-" as
        // missing; a null beneficiary value would throw here.
        paymentTypeTextInputEditText.setText(filterString(beneficiary.getPaymentTypeValue()));

        // Only the label decides the state: "Cash Pick-up" in any letter case gives Cash, and
        // every other label gives Bank.
        Boolean isCashPickup = paymentTypeTextInputEditText.getText().equalsIgnoreCase("Cash Pick-up");
        // manageViews runs before the texts are filled in, so hiding and re-showing fields does
        // not depend on their content.
        manageViews(isCashPickup ? PaymentTypeState.Cash : PaymentTypeState.Bank);
        paymentTypeState = isCashPickup ? PaymentTypeState.Cash : PaymentTypeState.Bank;
        payoutLocationTextInputEditText.setText(filterString(beneficiary.getBankName()));
        additionalValue2.setText(filterString(beneficiary.getBankAccountNo()));
        // A field stays editable only when the beneficiary had no value, for example a bank name
        // of "-" becomes "" and enables the field.
        payoutLocationTextInputEditText.getEditText().setEnabled(payoutLocationTextInputEditText.getText().isEmpty());
        additionalValue2.getEditText().setEnabled(additionalValue2.getText().isEmpty());

        // Bank transfers to India also show the branch IFSC code
        if (!paymentTypeTextInputEditText.getText().equalsIgnoreCase("Cash Pick-up")) {
            // manageViews has just hidden branch_ifsc, so it is shown again only for non-cash
            // payments to a receiver country of "India"; a later payment-type pick hides it again.
            if (beneficiary.getReceiver_county().equalsIgnoreCase("India")) {
                branch_ifsc.setVisibility(View.VISIBLE);
                branch_ifsc.setText(beneficiary.getBranch_IFSC());
            }
        }
        paymentTypeCatalog = new Catalog();
        // Loads the current user first, because the agent branch code read next is part of the
        // payment-type request.
        User.getCurrentUser(getActivity());
        paymentTypeCatalog.call("PTY", User.getAgent_branch_code(),beneficiary.getReceiver_county(),"","");
        payoutLocationCatalog = new Catalog();
        // The payout-location list is keyed on the beneficiary's payment type code and receiver
        // country.
        payoutLocationCatalog.call("PLOC", beneficiary.getPaymentType(), "", "",beneficiary.getReceiver_county());

        Log.i(TAG, "onViewCreated: 1");
        // Seeding the actual values lets Next submit the beneficiary's existing codes without any
        // pick; onCatalogueClicked overwrites them.
        paymentTypeCatalog.setActualValue(beneficiary.getPaymentType());
        payoutLocationCatalog.setActualValue(beneficiary.getBankId());
        paymentTypeTextInputEditText.setOnClickListener(this);
        payoutLocationTextInputEditText.setOnClickListener(this);


        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before validating.
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Old errors are cleared so that only the failure found in this pass is shown.
                paymentTypeTextInputEditText.setError(null);
                payoutLocationTextInputEditText.setError(null);
                additionalValue1.setError(null);
                additionalValue2.setError(null);
                additionalValue3.setError(null);
                additionalValue4.setError(null);
                // Checks run in order: payment type, payout location, account number, then the
                // "Credit to account" label. The first failure sets one error and stops.
                if (!getStringValue(paymentTypeTextInputEditText).isEmpty() && !getStringValue(paymentTypeTextInputEditText).equals("-")) {
                    if (!getStringValue(payoutLocationTextInputEditText).isEmpty() && !getStringValue(payoutLocationTextInputEditText).equals("-")) {
                        // additionalValue2 is visible only in the Bank and HomeDelivery layouts.
                        // For Bank, an empty value shows errorMsg3, "Provide Account No.".
                        if (additionalValue2.getVisibility() == View.VISIBLE && getStringValue(additionalValue2).isEmpty()) {
                            additionalValue2.setError(paymentTypeState.errorMsg3());
                            return;
                        }
                        // A payment type labelled "Credit to account" is rejected with the
                        // payment-type error, so the user has to pick another type.
                        if (paymentTypeTextInputEditText.getText().equalsIgnoreCase("Credit to account")) {
                            paymentTypeTextInputEditText.setError("Please Select the Payment Type");
                            return;
                        }

                        paymentTypeTextInputEditText.setIsValid(true);
                        payoutLocationTextInputEditText.setIsValid(true);
                        additionalValue1.setIsValid(true);
                        additionalValue2.setIsValid(true);
                        additionalValue3.setIsValid(true);
                        additionalValue4.setIsValid(true);
                        // Beneficiary details are copied into sendMoney. The payment type and
                        // location are sent as catalogue codes, and the payment type label is sent
                        // as the shown text.
                        sendMoney.setReceiver_sno(beneficiary.getReceiverId());
                        sendMoney.setReceiverName(beneficiary.getReceiverName());
                        sendMoney.setRelation(beneficiary.getRelation());
                        sendMoney.setAddress(beneficiary.getReceiverAddress());
                        sendMoney.setSubscriber_Number(additionalValue2.getText());
                        Log.i(TAG, "onClick: 2 " + paymentTypeCatalog.getActualValue());
                        sendMoney.setPaymentType(paymentTypeCatalog.getActualValue());
                        sendMoney.setPaymentType_label(paymentTypeTextInputEditText.getText());
                        sendMoney.setPayoutLocationID(payoutLocationCatalog.getActualValue());
                        sendActivity.setSendMoney(sendMoney);
                        // The button is disabled before the 500 ms delayed turnPage, so a second
                        // tap in that gap cannot submit twice.
                        nextBtn.setEnabled(false);
                        nextBtn.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendActivity.turnPage();
                            }
                        }, 500);
                        return;
                    }
                }
                // This point is reached only when the payment type or payout location is empty or
                // "-". The payment type is reported first. The location error depends on the
                // state, for example Bank gives "Please Select the Bank".
                if (getStringValue(paymentTypeTextInputEditText).isEmpty() || getStringValue(paymentTypeTextInputEditText).equals("-"))
                    paymentTypeTextInputEditText.setError("Please Select the Payment Type");
                else
                    payoutLocationTextInputEditText.setError(paymentTypeState.errorMsg1());
            }
        });
    }

    /**
     * Maps exactly "-" to "" and returns any other string unchanged. The comparison is
     * case-sensitive and throws on null.
     */
    private String filterString(String value) {
        if (value.equals("-")) {
            return "";
        }
        return value;
    }

    /**
     * Reads the raw text of the inner EditText, while other checks use CustomEditText.getText().
     */
    private String getStringValue(CustomEditText customEditText) {
        return customEditText.getEditText().getText().toString();
    }

    /**
     * true uses GONE, so the hidden field takes no layout space.
     */
    private void displayAdditionalValues(boolean isHidden, CustomEditText additionalValue) {
        additionalValue.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must be a SendMoneyActivity, or this cast throws ClassCastException.
        sendActivity = (SendMoneyActivity) context;
    }

    @Override
    public void onClick(View v) {
        // Only TextInputEditText views are handled, and each one is matched against the inner
        // EditText of a selector.
        if (v instanceof TextInputEditText) {
            if (v.equals(paymentTypeTextInputEditText.getEditText())) {
                // A null list means the catalogue response has not arrived. The snackbar action
                // re-sends the "PTY" request, reloading the user first for the branch code.
                ArrayList<Catalog> mData = paymentTypeCatalog.generateCatalogDataFromResponse("VALUE", "DATA");
                if (mData == null)
                    sendActivity.showSnackBar(getString(R.string.dataLoadingMsg), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            User.getCurrentUser(getActivity());
                            paymentTypeCatalog.call("PTY", User.getAgent_branch_code(),beneficiary.getReceiver_county(),"","");
                        }
                    });
                else
                    IremitListDialogFragment.newInstance("PTY", mData, getString(R.string.select_payment_type),paymentTypeTextInputEditText.getText()).show(getChildFragmentManager(), "");
            } else if (v.equals(payoutLocationTextInputEditText.getEditText())) {
                ArrayList<Catalog> mData = payoutLocationCatalog.generateCatalogDataFromResponse("BankName", "BankID");
                if (mData == null)
                    sendActivity.showSnackBar(getString(R.string.dataLoadingMsg), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The location request is keyed on a payment type code, so the retry
                            // is skipped while no code is set.
                            String paymentType = paymentTypeCatalog.getActualValue();
                            if (paymentType != null && !paymentType.isEmpty()) {
                                payoutLocationCatalog.call("PLOC", paymentTypeCatalog.getActualValue(), "", "",beneficiary.getReceiver_county());
                            }
                        }
                    });
                else
                    IremitListDialogFragment.newInstance("PLOC", mData, getString(R.string.select_location),payoutLocationTextInputEditText.getText()).show(getChildFragmentManager(), "");
            }
        }
    }

    @Override
    public void onCatalogueClicked(String code, Catalog catalog) {
        // A new payment type resets the location: the old list is cleared, a new one is requested
        // for the new code, the state is recomputed and the location text is emptied, so Next
        // fails until a location is picked.
        if (code.equals("PTY")) {
            paymentTypeCatalog.setFaceValue(catalog.getFaceValue());
            paymentTypeCatalog.setActualValue(catalog.getActualValue());
            paymentTypeTextInputEditText.setText(filterString(catalog.getFaceValue()));
            payoutLocationTextInputEditText.setVisibility(View.VISIBLE);
            payoutLocationTextInputEditText.setHint(getString(R.string.payout_location));
            // Clearing first stops the previous type's locations from being offered while the new
            // request is pending.
            payoutLocationCatalog.clearData();
            payoutLocationCatalog.call("PLOC", catalog.getActualValue(), "", "",beneficiary.getReceiver_county());
            Boolean isCashPickup = paymentTypeTextInputEditText.getText().equalsIgnoreCase("Cash Pick-up");
            manageViews(isCashPickup ? PaymentTypeState.Cash : PaymentTypeState.Bank);
            paymentTypeState = isCashPickup ? PaymentTypeState.Cash : PaymentTypeState.Bank;
            // Emptying the text leaves the old location code in payoutLocationCatalog, but Next
            // still rejects the empty field.
            payoutLocationTextInputEditText.setText("");
        } else if (code.equals("PLOC")) {
            // A location pick only stores the face and actual values and shows the face value; it
            // changes no other field.
            payoutLocationCatalog.setFaceValue(catalog.getFaceValue());
            payoutLocationCatalog.setActualValue(catalog.getActualValue());
            payoutLocationTextInputEditText.setText(filterString(catalog.getFaceValue()));
        }
    }

    /**
     * Hides all four additional fields and the IFSC field first, so each state starts from the
     * same base. It then shows the fields for that state; for Bank, the location hint becomes the
     * bank name and the account field appears.
     */
    private void manageViews(PaymentTypeState state) {
        additionalValue1.setVisibility(View.GONE);
        additionalValue2.setVisibility(View.GONE);
        branch_ifsc.setVisibility(View.GONE);
        additionalValue3.setVisibility(View.GONE);
        additionalValue4.setVisibility(View.GONE);
        if (state == PaymentTypeState.Cash) {
            payoutLocationTextInputEditText.setVisibility(View.VISIBLE);
            payoutLocationTextInputEditText.setHint(getString(R.string.payout_location));
        } else if (state == PaymentTypeState.Bill) {
            payoutLocationTextInputEditText.setVisibility(View.VISIBLE);
            additionalValue1.setVisibility(View.VISIBLE);
            payoutLocationTextInputEditText.setHint(getString(R.string.payout_location));
            additionalValue1.setHint(getString(R.string.subscriber_number));
        } else if (state == PaymentTypeState.Bank) {
            payoutLocationTextInputEditText.setVisibility(View.VISIBLE);
            additionalValue1.setVisibility(View.GONE);
            additionalValue2.setVisibility(View.VISIBLE);
            payoutLocationTextInputEditText.setHint(getString(R.string.bank_name));
            additionalValue1.setHint(getString(R.string.branchh));
            additionalValue2.setHint(getString(R.string.account_no));

        } else if (state == PaymentTypeState.HomeDelivery) {
            payoutLocationTextInputEditText.setVisibility(View.VISIBLE);
            additionalValue1.setVisibility(View.VISIBLE);
            additionalValue2.setVisibility(View.VISIBLE);
            additionalValue3.setVisibility(View.VISIBLE);
            additionalValue4.setVisibility(View.VISIBLE);
            payoutLocationTextInputEditText.setHint(getString(R.string.payout_location));
            additionalValue1.setHint(getString(R.string.address));
            additionalValue2.setHint(getString(R.string.city_no_astrick));
            additionalValue3.setHint(getString(R.string.province));
            additionalValue4.setHint(getString(R.string.contactMobileNo));
        }
    }

    /**
     * Each constant gives a label through toString and five per-field error texts, with null where
     * that field has no message. This class reads only errorMsg1 and errorMsg3.
     */
    private enum PaymentTypeState {
        Bank {
            @Override
            public String toString() {
                return "BANK";
            }

            @Override
            String errorMsg1() {
                return "Please Select the Bank";
            }

            @Override
            String errorMsg2() {
                return "Provide Bank Branch";
            }

            @Override
            String errorMsg3() {
                return "Provide Account No.";
            }

            @Override
            String errorMsg4() {
                return null;
            }

            @Override
            String errorMsg5() {
                return null;
            }
        }, Cash {
            @Override
            public String toString() {
                return "CASH";
            }

            @Override
            String errorMsg1() {
                return "Please Select the Payout Location";
            }

            @Override
            String errorMsg2() {
                return null;
            }

            @Override
            String errorMsg3() {
                return null;
            }

            @Override
            String errorMsg4() {
                return null;
            }

            @Override
            String errorMsg5() {
                return null;
            }
        }, Bill {
            @Override
            public String toString() {
                return "BILL";
            }

            @Override
            String errorMsg1() {
                return "Please Select the Payout Location";
            }

            @Override
            String errorMsg2() {
                return "Provide Subscription No.";
            }

            @Override
            String errorMsg3() {
                return null;
            }

            @Override
            String errorMsg4() {
                return null;
            }

            @Override
            String errorMsg5() {
                return null;
            }
        }, HomeDelivery {
            @Override
            public String toString() {
                return "HOME DELIVERY";
            }

            @Override
            String errorMsg1() {
                return "Please Select the Payout Location";
            }

            @Override
            String errorMsg2() {
                return "Provide Address";
            }

            @Override
            String errorMsg3() {
                return "Provide City";
            }

            @Override
            String errorMsg4() {
                return "Provide Provence";
            }

            @Override
            String errorMsg5() {
                return "Provide Mobile No.";
            }
        };

        /**
         * These abstract methods make every constant supply all five error texts.
         */
        abstract String errorMsg1();

        abstract String errorMsg2();

        abstract String errorMsg3();

        abstract String errorMsg4();

        abstract String errorMsg5();
    }
}
