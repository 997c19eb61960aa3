/*
 * Shows WalletReport rows in a RecyclerView through ListAdapter, which diffs each submitted list
 * against the previous one with DIFF_CALLBACK. Each row shows the pin number, discount amount,
 * status and date, and getDesiredColor picks the status background. Tapping a row shows a dialog
 * for cancelled items or opens TransactionDetailActivityFinal with the row's identifiers. Both use
 * the Context taken from the parent in onCreateViewHolder.
 */
package net.brivevia.remit.walletreport.wallethelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import net.brivevia.remit.R;
import net.brivevia.remit.report.TransactionDetailActivityFinal;

public class WalletReportAdapter extends ListAdapter<WalletReport, WalletReportAdapter.WalletViewHolder> {

    /**
     * Overwritten on each onCreateViewHolder call and used only by the click handlers. It stays
     * null until a holder has been created.
     */
    private Context context;

    public WalletReportAdapter() {
        super(DIFF_CALLBACK);
    }

    private static final DiffUtil.ItemCallback<WalletReport> DIFF_CALLBACK = new DiffUtil.ItemCallback<WalletReport>() {
        @Override
        public boolean areItemsTheSame(@NonNull WalletReport oldItem, @NonNull WalletReport newItem) {
            // Rows count as the same item when their sno strings match, so item identity follows
            // sno rather than list position.
            return oldItem.getSno().equals(newItem.getSno());
        }

        @Override
        public boolean areContentsTheSame(@NonNull WalletReport oldItem, @NonNull WalletReport newItem) {
            return oldItem.equals(newItem);
        }
    };

    @NonNull
    @Override
    public WalletViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_wallet_item, parent, false);
        context = parent.getContext();
        return new WalletViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull WalletViewHolder holder, int position) {
        WalletReport item = getItem(position);
        // The view named serialNo shows the pin number, not sno.
        holder.serialNo.setText(item.getPinno());
        holder.discountAmount.setText(item.getDiscountAmount());
        holder.status.setText(item.getPStatus());
        holder.date.setText(item.getDate());

        //status color
        holder.status.setBackgroundColor(Color.parseColor(getDesiredColor(item.getPStatus())));

        // Cancelled rows hide the view-more label because tapping them shows a message instead of
        // details. The else branch is needed because a recycled holder may still be GONE from an
        // earlier cancelled row.
        if (item.getPStatus().equalsIgnoreCase("cancelled")) {
            holder.viewMore.setVisibility(View.GONE);
        } else {
            holder.viewMore.setVisibility(View.VISIBLE);
        }

        // The status is checked again at click time from the captured item, so the branch matches
        // the row as it was bound.
        holder.itemView.setOnClickListener(view -> {
            if (item.getPStatus().equalsIgnoreCase("cancelled")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Message")
                        .setMessage("This transaction has been cancelled. For more info, please contact our customer support.")
                        .setPositiveButton("Okay", null)
                        .show();

            } else {
                Intent intent = new Intent(context, TransactionDetailActivityFinal.class);
                // The detail screen receives the pin number, transaction number and agent branch
                // code, and process_id is always an empty string.
                intent.putExtra("_Refno", item.getPinno());
                intent.putExtra("_Tranno", item.getTranno());
                intent.putExtra("process_id", "");
                intent.putExtra("_agent_branch_code", item.getAgentBranchCode());
                context.startActivity(intent);
            }
        });
    }


    /**
     * Maps a status, ignoring case, to a hex colour and prefixes '#'. For example, "Delivered"
     * matches the claimed group and returns "#FF2E7D32". Six-digit values are RRGGBB and
     * eight-digit values are AARRGGBB, and Color.parseColor accepts both. Any status not listed
     * gets the same colour as the awaiting group.
     */
    private String getDesiredColor(String status) {
        String color;
        if (status.equalsIgnoreCase("Awaiting payment") ||
                status.equalsIgnoreCase("Awaiting for pickup") ||
                status.equalsIgnoreCase("Awaiting bank confirmation")) {
            color = "afb42b";
        } else if (status.equalsIgnoreCase("processing")) {
            color = "FF3949AB";
        } else if (status.equalsIgnoreCase("cancelled")) {
            color = "FFD50000";
        } else if (status.equalsIgnoreCase("compliance")) {
            color = "c3c9c9";
        } else if (status.equalsIgnoreCase("Claimed")
                || status.equalsIgnoreCase("delivered")
                || status.equalsIgnoreCase("Credited")) {
            color = "FF2E7D32";
        }else{
            color = "afb42b";
        }

        return "#" + color;
    }


    /**
     * Looks up the five TextViews once per inflated row so that binding does not repeat
     * findViewById.
     */
    class WalletViewHolder extends RecyclerView.ViewHolder {

        TextView serialNo, discountAmount, status, date, viewMore;

        public WalletViewHolder(@NonNull View itemView) {
            super(itemView);

            serialNo = itemView.findViewById(R.id.serialNo);
            discountAmount = itemView.findViewById(R.id.discountAmount);
            status = itemView.findViewById(R.id.status);
            date = itemView.findViewById(R.id.date);
            viewMore = itemView.findViewById(R.id.viewMore);

        }
    }
}
