/*
 * Opens entries of the help menu reached from a demo log-in and checks the screen each starts. The
 * upgrade screen downloads a package from a local file server, shows its progress and then asks to
 * install it. The licence screen has both trial licences ticked, and the about screen's text ends
 * with the version.
 */
package ge.dariex.dariex_distribution.menus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import fileserver.FileServer;
import ge.dariex.dariex_distribution.AdminSupport;
import ge.dariex.dariex_distribution.DemoStart;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.alerts.dx_about;
import ge.dariex.dariex_distribution.alerts.dx_license;
import ge.dariex.dariex_distribution.tools.upgrade;

@RunWith(RobolectricTestRunner.class)
public class M_HelpTest {

	@After
	public void logOut() {
		AdminSupport.logOut();
	}

	/**
	 * position is the row of the help list, which the tests use as 0 for upgrade, 1 for dx_license
	 * and 2 for dx_about; the returned intent is the one that click started.
	 */
	private Intent open(int position) {
		M_Help help = DemoStart.open(DemoStart.logIn(), R.string.help, M_Help.class);
		((ListView) help.findViewById(R.id.lvTitle_mMainMenuComList)).performItemClick(null, position, position);
		return shadowOf(help).getNextStartedActivity();
	}

	@Test
	public void upgradeDownloadsTheNewVersionWithItsProgressAndOffersToInstallIt() throws Exception {
		File site = Files.createTempDirectory("site").toFile();
		// The fixed seed makes the 100000 bytes the same on every run, and the comparison below
		// checks that the whole file arrived unchanged.
		byte[] apk = new byte[100000];
		new java.util.Random(1).nextBytes(apk);
		Files.write(new File(site, "distribution.apk").toPath(), apk);
		// Port 0 lets the server take any free port; port() gives the one it took, and that goes
		// into the upgrade_url preference.
		FileServer server = new FileServer(site, 0);
		try {
			upgrade screen = AdminSupport.start(upgrade.class, open(0));
			PreferenceManager.getDefaultSharedPreferences(screen).edit()
					.putString("upgrade_url", "http://127.0.0.1:" + server.port() + "/distribution.apk").commit();
			screen.findViewById(R.id.btn_upgrade).performClick();
			TextView percent = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.percent_value);
			// The download completes asynchronously, so waitFor polls until the screen has started
			// its next activity.
			AdminSupport.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

			Intent install = shadowOf(screen).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
			// The progress dialog's percent text must read 100 once all 100000 bytes are in.
			assertEquals("100", percent.getText().toString());
		} finally {
			// Stops the server even when an assertion above fails.
			server.stop();
		}
	}

	@Test
	public void licenceScreenTicksBothTrialLicences() {
		dx_license licence = AdminSupport.start(dx_license.class, open(1));
		assertTrue(((CheckBox) licence.findViewById(R.id.chk_cr_licence)).isChecked());
		assertTrue(((CheckBox) licence.findViewById(R.id.chk_inventory_licence)).isChecked());
	}

	@Test
	public void aboutShowsTheVersion() {
		dx_about about = AdminSupport.start(dx_about.class, open(2));
		assertTrue(((TextView) about.findViewById(R.id.text)).getText().toString().endsWith("1.0"));
	}
}
