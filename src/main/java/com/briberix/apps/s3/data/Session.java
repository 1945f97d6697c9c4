/*
 * Represents one timed session with begin and end times, a note, a PlayState, an affinity and a
 * task id. The note is never null, and instances sort by start time and then by end time. Equality
 * and hash code depend only on the id.
 */
package com.briberix.apps.s3.data;

public final class Session implements Comparable {

    private final long id;
    private long begin;
    private long end;
    private String note;
    private PlayState state;
    private long affinity;
    private long taskId;


    /**
     * A null note is stored as the empty string. Begin and end are not checked against each other.
     */
    public Session(long id,
                   long begin,
                   long end,
                   String note,
                   PlayState state,
                   long affinity,
                   long taskId) {
        this.id = id;
        this.begin = begin;
        this.end = end;

        if (note == null)
            note = "";
        this.note = note;

        this.state = state;
        this.affinity = affinity;
        this.taskId = taskId;
    }


    /**
     * Uses comparisons instead of subtraction, so large long times cannot overflow the int result.
     * Equal begins fall back to ends: begins 5 and 5 with ends 20 and 10 give 1.
     */
    public int compareStart(Session other) {
        int result;

        if (this.begin > other.getBegin())
            result = 1;
        else if (this.begin < other.getBegin())
            result = -1;
        else if (this.end > other.getEnd())
            result = 1;
        else if (this.end < other.getEnd())
            result = -1;
        else {
            result = 0;
        }

        return result;
    }


    public long getId() {
        return id;
    }


    public void setBegin(long begin) {
        this.begin = begin;
    }


    public void setState(PlayState state) {
        this.state = state;
    }


    /**
     * Null becomes the empty string here too, so getNote never returns null.
     */
    public void setNote(String note) {
        if (note == null)
            note = "";

        this.note = note;
    }


    public long getBegin() {
        return begin;
    }


    public void setEnd(long end) {
        this.end = end;
    }


    public long getEnd() {
        return end;
    }


    @Override
    public int compareTo(Object another) {
        return compareStart((Session)another);
    }


    public String getNote() {
        return note;
    }


    public PlayState getState() {
        return state;
    }


    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (!(o instanceof Session))
            return false;
        if (this == o)
            return true;
        return this.id == ((Session)o).getId();
    }


    public long getAffinity() {
        return affinity;
    }


    public long getTaskId() {
        return taskId;
    }


    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
