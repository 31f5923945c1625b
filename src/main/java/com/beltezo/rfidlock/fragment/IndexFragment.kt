/*
 * Home screen that shows a grid menu and sends each tapped cell to a screen, gated by app
 * permission checks and a camera-permission flow held in a presenter. onCreateView builds the grid
 * from an icon list paired by index with a string-array resource, then creates
 * CameraPermissionPresenter with this fragment as its view. Taps reach onItemClick, which picks a
 * target class and hands it to the presenter's checkPermission. Permission results come back
 * through onRequestPermissionsResult to that same presenter.
 */
package com.beltezo.rfidlock.fragment

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import com.beltezo.rfidlock.R
import com.beltezo.rfidlock.adapter.GridMenuAdapter
import com.beltezo.rfidlock.activity.check.CheckScanLockActivity
import com.beltezo.rfidlock.activity.lock.LockLogisticListActivity
import com.beltezo.rfidlock.activity.lock.LockNewLogisticActivity
import com.beltezo.rfidlock.activity.open.OpenScanLockActivity
import com.beltezo.rfidlock.activity.query.QueryActivity
import com.beltezo.rfidlock.activity.quickLogistic.QuickReadRFIDActivity
import com.beltezo.rfidlock.activity.quickLogistic.QuickWriteRFIDActivity
import com.beltezo.rfidlock.activity.verify.VerifyActivity
import com.beltezo.rfidlock.presenter.settings.CameraPermissionPresenter
import com.beltezo.rfidlock.view.setting.PermissionContract

/**
 * 主页
 */
class IndexFragment : BaseFragment(), AdapterView.OnItemClickListener, PermissionContract.PermissionView {

    /**
     * Null until onCreateView runs, and onItemClick ignores taps while it is null.
     */
    private var presenter: PermissionContract.PermissionCheck? = null

    private fun initMenu(root: View?) {
        // Icons are matched to titles by index, so the string array must not hold more than these
        // ten entries or menuIcons[i] throws ArrayIndexOutOfBoundsException. Entries 6 and 7 share
        // one icon.
        val menuIcons = intArrayOf(R.drawable.ic_control_point, R.drawable.ic_lock_outline,
                R.drawable.ic_done_all, R.drawable.ic_lock_open, R.drawable.ic_search,
                R.drawable.ic_copyright, R.drawable.ic_android, R.drawable.ic_android,
                R.drawable.ic_system_update, R.drawable.ic_tap_and_play)
        val menuStrings = resources.getStringArray(R.array.index_menu_array)
        // Each row is a map keyed by "icon" and "title", the form handed to GridMenuAdapter.
        val data = ArrayList<HashMap<String, Any>>()
        for (i in menuStrings.indices) {
            val row = HashMap<String, Any>()
            row["icon"] = menuIcons[i]
            row["title"] = menuStrings[i]
            data.add(row)
        }
        // If inflation returned null, the safe calls leave the grid unset instead of failing.
        root?.findViewById<GridView?>(R.id.gvMenu)?.adapter =
                GridMenuAdapter(context, data)
        root?.findViewById<GridView?>(R.id.gvMenu)?.onItemClickListener = this
    }

    /**
     * Starts the given screen with a plain explicit intent. The presenter can reach it through its
     * view callback.
     */
    override fun jumpToActivity(cls: Class<*>) {
        startActivity(Intent(context, cls))
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater?.inflate(R.layout.fragment_index, container, false)
        initMenu(root)
        presenter = CameraPermissionPresenter(context, this)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Positions whose check fails, and positions 6 and 7, fall to else and return, so the tap does
     * nothing. For example, position 1 without "appseal" passes every other branch and returns
     * without opening anything.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // checkAppPermission, checkPermission and isCanWriteRFID are members of the presenter,
        // resolved through apply.
        presenter?.apply {
            val jumpClass: Class<*>? =
                    when {
                        position == 0 && checkAppPermission("appaddorder") -> {
                            LockNewLogisticActivity::class.java
                        }
                        position == 1 && checkAppPermission("appseal") -> {
                            LockLogisticListActivity::class.java
                        }
                        position == 2 && checkAppPermission("appsign") -> {
                            CheckScanLockActivity::class.java
                        }
                        position == 3 && checkAppPermission("appopen") -> {
                            OpenScanLockActivity::class.java
                        }
                        // Query opens directly and returns, so it skips checkPermission.
                        position == 4 && checkAppPermission("appquery") -> {
                            jumpToActivity(QueryActivity::class.java)
                            return
                        }
                        // Position 5 needs no app permission but still goes through
                        // checkPermission.
                        position == 5 -> {
                            VerifyActivity::class.java
                        }
                        // Quick write and quick read start through their own start helpers and
                        // skip checkPermission. Writing is also refused when isCanWriteRFID is
                        // false.
                        position == 8 -> {
                            if (!isCanWriteRFID) return
                            QuickWriteRFIDActivity.start(context)
                            return
                        }
                        position == 9 -> {
                            QuickReadRFIDActivity.start(context)
                            return
                        }
                        else -> {
                            return
                        }
                    }
            // Reached only for positions 0 to 3 and 5, always with a non-null class.
            checkPermission(jumpClass)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Every result is passed on unchanged, and the presenter alone decides what follows.
        presenter?.requestPermissionResult(requestCode, permissions, grantResults)
    }

    override fun requestPermission() {
        // Request code 1 is the code the presenter later receives in requestPermissionResult.
        requestPermissions(arrayOf(Manifest.permission.CAMERA), 1)
    }
}
