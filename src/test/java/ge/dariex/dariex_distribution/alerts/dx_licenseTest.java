package ge.dariex.dariex_distribution.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import ge.dariex.dariex_distribution.CompanyService;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.messengers.ExeptionHandlerActivity;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_lm;

@RunWith(RobolectricTestRunner.class)
public class dx_licenseTest {

	@Rule
	public CompanyService service = new CompanyService();

	@Test
	public void activationIsRefusedTheRefusalShowsAndTheTrialStays() throws Exception {
		service.logIn("demo", "demo");
		dx_license licence = Robolectric.buildActivity(dx_license.class).setup().get();

		licence.onactivateLicenseClicked(null);

		Intent error = null;
		for (int i = 0; i < 500 && error == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
			error = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull("the refusal shows", error);
		assertEquals(ExeptionHandlerActivity.class.getName(), error.getComponent().getClassName());
		assertTrue(error.getStringExtra("error"), error.getStringExtra("error").contains("Licence refused"));
		assertTrue(dx_current.IsDemoMode);
		assertTrue(dx_lm.IsLicActive(licence.getString(R.string.LICENSE_DISTRIBUTION_INVENTORY)));
	}
}
