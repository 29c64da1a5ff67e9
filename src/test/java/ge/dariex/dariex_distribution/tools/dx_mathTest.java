/*
 * Tests dx_math's rounding, and its GUID and device-id helpers, against a lower-case 8-4-4-4-12
 * hex GUID pattern.
 */
package ge.dariex.dariex_distribution.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class dx_mathTest {

	private static final String GUID = "[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}";

	@Test
	public void roundsHalfUpToTheGivenPlaces() {
		// Halves go away from zero: 2.345 gives 2.35, -2.345 gives -2.35, 0.95 gives 1.0, and 2.5
		// gives 3.0 rather than 2.0. The delta is 0, so results must be exact.
		assertEquals(2.35, dx_math.round(2.345, 2), 0);
		assertEquals(-2.35, dx_math.round(-2.345, 2), 0);
		assertEquals(1.0, dx_math.round(0.95, 1), 0);
		assertEquals(3.0, dx_math.round(2.5, 0), 0);
	}

	@Test
	public void guidsAreNewEachTimeAndDeviceIdIsAStableGuid() {
		String a = dx_math.GetGUID();
		assertTrue(a, a.matches(GUID));
		assertNotEquals(a, dx_math.GetGUID());

		Context context = RuntimeEnvironment.getApplication();
		String id = dx_math.GetDeviceID(context);
		assertTrue(id, id.matches(GUID));
		assertEquals(id, dx_math.GetDeviceID(context));
	}
}
