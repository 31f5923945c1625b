/*
 * Pairs a record view that loads one RecordModel with a presenter that has only start.
 */
package com.beltezo.rfidlock.view;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.model.RecordModel;

public interface RecordContract {
    interface RecordView extends BaseView {
        void load(RecordModel model);
    }

    interface RecordPresenter {
        void start();
    }
}
