/*
 * Shows fee rows in a RecyclerView through ListAdapter, which diffs each submitted list by range
 * text. Position 0 is drawn as a header with white text on a dark background. Every other position
 * gets the layout's own text colour and a light background. Each view holder caches its two text
 * views, its row container and the layout's original text colours.
 */
package net.brivevia.remit.remittancefee.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import net.brivevia.remit.R;

public class RemittamceFeeAdaptor extends ListAdapter<RemittamceFeeModelClass, RemittamceFeeAdaptor.remitanceViewHolder> {


    private static final DiffUtil.ItemCallback<RemittamceFeeModelClass> DIFF_CALLBACK = new DiffUtil.ItemCallback<RemittamceFeeModelClass>() {

        @Override
        public boolean areItemsTheSame(RemittamceFeeModelClass oldItem, RemittamceFeeModelClass newItem) {
            // Rows are matched by range text, so two rows with equal ranges count as the same
            // item.
            return oldItem.getRANGE().equals(newItem.getRANGE());
        }

        @Override
        public boolean areContentsTheSame(RemittamceFeeModelClass oldItem, RemittamceFeeModelClass newItem) {
            // The model class does not override equals, so this compares identity, and rows
            // rebuilt from a new response count as changed and are rebound.
            return oldItem.equals(newItem);
        }
    };

    public RemittamceFeeAdaptor() {
        super(DIFF_CALLBACK);
    }

    @NonNull
    @Override
    public remitanceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_servicecharge_item, parent, false);
        return new remitanceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull remitanceViewHolder holder, int position) {
        // The range and fee texts are set on every bind, so a recycled holder never keeps an
        // earlier row's values.
        RemittamceFeeModelClass remittamceFeeModelClass = getItem(position);
        holder.range.setText(remittamceFeeModelClass.getRANGE());
        holder.fee.setText(remittamceFeeModelClass.getFEE());

        // The first row is the table header
        if (position == 0) {
            holder.range.setTextColor(Color.parseColor("#FFFFFF"));
            holder.fee.setTextColor(Color.parseColor("#FFFFFF"));
            holder.linear.setBackgroundColor(Color.parseColor("#000065"));
        } else {
            // The colours are reset here because holders are recycled, and one that last showed
            // the header would otherwise keep its white text.
            holder.range.setTextColor(holder.textColor);
            holder.fee.setTextColor(holder.textColor);
            if ((position - 1) % 2 == 1) {
                holder.linear.setBackgroundColor(Color.parseColor("#E6EEEF"));
            } else {
                holder.linear.setBackgroundColor(Color.parseColor("#E6EEEF"));
            }
        }
    }

    class remitanceViewHolder extends RecyclerView.ViewHolder{

        TextView range,fee;
        LinearLayout linear;
        // The layout's own text colour, which data rows keep.
        final ColorStateList textColor;

        remitanceViewHolder(View view) {
            super(view);
            // Range text goes into the view with id serialNo.
            range = view.findViewById(R.id.serialNo);
            // fee is the view with id status.
            fee = view.findViewById(R.id.status);

            linear = view.findViewById(R.id.linear);
            textColor = range.getTextColors();
        }
    }
}
