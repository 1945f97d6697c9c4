/*
 * Draws a round avatar bitmap once, at construction. It paints an outline-colored disc, then a
 * smaller fill-colored disc over it, then the initial twice: first as a translucent dark stroke,
 * then as white fill on top. getBitmap returns that same bitmap on every call.
 */
package com.briberix.apps.s3.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleThumbnail {
    
    private Bitmap bitmap;
    
    //===============================================================
    // CONSTRUCTOR & INITIALIZERS
    //===============================================================
    
    public
    CircleThumbnail(Context context,
                    int size,
                    int fillColor,
                    int outlineColor,
                    String initial) {
        // size is in dp and is scaled by screen density, then truncated; for example, 40 at
        // density 2.0 gives 80 px.
        int px = (int) (size * context.getResources().getDisplayMetrics().density);
        int centerX = px / 2;
        int centerY = px / 2;
        // The radius is half the width, so the outer disc touches the bitmap edges. With an odd
        // px, integer division drops the half pixel.
        int radius = centerX;
        this.bitmap = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(this.bitmap);
        Paint  paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(outlineColor);
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.setColor(fillColor);
        // Drawn after the outline disc so it covers the outline's center. Only the outer 20% of
        // the radius stays visible as a ring.
        canvas.drawCircle(centerX, centerY, radius * 0.8f, paint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG |
                Paint.FAKE_BOLD_TEXT_FLAG);

        textPaint.setTextSize(radius);
        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(2);
        textPaint.setColor(0x77444444);
        // Puts the middle of the text box on centerY; ascent is negative. For example, ascent -30,
        // descent 10 and centerY 40 give 40 + 30 - 20 = 50, so the glyphs span 20..60.
        float textY = centerY - textPaint.ascent() - (textPaint.descent() - textPaint.ascent()) / 2;
        canvas.drawText(initial, centerX, textY, textPaint);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(0);
        textPaint.setColor(0xffffffff);
        // The same text size gives the same baseline. The white fill lands over the dark stroke,
        // leaving only its outer edge as a shadow.
        textY = centerY - textPaint.ascent() - (textPaint.descent() - textPaint.ascent()) / 2;
        canvas.drawText(initial, centerX, textY, textPaint);
    }
    
    //===============================================================
    // PUBLIC
    //===============================================================
    
    public Bitmap getBitmap() {
        return this.bitmap;
    }
}
