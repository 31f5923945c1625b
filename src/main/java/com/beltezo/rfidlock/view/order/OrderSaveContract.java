/*
 * Pairs an order-save view with a presenter that uploads. The view reports success and supplies
 * the form values: three lock maximums, the order number, and the sender's and recipient's name,
 * phone, address and time.
 */
package com.beltezo.rfidlock.view.order;

import com.beltezo.rfidlock.BaseView;

public interface OrderSaveContract {
    interface OrderSaveView extends BaseView {
        void saveSuccess();

        int getMaxLock();

        int getMaxRFIDLock();

        int getMaxOrdinaryLock();

        String getOrderNumber();

        String getSendName();

        String getSendPhone();

        String getSendAddress();

        String getSendTime();

        String getToName();

        String getToPhone();

        String getToAddress();

        String getToTime();
    }

    interface OrderSavePresenter {
        void uploadMessage();
    }
}
