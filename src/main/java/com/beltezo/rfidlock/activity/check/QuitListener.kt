/*
 * Stateless dialog click listener that calls ActivityStack.finishAllTemp, whichever button it is
 * attached to.
 */
package com.beltezo.rfidlock.activity.check

import android.content.DialogInterface
import com.beltezo.rfidlock.util.ActivityStack

internal object QuitListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        ActivityStack.finishAllTemp()
    }
}
