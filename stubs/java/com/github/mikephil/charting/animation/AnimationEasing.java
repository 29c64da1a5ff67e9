// A plain stand-in for the charting library's easing options (com.github.mikephil.charting), written for this project's callers.
package com.github.mikephil.charting.animation;

public class AnimationEasing {

	public enum EasingOption {
		EaseOutBack
	}
}
