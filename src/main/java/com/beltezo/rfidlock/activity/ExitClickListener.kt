/*
 * Dialog button listener that calls ActivityStack.finishAll, ignoring the dialog and which button
 * was pressed.
 */
package com.beltezo.rfidlock.activity

import android.content.DialogInterface
import com.beltezo.rfidlock.util.ActivityStack

internal object ExitClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        ActivityStack.finishAll()

    }
}
