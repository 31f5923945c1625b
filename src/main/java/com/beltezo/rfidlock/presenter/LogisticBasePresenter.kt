package com.beltezo.rfidlock.presenter

import android.content.Context
import com.beltezo.rfidlock.view.order.MessageContract

/**
 * <pre>
 *     desc   : 物流订单模块基类处理类
 * </pre>
 */
class LogisticBasePresenter(private val context: Context, private val view: MessageContract.MessageView)
