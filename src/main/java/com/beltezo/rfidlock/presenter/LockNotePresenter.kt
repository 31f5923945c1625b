/*
 * Forwards the note screen's request to LockNoteActivity through ActivityNavigator. It passes both
 * models, the retry flag, the application and three image views.
 */
package com.beltezo.rfidlock.presenter

import android.content.Context
import android.widget.ImageView
import com.beltezo.rfidlock.RFIDApplication
import com.beltezo.rfidlock.activity.lock.LockNoteActivity
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.util.ActivityNavigator
import com.beltezo.rfidlock.view.order.ImageLockNavContract

class LockNotePresenter(private val mContext: Context, private val mView: ImageLockNavContract.ImageLockNavView,
                        private val logisticModel: LogisticModel?,
                        private val uploadModel: UploadModel?) : ImageLockNavContract.ImageLockNavPresenter {

  override fun navigate(isRetry: Boolean, rfidApplication: RFIDApplication, ivOne: ImageView, ivTwo: ImageView, ivThree: ImageView) {
    // If either model is null, the call does nothing and the view gets no feedback.
    if(logisticModel != null && uploadModel != null) {
      ActivityNavigator.navigate(mContext, LockNoteActivity::class.java.name, logisticModel, uploadModel,
          isRetry, rfidApplication, ivOne, ivTwo, ivThree)
    }
  }

}
