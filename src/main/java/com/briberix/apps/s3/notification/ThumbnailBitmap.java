/*
 * Renders a rounded-square thumbnail once, at construction, layering three squares: an outline
 * square, a timing-indicator square in the top-right corner, and a smaller fill square. Over them
 * it draws either the initial (dark stroke under white fill) or, when the initial is null or
 * empty, a drawable icon scaled into the center. Paint order decides what stays visible, so the
 * fill square hides the part of the indicator that overlaps it.
 */
package com.briberix.apps.s3.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.briberix.apps.sc.R;

public class ThumbnailBitmap {
    
    private Bitmap  bitmap;

    //===============================================================
    // CONSTRUCTOR & INITIALIZERS
    //===============================================================
    
    public
    ThumbnailBitmap(Context context,
                    int size,
                    int fillColor,
                    int outlineColor,
                    int timingIndicatorColor,
                    String initial) {
        // Density factor; each fixed offset below, such as 45 or 3, is in dp and multiplied by it.
        float dp   = context.getResources().getDisplayMetrics().density;
        int width  = (int) (size * dp);
        int height = width;
        int centerX = width  / 2;
        int centerY = height / 2;
        int radius  = width  / 2;
        // Divides as int before widening to float, so a radius of 45 gives a corner radius of 4,
        // not 4.5.
        float cornerRadius = radius / 10;
        
        this.bitmap = Bitmap.createBitmap(width,
                                          height,
                                          Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(this.bitmap);
        Paint  paint  = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF  rect = new RectF();

        paint.setColor(outlineColor);
        // The outline square's half-side is 0.9 of the radius; a 100 px bitmap gives 5..95.
        float left   = centerX - radius * 0.9f;
        float top    = centerY - radius * 0.9f;
        float right  = centerX + radius * 0.9f;
        float bottom = centerY + radius * 0.9f;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        paint.setColor(timingIndicatorColor);
        // A fixed 42 dp square inset 3 dp from the top and right edges, independent of size. Below
        // 45 dp, left goes negative and the square is clipped at the bitmap edge.
        left   = width - 45 * dp;
        top    = 3 * dp;
        right  = width - 3 * dp;
        bottom = 45 * dp;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        paint.setColor(fillColor);
        left   = centerX - radius * 0.7f;
        top    = centerY - radius * 0.7f;
        right  = centerX + radius * 0.7f;
        bottom = centerY + radius * 0.7f;
        rect.set(left, top, right, bottom);
        // Drawn last among the squares, so it covers the indicator's inner part and leaves only
        // the indicator's corner and the outline ring showing.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG |
                                    Paint.FAKE_BOLD_TEXT_FLAG);

        // The text is 0.8 of the radius, smaller than the full radius CircleThumbnail uses.
        textPaint.setTextSize(radius * 0.8f);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // True for null as well as "", so both draw the icon instead of text.
        if (TextUtils.isEmpty(initial)) {
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                                                       R.drawable.ic_thumb_widget);
            // The target is a square with sides equal to the radius, centered. The whole icon is
            // stretched into it whatever its own aspect ratio.
            float padding = radius * 0.5f;
            Rect  source = new Rect(0, 0, icon.getWidth(), icon.getHeight());
            RectF target = new RectF(centerX - padding,
                                        centerY - padding,
                                        centerX + padding,
                                        centerY + padding);
            canvas.drawBitmap(icon, source, target, null);
        }
        else {
            textPaint.setStyle(Paint.Style.STROKE);
            // The stroke scales with density, so the shadow keeps the same visual thickness on
            // every screen.
            textPaint.setStrokeWidth(2 * dp);
            textPaint.setColor(0x77000000);
            // Baseline that vertically centers the glyph box on centerY, since ascent is negative.
            float textY = centerY - textPaint.ascent() -
                    (textPaint.descent() - textPaint.ascent()) / 2;
            canvas.drawText(initial, centerX, textY, textPaint);

            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setStrokeWidth(0);
            textPaint.setColor(0xffffffff);
            textY = centerY - textPaint.ascent() -
                    (textPaint.descent() - textPaint.ascent()) / 2;
            canvas.drawText(initial, centerX, textY, textPaint);
        }
    }
    
    
    //===============================================================
    // PUBLIC
    //===============================================================

    public Bitmap getBitmap() {
        return this.bitmap;
    }
}
