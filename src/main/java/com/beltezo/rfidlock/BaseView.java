package com.beltezo.rfidlock;

/**
 * What every screen offers its presenter: short messages and a blocking progress indicator.
 * Activities get these from BaseActivity, fragments from BaseFragment (which forwards to the host
 * BaseActivity).
 */
public interface BaseView {

    /**
     * Shows a short message given as a string resource id.
     */
    void showMessage(int resId);

    /**
     * Shows a short message; null or empty text shows nothing.
     */
    void showMessage(String message);

    /**
     * Shows the default progress indicator.
     */
    void showProgress();

    /**
     * Shows a progress indicator with the given message; cancelable lets Back dismiss it.
     */
    void showProgress(int resId, boolean cancelable);

    void hideProgress();
}
