/*
 * Carries the state and affinity of the newest row from ElapsedTracker.loadLastItem to its
 * refresh.
 */
package com.briberix.apps.s3.data;

class StateSnapshot {
    final ElapsedTracker owner;
    PlayState state;
    long affinity;

    StateSnapshot(ElapsedTracker owner, PlayState state, long affinity) {
        this.owner = owner;
        this.state = state;
        this.affinity = affinity;
    }
}
