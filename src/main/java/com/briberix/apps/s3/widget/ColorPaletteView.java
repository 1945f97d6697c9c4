/*
 * Shows every colour of ColorPalette as a row of square swatches and reports the colour of a
 * tapped swatch to a listener. init sets each swatch to 40 dp with 3 dp gaps, and measuring uses
 * those sizes plus padding. onDraw lays the swatches out left to right from the left padding, and
 * onTouchEvent turns a short tap into a colour via colorAt. Touches are only handled once
 * setOnColorSelectedListener has been given a listener.
 */
package com.briberix.apps.s3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briberix.apps.s3.common.ColorPalette;

public final class ColorPaletteView extends View {

    private float swatchSize;
    private float gap;
    private Paint paint;
    private PointF touchDownPoint;
    private CountChangeListener colorSelectedListener;

    public ColorPaletteView(Context context) {
        super(context);
        init();
    }

    public ColorPaletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
    }

    private int colorAt(float x) {
        // Maps x to a swatch index by dividing by one swatch plus one gap; at density 1 (swatch
        // 40, gap 3), x 20 px past the left padding gives (20 + 3) / 43, truncated to index 0, and
        // x 60 gives 63 / 43, index 1.
        return ColorPalette.colorAt((int) ((x - getPaddingLeft() + gap) / (swatchSize + gap)));
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        float nativeSize;
        int result = 0;

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            int colorCount = ColorPalette.getColors().length;
            // n swatches need n - 1 gaps; three colours at density 1 give 3 * 40 + 2 * 3 = 126 px
            // plus padding, with 0.5 added so the cast rounds.
            nativeSize = getPaddingLeft() + colorCount * swatchSize
                    + (colorCount - 1) * gap + getPaddingRight() + 0.5f;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min((int) nativeSize, specSize);
            } else {
                result = (int) nativeSize;
            }
        }
        return result;
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        swatchSize = 40.0f * density;
        gap = 3.0f * density;

        // Setup a brush
        paint = new Paint();
        touchDownPoint = new PointF();
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        float nativeSize;
        int result = 0;

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // The swatches form a single row, so the height is one swatch plus top and bottom
            // padding.
            nativeSize = getPaddingTop() + swatchSize + getPaddingBottom() + 0.5f;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min((int) nativeSize, specSize);
            } else {
                result = (int) nativeSize;
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Drawing starts at the left padding, and each step adds one swatch plus one gap.
        float currentLeftX = getPaddingLeft();         // The left boundary of the current swatch
        for (int color: ColorPalette.getColors()) {
            paint.setColor(color);
            // Swatches are drawn from y 0, and each is a square swatchSize high.
            canvas.drawRect(currentLeftX, 0.0f,
                    currentLeftX + swatchSize, swatchSize, paint);
            currentLeftX += swatchSize + gap;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the event goes straight to View's default handling.
        if (colorSelectedListener == null) return super.onTouchEvent(event);

        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownPoint.set(x, y);
                // Returning true claims the gesture, which is what makes the later ACTION_UP
                // arrive here.
                return true;
            case MotionEvent.ACTION_UP:
                // Check if there is little moves
                if (distance(touchDownPoint.x, touchDownPoint.y, x, y) < swatchSize / 4.0f) {
                    int color = colorAt(x);
                    colorSelectedListener.onColorSelected(color);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setOnColorSelectedListener(CountChangeListener colorSelectedListener) {
        this.colorSelectedListener = colorSelectedListener;
    }
}
