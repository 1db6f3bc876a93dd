/*
 * A TextWatcher rebuilds the whole text after each edit: it keeps the digits, drops one more digit
 * when only a separator was deleted, caps the count at mMaxDigits and puts spaces back where the
 * SeparatorRule says. The cursor is tracked by how many digits come before it, so it stays after
 * the same digit when spaces move. mFormatting marks the watcher's own replace so that the nested
 * callbacks change nothing.
 */
package com.norraro.job.common.view.numberseparateedittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/** Digit input shown in groups, e.g. "138 1234 5678"; getNumber() gives the digits alone. */
public class NumberSeparateEditText extends EditText {

    /**
     * Indexes are 0-based digit positions, and index 0 is never asked; answering true for 3 and 7
     * gives the 3-4-4 grouping.
     */
    public interface SeparatorRule {
        /** True when a space goes before the digit at this index. */
        boolean isSeparator(int index);
    }

    private static final char SEPARATOR = ' ';

    /**
     * No limit applies until setExpand sets one.
     */
    private int mMaxDigits = Integer.MAX_VALUE;
    private SeparatorRule mRule;
    private boolean mFormatting;
    private boolean mSeparatorDeleted;

    public NumberSeparateEditText(Context context) {
        super(context);
        // mWatcher is initialised after super returns, so it is non-null here, but text set during
        // super's construction is not formatted until setExpand runs.
        addTextChangedListener(mWatcher);
    }

    public NumberSeparateEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(mWatcher);
    }

    public void setExpand(int maxDigits, SeparatorRule rule) {
        mMaxDigits = maxDigits;
        mRule = rule;
        // Setting the current text again runs the watcher, which reformats it to the new rule and
        // cap.
        setText(getText());
    }

    public String getNumber() {
        // Every non-digit is stripped, not only the separators.
        return getText().toString().replaceAll("\\D", "");
    }

    private final TextWatcher mWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Deleting only a separator also deletes the digit before it.
            mSeparatorDeleted = !mFormatting && count == 1 && after == 0 && s.charAt(start) == SEPARATOR;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mFormatting) {
                return;
            }
            int cursor = getSelectionEnd();
            String text = s.toString();
            int digitsBeforeCursor = countDigits(text.substring(0, Math.max(0, Math.min(cursor, text.length()))));
            StringBuilder digits = new StringBuilder(text.replaceAll("\\D", ""));
            if (mSeparatorDeleted && digitsBeforeCursor > 0) {
                // A backspace right after the space in "138 1234" leaves "1381234" with 3 digits
                // before the cursor; digit index 2 is removed and the count drops to 2, giving
                // "131 234" with the cursor at 2.
                digits.deleteCharAt(--digitsBeforeCursor);
            }
            if (digits.length() > mMaxDigits) {
                // Extra digits are cut from the end: pasting 12 digits with a cap of 11 keeps the
                // first 11.
                digits.setLength(mMaxDigits);
            }
            String formatted = format(digits);
            if (formatted.equals(text)) {
                // Returning when nothing changes ends the chain of edits and leaves the cursor
                // where the user put it.
                return;
            }
            mFormatting = true;
            s.replace(0, s.length(), formatted);
            mFormatting = false;
            // The min covers digits before the cursor that the cap has cut.
            setSelection(positionAfterDigits(formatted, Math.min(digitsBeforeCursor, digits.length())));
        }
    };

    private String format(CharSequence digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // Skipping index 0 keeps a space from leading the text; without a rule the digits are
            // not grouped.
            if (i > 0 && mRule != null && mRule.isSeparator(i)) {
                sb.append(SEPARATOR);
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    private static int countDigits(String s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the index just after the given number of digits: 4 in "138 1234 5678" gives 5, while
     * 3 gives 3, just before the space.
     */
    private static int positionAfterDigits(String s, int digits) {
        int pos = 0;
        while (digits > 0 && pos < s.length()) {
            if (Character.isDigit(s.charAt(pos++))) {
                digits--;
            }
        }
        return pos;
    }
}
