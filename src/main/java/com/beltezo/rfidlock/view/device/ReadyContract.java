/*
 * Declares an empty ready view and presenter; the view takes everything from BaseView.
 */
package com.beltezo.rfidlock.view.device;

import com.beltezo.rfidlock.BaseView;

public interface ReadyContract {
    interface ReadyView extends BaseView {
    }

    interface ReadyPresenter {

    }
}
