/*
 * Checks Checker.isFilled on EditText fields: empty or whitespace-only text is refused with the
 * required message set as the field's error, and text with surrounding spaces passes with no
 * error.
 */
package ge.dariex.dariex_distribution.checkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ge.dariex.dariex_distribution.R;

@RunWith(RobolectricTestRunner.class)
public class CheckerTest {

	private EditText field(String text) {
		EditText field = new EditText(RuntimeEnvironment.getApplication());
		field.setText(text);
		return field;
	}

	@Test
	public void emptyOrBlankFieldIsRefusedWithTheRequiredMessage() {
		// Blank text counts as empty, so "   " fails just as "" does.
		for (String text : new String[] {"", "   "}) {
			EditText field = field(text);
			assertFalse(new Checker().isFilled(field));
			// getError returns a CharSequence, so String.valueOf turns it into text for the
			// comparison; a missing error would compare as "null".
			assertEquals(field.getContext().getString(R.string.required), String.valueOf(field.getError()));
		}
	}

	@Test
	public void filledFieldPassesWithoutMessage() {
		EditText field = field(" Beverages ");
		assertTrue(new Checker().isFilled(field));
		assertNull(field.getError());
	}
}
