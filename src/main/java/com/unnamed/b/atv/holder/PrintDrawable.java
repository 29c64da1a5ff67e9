/*
 * A Builder gathers the icon text, font, colour list and a size converted to pixels, then hands
 * them to the private constructor, which sets up the one Paint every later call uses. draw centres
 * the text in the bounds using the font metrics. When the host's state changes, the colour for
 * that state is picked from the list, its alpha is scaled by the alpha given to setAlpha, and the
 * drawable redraws only if the result differs from the paint's current colour.
 */
package com.unnamed.b.atv.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * Draws an icon given as text (a glyph of an icon font) centred in its bounds, in the colour its
 * ColorStateList gives for the current state.
 */
public class PrintDrawable extends Drawable {

	/**
	 * Holds the font, text size, alignment and current colour; draw, onStateChange, setAlpha and
	 * setColorFilter all read or change this one object.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final CharSequence iconText;
	private final ColorStateList iconColor;
	private final int iconSize;
	/**
	 * Scale applied to the state colour's own alpha in onStateChange; 255 leaves that alpha as it
	 * is.
	 */
	private int alpha = 255;

	private PrintDrawable(CharSequence iconText, Typeface iconFont, ColorStateList iconColor, int iconSize) {
		this.iconText = iconText;
		this.iconColor = iconColor;
		this.iconSize = iconSize;
		paint.setTypeface(iconFont);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(iconSize);
		paint.setColor(iconColor.getDefaultColor());
	}

	@Override
	public void draw(Canvas canvas) {
		if (iconText == null) {
			return;
		}
		Rect b = getBounds();
		Paint.FontMetrics fm = paint.getFontMetrics();
		// With horizontal centring on the paint, x is the centre; the baseline moves down by
		// -(ascent+descent)/2. With ascent -40 and descent 10 it sits 15 px below the centre, so
		// the glyph spans 25 px above and 25 px below it.
		canvas.drawText(iconText.toString(), b.exactCenterX(), b.exactCenterY() - (fm.ascent + fm.descent) / 2, paint);
	}

	@Override
	public boolean isStateful() {
		return iconColor.isStateful();
	}

	@Override
	protected boolean onStateChange(int[] state) {
		int color = iconColor.getColorForState(state, iconColor.getDefaultColor());
		// With a state alpha of 0xFF and alpha 128, 255*128/255 gives 128, so the colour gets
		// alpha 0x80 and keeps its RGB.
		color = (color & 0x00FFFFFF) | (((color >>> 24) * alpha / 255) << 24);
		// Returning false here means no invalidate and no redraw when the state leaves the colour
		// unchanged.
		if (color == paint.getColor()) {
			return false;
		}
		paint.setColor(color);
		invalidateSelf();
		return true;
	}

	@Override
	public int getIntrinsicWidth() {
		return iconSize;
	}

	@Override
	public int getIntrinsicHeight() {
		return iconSize;
	}

	@Override
	public void setAlpha(int alpha) {
		// Sets the paint's alpha now; the stored value is applied again the next time
		// onStateChange recomputes the colour.
		this.alpha = alpha;
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public static class Builder {
		private final Context context;
		private CharSequence iconText;
		private Typeface iconFont = Typeface.DEFAULT;
		/**
		 * Opaque black in a single-colour list, which does not make the drawable stateful.
		 */
		private ColorStateList iconColor = ColorStateList.valueOf(0xFF000000);
		private int iconSize;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder iconText(CharSequence text) {
			this.iconText = text;
			return this;
		}

		public Builder iconFont(Typeface font) {
			this.iconFont = font;
			return this;
		}

		public Builder iconColor(ColorStateList color) {
			this.iconColor = color;
			return this;
		}

		public Builder iconSize(int unit, float size) {
			// Converts, for example, 24 dp at density 2 to 48 px, and the cast drops any fraction;
			// if this is never called the size stays 0.
			this.iconSize = (int) TypedValue.applyDimension(unit, size, context.getResources().getDisplayMetrics());
			return this;
		}

		public PrintDrawable build() {
			return new PrintDrawable(iconText, iconFont, iconColor, iconSize);
		}
	}
}
