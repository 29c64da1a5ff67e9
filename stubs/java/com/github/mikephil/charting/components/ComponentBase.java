// A plain stand-in for the charting library's chart parts (com.github.mikephil.charting), written for this project's callers: keeps the settings given.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

public class ComponentBase {
	protected boolean enabled = true;
	protected Typeface typeface;
	protected int textColor = Color.BLACK;

	public void setEnabled(boolean enabled) { this.enabled = enabled; }

	public boolean isEnabled() { return enabled; }

	public void setTypeface(Typeface typeface) { this.typeface = typeface; }

	public void setTextColor(int color) { textColor = color; }

	public int getTextColor() { return textColor; }
}
