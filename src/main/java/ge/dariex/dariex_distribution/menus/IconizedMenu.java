package ge.dariex.dariex_distribution.menus;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.PopupMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A PopupMenu anchored to a view that shows the icons of its items beside their titles.
 */
public class IconizedMenu extends PopupMenu {

	/**
	 * Called with the picked item; returns whether the click was handled.
	 */
	public interface OnMenuItemClickListener extends PopupMenu.OnMenuItemClickListener {
	}

	public IconizedMenu(Context context, View anchor) {
		super(context, anchor);
		showIcons();
	}

	/**
	 * A plain PopupMenu hides item icons. From API 29 it can be told to show them; before that the
	 * helper it keeps in mPopup has a hidden setForceShowIcon that does the same.
	 */
	private void showIcons() {
		if (Build.VERSION.SDK_INT >= 29) {
			setForceShowIcon(true);
			return;
		}
		try {
			Field popupField = PopupMenu.class.getDeclaredField("mPopup");
			popupField.setAccessible(true);
			Object helper = popupField.get(this);
			Method setForceShowIcon = helper.getClass().getMethod("setForceShowIcon", boolean.class);
			setForceShowIcon.invoke(helper, true);
		} catch (Exception ignored) {
			// the menu still works, only without icons
		}
	}
}
