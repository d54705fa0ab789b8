package com.library.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewUtils {

	/**
	 * Whether view is inside parent, at any depth. False for a null view.
	 */
	public static boolean containsView(ViewGroup parent, View view) {
		if (view == null) {
			return false;
		}
		// The walk starts at view's parent, so passing parent itself as view gives false.
		for (ViewParent p = view.getParent(); p != null; p = p.getParent()) {
			if (p == parent) {
				return true;
			}
		}
		return false;
	}
}
