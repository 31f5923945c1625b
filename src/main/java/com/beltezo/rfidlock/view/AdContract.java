/*
 * Pairs an ad view, which shows a default or a bitmap with its URL, updates a time text and
 * navigates onward, with a presenter that starts and cancels timing.
 */
package com.beltezo.rfidlock.view;

import android.graphics.Bitmap;

import com.beltezo.rfidlock.BaseView;

public interface AdContract {
    interface AdView extends BaseView {
        void loadDefaultView();

        void loadAd(Bitmap bitmap, String url);

        void navigateToLogin();

        void navigateToServerList();

        void updateTime(String time);
    }

    interface AdPresenter {
        void start();

        void cancelTime();
    }
}
