/*
 * Builds the main menu with and without licences in the static dx_lm.LicencesList and checks which
 * entries of M_Main_Menu_Com_List.list it shows. With both licences it shows all of them, each
 * starting a declared activity; with none it shows only those whose fifth element is
 * R.string.LICENSE_ALL.
 */
package ge.dariex.dariex_distribution.menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.tools.dx_lm;

@RunWith(RobolectricTestRunner.class)
public class M_Main_Menu_Com_ListTest {

	/**
	 * LicencesList is static, so clearing it both before and after each test keeps one test's
	 * licences from reaching another.
	 */
	@Before
	@After
	public void clear() {
		dx_lm.LicencesList.clear();
	}

	private M_Main_Menu_Com_List open() {
		return Robolectric.buildActivity(M_Main_Menu_Com_List.class).setup().get();
	}

	@Test
	public void trialLicencesShowEveryEntryAndEachStartsADeclaredScreen() {
		// The licences are added before open, so the menu sees them when it is built.
		dx_lm.LicencesList.add(RuntimeEnvironment.getApplication().getString(R.string.LICENSE_DISTRIBUTION));
		dx_lm.LicencesList.add(RuntimeEnvironment.getApplication().getString(R.string.LICENSE_INVENTORY));
		M_Main_Menu_Com_List menu = open();
		ListView list = (ListView) menu.findViewById(R.id.lvTitle_mMainMenuComList);
		assertEquals(M_Main_Menu_Com_List.list.length, list.getAdapter().getCount());

		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			list.performItemClick(null, i, i);
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertNotNull("entry " + i, started);
			assertNotNull(started.toString(), menu.getPackageManager().resolveActivity(started, 0));
		}
	}

	@Test
	public void withoutLicencesOnlyTheEntriesForAllRemain() {
		ListView list = (ListView) open().findViewById(R.id.lvTitle_mMainMenuComList);
		int forAll = 0;
		for (Integer[] entry : M_Main_Menu_Com_List.list) {
			// Counts the entries marked R.string.LICENSE_ALL, the only ones expected while the
			// licence list is empty.
			if (entry[4] == R.string.LICENSE_ALL) {
				forAll++;
			}
		}
		assertEquals(forAll, list.getAdapter().getCount());
	}
}
