/*
 * Builds a DatePickerDialog seeded from the parent fragment's date-of-birth field and writes the
 * confirmed day back into that same field. Both directions go through one formatter. getDobField
 * looks the field up afresh on each call through the parent's view, so nothing is kept between
 * opening the picker and confirming a date.
 */
package net.brivevia.remit.update;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.brivevia.remit.CustomEditText;
import net.brivevia.remit.R;

/**
 * Date of birth picker, shown as a child of PersonalInfoFragment. It starts on the date already in
 * the parent's dobTextInputEditText field (or today) and writes the picked date back there as
 * yyyy-MM-dd.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Locale.US keeps the digits ASCII whatever the device locale. The formatter is lenient by
     * default, so a typed "2020-13-05" parses as 2021-01-05 rather than falling back to today.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        CustomEditText dob = getDobField();
        if (dob != null && !dob.getText().isEmpty()) {
            try {
                calendar.setTime(format.parse(dob.getText()));
            } catch (ParseException ignored) {
                // not a date: start on today
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(requireContext(), this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The upper bound is the current moment, so no day after today can be picked.
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        CustomEditText dob = getDobField();
        if (dob != null) {
            Calendar calendar = Calendar.getInstance();
            // The month from the picker is zero-based and Calendar takes it as is, so month 0
            // formats as "-01". The time-of-day fields keep their current values, but the pattern
            // drops them.
            calendar.set(year, month, dayOfMonth);
            dob.setText(format.format(calendar.getTime()));
        }
    }

    private CustomEditText getDobField() {
        // Returns null when there is no parent fragment or its view is gone. Both callers then
        // skip reading or writing.
        View parent = getParentFragment() == null ? null : getParentFragment().getView();
        return parent == null ? null : parent.findViewById(R.id.dobTextInputEditText);
    }
}
