/*
 * The presenter submits using the note and sender text the view supplies, and the view can clear
 * its content.
 */
package com.beltezo.rfidlock.bluetooth;

import com.beltezo.rfidlock.BaseView;

public interface RfidWriteContract {

    interface RfidWritePresenter {
        void submit();


        void requestRFID(String rfid);
    }

    interface RfidWriteView extends BaseView {
        void clearContent();

        String getNote();

        String getSender();
    }
}
