/*
 * Pairs a lock with its logistic and a new-round flag as one response object.
 */
package com.beltezo.rfidlock.model;

import com.alibaba.fastjson.annotation.JSONField;

public class FirstCheckModel {

    private LockModel lock;
    private LogisticModel logistic;
    /**
     * fastjson reads and writes this flag under the JSON key new_round rather than under the field
     * name.
     */
    @JSONField(name = "new_round")
    private boolean newRound;

    public LockModel getLock() {
        return lock;
    }

    public LogisticModel getLogistic() {
        return logistic;
    }

    public boolean isNewRound() {
        return newRound;
    }

    public void setLock(LockModel lock) {
        this.lock = lock;
    }

    public void setLogistic(LogisticModel logistic) {
        this.logistic = logistic;
    }

    public void setNewRound(boolean newRound) {
        this.newRound = newRound;
    }
}
