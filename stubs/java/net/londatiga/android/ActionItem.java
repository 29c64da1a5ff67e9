// A small stand-in for the QuickAction library's ActionItem (net.londatiga.android), written for this project's callers: one entry of a QuickAction popup.
package net.londatiga.android;

import android.graphics.drawable.Drawable;

public class ActionItem {
	private final int actionId;
	private final String title;
	private Drawable icon;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() { return actionId; }

	public String getTitle() { return title; }

	public Drawable getIcon() { return icon; }

	public void setIcon(Drawable icon) { this.icon = icon; }
}
