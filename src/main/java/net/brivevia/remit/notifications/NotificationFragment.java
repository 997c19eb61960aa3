/*
 * Shows the stored notification messages as a vertical list and swaps in a detail fragment when
 * one is tapped. onViewCreated loads the list from NotificationItem once and gives a copy to the
 * adapter, so this code does not add messages that arrive while the list is open. The adapter also
 * switches between the list and an empty placeholder each time RecyclerView asks for the item
 * count.
 */
package net.brivevia.remit.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.brivevia.remit.R;
import net.brivevia.remit.singleton.NotificationItem;

public class NotificationFragment extends Fragment {

    private static final String TAG = "NotificationFragment";
    private RecyclerView notifications;
    private LinearLayout emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.emptyView);
        notifications = view.findViewById(R.id.notifications);
        notifications.setLayoutManager(new LinearLayoutManager(getActivity()));
        notifications.addItemDecoration(new DividerItemDecoration(getActivity(), RecyclerView.VERTICAL));
        ArrayList<String> items = NotificationItem.getNotifications(getActivity());
        NotificationAdaptor notificationAdaptor = new NotificationAdaptor(items);
        notifications.setAdapter(notificationAdaptor);
    }

    class NotificationAdaptor extends RecyclerView.Adapter<NotificationAdaptor.NotificationViewHolder> {
        ArrayList<String> items;

        NotificationAdaptor(ArrayList<String> items) {
            // Copies the given list, so the adapter holds its own items and later changes to the
            // caller's list don't reach the display.
            this.items = new ArrayList<>();
            this.items.clear();
            this.items.addAll(items);
        }

        @NonNull
        @Override
        public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new NotificationViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.notfication_item_view, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
            // The position indexes straight into the copied list, and the raw stored message
            // string is shown as is.
            holder.message.setText(items.get(position));
        }

        @Override
        public int getItemCount() {

            // show the empty view instead of the list when there is nothing to show
            boolean isEmpty = 0 == items.size();
            // RecyclerView calls getItemCount during layout, so this depends on emptyView and
            // notifications being assigned in onViewCreated before setAdapter.
            notifications.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

            return items.size();
        }

        class NotificationViewHolder extends RecyclerView.ViewHolder {
            private final AppCompatTextView message;

            public NotificationViewHolder(View itemView) {
                super(itemView);
                message = itemView.findViewById(R.id.message);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NotificationDesFragment notificationDesFragment = NotificationDesFragment
                                .newInstance(items.get(getAdapterPosition()));
                        // Replacing the container and adding the transaction to the back stack
                        // lets back pop the detail and restore this list fragment, whose view is
                        // rebuilt from the stored messages.
                        getActivity()
                                .getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container, notificationDesFragment)
                                .addToBackStack("des")
                                .commit();
                    }
                });
            }
        }
    }
}
