package net.brivevia.remit;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * A labelled text field: a TextInputLayout holding a TextInputEditText, built in code. The hint
 * and input type come from android:hint and android:inputType in the layout XML. Click and focus
 * listeners are attached to the inner edit text, so the View they receive is getEditText().
 */
public class CustomEditText extends LinearLayout {

    private final TextInputLayout textInputLayout;
    private final TextInputEditText editText;
    private boolean valid = false;
    /**
     * Cleared by callers when a server check of this field has finished.
     */
    public boolean animationStarted = false;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Sorted by attribute id, as obtainStyledAttributes requires.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint, android.R.attr.inputType});
        CharSequence hint = a.getText(0);
        int inputType = a.getInt(1, InputType.TYPE_CLASS_TEXT);
        a.recycle();

        textInputLayout = new TextInputLayout(context);
        editText = new TextInputEditText(textInputLayout.getContext());
        editText.setInputType(inputType);
        textInputLayout.addView(editText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        textInputLayout.setHint(hint);
        addView(textInputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Any edit makes an earlier validation stale.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                valid = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public String getText() {
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * null removes the error.
     */
    public void setError(String error) {
        textInputLayout.setError(error);
        if (error == null) {
            textInputLayout.setErrorEnabled(false);
        }
    }

    public void setIsValid(boolean isValid) {
        valid = isValid;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Back to the unchecked state, e.g. while a server check runs.
     */
    public void setDefaultIndicatorBitmap() {
        valid = false;
    }

    public void setEmpty() {
        editText.setText("");
        setError(null);
        valid = false;
    }

    public void setHint(String hint) {
        textInputLayout.setHint(hint);
    }

    public TextInputEditText getEditText() {
        return editText;
    }

    public void addTextChangeListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    public void setOnFocusChangedListener(OnFocusChangeListener listener) {
        editText.setOnFocusChangeListener(listener);
    }

    /**
     * A clickable field is a picker: one tap reaches the listener, which gets the inner edit text,
     * and no keyboard opens for typing.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        editText.setFocusableInTouchMode(false);
        editText.setOnClickListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textInputLayout.setEnabled(enabled);
        editText.setEnabled(enabled);
    }
}
