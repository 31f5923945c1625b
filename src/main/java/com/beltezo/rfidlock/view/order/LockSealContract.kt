/*
 * Declares the contract between presenter and view for the lock-sealing screen. The presenter
 * handles start, refresh and the seal-done action. The view shows loading, the quantity banner,
 * the list of seal numbers and the done dialog, and it opens the scan screen.
 */
package com.beltezo.rfidlock.view.order

import com.beltezo.rfidlock.BaseView
import com.beltezo.rfidlock.model.LockModel
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel

interface LockSealContract {
    interface Presenter {
        //点击封锁完成后处理
        fun doneSeal()
        //是否传入完成
        fun isFinish(): Boolean
        //刷新数据
        fun refresh()
        fun start()
    }
    interface View : BaseView {
        //更新标签条
        fun updateLockMessage(elecLocks:Int,elecTotal:Int,ordinaryLocks:Int,ordinaryTotal:Int)
        //加载
        fun showLoading()
        fun hideLoading()
        //转到扫描页面
        fun navigateToScanActivity(model: LogisticModel,uploadModel: UploadModel,isBroken: Boolean = false)
        //封锁完成
        fun showDoneDialog()
        //加载封签编号列表
        fun load(lockModels: ArrayList<LockModel>)


    }
}
