/*
 * Ready-screen presenter that keeps the context and view and adds no behaviour of its own.
 */
package com.beltezo.rfidlock.presenter.bluetooth

import android.content.Context
import com.beltezo.rfidlock.view.device.ReadyContract

class BluetoothBasePresenter(
        private val context: Context,
        private val view: ReadyContract.ReadyView
) : ReadyContract.ReadyPresenter {

}
