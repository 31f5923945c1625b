/*
 * Gives each fragment the BaseView feedback calls by forwarding messages and progress dialogs to
 * the host activity, which must be a BaseActivity. While the fragment is detached and activity is
 * null, every call is dropped silently.
 */
package com.beltezo.rfidlock.fragment

import android.support.v4.app.Fragment
import com.beltezo.rfidlock.BaseView
import com.beltezo.rfidlock.activity.BaseActivity

abstract class BaseFragment : Fragment(), BaseView{
    override fun showMessage(messageRes: Int) {
        // Copying activity into a local lets the null check smart-cast it. The unchecked cast
        // throws ClassCastException if the host is not a BaseActivity, and the same pattern
        // repeats in each method below.
        val activity = activity
        if (activity != null) {
            (activity as BaseActivity).showMessage(messageRes)
        }
    }

    override fun showProgress() {
        val activity = activity
        if (activity != null) {
            (activity as BaseActivity).showProgress()
        }
    }

    override fun hideProgress() {
        val activity = activity
        if (activity != null) {
            (activity as BaseActivity).hideProgress()
        }
    }
    override fun showProgress(messageRes: Int, cancelable: Boolean) {
        val activity = activity
        if (activity != null) {
            (activity as BaseActivity).showProgress(messageRes, cancelable)
        }
    }

    override fun showMessage(message: String?) {
        val activity = activity
        if (activity != null) {
            (activity as BaseActivity).showMessage(message)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
