/*
 * Running study and etc totals, plus the instant they were computed.
 */
package com.briberix.apps.s3.activity.main;

final class TotalsAccumulator {

    long studyMillis;
    long etcMillis;
    long startMillis;

    public TotalsAccumulator() {
        studyMillis = 0L;
        etcMillis = 0L;
        startMillis = 0L;
    }


}
