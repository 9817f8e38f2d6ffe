/*
 * Text input filter that accepts an edit only if the resulting text parses as an int inside the
 * configured range.
 */
package app.iap;

import android.text.InputFilter;
import android.text.Spanned;

public class IntRangeInputFilter implements InputFilter {

    public int min, max;

    public IntRangeInputFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /**
     * The bounds may be given in either order, so inRange(10, 1, 5) is true.
     */
    public final boolean inRange(int min, int max, int value) {
        if (max > min)
            return value >= min && value <= max;
        else
            return value >= max && value <= min;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // Builds the text as it would be after the edit. For example, with a range of 1..100 and
        // the text "10", typing "5" at the end gives "105", which is out of range, so "" is
        // returned and the key is dropped; null accepts the edit.
        try {
            String result = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());
            String newValueString = result.substring(0, dstart) + source.toString() + result.substring(dstart, result.length());

            int newValueInt = 0;
            // A lone minus sign is tested as 0, so a negative number can be started when 0 is in
            // range.
            if (!"-".equals(newValueString))
                newValueInt = Integer.parseInt(newValueString);

            if (inRange(min, max, newValueInt))
                return null;
            else
                return "";
        } catch (NumberFormatException nfe) {
        }

        // Unparsable text is rejected. For a deletion the source is already empty, so returning ""
        // still lets the field be cleared.
        return "";
    }
}
