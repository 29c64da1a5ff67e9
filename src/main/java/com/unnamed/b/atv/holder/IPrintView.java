package com.unnamed.b.atv.holder;

/**
 * Wrapper interface for {@link IPrint} and
 * {@link PrintDrawable}
 */
public interface IPrintView extends IPrint {

    //
    // Getters
    //

    PrintDrawable getIcon();

}
