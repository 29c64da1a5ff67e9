// A plain stand-in for the charting library's colour sets (com.github.mikephil.charting), written for this project's callers.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

	public static final int[] COLORFUL_COLORS = { Color.rgb(193, 37, 82), Color.rgb(255, 102, 0), Color.rgb(245, 199, 0),
			Color.rgb(106, 150, 31), Color.rgb(179, 100, 53) };
	public static final int[] VORDIPLOM_COLORS = { Color.rgb(192, 255, 140), Color.rgb(255, 247, 140), Color.rgb(255, 208, 140),
			Color.rgb(140, 234, 255), Color.rgb(255, 140, 157) };
	public static final int[] LIBERTY_COLORS = { Color.rgb(207, 248, 246), Color.rgb(148, 212, 212), Color.rgb(136, 180, 187),
			Color.rgb(118, 174, 175), Color.rgb(42, 109, 130) };
}
