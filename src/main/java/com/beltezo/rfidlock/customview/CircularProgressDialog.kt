/*
 * Shows a dialog holding only a CircularProgressView, whose percentage an ObjectAnimator drives
 * from 0 to 99 over the configured timeout. The fragment listens to its own animator. Every end of
 * the animation, natural or forced, leads to the real dismissal through onAnimationEnd, so
 * dismiss() and cancel() only steer the animator.
 */
package com.beltezo.rfidlock.customview

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.support.v7.app.AppCompatDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

class CircularProgressDialog : AppCompatDialogFragment(), Animator.AnimatorListener {


    private var animator: ObjectAnimator? = null
    private var progressView: CircularProgressView? = null


    companion object {
        var CANCELABLE = "cancelable"
        var TEXT_COLOR = "text_color"
        var PERCENTAGECOLOR = "percentageColor"
        var TIMEOUT = "timeout"

        /**
         * Stores every option in the arguments bundle. onCreateView later reads that bundle with
         * !!, so any instance that is shown must be built here.
         */
        @JvmStatic
        fun newInstance(textColor:Int, percentageColor:Int, timeout:Int, cancelable:Boolean): CircularProgressDialog {
            val instance = CircularProgressDialog()
            val bundle = Bundle()
            bundle.putBoolean(CANCELABLE, cancelable)
            bundle.putInt(TEXT_COLOR, textColor)
            bundle.putInt(PERCENTAGECOLOR, percentageColor)
            bundle.putInt(TIMEOUT, timeout)
            instance.arguments = bundle

            return instance
        }
    }

    // Jumps the animation to 100%; the dialog itself is dismissed once the animation ends.
    override fun dismiss() {
        animator?.let {
            // Rewrites the single int value list to just 100, so end() lands the view on 100%
            // instead of the 99% the animation would stop at.
            it.values[0].setIntValues(100)
            it.end()
        }
    }

    fun cancel() {
        animator?.let {
            // Cancelling a running Animator also reports onAnimationEnd, so this still closes the
            // dialog, showing whatever percentage was reached.
            it.cancel()
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.isCancelable = arguments!!.getBoolean(CANCELABLE, true)

        progressView = CircularProgressView(context)
        this.progressView!!.setTextColor(arguments!!.getInt(TEXT_COLOR, Color.BLACK))
        this.progressView!!.setPercentageColor(arguments!!.getInt(PERCENTAGECOLOR, Color.BLACK))
        // The "progress" name binds to the view's progress setter, which redraws on each step.
        // With the default 1000 ms timeout the arc reaches 99% after one second and then starts
        // the dismissal.
        this.animator = ObjectAnimator.ofInt(this.progressView, "progress", 0, 99)
        this.animator!!.addListener(this)
        this.animator!!.setDuration(arguments!!.getInt(TIMEOUT, 1000).toLong())
        this.animator!!.interpolator = FastOutSlowInInterpolator()
        this.animator!!.start()

        return progressView
    }

    override fun onDestroyView() {
        // A dialog closed before the animation ends stops it, so no later dismiss is started.
        animator?.removeAllListeners()
        animator?.cancel()
        super.onDestroyView()
    }

    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationEnd(animation: Animator?) {
        Thread {
            // The 200 ms pause keeps the final percentage visible. Any exception thrown by the
            // dismissal is printed and swallowed.
            Thread.sleep(200)
            try {
                super@CircularProgressDialog.dismiss()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }.start()
    }

    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationStart(animation: Animator?) {
    }
}
