/*
 * Shows the transaction summary tab. It reads the SendMoney passed in its arguments and fills the
 * receiver, delivery, amount, fee, discount, purpose and goods fields. Sections appear or hide
 * depending on payment type and purpose. Amount strings pass through convertToDouble before being
 * paired with a currency code. The send button opens a confirmation dialog whose positive button
 * calls confirmSend on the SendMoneyActivity captured in onAttach.
 */
package net.brivevia.remit.sendmoney;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.text.MessageFormat;
import java.util.Locale;

import net.brivevia.remit.R;
import net.brivevia.remit.singleton.SendMoney;

public class TransactionDetailsFragment extends Fragment {
    private static final String PROCESS_ID = "process_id";
    private static final String MESSAGE = "message";
    private static final String TXN_SUMMARY = "txn_summary";
    private static final String SLA_MESSAGE = "sla_message";
    private static final String ORDER_ID = "order_id";
    private static final String DISCOUNT = "discount";
    private static final String TAG = "TransactionDetailsFragm";
    /**
     * Set in onAttach and used by the send dialog; the cast there means this fragment only works
     * inside SendMoneyActivity.
     */
    private SendMoneyActivity sendActivity;
    private SendMoney sendMoney;

    /**
     * The argument key "SendMoney" is the one onViewCreated reads back.
     */
    public static TransactionDetailsFragment newInstance(SendMoney sendMoney) {
        Bundle args = new Bundle();
        TransactionDetailsFragment fragment = new TransactionDetailsFragment();
        args.putParcelable("SendMoney", sendMoney);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transaction_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read from the arguments on every view creation, so the fragment must have been built
        // through newInstance.
        sendMoney = getArguments().getParcelable("SendMoney");

        TextView name = view.findViewById(R.id.name);
        TextView deliveryMethod = view.findViewById(R.id.deliveryMethod);
        TextView collectionPoint = view.findViewById(R.id.collectionPoint);
        TextView payoutAmount = view.findViewById(R.id.payoutAmount);
        TextView exchangeRate = view.findViewById(R.id.exchangeRate);
        TextView sentAmount = view.findViewById(R.id.sentAmount);
        TextView payWithYour = view.findViewById(R.id.payWithYour);
        TextView purposeOfRemittance = view.findViewById(R.id.purposeOfRemittance);
        TextView transferFee = view.findViewById(R.id.transferFee);
        TextView total = view.findViewById(R.id.total);
        TextView discount = view.findViewById(R.id.discount);
        TextView promotionCode = view.findViewById(R.id.promotionCode);
        TextView congratsMsg = view.findViewById(R.id.congratsMsg);
        TextView relation = view.findViewById(R.id.relation);
        TextView address = view.findViewById(R.id.address);
        LinearLayout goodsLayout = view.findViewById(R.id.haha);
        TextView nameOfGoods = view.findViewById(R.id.name_of_goods);
        TextView countryOfOrigin = view.findViewById(R.id.country_of_origin);
        TextView portOfEmborkation = view.findViewById(R.id.port_of_emborkation);
        TextView countryOfDestination = view.findViewById(R.id.country_of_destination);
        TextView walletDiscount = view.findViewById(R.id.walletDiscount);

        LinearLayout addLayout = view.findViewById(R.id.addLayout);
        // The address block shows only for "Cash Pay", compared case-insensitively; getPaymentType
        // must not be null.
        addLayout.setVisibility(sendMoney.getPaymentType().equalsIgnoreCase("Cash Pay")
                ? View.VISIBLE : View.GONE);

        name.setText(String.format(Locale.getDefault(), getString(R.string.receiver_name_val),
                sendMoney.getReceiverName()));
        relation.setText(sendMoney.getRelation());
        deliveryMethod.setText(sendMoney.getPaymentType_label());
        if (sendMoney.getPaymentType().equalsIgnoreCase("Bank Transfer")
                && sendMoney.getPaymentType().equalsIgnoreCase("Bills Payment")) {
            Log.i(TAG, "onViewCreated: paymentMode" + sendMoney.getPaymentMode());
        }

        Log.i(TAG, "onViewCreated: paymentMode boolean" + sendMoney.getPaymentType().equalsIgnoreCase("Cash Pay"));
        if (sendMoney.getPaymentType().equalsIgnoreCase("Cash Pay")) {
            address.setText(sendMoney.getAddress());
        }
        if (sendMoney.getPaymentType().equalsIgnoreCase("HOME DELIVERY")) {

            Log.i(TAG, "onViewCreated: payoutAmount" + sendMoney.getPayoutamount());
        }

        // MessageFormat formats the double with the default locale's grouping; for example,
        // currency "PHP" with "12,500.00" gives "PHP 12,500" in an English locale.
        payoutAmount.setText(MessageFormat.format("{0} {1}",
                sendMoney.getPayoutCurrency(),
                convertToDouble(sendMoney.getPayoutamount())));
        exchangeRate.setText(sendMoney.getExchangeRate());
        sentAmount.setText(MessageFormat.format("{0} {1}",
                sendMoney.getSendercurrency(),
                convertToDouble(sendMoney.getTranfer_amount())
        ));
        payWithYour.setText(sendMoney.getPaymentMode());
        // The payment mode text is filled but the view is always hidden.
        payWithYour.setVisibility(View.GONE);
        transferFee.setText(MessageFormat.format("{0} {1}",
                sendMoney.getSendercurrency(),
                convertToDouble(sendMoney.getServicecharge())
        ));

        walletDiscount.setText(MessageFormat.format("{0} {1}",
                sendMoney.getSendercurrency(),
                convertToDouble(sendMoney.getWalletAmount())
        ));
        Log.i(TAG, "onViewCreated: total 1 " + sendMoney.getTotalPay());
        total.setText(MessageFormat.format("{0} {1}",
                sendMoney.getSendercurrency(),
                convertToDouble(sendMoney.getTotalPay())
        ));
        String discountFee = sendMoney.getDiscount_fee();
        // A null, empty or "-" discount is treated as zero before parsing.
        if (discountFee == null || discountFee.isEmpty() || discountFee.equals("-")) {
            discountFee = "0";
        }
        double discount_val = 0;

        try {
            discount_val = convertToDouble(discountFee);
        } catch (Exception ignore) {
        }


        // Shown in parentheses as a deduction; for example, "2.5" becomes "(2.5)".
        discount.setText(MessageFormat.format("({0})", discount_val));
        String purpose;

        // A "-" purpose means the free-text "other" purpose is used instead; getPurpose_of_Remit
        // must not be null.
        boolean remitIsDash = sendMoney.getPurpose_of_Remit().equalsIgnoreCase("-");
        Log.i(TAG, "onViewCreated:1 " + sendMoney.getPurpose_of_Remit_other());
        Log.i(TAG, "onViewCreated:2 " + sendMoney.getPurpose_of_Remit());
        if (remitIsDash) {
            purpose = sendMoney.getPurpose_of_Remit_other();
        } else {
            purpose = sendMoney.getPurpose_of_Remit();
        }
        // A real purpose shows the non-trade label plus that text. If both purpose fields are "-",
        // the trade label shows and the goods section appears; for example, remit "-" with other
        // "-" gives trade.
        if (!"-".equals(purpose)) {

            purposeOfRemittance.setText(getActivity().getString(R.string.non_trade) + "\n" + purpose);
        } else {
            purposeOfRemittance.setText(R.string.trade);
            goodsLayout.setVisibility(View.VISIBLE);
        }


        countryOfOrigin.setText(sendMoney.getCountry_Of_Origin());
        nameOfGoods.setText(sendMoney.getName_Of_Goods());
        portOfEmborkation.setText(sendMoney.getPort_Of_Embarkation());
        countryOfDestination.setText(sendMoney.getCountry_Of_Destination());


        // The promotion code field displays the premium rate parsed as a number.
        promotionCode.setText(MessageFormat.format("{0}", convertToDouble(sendMoney.getPremium_rate())));
        String sla_message = sendMoney.getSLA_Message();

        if (sla_message != null && !sla_message.isEmpty()) {
        }
        TextView sendBtn = view.findViewById(R.id.send_btn);
        sendBtn.setText(R.string.sendNow);
        // Builds a non-cancelable dialog whose Send button stays tied to the dialog's checkbox.
        sendBtn.setOnClickListener(v -> {
            AlertDialog.Builder alert = new AlertDialog.Builder(sendActivity);
            alert.setCancelable(false);
            View alertDialogView = LayoutInflater.from(sendActivity).inflate(R.layout.send_confirm_alert_msg, null);
            alert.setTitle(R.string.oops);
            alert.setView(alertDialogView);
            final CheckBox checkBox = alertDialogView.findViewById(R.id.checkbox);
            alert.setPositiveButton(R.string.send,
                    (dialog, which) -> sendActivity.confirmSend(sendMoney));
            alert.setNegativeButton(R.string.cancel, null);

            final AlertDialog dialog = alert.create();
            // getButton only returns the button after the dialog is shown, so show must come
            // before the enable calls below.
            dialog.show();
            // The send button stays disabled until the confirmation box is ticked
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(checkBox.isChecked());
            // Keeps the Send button's enabled state in step with every tick or untick.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isChecked));
        });
    }

    /**
     * Pops the view by scaling both axes through 0.5, 1, 1.2 and back to 1 over 1000 ms, with an
     * overshoot of tension 2.
     */
    private void animateMessage(TextView congratsMsg) {
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(congratsMsg, View.SCALE_Y, 0.5f, 1f, 1.2f, 1f);
        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(congratsMsg, View.SCALE_X, 0.5f, 1f, 1.2f, 1f);
        final AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.setInterpolator(new OvershootInterpolator(2));
        scaleDown.playTogether(scaleDownX, scaleDownY);
        scaleDown.setDuration(1000);
        scaleDown.start();
    }

    /**
     * Strips commas and parses, so "1,234.50" gives 1234.5; any failure, including a null value,
     * logs the stack trace and returns 0.
     */
    private double convertToDouble(String value) {
        double d = 0;
        try {
            d = Double.parseDouble(value.replace(",", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return d;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws if the host is any other activity.
        sendActivity = (SendMoneyActivity) context;
    }
}
