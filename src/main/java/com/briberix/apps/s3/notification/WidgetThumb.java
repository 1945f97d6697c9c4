/*
 * Draws a square round thumbnail in layers: an outer disc, a short wedge in arcColor, an inner
 * disc, then either centered outlined text or, when the text is empty, the ic_thumb_widget
 * drawable. Each layer paints over the one before it, so the order of the draw calls decides what
 * shows.
 */
package com.briberix.apps.s3.notification;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.briberix.apps.sc.R;

public class WidgetThumb {

	private Bitmap bitmap;
	
	public WidgetThumb(Context context, int size, 
			int innerColor, int outerColor, int arcColor, 
			String text) {
		
		Resources res = context.getResources();
		float density = res.getDisplayMetrics().density;
		// The side is size times density: size 48 at density 2 gives 96 pixels, half 48, an outer
		// radius of 45.12 and an inner radius of 35.52.
		int widthHeight = (int) (size * density);
		int half = widthHeight / 2;
		
		float centerX = half;
		float centerY = half;
		bitmap =  Bitmap.createBitmap(widthHeight, widthHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		// Outer circle
		paint.setColor(outerColor);
		canvas.drawCircle(centerX, centerY, half * 0.94f, paint);
		
		// Arc marker
		paint.setColor(arcColor);
		final RectF arcRect = new RectF(0, 0, widthHeight, widthHeight);
		// With useCenter true this is a 30-degree pie slice from -60 to -30 degrees, measured
		// clockwise from 3 o'clock. Its oval is the whole bitmap, so the slice reaches the edge,
		// and the inner disc then hides its center.
		canvas.drawArc(arcRect, -60, 30, true, paint);
		
		// Inner circle
		paint.setColor(innerColor);
		canvas.drawCircle(centerX, centerY, half * 0.74f, paint);
		
		// Text
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		textPaint.setTextSize(half * 0.8f);
		textPaint.setTextAlign(Paint.Align.CENTER);
		if (TextUtils.isEmpty(text)) {
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_thumb_widget);
			int width = bmp.getWidth(), height = bmp.getHeight();
			// The drawable is scaled into a centered square with side half.
			float iconHalf = half * 0.5f;
			Rect src = new Rect(0, 0, width, height);
			RectF dest = new RectF(centerX - iconHalf, centerY - iconHalf, centerX + iconHalf, centerY + iconHalf);
			canvas.drawBitmap(bmp, src, dest, null);
		
		} else {
			textPaint.setStyle(Paint.Style.STROKE);
			textPaint.setStrokeWidth(2 * density);
			// This outline is half-transparent black, lighter than the one in TextBitmap.
			textPaint.setColor(0x77000000);
			canvas.drawText(text, centerX, centerY - textPaint.ascent() - (textPaint.descent() - textPaint.ascent()) / 2, textPaint);
			
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setStrokeWidth(0);
			textPaint.setColor(0xFFFFFFFF);
			canvas.drawText(text, centerX, centerY - textPaint.ascent() - (textPaint.descent() - textPaint.ascent()) / 2, textPaint);
		}
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
}
