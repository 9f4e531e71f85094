/*
 * Input filter that accepts a typed change only when the field's existing text followed by the new
 * characters parses as an integer between 0 and the given bound, inclusive; anything else,
 * including unparsable text, is refused.
 */
package ru.lansatia.view;

import android.text.InputFilter;
import android.text.Spanned;

final class RangeInputFilter implements InputFilter {
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		try {
			String string = dest.toString() + source.toString();
			int val = Integer.parseInt(string);
			// The bounds may arrive in either order; with a bound of 11, text "1" plus typed "2"
			// gives 12 and is refused.
			boolean isInRange = ((upperBound > lowerBound) && (val >= lowerBound && val <= upperBound))
					|| ((upperBound <= lowerBound) && (val >= upperBound && val <= lowerBound));
			if (isInRange)
				return null;
		} catch (NumberFormatException nfe) { 
			nfe.printStackTrace(); 
		}
		return "";
	}

	final ru.lansatia.view.TimePicker picker;

	public RangeInputFilter(ru.lansatia.view.TimePicker timepicker, int in_upper) {
		picker = timepicker;
		this.upperBound = in_upper;
		this.lowerBound = 0;
	}

	private int lowerBound;
	private int upperBound;
}
