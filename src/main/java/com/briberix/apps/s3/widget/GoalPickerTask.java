package com.briberix.apps.s3.widget;

import java.util.TimerTask;

class GoalPickerTask extends TimerTask {
	final GoalPickerView view;

	GoalPickerTask(GoalPickerView view) {
		this.view = view;
	}

	@Override
	public void run() {
		// Holds the view's lock, as onTouchEvent does, so a step never runs into a release on the UI
		// thread.
		synchronized (view) {
			// Marks the press as long. This runs on the Timer thread, so the redraw goes through
			// postInvalidate.
			view.longPressed = true;

			if (view.hourPressed && view.upPressed) {
				view.incrementHour();
			} else {
				if (view.hourPressed && view.downPressed) {
					view.decrementHour();
				} else {
					if (view.minutePressed && view.upPressed) {
						view.incrementMinute();
					} else {
						if (view.minutePressed && view.downPressed) {
							view.decrementMinute();
						}
					}
				}
			}
		}

		view.postInvalidate();
	}
}
