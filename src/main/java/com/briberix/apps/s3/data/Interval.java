/*
 * Holds one item row's id and its begin and end times; an end of 0 marks an interval that is still
 * running.
 */
package com.briberix.apps.s3.data;

final class Interval {

    final long id;
    final IntervalCache cache;
    long begin;
    long end;


    Interval(IntervalCache cache, long id, long begin, long end) {
        this.cache  = cache;
        this.id = id;
        this.begin = begin;
        this.end = end;
    }
}
