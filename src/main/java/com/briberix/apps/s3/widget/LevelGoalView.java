/*
 * Shows as a level the number of whole levelBaseMillis periods in the elapsed time, with progress
 * through the next period.
 */
package com.briberix.apps.s3.widget;

import android.content.Context;
import android.util.AttributeSet;

public final class LevelGoalView extends ProgressView {

	private int level = 0;

	public LevelGoalView(final Context context) {
		super(context);
	}

	public LevelGoalView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}


	// calculate current level
	private int computeLevel(long value, long base) {
		// A zero base gives level 0 instead of dividing by zero; 250 min over a 60 min base gives
		// 4.
		return (base == 0) ? 0 : (int) (value / base);
	}

	@Override
	public void setValues(long elapsedMillis, final long levelBaseMillis) {
		level = computeLevel(elapsedMillis, levelBaseMillis);
		super.setValues(elapsedMillis, levelBaseMillis);
	}

	@Override
	protected String getEmptyLabel() {
		return "+ L";
	}

	@Override
	protected String getLabel() {
		return "L" + numberFormat.format(level);

	}

	@Override
	protected float getProgress() {
		// Fraction of the current level, e.g. 250 min over 60 min leaves 10 min, so 10/60 ≈ 0.17.
		return (total == 0) ? 0.0f : (float) (value % total) / (total);
	}
}
