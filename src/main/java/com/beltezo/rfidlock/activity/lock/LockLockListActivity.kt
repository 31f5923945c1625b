/*
 * Shows the locks of one logistic order and reacts to LockListPresenter through View callbacks.
 * load fills the list and wires the item, add and back actions. showLoading and hideLoading drive
 * the refresh spinner. updateLockMessage writes the counters, then repaints the rows and the done
 * button. Picking or adding a lock builds an UploadModel and opens the scan screen. Quitting or
 * finishing closes every temporary activity through ActivityStack. The order in onCreate matters:
 * read the intent, then build the views, then start the presenter.
 */
package com.beltezo.rfidlock.activity.lock

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.adapter.LockListAdapter
import com.beltezo.rfidlock.activity.nfc.LockListActivity
import com.beltezo.rfidlock.customview.TitleView
import com.beltezo.rfidlock.customview.TopTipView
import com.beltezo.rfidlock.model.LockModel
import com.beltezo.rfidlock.model.LogisticModel
import com.beltezo.rfidlock.model.UploadModel
import com.beltezo.rfidlock.presenter.LockListPresenter
import com.beltezo.rfidlock.types.LockType
import com.beltezo.rfidlock.util.ActivityStack
import com.beltezo.rfidlock.view.order.LockSealContract
import java.io.Serializable

/**
 * 锁列表Activity
 */
class LockLockListActivity : LockListActivity(), LockSealContract.View {

    /**
     * 接收的Intent数据
     */
    private lateinit var logisticModel: LogisticModel
    /**
     * 锁列表适配器
     */
    private var adapter: LockListAdapter? = null
    /**
     * 封锁的Presenter
     */
    private var mPresenter: LockSealContract.Presenter? = null

    /**
     * 确保关闭按钮的颜色变化
     */
    private fun updateDoneButton() {
        // Until a presenter exists the button keeps its layout state. Afterwards it is shown, and
        // it stays grey and unclickable while isFinish is false.
        if (mPresenter != null) {
            findViewById<Button>(R.id.btnDone).visibility = View.VISIBLE
            if (!mPresenter!!.isFinish()) {
                findViewById<Button>(R.id.btnDone).setBackgroundResource(R.drawable.btn_grey_shape)
                findViewById<Button>(R.id.btnDone).isClickable = false
            } else {
                findViewById<Button>(R.id.btnDone).setBackgroundResource(R.drawable.btn_warning_shape)
                findViewById<Button>(R.id.btnDone).isClickable = true
            }
        }
    }


    /**
     * The item-click path passes no isNew argument, so it gets the default declared on View; only
     * the add action passes true.
     */
    override fun navigateToScanActivity(logisticModel: LogisticModel, uploadModel: UploadModel, isNew: Boolean) {
        LockScanLockActivity.start(this, logisticModel, uploadModel, isNew)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one used in start(). A missing extra makes the cast to the
        // non-null LogisticModel throw, so this screen has to be opened through start().
        logisticModel = intent.getSerializableExtra("logistic_model") as LogisticModel
        // 创建布局界面
        setupViews()

        // 初始化封锁的Presenter
        mPresenter = LockListPresenter(this, this, logisticModel)
        // start is called only after setupViews, so presenter callbacks find the refresh and done
        // views already wired.
        mPresenter?.start()
    }

    /**
     * 创建布局界面
     */
    private fun setupViews() {
        // 添加锁按钮
        findViewById<TitleView>(R.id.titleLockList).setRightText(R.string.add_lock)
        // 设置货运单号内容
        findViewById<TopTipView>(R.id.ttvOrderNumber).setTitle(getString(R.string.logistic_number))
        // This reads logisticModel, which is why onCreate assigns it before calling setupViews.
        findViewById<TopTipView>(R.id.ttvOrderNumber).setContent(logisticModel.number)
        // 刷新布局界面
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener({
            // 更新Presenter
            mPresenter?.refresh()
        })

        findViewById<Button>(R.id.btnDone).setText(R.string.done_close)
        // 完成按钮
        findViewById<Button>(R.id.btnDone).setOnClickListener(View.OnClickListener {
            // doneSeal runs only after the user confirms; cancel just dismisses the dialog.
            AlertDialog.Builder(this@LockLockListActivity).setMessage(R.string.end_close)
                    .setPositiveButton(R.string.confirm, DialogInterface.OnClickListener { dialog, which -> mPresenter?.doneSeal() })
                    .setNegativeButton(R.string.cancel, null).create().show()
        })
    }

    /**
     * 显示锁列表
     * @param lockModelList
     */
    override fun load(lockModelList: ArrayList<LockModel>) {
        adapter = LockListAdapter(this, lockModelList)
        // The header takes list position 0 and shifts every lock down by one. For example, tapping
        // position 1 opens lockModelList[0].
        findViewById<ListView>(R.id.lvLockList).addHeaderView(LayoutInflater.from(this).inflate(R.layout.lock_list_tip, null, false))
        findViewById<ListView>(R.id.lvLockList).setAdapter(adapter)
        findViewById<ListView>(R.id.lvLockList).setOnItemClickListener { parent, view, position, id ->
            if (position > 0) {
                val lockModel = lockModelList[position - 1]

                // A lock that is already uploaded only shows a message and never opens the scan
                // screen.
                if (lockModel.isUploaded()) {
                    showMessage(getString(R.string.lock_already_upload))
                } else {
                    // A fresh UploadModel is prefilled from the tapped lock: order number, type
                    // mapped through LockType.getType, number and RFID.
                    val uploadModel = UploadModel()
                    uploadModel.setLogisticNumber(logisticModel.number)
                    uploadModel.setLockType(LockType.getType(lockModel.type))
                    uploadModel.setLockNumber(lockModel.number)
                    uploadModel.setLockRFID(lockModel.rfid)
                    navigateToScanActivity(logisticModel, uploadModel)
                }
            }
        }

        // 新增锁位置
        findViewById<TitleView>(R.id.titleLockList).setRightTextViewOnClickListener(View.OnClickListener {
            // A maxLock of 0 means no cap. With maxLock 4, a list of 4 locks shows the message,
            // while a list of 3 opens the scan screen as new with only the order number set.
            if (logisticModel.maxLock != 0 && lockModelList.size >= logisticModel.maxLock) {
                showMessage(getString(R.string.more_than_largest_number))
            } else {
                val uploadModel = UploadModel()
                uploadModel.setLogisticNumber(logisticModel.number)
                navigateToScanActivity(logisticModel, uploadModel, true)
            }
        })

        // 点击返回按钮，确认是否退出
        findViewById<TitleView>(R.id.titleLockList).setLeftTextViewOnClickListener(View.OnClickListener { confirmQuit() })
    }

    /**
     * 显示加载界面
     */
    override fun showLoading() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
    }

    /**
     * 关闭加载界面
     */
    override fun hideLoading() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
    }

    /**
     * 更新锁的信息
     * @param elocLockCount 电子锁数量
     * @param elockLockLimit 电子锁最大限制
     * @param plocLockCount 普通锁数字
     * @param plockLockLimit 普通锁最大限制
     */
    override fun updateLockMessage(elocLockCount: Int, elockLockLimit: Int, plocLockCount: Int, plockLockLimit: Int) {
        val elecLockSize = findViewById<TextView>(R.id.elecLockSize)
        val ordinaryLockSize = findViewById<TextView>(R.id.ordinaryLockSize)
        val totalLockSize = findViewById<TextView>(R.id.totalLockSize)
        // With no overall cap every limit prints as a dash. For example, 2 electronic and 1
        // ordinary lock show 2/-, 1/- and 3/-.
        if (logisticModel.maxLock == 0) {
            elecLockSize.text = "$elocLockCount/-"
            ordinaryLockSize.text = "$plocLockCount/-"
            totalLockSize.text = (elocLockCount + plocLockCount).toString() + "/-"
        } else {
            // With one type unlimited, the total still counts every lock against maxLock. For
            // example, 2 electronic, 1 ordinary, maxRFIDLock 3 and maxLock 4 show 2/3, the
            // no-limit text, and 3/4.
            if (logisticModel.maxOrdinaryLock == 0) {
                elecLockSize.text = elocLockCount.toString() + "/" + logisticModel.maxRFIDLock
                ordinaryLockSize.setText(R.string.no_limit)
                totalLockSize.text = (elocLockCount + plocLockCount).toString() + "/" + logisticModel.maxLock
            } else if (logisticModel.maxRFIDLock == 0) {
                elecLockSize.setText(R.string.no_limit)
                ordinaryLockSize.text = plocLockCount.toString() + "/" + logisticModel.maxOrdinaryLock
                totalLockSize.text = (elocLockCount + plocLockCount).toString() + "/" + logisticModel.maxLock
            } else {
                // Here the limits come from the presenter's arguments, not the model, and the
                // total limit is their sum. For example, 1/2 and 3/4 give 4/6.
                elecLockSize.text = "$elocLockCount/$elockLockLimit"
                ordinaryLockSize.text = "$plocLockCount/$plockLockLimit"
                totalLockSize.text = "${elocLockCount + plocLockCount}/${elockLockLimit + plockLockLimit}"
            }
        }
        // This repaints rows from the list instance given to load, then recolours the done button
        // to match isFinish.
        adapter?.notifyDataSetChanged()
        updateDoneButton()
    }


    /**
     * 返回按钮
     */
    override fun onBackPressed() {
        // The system back key goes through the same confirmation as the title's left text.
        confirmQuit()
    }

    /**
     * 接收新的Intent
     * @param intent 新的Intent
     */
    override fun onNewIntent(intent: Intent) {
        // 刷新数据
        mPresenter?.refresh()
    }

    /**
     * 确认是否退出 弹出对话框
     */
    private fun confirmQuit() {
        // Confirming closes all temporary activities; cancel leaves the user on the list.
        val builder = AlertDialog.Builder(this@LockLockListActivity)
        builder.setMessage(R.string.not_finish_can_quit)
        // 确认后关闭所有临时Activity
        builder.setPositiveButton(R.string.confirm, DialogInterface.OnClickListener { dialog, which -> ActivityStack.finishAllTemp() })
        builder.setNegativeButton(R.string.cancel, null)
        builder.show()
    }

    /**
     * 封锁完成 执行操作
     */
    override fun showDoneDialog() {
        // Because the dialog cannot be cancelled, confirming is the only way out, and it always
        // closes the temporary activities.
        AlertDialog.Builder(this@LockLockListActivity).setMessage(R.string.finish_close).setPositiveButton(R.string.confirm, DialogInterface.OnClickListener { dialog, which -> ActivityStack.finishAllTemp() }).setCancelable(false).create().show()
    }

    companion object {
        /**
         * 启动锁列表Activity
         */
        fun start(context: Context, logisticModel: LogisticModel) {
            val starter = Intent(context, LockLockListActivity::class.java)
            // The cast selects the Serializable overload of putExtra, which matches
            // getSerializableExtra in onCreate.
            starter.putExtra("logistic_model", logisticModel as Serializable)
            context.startActivity(starter)
        }
    }
}
