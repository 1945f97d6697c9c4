package com.briberix.apps.s3.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal hue bar with a marker at the hue of the current colour. Touching or dragging along
 * the bar picks the hue under the finger at full saturation and value, and reports it.
 */
public final class ColorPickerView extends View {

    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED};

    private float barHeight;
    private Paint barPaint;
    private Paint markerPaint;
    private int color = Color.RED;
    private IndexChangeListener colorChangedListener;

    public ColorPickerView(Context context) {
        super(context);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        barHeight = 40.0f * density;
        barPaint = new Paint();
        markerPaint = new Paint();
        markerPaint.setColor(Color.BLACK);
        markerPaint.setStrokeWidth(3.0f * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (barHeight + 0.5f), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        barPaint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), barPaint);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        float x = hsv[0] / 360.0f * getWidth();
        canvas.drawLine(x, 0, x, getHeight(), markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float x = Math.max(0, Math.min(event.getX(), getWidth() - 1));
                color = Color.HSVToColor(new float[] {x / getWidth() * 360.0f, 1.0f, 1.0f});
                invalidate();
                if (colorChangedListener != null) colorChangedListener.onColorChanged(getColor());
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Moves the marker to this colour without notifying the listener.
     */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    /**
     * Always opaque.
     */
    public int getColor() {
        return color | 0xFF000000;
    }

    public void setOnColorChangedListener(IndexChangeListener colorChangedListener) {
        this.colorChangedListener = colorChangedListener;
    }
}
