/*
 * Accumulates a day's time per group. Each addSession adds the duration to the group's sum and
 * count, and also to the SessionTotal for that task id, which is created the first time the id
 * appears. getSessions returns those per-task totals sorted longest first. Group totals order
 * themselves by duration descending and then by count descending. Two group totals are equal when
 * their group ids match.
 */
package com.briberix.apps.s3.activity;

import com.briberix.apps.s3.data.CategoryType;
import com.briberix.apps.s3.data.Group;
import com.briberix.apps.s3.data.Task;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Per-group totals for one day's stats: summed duration, number of entries, and one SessionTotal
 * per task id.
 */
public final class TaskTotal implements Comparable<Object> {
	final DailyStats owner;
	private final Group group;
	private CategoryType category;
	private long totalDuration;
	private int count;
	private android.support.v4.util.LongSparseArray sessions;
	
	public TaskTotal(DailyStats owner, Group group, CategoryType category) {
		this.owner = owner;
		this.group = group;
		this.category = category;
		totalDuration = 0L;
		count = 0;
		sessions = new android.support.v4.util.LongSparseArray();
	}
	
	@Override
	public int compareTo(Object o)
	{
		return this.compareTaskTotals((TaskTotal)o);
	}
	
	/**
	 * Durations 600000 and 300000 give -1, so the longer group sorts first; ties fall back to the
	 * difference in counts.
	 */
	public int compareTaskTotals(TaskTotal totalData)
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
				if (obj instanceof TaskTotal) {
					TaskTotal taskTotal = (TaskTotal)obj;
					result = true;
					if (group.getId() != taskTotal.getGroup().getId()) {
						result = false;
					}
				}
			}
		}
		return result;
	}

	public Group getGroup() {
		return group;
	}
	
	@Override
	public int hashCode()
	{
		// Hashes only the group id, folded from 64 to 32 bits, which matches equals so a group's
		// total works as a hash key.
		return (int)(group.getId() ^ group.getId() >>> 32);
	}

	public void addSession(long duration, Task task) {
		totalDuration += duration;
		count += 1;
		
		long taskId = task.getId();
		// A task id seen for the first time gets a new SessionTotal; later calls add to that
		// same one.
		SessionTotal sessionTotal = (SessionTotal)sessions.get(taskId);
		if (sessionTotal == null) {
			sessionTotal = new SessionTotal(owner, task, group, category);
			sessions.put(taskId, sessionTotal);
		} 
		sessionTotal.addDuration(duration);
	} 
	
	public CategoryType getCategory()
	{
		return category;
	}
	
	/**
	 * Builds a new list on each call by walking the LongSparseArray in key order, then sorts it.
	 * An empty list means addSession has never run on this total.
	 */
	public ArrayList<SessionTotal> getSessions()
	{
		ArrayList<SessionTotal> values = new ArrayList<SessionTotal>();
		int size = sessions.size();
		for (int i = 0; i < size; ++i) {
			long key = sessions.keyAt(i);
			SessionTotal sessionTotal = (SessionTotal)sessions.get(key);
			values.add(sessionTotal);
		} 
		Collections.sort(values);
		return values;
	}
	
	public long getTotalDuration()
	{
		return totalDuration;
	}
	
	public int getCount()
	{
		return count;
	} 
}
