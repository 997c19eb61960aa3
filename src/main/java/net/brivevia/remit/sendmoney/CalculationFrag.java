/*
 * Hosts a rate-calculator child fragment and collects the details of a money transfer inside
 * SendMoneyActivity. It gathers the remittance type, then either a purpose of transfer or a goods
 * form, plus the payment method and an optional wallet amount. Several Catalog objects fetch
 * lookup lists, and each is shown in an IremitListDialogFragment keyed by a flag. The dialog sends
 * the pick back through onCatalogueClicked, which fills the matching field. A Next button checks
 * the visible form and the calculator amounts, copies them into SendMoney and hands it to the
 * activity's calculateServiceChargeAndSendMoney. The fragment is registered on the event bus only
 * between onStart and onStop.
 */
package net.brivevia.remit.sendmoney;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Locale;

import net.brivevia.remit.CountryWiseRateCalculateFragment;
import net.brivevia.remit.Events;
import net.brivevia.remit.GlobalBus;
import net.brivevia.remit.IremitListDialogFragment;
import net.brivevia.remit.R;
import net.brivevia.remit.singleton.Calculator;
import net.brivevia.remit.singleton.Catalog;
import net.brivevia.remit.singleton.SendMoney;
import net.brivevia.remit.singleton.UpdateUserHelper;
import net.brivevia.remit.singleton.User;
import net.brivevia.remit.update.UpdateUserActivity;

public class CalculationFrag extends Fragment implements View.OnClickListener,
        IremitListDialogFragment.CatalogueListener {

    /**
     * Child fragment built from the same Calculator argument. It is placed in calculatorContainer,
     * and it re-runs the rate call when a promotion code is applied.
     */
    private CountryWiseRateCalculateFragment countryWiseRateCalculateFragment;
    private TextView todayExchangeRate;
    private final double exRate = 0;
    /**
     * Transfer request read from the "SendMoney" argument; both Next handlers fill it in place
     * before passing it to the activity.
     */
    private SendMoney sendMoney;
    private CardView nextbtn,tradeNextBtn;
    private LinearLayout tradeRemittance, non_tradeRemittance;
    /**
     * Host activity, cast in onAttach. It is used for snackbars, alert dialogs and the final
     * calculateServiceChargeAndSendMoney call.
     */
    private SendMoneyActivity sendActivity;
    private UpdateUserActivity updateUserActivity;

    private UpdateUserHelper mHelper;

    private TextView title, walletDescription;
    private TextInputLayout enterReasonEditLayout, reasonForTransferTextInputLayout, nameReasonLayout,
            checkForTransferTextInputLayout, originForTransferTextInputLayout, destinationForTransferTextInputLayout, portReasonLayout;
    private TextInputEditText enterReasonEditText, reasonForTransferTextInputEditText,
            etWalletAmounts,  originForTransferTextInputEditText, destinationForTransferTextInputEditText, nameReasonEditText, promotionCode;
    private RadioButton radio_bankTransfer, radio_debitCard;
    private Catalog  purpose, country, checkfor, balancerange;
    /**
     * Flag value checked after the main switch in onCatalogueClicked to toggle the trade and
     * non-trade sections.
     */
    private static final String FLAG_TANS = "transfer";
    /**
     * Static, so its value is shared by every instance of this fragment. onViewCreated sets it to
     * "onlinebank" and setBankSelected rewrites it.
     */
    private static String payWithYour = "";

    /**
     * Label text of the checked payment radio button, copied by setBankSelected; it stays empty
     * until the user taps a payment option.
     */
    private String paymentMode = "";
    /**
     * Holds the catalog's actual value for the chosen purpose, while the visible field shows the
     * face value; the non-trade Next handler sends this one.
     */
    private String reasonForTransfer = "";
    private String nameReason = "";
    private String originForTransfer = "";
    private String portReason = "";
    private String destinationForTransfer = "";
    /**
     * Stays "" until a wallet amount is picked from the "AMT" dialog; the trade Next handler
     * copies it into SendMoney.
     */
    private String selectedWalletAmount = "";

    private String sendCurrency, payoutCurrency;
    String customerId = "";
    private User user;

    public TextInputEditText checkForTransferTextInputEditText;

    private static final String TAG = "CalculationFrag";
    private final boolean isRegister = true;
    private TextInputEditText portReasonEditText;
    private CardView nextcalcu;
    /**
     * Replaced with "source" or "destination" just before a country dialog opens, so
     * onCatalogueClicked knows which field the pick belongs to.
     */
    String type = String.valueOf(new String[]{"source", "destination"});

    @NonNull
    public String getSelectedWalletAmount() {
        // Non-null because the field starts as "" and is only replaced with a catalog's actual
        // value.
        return selectedWalletAmount;
    }

    public void setSelectedWalletAmount(String selectedWalletAmount) {
        this.selectedWalletAmount = selectedWalletAmount;
    }

    /**
     * Returns "" until setBankSelected has run from a click on a payment option.
     */
    public String getPaymentMode() {
        return paymentMode;
    }

    public String getPayWithYour() {
        return payWithYour;
    }

    /**
     * Returns the catalog's actual value, not the text shown in the purpose field.
     */
    public String getPurposeOfRemittance() {
        return reasonForTransfer;
    }

    public String getOriginForTransfer() {
        return originForTransfer;
    }

    public String getNameReason() {
        return nameReason;
    }

    public String getPortReason() {
        return portReason;
    }

    public String getDestinationForTransfer() {
        return destinationForTransfer;
    }
    /**
     * Reads the live text field, so it is only valid once onViewCreated has bound promotionCode.
     */
    public String getPromotionCode() {
        return promotionCode.getText().toString().trim();
    }

    /**
     * The bundle keys "Calculator" and "SendMoney" must match the ones read in onViewCreated, so
     * create the fragment through this factory.
     */
    public static CalculationFrag newInstance(Calculator calculator, SendMoney sendMoney) {
        CalculationFrag calculation = new CalculationFrag();
        Bundle bundle = new Bundle();
        bundle.putParcelable("Calculator", calculator);
        bundle.putParcelable("SendMoney", sendMoney);
        calculation.setArguments(bundle);
        return calculation;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Loaded here so that onViewCreated can use it for the customer id and the wallet text.
        user = User.getCurrentUser(getContext());
        return inflater.inflate(R.layout.fragment_calculation, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fails with a null argument bundle if the fragment was not built by newInstance.
        final Calculator calculator = getArguments().getParcelable("Calculator");
        Log.i(TAG, "onViewCreated: country "+calculator.getPayoutCountry());
        Log.i(TAG, "onViewCreated: country_code "+calculator.getPayoutCountryISO2());
        Log.i(TAG, "onViewCreated: currency "+calculator.getPayoutCurrency());
        countryWiseRateCalculateFragment = CountryWiseRateCalculateFragment.newInstance(calculator);

        // Stores the typed promotion code on the shared calculator and asks the child fragment to
        // call the rate API again with it.
        view.findViewById(R.id.btnApply).setOnClickListener(v -> {
            calculator.setPromotionCode(promotionCode.getText().toString());
            countryWiseRateCalculateFragment.callApi(calculator);
        });

        // Puts the child calculator into its container; the Next handlers later read amounts from
        // the same calculator object at click time.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.calculatorContainer, countryWiseRateCalculateFragment).commit();

        sendMoney = getArguments().getParcelable("SendMoney");
        checkForTransferTextInputEditText = view.findViewById(R.id.checkForTransferTextInputEditText);
        checkForTransferTextInputLayout = view.findViewById(R.id.checkForTransferTextInputLayout);
        todayExchangeRate = view.findViewById(R.id.currentExchangeRate);
        nextbtn = view.findViewById(R.id.nextBtn);
        nextcalcu = view.findViewById(R.id.nextCal);
        tradeNextBtn = view.findViewById(R.id.nextBtnn);
        title = view.findViewById(R.id.title);
        enterReasonEditLayout = view.findViewById(R.id.enterReasonLayout);
        enterReasonEditText = view.findViewById(R.id.enterReasonEditText);
        reasonForTransferTextInputEditText = view.findViewById(R.id.reasonForTransferTextInputEditText);
        reasonForTransferTextInputLayout = view.findViewById(R.id.reasonForTransferTextInputLayout);
        nameReasonEditText = view.findViewById(R.id.nameReasonEditText);
        nameReasonLayout = view.findViewById(R.id.nameReasonLayout);
        originForTransferTextInputEditText = view.findViewById(R.id.originForTransferTextInputEditText);
        originForTransferTextInputLayout = view.findViewById(R.id.originForTransferTextInputLayout);
        portReasonLayout = view.findViewById(R.id.portReasonLayout);
        portReasonEditText = view.findViewById(R.id.portReasonEditText);
        promotionCode = view.findViewById(R.id.promotionCode);
        destinationForTransferTextInputLayout = view.findViewById(R.id.destinationForTransferTextInputLayout);
        destinationForTransferTextInputEditText = view.findViewById(R.id.destinationForTransferTextInputEditText);
        radio_bankTransfer = view.findViewById(R.id.radio_bankTransfer);
        radio_debitCard = view.findViewById(R.id.radio_debitCard);
        walletDescription = view.findViewById(R.id.walletDescription);
        tradeRemittance = view.findViewById(R.id.tradeRemittance);
        non_tradeRemittance = view.findViewById(R.id.non_tradeRemittance);
        etWalletAmounts = view.findViewById(R.id.etWalletAmount);
        // Falls back to "" when no user is stored; the value is passed to the "AMT" catalog call
        // and its retry.
        customerId = user != null ? user.getCustomerID() : "";

        // Hides the wallet picker when the stored user has a balance of zero or less, and leaves
        // balancerange unset in that case. With no stored user, or a positive balance, it starts
        // loading the "AMT" list for this customer.
        if (User.getCurrentUser(getContext()) != null && User.getCurrentUser(getContext()).getCurrentBalance() <= 0) {
            view.findViewById(R.id.walletAmountContainer).setVisibility(View.GONE);
        } else {
            balancerange = new Catalog();
            balancerange.call("AMT","","", customerId,"");
        }
        // Starts the catalog loads early so the lists are usually ready by the time a field is
        // tapped. Each field's click handler retries its load if the list is still missing.
        country = new Catalog();
        country.call("PC","","","","");

        checkfor = new Catalog();
        checkfor.call("RCL","","","","");

        // Bank transfer is the default. Setting the check here does not go through setBankSelected,
        // so paymentMode stays empty until the user taps an option.
        radio_bankTransfer.setChecked(true);
        payWithYour = "onlinebank";


        // Handled in onClick, which opens the "rea" purpose list.
        reasonForTransferTextInputEditText.setOnClickListener(this);


        // Prefills origin and destination with the helper's nationality, showing "-" as an empty
        // field; nothing is filled while mHelper is unset.
        if (mHelper != null) {
            originForTransferTextInputEditText.setText(filterString(mHelper.getNationality()));
            destinationForTransferTextInputEditText.setText(filterString(mHelper.getNationality()));
        }

        // Shows a snackbar with a reload action while the "RCL" list is not loaded yet. Otherwise
        // it opens the list with the current text as the preselected value.
        checkForTransferTextInputEditText.setOnClickListener(view1 -> {
            ArrayList<Catalog> datas = checkfor.generateCatalogValue();
            if (datas == null) {
                sendActivity.showSnackBar(getString(R.string.dataLoadingMsg), view1i -> checkfor.call("RCL", "", "", "", ""));
            } else {
                IremitListDialogFragment.newInstance("RCL",
                                datas, getString(R.string.remittance_type),
                                checkForTransferTextInputEditText.getText().toString())
                        .show(getChildFragmentManager(), "");
            }
        });



        // Builds the country list from the "PC" response using its Country and Country_Code
        // entries.
        originForTransferTextInputEditText.setOnClickListener(view12 -> {
            ArrayList<Catalog> datas = country.generateCatalogDataFromResponse(
                    "Country", "Country_Code");
            if (datas == null) {
                sendActivity.showSnackBar(getString(R.string.dataLoadingMsg), view121 -> country.call("PC", "", "", "", ""));
            } else {
                String title = getString(R.string.your_nationality);
                // Must be set before the dialog opens, because onCatalogueClicked writes into the
                // origin field only when type is "source".
                type = "source";
                IremitListDialogFragment.newInstance("PC", datas, title, type)
                        .show(getChildFragmentManager(), "");
            }
        });


        // The destination field shares the country list but sets type to "destination" inside
        // selectNationality.
        destinationForTransferTextInputEditText.setOnClickListener(view13 -> selectNationality());



        // The radio buttons and their surrounding containers all go to onClick, so a tap anywhere
        // on a row selects that payment option.
        radio_bankTransfer.setOnClickListener(this);
        radio_debitCard.setOnClickListener(this);
        view.findViewById(R.id.debit_container).setOnClickListener(this);
        view.findViewById(R.id.bank_container).setOnClickListener(this);
        etWalletAmounts.setOnClickListener(this);

        // Purpose list for the non-trade form, shown from onClick when the reason field is tapped.
        purpose = new Catalog();
        purpose.call("rea", "", "", "", "");

        // Enabled state is checked only once, here. It reflects whether the child was still
        // loading the rate when the view was created.
        nextbtn.setEnabled(!countryWiseRateCalculateFragment.isExRateLoading());

        tradeNextBtn.setEnabled(!countryWiseRateCalculateFragment.isExRateLoading());



        // Non-trade submit: hides the keyboard, clears earlier errors, then validates the fields
        // in order and stops at the first one that fails.
        nextbtn.setOnClickListener(view14 -> {

            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view14.getWindowToken(), 0);
            reasonForTransferTextInputLayout.setError(null);
            enterReasonEditLayout.setError(null);



            // The checks run in this order: remittance type, purpose, then free-text reason, which
            // is required only when the purpose text is exactly "Others". The first failing field
            // gets the error and the focus.
            if (checkForTransferTextInputEditText.getText().toString().isEmpty()) {
                checkForTransferTextInputLayout.setError(getString(R.string.transaction_type));
                checkForTransferTextInputEditText.requestFocus();
            } else if (reasonForTransferTextInputEditText.getText().toString().isEmpty()) {
                reasonForTransferTextInputLayout.setError(getString(R.string.reason_for_transferr));
                reasonForTransferTextInputEditText.requestFocus();
            } else if (reasonForTransferTextInputEditText.getText().toString().equals("Others")&&
                    enterReasonEditText.getText().toString().isEmpty()){
                enterReasonEditLayout.setError(getString(R.string.reason_for_transfer));
                enterReasonEditText.requestFocus();
            } else {

                Log.i(TAG, "onClick:payoutAmount " + calculator.getPayoutAmount());
                Log.i(TAG, "onClick:transferAmount " + calculator.getTransferAmount());

                // Either amount being empty or "-" blocks the submit. For example, a transfer of
                // "100" with a payout of "-" shows the alert and sends nothing.
                if (calculator.getPayoutAmount().isEmpty() ||
                        calculator.getTransferAmount().isEmpty() || calculator.getTransferAmount().equals("-") || calculator.getPayoutAmount().equals("-")) {
                    new AlertDialog.Builder(sendActivity)
                            .setMessage("Amount is Empty")
                            .setPositiveButton("OK", null).create().show();
                } else {

                    // Copies the calculator's values and the purpose into the shared SendMoney
                    // before the activity computes the service charge.
                    sendMoney.setPayout_Country(calculator.getPayoutCountry());
                    sendMoney.setTranfer_amount(calculator.getTransferAmount());
                    sendMoney.setPromotion_Code(calculator.getPromotionCode());
                    sendMoney.setPayment_Mode_ID(calculator.getPaymentMethodId());
                    sendMoney.setPayoutCurrency(calculator.getPayoutCurrency());
                    sendMoney.setPayoutamount(calculator.getPayoutAmount());
                    sendMoney.setCalc_BY(calculator.getCalculateBy());
                    // Uses the stored actual value from the "rea" catalog, not the displayed face
                    // value.
                    sendMoney.setPurpose_of_Remit(getPurposeOfRemittance());
                    sendMoney.setExchangeRate(calculator.getExchangeRate());
                    sendMoney.setPurpose_of_Remit_other(enterReasonEditText.getText().toString().trim());
                    sendActivity.calculateServiceChargeAndSendMoney(sendMoney);
                }
            }
        });

        // Trade submit: checks the goods form in order (goods name, origin, port, destination) and
        // stops at the first empty field.
        tradeNextBtn.setOnClickListener(view15 -> {
            InputMethodManager imm =(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view15.getWindowToken(), 0);

            // Clears the previous errors first, so only the current first failure shows one.
            originForTransferTextInputLayout.setError(null);
            nameReasonLayout.setError(null);
            portReasonLayout.setError(null);
            destinationForTransferTextInputLayout.setError(null);

            if(nameReasonEditText.getText().toString().isEmpty()){
                nameReasonLayout.setError(getString(R.string.reason_for_transferr));
                nameReasonEditText.requestFocus();
            }else if (originForTransferTextInputEditText.getText().toString().isEmpty()){
                originForTransferTextInputLayout.setError(getString(R.string.country_of_originn));
                originForTransferTextInputEditText.requestFocus();
            }else if (portReasonEditText.getText().toString().isEmpty()){
                portReasonLayout.setError(getString(R.string.port_of_embarkationn));
                portReasonEditText.requestFocus();
            }else if (destinationForTransferTextInputEditText.getText().toString().isEmpty()){
                destinationForTransferTextInputLayout.setError(getString(R.string.destination_country));
                destinationForTransferTextInputEditText.requestFocus();
            }else{
                // The getters read these fields, so they are copied here after validation and
                // before SendMoney is filled.
                nameReason = nameReasonEditText.getText().toString();
                originForTransfer = originForTransferTextInputEditText.getText().toString();
                portReason = portReasonEditText.getText().toString();
                destinationForTransfer = destinationForTransferTextInputEditText.getText().toString();

                Log.i(TAG, "onClick:payoutAmount " + calculator.getPayoutAmount());
                Log.i(TAG, "onClick:transferAmount " + calculator.getTransferAmount());


                // Same amount check as the non-trade path: an empty or "-" value in either amount
                // shows an alert instead.
                if (calculator.getPayoutAmount().isEmpty() ||
                        calculator.getTransferAmount().isEmpty() || calculator.getTransferAmount().equals("-") || calculator.getPayoutAmount().equals("-")) {
                    new AlertDialog.Builder(sendActivity)
                            .setMessage("Amount is Empty")
                            .setPositiveButton("OK", null).create().show();
                } else {

                    // Same calculator fields as the non-trade path, but this one adds the goods
                    // details and the selected wallet amount instead of the purpose.
                    sendMoney.setPayout_Country(calculator.getPayoutCountry());
                    sendMoney.setTranfer_amount(calculator.getTransferAmount());
                    sendMoney.setPromotion_Code(calculator.getPromotionCode());
                    sendMoney.setPayment_Mode_ID(calculator.getPaymentMethodId());
                    sendMoney.setPayoutCurrency(calculator.getPayoutCurrency());
                    sendMoney.setPayoutamount(calculator.getPayoutAmount());
                    sendMoney.setCalc_BY(calculator.getCalculateBy());
                    sendMoney.setName_Of_Goods(getNameReason());
                    sendMoney.setCountry_Of_Origin(getOriginForTransfer());
                    sendMoney.setPort_Of_Embarkation(getPortReason());
                    sendMoney.setCountry_Of_Destination(getDestinationForTransfer());
                    sendMoney.setWalletAmount(getSelectedWalletAmount());
                    sendMoney.setExchangeRate(calculator.getExchangeRate());
                    sendMoney.setPurpose_of_Remit_other(enterReasonEditText.getText().toString().trim());
                    sendActivity.calculateServiceChargeAndSendMoney(sendMoney);
                }
            }
        });

        // Formats the balance to two decimals, so a balance of 12.5 in USD reads "You have 12.50
        // USD in your wallet...".
        walletDescription.setText(String.format(Locale.getDefault(), "You have %.2f %s in your wallet. Would you like to use it? If yes, please select the amount.", user.getCurrentBalance(), user.getCurrencyType()));

    }

    /**
     * Treats "-" as no value, so "-" becomes "". value must not be null.
     */
    private String filterString(String value) {
        return value.equals("-") ? "" : value;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers for @Subscribe events while the fragment is started; onStop undoes this so the
        // two calls stay paired.
        GlobalBus.getBus().register(this);
    }

    /**
     * Same flow as the origin handler, but it marks the pick for the destination field and reloads
     * "PC" when the list is missing.
     */
    private void selectNationality() {
        ArrayList<Catalog> datas = country.generateCatalogDataFromResponse(
                "Country", "Country_Code");
        if (datas == null) {
            sendActivity.showSnackBar(getString(R.string.dataLoadingMsg), view14 -> country.call("PC", "", "", "", ""));
        } else {
            String title = getString(R.string.your_nationality);
            // Set before the dialog opens so the result goes to the destination field.
            type = "destination";
            IremitListDialogFragment.newInstance("PC", datas, title, type).show(getChildFragmentManager(), "");
        }
    }

    /**
     * Package-level access to the child calculator fragment for other classes in this package.
     */
    CountryWiseRateCalculateFragment getCalculateFragment() {
        return countryWiseRateCalculateFragment;
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a SendMoneyActivity; any other host fails here with a
        // ClassCastException.
        sendActivity = (SendMoneyActivity) context;
    }




    @Override
    public void onClick(View v) {

        // Routes clicks by view id: the payment radio buttons and their containers, the purpose
        // field and the wallet amount field.
        switch (v.getId()) {
            case R.id.radio_bankTransfer:
            case R.id.bank_container:
                setBankSelected(true);
                break;
            case R.id.radio_debitCard:
            case R.id.debit_container:
                setBankSelected(false);
                break;
            case R.id.reasonForTransferTextInputEditText:
                // A null list means the "rea" catalog has not loaded yet, so the user gets a
                // snackbar whose action retries the call.
                ArrayList<Catalog> datas = purpose.generateCatalogValue();
                if (datas == null) {
                    sendActivity.showSnackBar(getString(R.string.dataLoadingMsg), view -> purpose.call("rea", "", "", "", ""));
                } else {
                    IremitListDialogFragment.newInstance("rea",
                                    datas, getString(R.string.select_purpose),
                                    reasonForTransferTextInputEditText.getText().toString()).
                            show(getChildFragmentManager(), "");
                }
                break;

            case R.id.etWalletAmount:
                // Wallet amounts come from the "AMT" catalog started in onViewCreated, reloaded
                // for the same customer id when still missing.
                ArrayList<Catalog> datasamount = balancerange.getWalletamount();
                if (datasamount == null) {
                    sendActivity.showSnackBar(getString(R.string.dataLoadingMsg), view -> balancerange.call("AMT", "", "", customerId, ""));
                } else {
                    IremitListDialogFragment.newInstance("AMT",
                                    datasamount, "Select Wallet Balance",
                                    etWalletAmounts.getText().toString()).
                            show(getChildFragmentManager(), "");
                }

                break;
        }
    }


    /**
     * Keeps the two radio buttons mutually exclusive, so exactly one is checked after each call.
     */
    private void setBankSelected(Boolean select) {
        radio_debitCard.setChecked(!select);
        radio_bankTransfer.setChecked(select);
        // Bank selection sets "onlinebank" and debit sets "". Because the field is static, this
        // value is seen by every instance.
        payWithYour = select ? "onlinebank" : "";
        // Stores the visible label of the chosen radio button, e.g. the debit button's text after
        // setBankSelected(false).
        paymentMode = select ? radio_bankTransfer.getText().toString() : radio_debitCard.getText().toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only passes the result to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCatalogueClicked(String flag, Catalog catalog) {

        // Dispatches the dialog result by the flag its list was opened with. The checks after the
        // switch run for every flag.
        switch (flag) {

            case "rea":
                // The field shows the face value, while reasonForTransfer keeps the actual value
                // that is sent.
                reasonForTransferTextInputEditText.setText(catalog.getFaceValue());
                reasonForTransfer = catalog.getActualValue();

                break;
            case "PC":
                // Chooses the origin field only when type holds "source", as set by the origin
                // click handler; any other value fills the destination field.
                if(type=="source"){
                    originForTransferTextInputEditText.setText(catalog.getFaceValue());
                }else{
                    destinationForTransferTextInputEditText.setText(catalog.getFaceValue());
                }
                break;
            case "RCL":
                // Non-trade remittances use the purpose form, others the goods form
                checkForTransferTextInputEditText.setText(catalog.getFaceValue());
                 // Matches the non-trade string resource or one of several literal spellings,
                 // ignoring case. A match shows the purpose form and Next button and clears the
                 // previous purpose text.
                 if(catalog.getFaceValue().equalsIgnoreCase(getString(R.string.non_trade)) ||
                         catalog.getFaceValue().equalsIgnoreCase("Non-Trade Remittance")||
                         catalog.getFaceValue().equalsIgnoreCase("NON-TRADE REMITTANCE")||
                         catalog.getFaceValue().equalsIgnoreCase("Bukan Pengiriman Uang Untuk Perdagangan")) {
                     nextbtn.setVisibility(View.VISIBLE);
                     reasonForTransferTextInputEditText.setText("");
                     non_tradeRemittance.setVisibility(View.VISIBLE);
                     tradeRemittance.setVisibility(View.GONE);
                 }else
                 {
                     // Any other remittance type clears the purpose on SendMoney, hides the
                     // non-trade Next button, shows the goods form and empties its four fields.
                     sendMoney.setPurpose_of_Remit("");
                     nextbtn.setVisibility(View.GONE);
                     tradeRemittance.setVisibility(View.VISIBLE);
                     nameReasonEditText.setText("");
                     originForTransferTextInputEditText.setText("");
                     portReasonEditText.setText("");
                     destinationForTransferTextInputEditText.setText("");
                     non_tradeRemittance.setVisibility(View.GONE);
                 }
                break;
            case "AMT":
                // The same actual value is shown in the field and saved as selectedWalletAmount.
                etWalletAmounts.setText(catalog.getActualValue());
                selectedWalletAmount = catalog.getActualValue();
                break;
        }

        // When the flag equals "transfer", this shows the trade or non-trade section by matching
        // the face value against string resources and literal spellings.
        if(flag.equals(FLAG_TANS)){
            if(catalog.getFaceValue().equals(getString(R.string.non_trade))||
                    catalog.getFaceValue().equalsIgnoreCase("Non-Trade Remittance")||
                    catalog.getFaceValue().equalsIgnoreCase("NON-TRADE REMITTANCE")) {
                non_tradeRemittance.setVisibility(View.VISIBLE);
                tradeRemittance.setVisibility(View.GONE);
            }else if(catalog.getFaceValue().equals(getString(R.string.trade))||
                    catalog.getFaceValue().equalsIgnoreCase("TRADE REMITTANCE")||
            catalog.getFaceValue().equalsIgnoreCase("Trade Remittance")) {
                tradeRemittance.setVisibility(View.VISIBLE);
                non_tradeRemittance.setVisibility(View.GONE);
            }
        }

        // Runs for every flag. A face value of Others (by resource or literal, ignoring case)
        // shows the free-text reason layout, and any other pick hides it.
        if(catalog.getFaceValue().equalsIgnoreCase(getString(R.string.others)) ||
                catalog.getFaceValue().equalsIgnoreCase("Others")){
            enterReasonEditLayout.setVisibility(View.VISIBLE);

        }else{
            enterReasonEditLayout.setVisibility(View.GONE);
        }


    }

    @Subscribe
    public void getMessage(Events.FragmentActivityMessage message) {
        // Writes the same message text into all four fields: remittance type, purpose, free-text
        // reason and wallet amount.
        checkForTransferTextInputEditText.setText(message.getMessage());
        reasonForTransferTextInputEditText.setText(message.getMessage());
        enterReasonEditText.setText(message.getMessage());
        etWalletAmounts.setText(message.getMessage());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters after super.onStop so no bus events reach this fragment while it is stopped.
        GlobalBus.getBus().unregister(this);
    }
}
