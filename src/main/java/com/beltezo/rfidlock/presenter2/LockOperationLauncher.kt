/*
 * Declares a holder class that keeps a context and a home view.
 */
package com.beltezo.rfidlock.presenter2

import android.content.Context
import com.beltezo.rfidlock.lock.HomeContract

class LockOperationLauncher(private val mContext: Context,
                            private val mView: HomeContract.HomeView)
