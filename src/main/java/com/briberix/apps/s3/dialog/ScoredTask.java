/*
 * Pairs a task id with a score so that Collections.sort can order tasks from highest to lowest
 * score.
 */
package com.briberix.apps.s3.dialog;

class ScoredTask implements Comparable {
    long taskId;
    double score;
    final SelectTaskDialog owner;

    public ScoredTask(SelectTaskDialog dialog, long taskId, double score) {
        owner = dialog;
        this.taskId = taskId;
        this.score = score;
    }

    /**
     * The order is reversed: a score of 0.8 against 0.3 gives -1, so the higher score sorts first,
     * and equal scores give 0.
     */
    public int compareScore(ScoredTask another) {
        if (score > another.score) return -1;
        if (score < another.score)
            return 1;
        else
            return 0;
    }

    @Override
    public int compareTo(Object o) {
        return compareScore((ScoredTask) o);
    }
}
