/*
 * Shows and edits a beneficiary's payout method inside AddBeneficiaryActivity: a payment type,
 * then either a bank with branch, account number and (for India) IFSC code, or a cash payout
 * location. onAttach must run before onViewCreated, because onViewCreated reads the host's update
 * flag. onViewCreated fills the fields from the Beneficiary argument, starts catalogue loads and
 * wires taps that open IremitListDialogFragment pickers. Each pick comes back through
 * onCatalogueClicked, which stores the chosen ids. The submit card checks new entries, copies the
 * values into the Beneficiary, and adds or updates it on the server; on success it closes the
 * activity.
 */
package net.brivevia.remit.beneficiary;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;

import net.brivevia.remit.CustomEditText;
import net.brivevia.remit.IremitListDialogFragment;
import net.brivevia.remit.LoadingFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.Beneficiary;
import net.brivevia.remit.singleton.Catalog;
import net.brivevia.remit.singleton.Iremit;
import net.brivevia.remit.singleton.User;
import net.brivevia.remit.utils.DialogUtils;

public class BeneficiaryBankDetails extends Fragment implements IremitListDialogFragment.CatalogueListener, View.OnClickListener {

    private CustomEditText bank, branch, accountNo, paymentType, payoutLocation, branch_ifsc;
    private static final int BANK_REQUEST_CODE = 0;
    private final static String TAG = "BeneficiaryBankDetails";

    private AddBeneficiaryActivity activity;
    private static final String UPDATE = "update";
    private static final String ADDING = "adding";

    private Beneficiary info;
    private Catalog payoutLocationCatalog;
    private Catalog paymentTypeCatalog;
    /**
     * Id of the last picked bank or payout location; both pick paths write it, and submit copies
     * it into the beneficiary's bank id and, for cash pay, its payout location id.
     */
    private String bankId = "";
    private String payoutLocationID = "";
    private LinearLayout bankDetails;

    public static BeneficiaryBankDetails newInstance(Beneficiary beneficiary) {
        Bundle args = new Bundle();
        args.putParcelable("Beneficiary", beneficiary);
        BeneficiaryBankDetails fragment = new BeneficiaryBankDetails();
        fragment.setArguments(args);
        return fragment;
    }

    public String getPayoutLocationID() {
        return payoutLocationID;
    }

    public void setPayoutLocationID(String payoutLocationID) {
        this.payoutLocationID = payoutLocationID;
    }

    private boolean isUpdate = true;
    /**
     * Actual value of the last payment-type pick; it stays empty until a PTY pick, so submit
     * treats the entry as non-cash until then.
     */
    String type = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_beneficiary_bank_details, container, false);
    }

    /**
     * Turns the server placeholder "-" into an empty string so the field shows blank; any other
     * string, including an empty one, passes through unchanged, and s must not be null.
     */
    private String filterString(String s) {
        if (s.equals("-")) {
            return "";
        }
        return s;
    }

    // Fields are read-only when an existing beneficiary is being updated.
    private void setViewEnable(boolean disable, CustomEditText view) {
        view.getEditText().setEnabled(!disable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bank = view.findViewById(R.id.bank);
        branch = view.findViewById(R.id.branch);
        accountNo = view.findViewById(R.id.accountNo);
        TextView btnLabel = view.findViewById(R.id.btnLabel);
        paymentType = view.findViewById(R.id.paymentType);
        payoutLocation = view.findViewById(R.id.payoutLocation);
        bankDetails = view.findViewById(R.id.bankDetails);
        branch_ifsc = view.findViewById(R.id.branch_ifsc);

        paymentType.setOnClickListener(this);
        payoutLocation.setOnClickListener(this);

        // Comes from the host stored in onAttach; when it is true, every input below is disabled.
        isUpdate = activity.isUpdate();

        setViewEnable(isUpdate, bank);
        setViewEnable(isUpdate, branch);
        setViewEnable(isUpdate, branch_ifsc);
        setViewEnable(isUpdate, accountNo);
        setViewEnable(isUpdate, paymentType);
        setViewEnable(isUpdate, payoutLocation);
        // Set by newInstance; the fills below depend on it being present.
        info = getArguments().getParcelable("Beneficiary");


        paymentType.setText(filterString(info.getPaymentTypeValue()));
        // For cash records, submit stores the payout location text as the bank name, so the same
        // value seeds both fields.
        payoutLocation.setText(filterString(info.getBankName()));
        bank.setText(filterString(info.getBankName()));
        branch.setText(filterString(info.getBankBranch()));
        accountNo.setText(filterString(info.getBankAccountNo()));
        bankId = info.getBankId();


        // The IFSC field is shown only when the receiver country is India, compared without regard
        // to case.
        if (info.getReceiver_county().equalsIgnoreCase("India")) {
            branch_ifsc.setVisibility(View.VISIBLE);
            branch_ifsc.setText(info.getBranch_IFSC());
        } else {
            branch_ifsc.setVisibility(View.GONE);
        }
        Boolean isCashPickup = paymentType.getText().equalsIgnoreCase("Cash Pick-up");
        Boolean isAccountDeposit = paymentType.getText().equalsIgnoreCase("Account Deposit");
        Log.i(TAG, "onViewCreated: " + isCashPickup);

        // Both sections start hidden. In update mode only the section matching the stored type is
        // shown: "Cash Pick-up" shows the payout location and "Account Deposit" shows the bank
        // details. New entries wait for a payment-type pick.
        payoutLocation.setVisibility(View.GONE);
        bankDetails.setVisibility(View.GONE);
        payoutLocation.setHint(getString(R.string.payout_location));
        if (isUpdate) {
            payoutLocation.setVisibility(isCashPickup ? View.VISIBLE : View.GONE);
            bankDetails.setVisibility(isAccountDeposit ? View.VISIBLE : View.GONE);
            Log.i(TAG, "onViewCreated:paymentTypeValue " + info.getPaymentType());
        } else {
            payoutLocation.setVisibility(View.GONE);
            bankDetails.setVisibility(View.GONE);
        }
        btnLabel.setText(getString(isUpdate ? R.string.updateBeneficiary : R.string.createBeneficiary));

        // An empty stored branch is shown as the "any branch" string instead of blank.
        branch.setText(filterString(info.getBankBranch().isEmpty() ? getString(R.string.anyBranch) : info.getBankBranch()));
        User.getCurrentUser(getActivity());
        payoutLocationCatalog = new Catalog();
        paymentTypeCatalog = new Catalog();
        final Catalog bankCatalog = new Catalog();

        // Only one of payout locations or banks is loaded up front, while the payment-type list
        // always loads; the tap handlers treat a null list as not yet loaded.
        if (isCashPickup) {
            payoutLocationCatalog.call("PLOC", info.getPaymentType(), "", "", info.getReceiver_county());
        } else {
            bankCatalog.call("BNK1", "", "", User.getCurrentUser(getActivity()).getCustomerID(), info.getReceiver_county());
        }
        // Seeding the actual value lets submit send the stored payment type when the user never
        // picks a new one.
        paymentTypeCatalog.setActualValue(info.getPaymentType());
        paymentTypeCatalog.call("PTY", User.getAgent_branch_code(), info.getReceiver_county(), "", "");
        bank.setOnClickListener(view1 -> {

            // A null result means no response has arrived yet; the snackbar action retries the
            // load and the user must tap again.
            ArrayList<Catalog> data = bankCatalog.generateCatalogDataFromResponse("BankName", "BankID");
            if (data == null) {
                activity.showSnackBar(getString(R.string.dataLoadingMsg), v -> {

                    bankCatalog.call("BNK1", "", "", User.getCurrentUser(getActivity()).getCustomerID(), info.getReceiver_county());
                });
                return;
            }
            IremitListDialogFragment.newInstance("BNK1", data, getString(R.string.beneficiaryBankSelect), bank.getText()).show(getChildFragmentManager(), "");

        });
        final CardView addBeneficiaryCard = view.findViewById(R.id.addBeneficiary);
        addBeneficiaryCard.setEnabled(true);
        addBeneficiaryCard.setOnClickListener(button -> {
            Boolean isCashPay = type.equalsIgnoreCase("Cash Pay");
            // Validation applies only to new beneficiaries and stops at the first empty field,
            // marking it with an error. The order is payment type, then bank, IFSC (India only)
            // and account number, or the payout location for cash pay.
            if (!isUpdate) {
                if (paymentType.getText().isEmpty()) {
                    paymentType.setError(getString(R.string.select_psyment_type));
                    return;
                }
                paymentType.setIsValid(true);
                if (!isCashPay) {
                    if (bank.getText().isEmpty()) {
                        bank.setError(getString(R.string.select_bank));
                        return;
                    }
                    bank.setIsValid(true);
                    if (info.getReceiver_county().equalsIgnoreCase("India")) {
                        if (branch_ifsc.getText().isEmpty()) {
                            branch_ifsc.setError(getString(R.string.branch_ifsc_number_provided));
                            return;
                        }
                    }
                    if (accountNo.getText().isEmpty()) {
                        accountNo.setError(getString(R.string.provide_acc_nm));
                        return;
                    }
                    accountNo.setIsValid(true);
                } else {
                    if (payoutLocation.getText().isEmpty()) {
                        payoutLocation.setError(getString(R.string.payout_locationn));
                        return;
                    }
                    payoutLocation.setIsValid(true);
                }
            }
            // The payment type comes from the catalogue's actual value, not from the displayed
            // text.
            info.setPaymentType(paymentTypeCatalog.getActualValue());

            // Cash pay reuses the bank-name slot for the payout location text and sends bankId as
            // both the bank and payout location ids.
            if (!isCashPay) {
                info.setBankName(bank.getText());
                info.setBankBranch(branch.getText());
                info.setBranch_IFSC(branch_ifsc.getText());
                info.setBankAccountNo(accountNo.getText());
                info.setBankId(bankId);

            } else {
                info.setBankId(bankId);
                info.setBankName(payoutLocation.getText());
                info.setPayoutLocationID(bankId);
            }

            // The card is disabled from the tap until the loading dialog appears after the 500 ms
            // delay, so repeated taps in that window start no second request.
            addBeneficiaryCard.setEnabled(false);
            final LoadingFragment loadingFragment = new LoadingFragment();
            addBeneficiaryCard.postDelayed(() -> {
                // The host's update flag is read again here, so the save-or-update choice follows
                // the activity at send time.
                if (!activity.isUpdate()) {
                    loadingFragment.show(getChildFragmentManager(), ADDING);
                    addBeneficiaryCard.setEnabled(true);
                    info.saveToServer(User.getCurrentUser(getActivity()), new Iremit.ResultListener() {

                        @Override
                        public void onResult(SoapObject response) {

                            SoapObject object = (SoapObject) response.getProperty(0);
                            String code = object.getPropertyAsString("CODE");
                            String message = object.getPropertyAsString("MESSAGE");
                            // The call counts as a success when CODE is "-", empty or "0". For
                            // example, CODE "1" shows MESSAGE, rendered as HTML, in an error
                            // dialog that is also handed the loading fragment.
                            if (!code.equalsIgnoreCase("-") && !code.isEmpty() && !code.equalsIgnoreCase("0")) {
                                DialogUtils.showErrorDialog(Html.fromHtml(message), getString(R.string.oops), getActivity(), loadingFragment);
                                return;
                            }
                            DialogUtils.dismissSafelyLoadingFragment(loadingFragment);
                            showMessage("add");

                        }

                        @Override
                        public void onCancel() {
                            DialogUtils.dismissSafelyLoadingFragment(loadingFragment);
                        }

                        @Override
                        public void onError(Spanned message) {
                            DialogUtils.showErrorDialog(message, getString(R.string.oops), getActivity(), loadingFragment);
                        }

                    });
                } else {
                    loadingFragment.show(getChildFragmentManager(), UPDATE);
                    addBeneficiaryCard.setEnabled(true);
                    info.updateBeneficiaryToServer(User.getCurrentUser(getActivity()), new Iremit.ResultListener() {

                        @Override
                        public void onResult(SoapObject response) {

                            SoapObject object = (SoapObject) response.getProperty(0);
                            String code = object.getPropertyAsString("CODE");
                            String message = object.getPropertyAsString("MESSAGE");
                            if (!code.equalsIgnoreCase("-") && !code.isEmpty() && !code.equalsIgnoreCase("0")) {
                                DialogUtils.showErrorDialog(Html.fromHtml(message), getString(R.string.oops), getActivity(), loadingFragment);
                                return;
                            }
                            showMessage("update");

                        }

                        @Override
                        public void onCancel() {
                            DialogUtils.dismissSafelyLoadingFragment(loadingFragment);
                        }

                        @Override
                        public void onError(Spanned message) {
                            DialogUtils.showErrorDialog(message, getString(R.string.oops), getActivity(), loadingFragment);
                        }

                    });
                }
            }, 500);
        });
    }

    /**
     * Shows a success dialog that cannot be cancelled: "add" picks the added text and any other
     * value picks the updated text. Its close button finishes the host activity.
     */
    final void showMessage(String msg) {
        if (msg.equals("add")) {
            new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle(R.string.congratulation).setIcon(R.drawable.ic_success_img).setMessage(R.string.beneficiaryAdded).setOnCancelListener(dialog -> {

                getActivity().finish();
            }).setPositiveButton(R.string.close_, (dialog, which) -> getActivity().finish()).create().show();
        } else {
            new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle(R.string.congratulation).setIcon(R.drawable.ic_success_img).setMessage(R.string.beneficiaryUpdated).setOnCancelListener(dialog -> {
                getActivity().finish();
            }).setPositiveButton(R.string.close_, (dialog, which) -> getActivity().finish()).create().show();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the host is not an AddBeneficiaryActivity; the stored reference is
        // used for the update flag and for snackbars.
        activity = (AddBeneficiaryActivity) context;
    }

    @Override
    public void onCatalogueClicked(String catalogue, Catalog catalog) {
        Log.i(TAG, "onCatalogueClicked: catalog: " + catalog.getActualValue());
        if (catalogue.equals("PTY")) {
            // A new payment type clears the fields that depend on it. Cash pay shows the payout
            // location, hides the bank section and loads locations for that type.
            payoutLocation.setText("");
            accountNo.setText("");
            bank.setText("");

            paymentTypeCatalog.setFaceValue(catalog.getFaceValue());
            paymentTypeCatalog.setActualValue(catalog.getActualValue());
            paymentType.setText(filterString(catalog.getFaceValue()));
            type = catalog.getActualValue();
            Boolean isCashPay = catalog.getActualValue().equalsIgnoreCase("Cash Pay");
            payoutLocation.setHint(getString(R.string.payout_location));
            payoutLocation.setVisibility(isCashPay ? View.VISIBLE : View.GONE);
            bankDetails.setVisibility(isCashPay ? View.GONE : View.VISIBLE);
            if (isCashPay) {
                payoutLocationCatalog.call("PLOC", catalog.getActualValue(), "", "", info.getReceiver_county());
            }
        } else if (catalogue.equals("PLOC")) {
            payoutLocationCatalog.setFaceValue(catalog.getFaceValue());
            payoutLocationCatalog.setActualValue(catalog.getActualValue());
            payoutLocation.setText(filterString(catalog.getFaceValue()));
            // The location id is kept in two places, but submit reads only bankId.
            setPayoutLocationID(catalog.getActualValue());
            bankId = catalog.getActualValue();

        } else if (catalogue.equals("BNK1")) {
            // A new bank clears the account number and payout location; for India the IFSC code is
            // also cleared and shown.
            accountNo.setText("");
            payoutLocation.setText("");

            if (info.getReceiver_county().equalsIgnoreCase("India")) {
                branch_ifsc.setVisibility(View.VISIBLE);
                branch_ifsc.setText("");
            } else {
                branch_ifsc.setVisibility(View.GONE);
            }
            Log.i(TAG, "onCatalogueClicked: " + catalog.getFaceValue());
            bank.setText(filterString(catalog.getFaceValue()));
            bankId = catalog.getActualValue();
        }

    }

    @Override
    public void onClick(View view) {
        // Only clicks from the inner text inputs are handled, matched against each field's edit
        // text.
        if (view instanceof TextInputEditText) {

            if (view.equals(paymentType.getEditText())) {
                ArrayList<Catalog> data = paymentTypeCatalog.generateCatalogDataFromResponse("VALUE", "DATA");
                if (data == null) {
                    activity.showSnackBar(getString(R.string.dataLoadingMsg), v -> {
                        // The retry loads payment types with the current user's agent branch code
                        // and the receiver country.
                        paymentTypeCatalog.call("PTY", User.getCurrentUser(getActivity()).getAgent_branch_code(), info.getReceiver_county(), "", "");
                    });
                    return;
                }
                IremitListDialogFragment.newInstance("PTY", data, getString(R.string.select_payment_type), paymentType.getText()).show(getChildFragmentManager(), "");

            } else if (view.equals(payoutLocation.getEditText())) {
                ArrayList<Catalog> data = payoutLocationCatalog.generateCatalogDataFromResponse("BankName", "BankID");
                if (data == null) {
                    activity.showSnackBar(getString(R.string.dataLoadingMsg), v -> {
                        payoutLocationCatalog.call("PLOC", paymentTypeCatalog.getActualValue(), "", "", info.getReceiver_county());
                        // After the retry, the payout location catalogue's current actual value is
                        // copied into the beneficiary.
                        info.setPayoutLocation(payoutLocationCatalog.getActualValue());
                    });
                    return;
                }
                IremitListDialogFragment.newInstance("PLOC", data, getString(R.string.select_location), payoutLocation.getText()).show(getChildFragmentManager(), "");

            }
        }
    }
}
