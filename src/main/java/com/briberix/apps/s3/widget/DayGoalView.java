/*
 * Progress view labelled "D" whose fill fraction is value over total, capped at one.
 */
package com.briberix.apps.s3.widget;

import android.content.Context;
import android.util.AttributeSet;

public final class DayGoalView extends ProgressView {

	public DayGoalView(Context context) {
		super(context);
	}
	
	public DayGoalView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String getEmptyLabel() {
		return "+ D";
	}

	@Override
	protected String getLabel() {
		return "D";
	}

	@Override
	protected float getProgress() {
		// A zero total yields empty progress instead of dividing by zero; e.g. value 3 with total
		// 4 gives 0.75.
		if (total == 0) {
			return .0f;
		}
		else if (value >= total) {
			return 1.0f;
		}
		else {
			return (float) value / (float) total;
		}
	}
}
