package ge.dariex.dariex_distribution.checkers;

import android.widget.EditText;

import ge.dariex.dariex_distribution.R;

/**
 * Checks a form's fields before the form saves them.
 */
public class Checker {

	/**
	 * A field holding nothing but blanks is refused: it shows the "Required" message, takes the
	 * focus, and false is returned.
	 */
	public boolean isFilled(EditText field) {
		if (field.getText().toString().trim().length() > 0) return true;
		field.setError(field.getContext().getString(R.string.required));
		field.requestFocus();
		return false;
	}
}
