/*
 * Recording states with stored values -1, 0 and 1; fromValue maps by sign, so any positive value
 * becomes PLAYING and any negative one PAUSED.
 */
package com.briberix.apps.s3.data;

public enum  PlayState {
    PAUSED(-1),STOPPED(0), PLAYING(1);

    private int value;

    private PlayState(int value) {
        this.value = value;
    }

    public static PlayState fromValue(int value) {
        if(value>0){
            return PLAYING;
        } else if(value<0){
            return PAUSED;
        } else {
            return STOPPED;
        }
    }

    public int getValue() {
        return value;
    }
}
