package ge.dariex.dariex_distribution.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import ge.dariex.dariex_distribution.sqlite.SQLite_Tools;
import ge.dariex.dariex_distribution.tools.dx_current;
import ge.dariex.dariex_distribution.tools.dx_tools;

// Permissions of the logged-in user on the reference lists, read from the user's own rows of the
// TL.CashRegister section of [Settings] (the rows GetDistributorPermissions brings). The users
// lists read theirs from the default preferences, so the Users_* keys are handed on there.
public class S_Permissions {
	public static boolean Items_AddingAllowed;
	public static boolean Items_ViewingAllowed;

	private static final String[] USERS_KEYS = {"Users_Addiing_Allowed", "Users_Editing_Allowed", "Users_Deleting_Allowed", "Users_Viewing_Allowed"};

	public static void fill(Context context) {
		// A key without a row for this user leaves its permission at the lists' default.
		Items_AddingAllowed = false;
		Items_ViewingAllowed = false;
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
		for (String key : USERS_KEYS) prefs.remove(key);
		SQLite_Tools sqlite_tools = new SQLite_Tools(context);
		sqlite_tools.open();
		Cursor c = sqlite_tools.db().rawQuery("SELECT [Key], [Value] FROM [Settings] WHERE [Section] = 'TL.CashRegister' AND [_id_Users] = ? ",
				new String[] { String.valueOf(dx_current.ID_Users) });
		while (c.moveToNext()) {
			String key = c.getString(dx_tools.getColumnIndex(c, "Key"));
			if (key.equals("Items_AddingAllowed")) Items_AddingAllowed = dx_tools.getBoolean(c, "Value");
			else if (key.equals("Items_ViewingAllowed")) Items_ViewingAllowed = dx_tools.getBoolean(c, "Value");
			else if (key.startsWith("Users_")) prefs.putBoolean(key, dx_tools.getBoolean(c, "Value"));
		}
		c.close();
		sqlite_tools.close();
		prefs.commit();
	}
}
