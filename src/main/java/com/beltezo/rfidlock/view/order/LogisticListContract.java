/*
 * Pairs a logistic list view, which loads data, updates, hides load-more and opens a lock list,
 * with a presenter that starts, refreshes, loads more and handles items.
 */
package com.beltezo.rfidlock.view.order;

import com.beltezo.rfidlock.BaseView;
import com.beltezo.rfidlock.model.LogisticModel;

import java.util.List;

public interface LogisticListContract {
    interface LogisticListView extends BaseView {
        void load(List<? extends LogisticModel> data);

        void updateList();

        void startLockList(LogisticModel logisticModel);

        void hideLoadMore();
    }

    interface LogisticListPresenter {
        void start();

        void refresh();

        void loadMore();

        /**
         * Picks the item by its position in the loaded list.
         */
        void itemProcess(int position);
    }

}
