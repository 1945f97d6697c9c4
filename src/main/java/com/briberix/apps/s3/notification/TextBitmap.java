/*
 * Renders text centered in a transparent bitmap as a white fill with a black outline, with the
 * size scaled by display density.
 */
package com.briberix.apps.s3.notification;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class TextBitmap {
	
	private Bitmap bitmap;
	
	public TextBitmap(Context context, int size, String text) {
		Resources res = context.getResources();
		float density = res.getDisplayMetrics().density;
		
		int width = (int) (size * density);
		// Height is width / 7 * 1.4, about a fifth of the width: size 70 at density 1 gives 70 by
		// 14 pixels.
		int height = (int) (width / 7.0f * 1.4f);
		
		float centerX = width / 2.0f;
		float centerY = height / 2.0f;
		bitmap =  Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		// Text size is set to the full bitmap height.
		paint.setTextSize(height);
		paint.setTextAlign(Paint.Align.CENTER);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * density);
		paint.setColor(0xFF000000);
		// ascent is negative, so this baseline puts the middle of the ascent-to-descent box on
		// centerY. The outline is drawn first so the white fill covers its inner half.
		canvas.drawText(text, centerX, centerY - paint.ascent() - (paint.descent() - paint.ascent()) / 2, paint);
		
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(0xFFFFFFFF);
		canvas.drawText(text, centerX, centerY - paint.ascent() - (paint.descent() - paint.ascent()) / 2, paint);
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
}
