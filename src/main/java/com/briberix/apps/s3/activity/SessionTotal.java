/*
 * Sorts task totals so that larger durations come first, and equal durations put the higher count
 * first. Equality and hashing use only the task id. As a result, totals for the same task count as
 * equal even when their group differs.
 */
package com.briberix.apps.s3.activity;

import com.briberix.apps.s3.data.CategoryType;
import com.briberix.apps.s3.data.Group;
import com.briberix.apps.s3.data.Task;

/**
 * Totals for one task within a group: summed duration and how many times addDuration ran.
 */
public final class SessionTotal implements Comparable<Object> {
	final DailyStats owner;
	private final Task task;
	private final Group group;
	private final CategoryType category;
	private long totalDuration;
	private int count;
	
	public SessionTotal(DailyStats owner, Task task, Group group,
			CategoryType category) {
		this.owner = owner;
		this.task = task;
		this.group = group;
		this.category = category;
		totalDuration = 0L;
		count = 0;
	}

	@Override
	public int compareTo(Object o) {
		return this.compareSessionTotals((SessionTotal)o);
	}
	
	/**
	 * Returns -1 when this total is longer and 1 when it is shorter. For equal durations it
	 * returns the other's count minus this count; for example, this count 5 against 3 gives -2, so
	 * this one sorts first.
	 */
	public int compareSessionTotals(SessionTotal totalData)
	{
		int result = 0;
		if (totalDuration == totalData.getTotalDuration()) {
				result = totalData.getCount() - count;
		} else {
			if (totalDuration > totalData.getTotalDuration()) {
				result = -1;
			} else {
				if (totalDuration < totalData.getTotalDuration()) {
					result = 1;
				} 
			}
		}
		return result;
	}
	   
	@Override
	public boolean equals(Object obj)
	{
		boolean result = false;
		if (obj != null) {
			if (this == obj) {
				result = true;
			} else {
				if (obj instanceof SessionTotal) {
					SessionTotal sessionTotal = (SessionTotal)obj;
					result = true;
					// Identity is the task id alone, matching hashCode below.
					if (task.getId() != sessionTotal.getTask().getId()) {
						result = false;
					}
				}
			}
		}
		return result;
	}

	public Task getTask() {
		return task;
	}

	
	@Override
	public int hashCode()
	{
		// Folds the 64-bit id into an int by XORing its high half into its low half.
		return (int)(task.getId() ^ task.getId() >>> 32);
	}
	
	public void addDuration(long duration)
		{
			totalDuration += duration;
			count += 1;
		}
	
	public Group getGroup()
	{
		return group;
	}
	
	public CategoryType getCategory()
	{
		return category;
	}
	
	public long getTotalDuration()
	{
		return totalDuration;
	}
	
	public int getCount() {
		return count;
	}
}
