package com.unnamed.b.atv.holder;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads icon fonts from the assets once and hands out the same Typeface for the same path.
 */
class TypefaceManager {

	private static final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

	static synchronized Typeface load(AssetManager assets, String path) {
		Typeface typeface = typefaces.get(path);
		if (typeface == null) {
			typeface = Typeface.createFromAsset(assets, path);
			typefaces.put(path, typeface);
		}
		return typeface;
	}

	private TypefaceManager() {}
}
