package ge.dariex.dariex_distribution.tables;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPopupMenu;

import ge.dariex.dariex_distribution.DemoStart;
import ge.dariex.dariex_distribution.R;
import ge.dariex.dariex_distribution.log_in.A_Log_in;
import ge.dariex.dariex_distribution.menus.M_Main_Menu_Com_List_Item;
import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;

/** Walks the app the way a user does: log-in in trial mode, menus, the screens their intents start. */
public final class Flow {

	/** Logs in from the start (trial accepted, the demo database filled) and returns the main menu. */
	public static Activity logIn(String user, String password) {
		Activity main = DemoStart.logIn();
		if (user.equals("demo")) return main;
		// Another demo user: back to the log-in screen, whose licence is now the trial.
		A_Log_in login = Robolectric.buildActivity(A_Log_in.class).setup().get();
		DemoStart.logIn(login, user, password);
		return next(login);
	}

	/** Takes back the trial licences the log-in gave, which other tests do not expect. */
	public static void logOut() {
		DemoStart.logOut();
	}

	/** Builds the activity the given one started last, from its intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, intent);
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertNotNull("not declared: " + intent, info);
		try {
			Class<T> cls = (Class<T>) Class.forName(info.activityInfo.name);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks the menu row with this title and returns the screen it starts. */
	public static <T extends Activity> T open(Activity menu, int listId, int title) {
		click(menu, listId, title);
		return next(menu);
	}

	public static void click(Activity menu, int listId, int title) {
		ListView list = (ListView) menu.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((M_Main_Menu_Com_List_Item) list.getAdapter().getItem(i)).getTitleID() == title) {
				list.performItemClick(null, i, i);
				return;
			}
		throw new AssertionError("no row " + menu.getString(title));
	}

	/** From the main menu to References and one of its menus. */
	public static <T extends Activity> T references(Activity main, int title) {
		return open(open(main, R.id.lvTitle_mMainMenuComList, R.string.references), R.id.lvTitle_mMainMenuComList, title);
	}

	/** Long-presses a list row and picks an entry of the popup menu it shows. */
	public static void popup(ListView list, int position, int itemId) {
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, list.getItemIdAtPosition(position));
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
	}

	/** The options menu the screen builds for its action bar. */
	public static Menu optionsMenu(Activity screen) {
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		return menu;
	}

	public static void tap(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	/** Lets list filters (run on their own thread) deliver their results. */
	public static void filtered(ListView list, int expected) {
		for (int i = 0; i < 200 && list.getAdapter().getCount() != expected; i++) {
			try { Thread.sleep(10); } catch (InterruptedException e) { }
			idle();
		}
	}

	/** The first value the query gives, on the app's database. */
	public static String query(String sql, String... args) {
		SQLite_Tools db = new SQLite_Tools(RuntimeEnvironment.getApplication()).open();
		try {
			return DatabaseUtils.stringForQuery(db.db(), sql, args);
		} finally {
			db.close();
		}
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
