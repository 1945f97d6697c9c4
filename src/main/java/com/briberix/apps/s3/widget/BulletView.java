/*
 * Draws one filled bullet, a circle or a square, centred in the view, with a radius of 6 dp. The
 * type comes from XML attributes, or is a circle when built in code; init then sets the radius and
 * a black anti-aliased fill paint. onMeasure sizes the view to the bullet's diameter plus padding
 * unless the parent fixes the size, and setColor repaints with a new fill colour.
 */
package com.briberix.apps.s3.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.briberix.apps.sc.R;

public final class BulletView extends View {

    private float radius;
    private Paint paint;
    private BulletType bulletType;


    public BulletView(Context context) {
        super(context);
        bulletType = BulletType.CIRCLE;
        // Both constructors set the type before calling init, and paint and radius exist only
        // after init has run, so setColor, onDraw and measuring all depend on it.
        init();
    }

    public BulletView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read attributes
        Resources.Theme theme = context.getTheme();
        // Attribute index 0 is the bullet type, and 1 (circle) is used when it is absent.
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.BulletView, 0, 0);
        try {
            bulletType = BulletType.fromValue(a.getInteger(0, 1));
        } finally {
            a.recycle();
        }

        init();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();
        // Dividing by 2 finds the centre; padding is not applied, so the bullet sits at the centre
        // of the full view.
        float scale = 2.0f;

        switch (bulletType) {
            case CIRCLE:
                canvas.drawCircle(width / scale, height / scale, radius, paint);
                break;
            case RECTANGLE:
                // A square whose side is twice the radius, sharing the circle's centre.
                canvas.drawRect(width / scale - radius, height / scale - radius,
                        width / scale + radius, height / scale + radius, paint);
                break;
            default:
                throw new IllegalArgumentException("UNKNOWN BULLET TYPES: " + bulletType);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        // Scaled by display density, so on a density-2 screen the radius is 12 px and the bullet
        // 24 px across.
        radius = 6.0f * density;

        // Fill out the circle
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        // Black as default
        paint.setColor(Color.BLACK);
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how much space we can occupy
            result = specSize;
        } else {
            float contentWidth = radius * 2.0f;
            // Adding 0.5 before the int cast rounds to nearest: density 2 and no padding give
            // (int) 24.5 = 24, and under AT_MOST with a spec size of 20 the result is clipped to
            // 20.
            int nativeResult = (int) (getPaddingLeft() + contentWidth + getPaddingRight() + 0.5f);
            if (specMode == MeasureSpec.AT_MOST) {
                // We can occupy no more than specSize pixels.
                result = Math.min(nativeResult, specSize);
            } else {
                // This is what we need.
                result = nativeResult;
            }
        }

        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how much space we can occupy
            result = specSize;
        } else {
            // Calculate the content size
            float contentHeight = radius * 2.0f;
            // Same rounding and clipping as measureWidth, using top and bottom padding.
            int nativeResult = (int) (getPaddingTop() + contentHeight + getPaddingBottom() + 0.5f);
            if (specMode == MeasureSpec.AT_MOST) {
                // We can occupy no more than specSize pixels.
                result = Math.min(nativeResult, specSize);
            } else {
                // This is what we need.
                result = nativeResult;
            }
        }

        return result;
    }
}
