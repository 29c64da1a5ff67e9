/*
 * Builds a PrintDrawable from a view's XML attributes: each icon attribute present in the styled
 * attributes is copied into a PrintDrawable.Builder, and the built result is returned. With null
 * attrs the builder is built untouched, so the drawable keeps only the builder's defaults.
 */
package com.unnamed.b.atv.holder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * View Utils for PrintDrawable Initialization
*/
class PrintViewUtils {

    /**
     * When inEditMode is true, the font is not loaded from assets, while text, color and size are
     * still read.
     */
    static PrintDrawable initIcon(final Context context, final AttributeSet attrs, boolean inEditMode) {
        final PrintDrawable.Builder iconBuilder = new PrintDrawable.Builder(context);

        if(attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PrintView);

            //
            // icon text
            //

            if (a.hasValue(R.styleable.PrintView_iconText)) {
                final String text = a.getString(
                        R.styleable.PrintView_iconText);

                iconBuilder.iconText(text);
            }

            //
            // icon font
            //
            if(!inEditMode) {
                if (a.hasValue(R.styleable.PrintView_iconFont)) {
                    final String fontPath =
                            a.getString(R.styleable.PrintView_iconFont);

                    iconBuilder.iconFont(
                            TypefaceManager.load(
                                    context.getAssets(),
                                    fontPath));
                }
            }

            //
            // icon color
            //

            if(a.hasValue(R.styleable.PrintView_iconColor)) {
                final ColorStateList stateList =
                        a.getColorStateList(R.styleable.PrintView_iconColor);
                iconBuilder.iconColor(stateList);
            }

            //
            // icon size
            //
            iconBuilder.iconSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    a.getDimensionPixelSize(R.styleable.PrintView_iconSize, 0));

            // All reads must come before recycle, because recycle hands the TypedArray back for
            // reuse; this includes the size read, which falls back to 0 px when the attribute is
            // absent.
            a.recycle();
        }

        return iconBuilder.build();
    }

    // Static helpers only; not instantiable
    private PrintViewUtils() {}

}
