/*
 * Tests the licence checks in dx_lm, whose static LicencesList is cleared after each test so
 * registrations do not carry over.
 */
package ge.dariex.dariex_distribution.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class dx_lmTest {

	@After
	public void clear() {
		dx_lm.LicencesList.clear();
	}

	@Test
	public void zeroIsAlwaysActiveAndAListNeedsOneRegisteredEntry() {
		// "0" is active with an empty list. "1,2" becomes active once "2" is registered, while "1"
		// stays inactive.
		assertTrue(dx_lm.IsLicActive("0"));
		assertFalse(dx_lm.IsLicActive("1,2"));
		dx_lm.LicencesList.add("2");
		assertTrue(dx_lm.IsLicActive("1,2"));
		assertFalse(dx_lm.IsLicActive("1"));
	}

	@Test
	public void noLicenceFileMeansNoLicence() {
		assertFalse(dx_lm.LicenseRead(RuntimeEnvironment.getApplication()));
	}
}
