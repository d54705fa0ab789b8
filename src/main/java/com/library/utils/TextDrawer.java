package com.library.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TextDrawer {

	/**
	 * Draws text with its left edge at x and the top of the font's ascent at y (not the
	 * baseline), so y 0 puts the text inside the canvas's top row.
	 */
	public static void drawText(Canvas canvas, String text, int x, int y, Paint paint) {
		// ascent() is negative, so subtracting it moves the baseline down: ascent -30 at y 10
		// draws on baseline 40.
		canvas.drawText(text, x, y - paint.ascent(), paint);
	}
}
