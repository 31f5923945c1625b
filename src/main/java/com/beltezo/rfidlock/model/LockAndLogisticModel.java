/*
 * Pairs one lock with one logistic; both references start null and are stored as given, with no
 * link checked between them.
 */
package com.beltezo.rfidlock.model;

public class LockAndLogisticModel {
    private LockModel lock;
    private LogisticModel logistic;

    public LockModel getLock() {
        return lock;
    }

    public LogisticModel getLogistic() {
        return logistic;
    }

    public void setLock(LockModel lock) {
        this.lock = lock;
    }

    public void setLogistic(LogisticModel logistic) {
        this.logistic = logistic;
    }
}
