/*
 * Builds in code a scrollable, selectable text view showing the message given to newInstance,
 * which is kept in the arguments so it survives recreation.
 */
package net.brivevia.remit.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Shows one stored notification message in full.
 */
public class NotificationDesFragment extends Fragment {

    private static final String MESSAGE = "message";

    public static NotificationDesFragment newInstance(String message) {
        Bundle args = new Bundle();
        args.putString(MESSAGE, message);
        NotificationDesFragment fragment = new NotificationDesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 16 dp converted to pixels; at density 2.0 this gives 32 px on each side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        TextView message = new TextView(inflater.getContext());
        message.setPadding(padding, padding, padding, padding);
        // With one argument setTextSize takes scaled pixels, so the size follows the user's font
        // scale.
        message.setTextSize(16);
        message.setTextIsSelectable(true);
        message.setText(requireArguments().getString(MESSAGE));
        // The ScrollView lets a message longer than the screen be read in full.
        ScrollView scrollView = new ScrollView(inflater.getContext());
        scrollView.addView(message);
        return scrollView;
    }
}
