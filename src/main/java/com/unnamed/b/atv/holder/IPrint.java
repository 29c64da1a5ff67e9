/*
 * Declares the icon text, color, size and font properties that print views expose; each property
 * has one getter and two setter overloads taking different argument kinds.
 */
package com.unnamed.b.atv.holder;

import android.content.res.ColorStateList;
import android.graphics.Typeface;

/**
 * Icon properties shared by print views.
 */
interface IPrint {
    CharSequence getIconText();
    void setIconText(CharSequence text);
    void setIconText(final int res);
    ColorStateList getIconColor();
    void setIconColor(ColorStateList color);
    void setIconColor(int color);
    int getIconSize();
    void setIconSize(int size);
    void setIconSize(int unit, float size);
    void setIconFont(Typeface font);
    void setIconFont(String name);
    Typeface getIconFont();
}
