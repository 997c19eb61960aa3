/*
 * Shows a remittance transaction list with a receiver-name search and a From/To date filter.
 * newInstance stores a Report and an optional receiver id in the arguments. onViewCreated reads
 * them and loads at once, and the Report returns a SOAP result that is parsed into ReportItem rows
 * and handed to Adaptor. Adaptor keeps the full and the filtered rows, and tapping a row opens
 * TransactionDetailActivityFinal. checkByDate must run before any date change arrives, because its
 * picker.init call registers this fragment as the listener and seeds dFrom and dTo; onDateChanged
 * and checkDate then edit those bounds until the apply view reloads with them.
 */
package net.brivevia.remit.report;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.brivevia.remit.R;
import net.brivevia.remit.Webservice;
import net.brivevia.remit.singleton.Iremit;
import net.brivevia.remit.singleton.Report;
import net.brivevia.remit.singleton.User;
import net.brivevia.remit.utils.Utils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Acts as its own click listener for the From, To and apply views. It also becomes the picker's
 * date listener, but only once checkByDate has called init.
 */
public class ReportFragment extends Fragment implements View.OnClickListener, DatePicker.OnDateChangedListener {
    /**
     * Argument key for the receiver id; newInstance and onViewCreated both use this constant, so
     * its text only has to agree between them.
     */
    private static final String RECEIVER_ID = " receiverID";
    private static final String TAG = "ReportFragment";
    /**
     * Report taken from the arguments; its flag, receiver id and date fields are set before each
     * load, and it performs the actual request.
     */
    private Report report;
    private DatePicker picker;
    private RecyclerView list;
    private LinearLayout dateLayout;
    /**
     * Shows the service's no-data message in place of the list.
     */
    private TextView errorMsg;
    private ImageView setDate;
    private TextView to, from;
    /**
     * Range bounds held as strings in the R.string.dateFormat pattern; checkByDate seeds both with
     * today, and only checkDate parses them back to Date.
     */
    private String dFrom, dTo;
    private ProgressBar progressBar;
    /**
     * True while the From bound is being edited; it decides which bound onDateChanged writes and
     * which label is highlighted white.
     */
    private Boolean isFrom = true;
    private Boolean isDateVisible = false;
    private LinearLayout fromLayout;
    private LinearLayout toLayout;
    private final String date = "";
    private Adaptor adaptor;
    private CardView datePickerCard;
    private AppCompatActivity activity;
    /**
     * Read by the row binding and by loadReport. It starts as TXN and becomes STXN when a receiver
     * id is given or checkByDate runs; setFlag does not change it.
     */
    private String currentFlag = "TXN";

    /**
     * Puts the Report and the receiver id in the arguments bundle, so onViewCreated can read them
     * again after the system recreates the fragment.
     */
    public static ReportFragment newInstance(Report report, String receiverID) {

        Bundle args = new Bundle();
        args.putString(RECEIVER_ID, receiverID);
        args.putParcelable("Report", report);
        ReportFragment fragment = new ReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report, container, false);
    }

    /**
     * The list, error view and adapter are wired before the first load, because loadReportList
     * immediately touches progressBar, list and adaptor. The date views are looked up afterwards,
     * since nothing in the load path uses them.
     */
    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        progressBar = v.findViewById(R.id.prog);
        report = getArguments().getParcelable("Report");
        list = v.findViewById(R.id.list);
        errorMsg = v.findViewById(R.id.errorMsg);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setStackFromEnd(false);
        llm.setReverseLayout(false);
        list.setLayoutManager(llm);
        list.setAdapter(adaptor = new Adaptor());


        // Defaults to empty, so an exception while reading the arguments leaves the normal load
        // without a receiver.
        String id = "";
        try {
            id = getArguments().getString(RECEIVER_ID, "");
        } catch (Exception e) {

        }

        // A non-empty id switches both the Report and this fragment to STXN; for example, id 42
        // loads with flag STXN and ReceiverID 42. An empty id keeps the Report's own flag, and
        // currentFlag stays TXN.
        if (!id.isEmpty()) {
            report.setFlag("STXN");
            currentFlag = "STXN";
        }
        // Loads with no dates, so the first screen shows the list for the chosen mode without a
        // range.
        loadReportList(id, "", "");

        picker = v.findViewById(R.id.datePicker);
        datePickerCard = v.findViewById(R.id.datePicker_layout);
        setDate = v.findViewById(R.id.setDate);
        from = v.findViewById(R.id.from);
        to = v.findViewById(R.id.to);
        fromLayout = v.findViewById(R.id.fromLayout);
        toLayout = v.findViewById(R.id.toLayout);
        dateLayout = v.findViewById(R.id.dateFilterHolder);
        setDate.setOnClickListener(this);
        fromLayout.setOnClickListener(this);
        toLayout.setOnClickListener(this);
    }

    /**
     * The host must be an AppCompatActivity or this cast throws; loadReportList passes the stored
     * activity to the Report.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
    }

    /**
     * Opens the date filter with both bounds set to today and From selected, and hides the list
     * until a range is applied.
     */
    public void checkByDate() {
        currentFlag = "STXN";
        DateFormat dateFormat = new SimpleDateFormat(getString(R.string.dateFormat), Locale.getDefault());
        String date = dateFormat.format(new Date());
        // Both bounds start equal, so applying without touching the picker requests a one-day
        // range of today.
        dFrom = dateFormat.format(new Date());
        dTo = dateFormat.format(new Date());
        from.setText(date);
        to.setText(date);
        dateLayout.setVisibility(View.VISIBLE);
        // The assignment inside the call resets the edited bound to From and highlights it in one
        // step.
        selectedDateColor(isFrom = true);
        list.setVisibility(View.GONE);

        chooseDate();
        // Re-initialises the picker at its own current date only to register this fragment as the
        // listener, so onDateChanged fires only after this method has run once.
        picker.init(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), ReportFragment.this);
    }


    /**
     * Switches the Report to another flag, closes the date bar and picker, and reloads with no
     * receiver and no dates. currentFlag is not touched here.
     */
    public void setFlag(String flag) {
        report.setFlag(flag);
        dateLayout.setVisibility(View.GONE);
        datePickerCard.setVisibility(View.GONE);
        loadReportList("", "", "");
    }

    /**
     * Keeps the range ordered after the bound named by isFrom changes. A bound later than now is
     * reset to today with a snackbar on anchor, and the other bound is pulled along when the range
     * would be reversed. A parse failure is swallowed and leaves both bounds as they were.
     */
    private void checkDate(LinearLayout anchor) {
        DateFormat dateFormat = new SimpleDateFormat(getString(R.string.dateFormat), Locale.getDefault());
        try {
            Date fromDate = dateFormat.parse(dFrom);
            Date toDate = dateFormat.parse(dTo);

            // Example: To is 10 March and the user picks From as 12 March, which is not in the
            // future. From is then after To, so the else branch sets dTo to the picker date, 12
            // March.
            if (isFrom) {
                if (fromDate.after(new Date())) {
                    dFrom = dateFormat.format(new Date());
                    from.setText(dFrom);
                    Snackbar.make(anchor, R.string.invalidDate, Snackbar.LENGTH_LONG).show();
                    // The comparison uses the future From from before the reset, so To moves to
                    // today whenever that From was also past To.
                    if (fromDate.after(toDate)) {
                        dTo = dFrom;
                        to.setText(dFrom);
                    }
                    return;
                } else if (fromDate.after(toDate)) {
                    // getDate reads the picker, which at this point holds the From just chosen, so
                    // both bounds become that day.
                    dTo = getDate();
                    to.setText(dTo);
                }
            } else {
                if (toDate.after(new Date())) {
                    dTo = dateFormat.format(new Date());
                    to.setText(dFrom);
                    Snackbar.make(anchor, getString(R.string.invalidDate), Snackbar.LENGTH_LONG).show();
                    if (toDate.before(fromDate)) {
                        dFrom = dTo;
                        from.setText(dFrom);
                    }
                    return;
                } else if (toDate.before(fromDate)) {
                    dFrom = getDate();
                    from.setText(dFrom);
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Selects From and slides the filter bar down. The bar's end listener then brings the picker
     * card down, so the two animations run one after the other.
     */
    void chooseDate() {
        selectedDateColor(isFrom = true);
        animDateFilter(dateLayout, true, 400);
        isDateVisible = true;
    }

    /**
     * This method will return the selected Date.
     *
     * @return the selected Date.
     */
    private String getDate() {
        DateFormat dateFormat = new SimpleDateFormat(getString(R.string.dateFormat), Locale.getDefault());
        // Calendar.getInstance keeps the current time of day and only year, month and day come
        // from the picker. Both use 0-based months, so no shift is needed, and only the fields in
        // the dateFormat pattern survive formatting.
        Calendar calendar = Calendar.getInstance();
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        Date date = calendar.getTime();
        return dateFormat.format(date);
    }

    /**
     * Method to slide the date picker card in or out.
     *
     * @param goesUp If {@code true} then it will be animated to upward else downward.
     */

    private void hideDatePicker(Boolean goesUp) {
        // goesUp true moves the card from 0 to -2000 pixels, above its place; false moves it from
        // -2000 to 0, into place. The card is made visible when the animation starts, which lets
        // the downward slide show a card that was GONE.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(datePickerCard, View.TRANSLATION_Y, goesUp ? 0 : -2000, !goesUp ? 0 : -2000);

        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                datePickerCard.setVisibility(View.VISIBLE);
            }
        });
        objectAnimator.setDuration(400).start();
    }

    /**
     * Slides layout by the R.dimen.height dimension: goesDown runs from -height to 0, otherwise
     * from 0 to -height. In both directions the layout is shown and the list hidden when the
     * animation starts. Only a downward slide chains hideDatePicker(false) at its end.
     */
    public void animDateFilter(final LinearLayout layout, final Boolean goesDown, final int duration) {
        float height = getResources().getDimension(R.dimen.height);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(layout, View.TRANSLATION_Y, !goesDown ? 0 : -height, !goesDown ? -height : 0);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                layout.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (goesDown) {
                    hideDatePicker(false);
                }
            }
        });
        animatorSet.playTogether(objectAnimator);
        animatorSet.setDuration(duration).start();
    }

    /**
     * Tapping the bound that is already selected does nothing; otherwise the highlight moves. The
     * apply view reverses chooseDate: the card and the bar slide up, both labels return to the
     * normal colour, and the list is reloaded with the range.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(fromLayout)) {
            if (isFrom) return;
            selectedDateColor(isFrom = true);
        } else if (v.equals(toLayout)) {
            if (!isFrom) return;
            selectedDateColor(isFrom = false);
        } else if (v.equals(setDate)) {
            hideDatePicker(true);
            animDateFilter(dateLayout, false, 400);
            from.setTextColor(Color.parseColor(getString(R.string.textColor)));
            to.setTextColor(Color.parseColor(getString(R.string.textColor)));
            isDateVisible = false;
            // Sends the range with flag STXN and an empty receiver id, so an id given in
            // newInstance is not kept for date searches.
            report.setFlag("STXN");
            loadReportList("", dFrom, dTo);
        }
    }

    /**
     * White marks the bound being edited; the other uses R.string.textColor, which must be text
     * that Color.parseColor accepts.
     */
    private void selectedDateColor(Boolean fromSelected) {
        from.setTextColor(fromSelected ? Color.WHITE : Color.parseColor(getString(R.string.textColor)));
        to.setTextColor(fromSelected ? Color.parseColor(getString(R.string.textColor)) : Color.WHITE);
    }

    /**
     * The listener's own arguments are ignored because getDate reads the same values back from the
     * picker. The label is set after checkDate, so it shows the bound after any reset to today.
     */
    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (isFrom) {
            dFrom = getDate();
            checkDate(fromLayout);
            from.setText(dFrom);
        } else {
            dTo = getDate();
            checkDate(toLayout);
            to.setText(dTo);
        }
    }

    /**
     * Writes the receiver id and dates into the Report before asking it to load, so the Report
     * always carries the parameters of the latest request; empty strings mean no receiver and no
     * range. Only a result can show the list again, so after onCancel or onError the list stays
     * hidden with the progress bar gone.
     */
    private void loadReportList(String receiverId, String fromDate, String toDate) {
        progressBar.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        report.setReceiverID(receiverId);
        report.setFromDate(fromDate);
        report.setToDate(toDate);
        report.loadTransactionList(activity, new Iremit.ResultListener() {
            @Override
            public void onResult(SoapObject result) {
                progressBar.setVisibility(View.GONE);
                // A null result or one with no properties opens a dialog that cannot be cancelled,
                // if the fragment is still added. Its OK button finishes the host activity, so the
                // screen is left rather than retried.
                if (result == null || result.getPropertyCount() == 0) {
                    if (isAdded())
                        new AlertDialog.Builder(getActivity())
                                .setCancelable(false)
                                .setTitle(R.string.errorTitle)
                                .setMessage(R.string.errorMsg)
                                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().finish();
                                    }
                                }).create().show();
                    // The rows are cleared even when the fragment is detached and no dialog
                    // appears.
                    adaptor.clearList();
                    return;
                }

                // The first child holds the response status. When its first value equals
                // R.string.noDataErrorCode, its second value is the message shown in place of the
                // list.
                SoapObject s_root = (SoapObject) result.getProperty(0);

                // The no-data check runs only while the fragment is added, because getString needs
                // an attached fragment; when detached, the whole result goes straight to the
                // adapter.
                if (isAdded()) {
                    if (s_root.getProperty(0).toString().equals(getString(R.string.noDataErrorCode))) {
                        errorMsg.setVisibility(View.VISIBLE);
                        list.setVisibility(View.GONE);
                        errorMsg.setText(s_root.getProperty(1).toString());
                        adaptor.clearList();
                        return;
                    } else {
                        list.setVisibility(View.VISIBLE);
                        errorMsg.setVisibility(View.GONE);
                    }
                }

                // Turns every top-level property of result into a row and replaces both adapter
                // lists, which also drops any filter text in effect.
                adaptor.setResponse(ReportItem.createReportItemFromResponse(result));

            }

            @Override
            public void onCancel() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Spanned errorMsg) {
                progressBar.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Fetches the same list directly over SOAP on an AsyncTask instead of through the Report. The
     * request is built and sent on the background thread, and onPostExecute shows the result on
     * the main thread.
     */
    private void loadReport(final String ID, final String f_date, final String t_date) {
        list.setVisibility(View.GONE);

        new AsyncTask<Void, Void, SoapObject>() {
            HttpTransportSE ht;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                errorMsg.setVisibility(View.GONE);
            }

            @Override
            protected SoapObject doInBackground(Void... params) {
                // Without a current user the CustomerID is sent empty and hashed as empty.
                User currentUser = User.getCurrentUser(getActivity());

                String CustomerID = "";
                if (currentUser != null) {
                    CustomerID = currentUser.getCustomerID();
                }

                // TranId and ReceiverName are always sent empty and are left out of the signature.
                SoapObject request = new SoapObject("WebServices", "GetTransactionDetailList");
                request.addProperty("AGENT_CODE", "YOUR_AGENT_CODE");
                request.addProperty("USER_ID", "YOUR_USER_ID");
                request.addProperty("Lang_Code", Webservice.Lang_Code);
                request.addProperty("Flag", getCurrentFlag());
                request.addProperty("TranId", "");
                request.addProperty("CustomerID", CustomerID);
                request.addProperty("ReceiverName", "");
                request.addProperty("ReceiverID", ID);
                request.addProperty("FromDate", f_date);
                request.addProperty("ToDate", t_date);
                // SIGNATURE is Utils.sha over agent code, user id, language, flag, CustomerID,
                // ReceiverID, FromDate, ToDate and a fixed suffix, joined in that order. Changing
                // any sent value or that order changes the signature the service receives.
                request.addProperty("SIGNATURE", Utils.sha("YOUR_AGENT_CODE" + "YOUR_USER_ID" + Webservice.Lang_Code + getCurrentFlag() + CustomerID + ID + f_date + t_date + "YOUR_SIGNATURE_SECRET"));
                SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // The ksoap2 dotNet flag switches serialisation to the form .NET ASMX services
                // expect.
                env.dotNet = true;
                env.setOutputSoapObject(request);
                ht = new HttpTransportSE("https://remit.example/MobileAPI_new/webService.asmx");
                ht.debug = true;
                // A network or XML parse failure returns null, which onPostExecute treats like an
                // empty response.
                try {
                    ht.call(Webservice.getSoapAction("GetTransactionDetailList"), env);
                    return ((SoapObject) env.getResponse());
                } catch (IOException | XmlPullParserException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(SoapObject result) {
                super.onPostExecute(result);
                list.setVisibility(View.VISIBLE);
                if (result == null || result.getPropertyCount() == 0) {
                    if (isAdded())
                        new AlertDialog.Builder(getActivity())
                                .setCancelable(false)
                                .setTitle(R.string.errorTitle)
                                .setMessage(R.string.errorMsg)
                                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().finish();
                                    }
                                }).create().show();
                    adaptor.clearList();
                    return;
                }

                SoapObject s_root = (SoapObject) result.getProperty(0);
                if (s_root.getProperty(0).toString().equals(getString(R.string.noDataErrorCode))) {
                    errorMsg.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                    errorMsg.setText(s_root.getProperty(1).toString());
                    adaptor.clearList();
                    return;
                } else {
                    list.setVisibility(View.VISIBLE);
                    errorMsg.setVisibility(View.GONE);
                }
                adaptor.setResponse(ReportItem.createReportItemFromResponse(result));
            }
        }.execute();
    }

    public String getCurrentFlag() {
        return currentFlag;
    }


    /**
     * Reads one named property as text. Any exception from the lookup yields "-" instead, so a row
     * can still be built from an incomplete item.
     */
    static String getValue(SoapObject item, String key) {
        try {
            return item.getPropertyAsString(key);
        } catch (Exception e) {
            e.printStackTrace();
            return "-";
        }
    }

    /**
     * Forwards to the adapter, which matches on receiver names only.
     */
    public void filterText(String text) {
        adaptor.filter(text);
    }

    /**
     * items is what the list shows and allItems is the full last response. Filtering always rebuilds
     * items from allItems, so clearing a filter brings back every row.
     */
    class Adaptor extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Both lists are filled and cleared together. items is refilled in place and never
         * reassigned, so every ViewHolder that was given it keeps seeing the current rows.
         */
        ArrayList<ReportItem> items = new ArrayList<>();
        ArrayList<ReportItem> allItems = new ArrayList<>();

        /**
         * Replacing both lists drops any filter text in effect until filter runs again.
         */
        public void setResponse(ArrayList<ReportItem> response) {
            items.clear();
            allItems.clear();
            items.addAll(response);
            allItems.addAll(response);
            notifyDataSetChanged();
        }

        /**
         * Empties both lists after an error or a no-data reply, so rows from an earlier load do
         * not remain.
         */
        public void clearList() {
            items.clear();
            allItems.clear();
            notifyDataSetChanged();
        }

        /**
         * Matches the receiver name ignoring case. An empty string matches every row.
         */
        public void filter(String value) {
            items.clear();

            for (ReportItem item: allItems) {
                if(item.getReceiverName().toLowerCase().contains(value.toLowerCase())) items.add(item);
            }
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder gets the adapter's items list, which its click handler indexes by
            // adapter position.
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.transaction_view, parent, false);
            return new ViewHolder(v, this.items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ReportItem item = items.get(position);

            ViewHolder subHolder = (ViewHolder) holder;
            // The status sets both the status text colour and the amount background, with the
            // colour computed once per bind.
            String status = item.getPStatus();
            subHolder.name.setText(item.getReceiverName());
            int color = Color.parseColor(getDesiredColor(status));
            subHolder.status.setText(item.getPStatus());

            // A Ref ID is made visible only in TXN mode when PINNO is not a single space, and is
            // hidden otherwise. The next check hides it for Awaiting Payment and Cancelled rows in
            // any mode.
            if (getCurrentFlag().equals("TXN") && !item.getPINNO().equals(" ")) {
                subHolder.referenceId.setVisibility(View.VISIBLE);
                subHolder.referenceId.setText("Ref ID: " + item.getPINNO());
            } else {
                subHolder.referenceId.setVisibility(View.GONE);
            }
            if (item.getPStatus().equalsIgnoreCase("Awaiting Payment") || item.getPStatus().equalsIgnoreCase("Cancelled")) {
                subHolder.referenceId.setVisibility(View.GONE);
            }
            subHolder.paymentType.setText(item.getPaymentType());
            subHolder.status.setTextColor(color);
            // The amount shows the send currency, a space and the send amount reformatted by
            // MessageFormat. For example, USD and "12,500.00" give 12500.0 and then "USD 12,500"
            // in an English locale, because the default number format groups thousands and drops
            // trailing zeros.
            String currency = item.getSendCCY();
            String amt = "{0}";
            amt = MessageFormat.format(amt, convertToDouble(item.getSendAmount()));
            subHolder.amt.setText(currency + " " + amt);
            subHolder.amt.setBackgroundColor(color);
            subHolder.date.setText(item.getDATE());

        }

        /**
         * Commas are stripped before parsing; a null, "-" or other non-numeric value is logged and
         * read as 0.
         */
        private double convertToDouble(String string) {
            double amt = 0;
            try {
                amt = Double.parseDouble(string.replace(",", ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return amt;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Maps a status, ignoring case, to hex digits for Color.parseColor. Some entries have
         * eight digits and some six, and parseColor accepts both forms once "#" is added. Any
         * other status, including an empty one or "-", gets the last colour.
         */
        private String getDesiredColor(String status) {

            String color;
            if (status.equalsIgnoreCase("Awaiting payment") ||
                    status.equalsIgnoreCase("Awaiting for pickup") ||
                    status.equalsIgnoreCase("Awaiting bank confirmation")) {
                color = "25C2CE";
            } else if (status.equalsIgnoreCase("processing")) {
                color = "FF3949AB";
            } else if (status.equalsIgnoreCase("cancelled") || status.equalsIgnoreCase("auto cancelled")) {
                color = "FFD50000";
            } else if (status.equalsIgnoreCase("compliance")) {
                color = "c3c9c9";
            } else if (status.equalsIgnoreCase("Claimed") || status.equalsIgnoreCase("delivered") || status.equalsIgnoreCase("Credited")) {
                color = "FF2E7D32";
            } else {
                color = "afb42b";
            }

            return "#" + color;

        }

        /**
         * Wraps b in HTML bold tags; for example, "Total" becomes "<b>Total</b>".
         */
        private String makeStringBold(String b) {
            return "<b>" + b + "</b>";
        }

        /**
         * Caches the row's six text views and opens the detail screen when the row is tapped.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {

            TextView name, status, amt, date, referenceId, paymentType;

            public ViewHolder(View itemView, final ArrayList<ReportItem> items) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
                status = itemView.findViewById(R.id.status);
                amt = itemView.findViewById(R.id.amt);
                date = itemView.findViewById(R.id.date);
                referenceId = itemView.findViewById(R.id.referenceId);
                paymentType = itemView.findViewById(R.id.paymentType);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position indexes the shared items list, so after filtering a tap
                        // resolves to the filtered row shown there. The detail screen gets Tranno
                        // and the process id, which is empty for rows built by
                        // createReportItemFromResponse.
                        ReportItem item = items.get(getAdapterPosition());
                        startActivity(new Intent(getActivity(), TransactionDetailActivityFinal.class)
                                .putExtra("_Tranno", item.getTranno())
                                .putExtra("process_id", item.getProcessId()));
                    }
                });
            }
        }
    }

    /**
     * Holds one transaction row filled from a SOAP item by one of two factories. Fields start as
     * empty strings, so a field a factory does not set reads as "", while a set field whose key is
     * missing reads as "-" from getValue.
     */
    private static class ReportItem {

        String cid = "",
                STATUS = "",
                TransStatus = "",
                PStatus = "",
                Tranno = "",
                PINNO = "",
                DATE = "",
                ReceiverName = "",
                receiveAmt = "",
                receiveCCY = "",
                SendAmount = "",
                sendCCY = "",
                paymentType = "",
                sNo = "",
                collectAmount = "",
                processId = "",
                agentId = "",
                amount = "",
                calcMode = "",
                senderCountry = "",
                receiverCountry = "",
                transferAmount = "",
                serviceCharge = "",
                payoutAmount = "",
                customerRate = "",
                apiStatus = "",
                apiTokenId = "",
                apiMerchantCode = "",
                branchCode = "",
                deposit_Mode_ID = "",
                payout_agent_id = "",
                Promotion_Code = "",
                Use_Free_Coupon = "",
                purpose_of_Remit = "",
                discount_fee = "",
                premium_rate = "",
                discount_share_expenses = "",
                payout_location_id = "",
                user_ip_address = "",
                purpose_of_Remit_other = "",
                subscriber_Number = "",
                created_by = "", agentBranchCode = "";


        /**
         * Every property of result must be a SoapObject item, or the cast throws. Only the shown
         * fields plus a few extras are set; Branch_Code goes to agentBranchCode and
         * PromotionDiscount to discount_fee.
         */
        public static ArrayList<ReportItem> createReportItemFromResponse(SoapObject result) {
            ArrayList<ReportItem> items = new ArrayList<>();
            for (int i = 0; i < result.getPropertyCount(); i++) {
                SoapObject item = (SoapObject) result.getProperty(i);
                ReportItem reportItem = new ReportItem();
                reportItem.setCid(getValue(item, "cid"));
                reportItem.setPStatus(getValue(item, "PStatus"));
                reportItem.setTranno(getValue(item, "Tranno"));
                reportItem.setPINNO(getValue(item, "PINNO"));
                reportItem.setDATE(getValue(item, "DATE"));
                reportItem.setReceiverName(getValue(item, "ReceiverName"));

                reportItem.setReceiveAmt(getValue(item, "receiveAmt"));
                reportItem.setReceiveCCY(getValue(item, "receiveCCY"));
                reportItem.setSendAmount(getValue(item, "SendAmount"));
                reportItem.setSendCCY(getValue(item, "sendCCY"));
                reportItem.setPaymentType(getValue(item, "paymentType"));
                reportItem.setAgentBranchCode(getValue(item, "Branch_Code"));
                reportItem.setDiscount_fee(getValue(item, "PromotionDiscount"));
                items.add(reportItem);
            }
            return items;
        }

        /**
         * Reads a differently keyed item into the fields the list binds, so its rows render the
         * same way. amount becomes SendAmount, sendercurrency becomes sendCCY, create_ts becomes
         * DATE, customer_sno becomes cid and lowercase tranno becomes Tranno, while PINNO stays
         * "".
         */
        public static ArrayList<ReportItem> createAwaitingReportItemFromResponse(SoapObject result) {
            ArrayList<ReportItem> items = new ArrayList<>();
            for (int i = 0; i < result.getPropertyCount(); i++) {
                SoapObject item = (SoapObject) result.getProperty(i);
                ReportItem reportItem = new ReportItem();
                reportItem.setReceiverName(getValue(item, "ReceiverName"));
                reportItem.setPStatus(getValue(item, "PStatus"));
                reportItem.setsNo(getValue(item, "sno"));
                reportItem.setCollectAmount(getValue(item, "collect_amount"));
                reportItem.setProcessId(getValue(item, "process_id"));
                reportItem.setAgentId(getValue(item, "agentID"));
                reportItem.setSendAmount(getValue(item, "amount"));
                reportItem.setCalcMode(getValue(item, "calc_mode"));
                reportItem.setSenderCountry(getValue(item, "sendercountry"));
                reportItem.setSendCCY(getValue(item, "sendercurrency"));
                reportItem.setReceiverCountry(getValue(item, "receivercountry"));
                reportItem.setReceiveCCY(getValue(item, "receivercurrency"));
                reportItem.setTransferAmount(getValue(item, "tranfer_amount"));
                reportItem.setServiceCharge(getValue(item, "servicecharge"));
                reportItem.setPayoutAmount(getValue(item, "payoutamount"));
                reportItem.setCustomerRate(getValue(item, "customer_rate"));
                reportItem.setCid(getValue(item, "customer_sno"));
                reportItem.setDATE(getValue(item, "create_ts"));
                reportItem.setTranno(getValue(item, "tranno"));
                reportItem.setApiStatus(getValue(item, "API_STATUS"));
                reportItem.setApiTokenId(getValue(item, "API_TokenId"));
                reportItem.setApiMerchantCode(getValue(item, "API_MerchantCode"));
                reportItem.setAgentBranchCode(getValue(item, "Branch_Code"));
                reportItem.setDeposit_Mode_ID(getValue(item, "Deposit_Mode_ID"));
                reportItem.setPayout_agent_id(getValue(item, "payout_agent_id"));
                reportItem.setPromotion_Code(getValue(item, "Promotion_Code"));
                reportItem.setUse_Free_Coupon(getValue(item, "Use_Free_Coupon"));
                reportItem.setPurpose_of_Remit(getValue(item, "Purpose_of_Remit"));
                reportItem.setDiscount_fee(getValue(item, "discount_fee"));
                reportItem.setPremium_rate(getValue(item, "premium_rate"));
                reportItem.setDiscount_share_expenses(getValue(item, "discount_share_expenses"));
                reportItem.setPayout_location_id(getValue(item, "payout_location_id"));
                reportItem.setUser_ip_address(getValue(item, "user_ip_address"));
                reportItem.setPurpose_of_Remit_other(getValue(item, "Purpose_of_Remit_other"));
                reportItem.setSubscriber_Number(getValue(item, "Subscriber_Number"));
                reportItem.setCreated_by(getValue(item, "created_by"));


                items.add(reportItem);
            }
            return items;
        }

        /**
         * Holds the Branch_Code value that both factories read.
         */
        public String getAgentBranchCode() {
            return agentBranchCode;
        }

        public void setAgentBranchCode(String agentBranchCode) {
            this.agentBranchCode = agentBranchCode;
        }

        public String getBranchCode() {
            return branchCode;
        }

        public void setBranchCode(String branchCode) {
            this.branchCode = branchCode;
        }

        public String getApiTokenId() {
            return apiTokenId;
        }

        public void setApiTokenId(String apiTokenId) {
            this.apiTokenId = apiTokenId;
        }

        public String getApiStatus() {
            return apiStatus;
        }

        public void setApiStatus(String apiStatus) {
            this.apiStatus = apiStatus;
        }

        public String getPayoutAmount() {
            return payoutAmount;
        }

        public void setPayoutAmount(String payoutAmount) {
            this.payoutAmount = payoutAmount;
        }

        public String getServiceCharge() {
            return serviceCharge;
        }

        public void setServiceCharge(String serviceCharge) {
            this.serviceCharge = serviceCharge;
        }

        public String getTransferAmount() {
            return transferAmount;
        }

        public void setTransferAmount(String transferAmount) {
            this.transferAmount = transferAmount;
        }

        public String getSenderCountry() {
            return senderCountry;
        }

        public void setSenderCountry(String senderCountry) {
            this.senderCountry = senderCountry;
        }

        public String getAgentId() {
            return agentId;
        }

        public void setAgentId(String agentId) {
            this.agentId = agentId;
        }

        public String getProcessId() {
            return processId;
        }

        public void setProcessId(String processId) {
            this.processId = processId;
        }

        public String getCollectAmount() {
            return collectAmount;
        }

        public void setCollectAmount(String collectAmount) {
            this.collectAmount = collectAmount;
        }

        public String getsNo() {
            return sNo;
        }

        public void setsNo(String sNo) {
            this.sNo = sNo;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getCalcMode() {
            return calcMode;
        }

        public void setCalcMode(String calcMode) {
            this.calcMode = calcMode;
        }

        public String getReceiverCountry() {
            return receiverCountry;
        }

        public void setReceiverCountry(String receiverCountry) {
            this.receiverCountry = receiverCountry;
        }

        public String getCustomerRate() {
            return customerRate;
        }

        public void setCustomerRate(String customerRate) {
            this.customerRate = customerRate;
        }

        public String getApiMerchantCode() {
            return apiMerchantCode;
        }

        public void setApiMerchantCode(String apiMerchantCode) {
            this.apiMerchantCode = apiMerchantCode;
        }

        public String getDeposit_Mode_ID() {
            return deposit_Mode_ID;
        }

        public void setDeposit_Mode_ID(String deposit_Mode_ID) {
            this.deposit_Mode_ID = deposit_Mode_ID;
        }

        public String getPayout_agent_id() {
            return payout_agent_id;
        }

        public void setPayout_agent_id(String payout_agent_id) {
            this.payout_agent_id = payout_agent_id;
        }

        public String getPromotion_Code() {
            return Promotion_Code;
        }

        public void setPromotion_Code(String promotion_Code) {
            Promotion_Code = promotion_Code;
        }

        public String getUse_Free_Coupon() {
            return Use_Free_Coupon;
        }

        public void setUse_Free_Coupon(String use_Free_Coupon) {
            Use_Free_Coupon = use_Free_Coupon;
        }

        public String getPurpose_of_Remit() {
            return purpose_of_Remit;
        }

        public void setPurpose_of_Remit(String purpose_of_Remit) {
            this.purpose_of_Remit = purpose_of_Remit;
        }

        /**
         * Holds PromotionDiscount from the transaction list, or discount_fee from the other item
         * shape.
         */
        public String getDiscount_fee() {
            return discount_fee;
        }

        public void setDiscount_fee(String discount_fee) {
            this.discount_fee = discount_fee;
        }

        public String getPremium_rate() {
            return premium_rate;
        }

        public void setPremium_rate(String premium_rate) {
            this.premium_rate = premium_rate;
        }

        public String getDiscount_share_expenses() {
            return discount_share_expenses;
        }

        public void setDiscount_share_expenses(String discount_share_expenses) {
            this.discount_share_expenses = discount_share_expenses;
        }

        public String getPayout_location_id() {
            return payout_location_id;
        }

        public void setPayout_location_id(String payout_location_id) {
            this.payout_location_id = payout_location_id;
        }

        public String getUser_ip_address() {
            return user_ip_address;
        }

        public void setUser_ip_address(String user_ip_address) {
            this.user_ip_address = user_ip_address;
        }

        public String getPurpose_of_Remit_other() {
            return purpose_of_Remit_other;
        }

        public void setPurpose_of_Remit_other(String purpose_of_Remit_other) {
            this.purpose_of_Remit_other = purpose_of_Remit_other;
        }

        public String getSubscriber_Number() {
            return subscriber_Number;
        }

        public void setSubscriber_Number(String subscriber_Number) {
            this.subscriber_Number = subscriber_Number;
        }

        public String getCreated_by() {
            return created_by;
        }

        public void setCreated_by(String created_by) {
            this.created_by = created_by;
        }

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public String getSTATUS() {
            return STATUS;
        }

        public void setSTATUS(String STATUS) {
            this.STATUS = STATUS;
        }

        public String getTransStatus() {
            return TransStatus;
        }

        public void setTransStatus(String transStatus) {
            TransStatus = transStatus;
        }

        /**
         * Status text shown in the row; getDesiredColor and the Ref ID rule in onBindViewHolder
         * both compare it ignoring case.
         */
        public String getPStatus() {
            return PStatus;
        }

        public void setPStatus(String PStatus) {
            this.PStatus = PStatus;
        }

        /**
         * Passed to the detail screen as the _Tranno extra.
         */
        public String getTranno() {
            return Tranno;
        }

        public void setTranno(String tranno) {
            Tranno = tranno;
        }

        /**
         * Compared with a single space in onBindViewHolder to decide whether the Ref ID line
         * appears.
         */
        public String getPINNO() {
            return PINNO;
        }

        public void setPINNO(String PINNO) {
            this.PINNO = PINNO;
        }

        public String getDATE() {
            return DATE;
        }

        public void setDATE(String DATE) {
            this.DATE = DATE;
        }

        /**
         * The only field that filter matches against, with both sides lower-cased.
         */
        public String getReceiverName() {
            return ReceiverName;
        }

        public void setReceiverName(String receiverName) {
            ReceiverName = receiverName;
        }

        public String getReceiveAmt() {
            return receiveAmt;
        }

        public void setReceiveAmt(String receiveAmt) {
            this.receiveAmt = receiveAmt;
        }

        public String getReceiveCCY() {
            return receiveCCY;
        }

        public void setReceiveCCY(String receiveCCY) {
            this.receiveCCY = receiveCCY;
        }

        /**
         * Kept as the service's text, commas included; convertToDouble parses it only when a row
         * is bound.
         */
        public String getSendAmount() {
            return SendAmount;
        }

        public void setSendAmount(String sendAmount) {
            SendAmount = sendAmount;
        }

        public String getSendCCY() {
            return sendCCY;
        }

        public void setSendCCY(String sendCCY) {
            this.sendCCY = sendCCY;
        }

        /**
         * Shown as-is in the row's payment type view.
         */
        public String getPaymentType() {
            return paymentType;
        }

        public void setPaymentType(String paymentType) {
            this.paymentType = paymentType;
        }
    }
}
